/*
 * Supplies the shared half of an engine service: feed parsing through an optional FeedParser,
 * configuration access, data-source filtering and listener notification. Subclasses implement the
 * raw engine add and delete. addDocuments and deleteDocuments wrap them: they apply field mappings
 * (adds only), call the engine, then publish an EngineServiceEvent holding the batch as an array.
 * Configuration must be set before mappings, filters or data-source lookups run, since each reads
 * _config directly. Listener registration and publishing share the instance lock, so a listener
 * cannot be added while events are being published.
 */
package com.melralix.connector.service;

import com.melralix.common.conf.FileType;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.connector.domain.IndexDocument;
import com.melralix.connector.filter.Filter;
import com.melralix.connector.manager.Config;
import com.melralix.connector.manager.ConfigException;
import com.melralix.connector.pusher.FeedParser;
import com.melralix.connector.spi.FeedHandleException;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public abstract class EngineServiceBase implements EngineService {
    /**
     * Values of a document's "action" metadata; EngineServiceEvent uses its own capitalised action
     * names for events.
     */
    public static final String ACTION_ADD    = "add";
    public static final String ACTION_DELETE = "delete";
    
    private static final Logger LOGGER = Logger.getLogger(EngineServiceBase.class.getName());
    
    /**
     * Without a parser, handleFeed returns null and applyFilters passes batches through
     * unfiltered.
     */
    private FeedParser _feedParser = null;
    private URL _url = null;
    private Config _config = null;
    private List<EngineServiceListener> _listeners;
    
    public EngineServiceBase() {
        _listeners = new ArrayList<EngineServiceListener>();
    }

    public EngineServiceBase(FeedParser feedParser) {
        this();
        
        _feedParser = feedParser;
    }

    public EngineServiceBase(FeedParser feedParser, URL url) {
        this(feedParser);
        
        _url = url;
    }

    public FeedParser getFeedParser() {
        return _feedParser;
    }

    public Config getConfig() {
        return _config;
    }

    public void setConfig(Config config) {
        _config = config;
    }

    public URL getSearchEngineUrl() {
        return _url;
    }

    public void setSearchEngineUrl(URL url) {
        _url = url;
    }

    public List<IndexDocument> handleFeed(Object feed) throws FeedHandleException {
        if (_feedParser == null) {
            return null;
        }
        
        // A parse failure is logged at WARNING and yields null, the same result as having no
        // parser.
        try {
            return _feedParser.parse(feed);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, ex.toString());
        }

        return null;
    }

    public synchronized void addEngineServiceListener(EngineServiceListener listener) {
        _listeners.add(listener);
    }

    /**
     * Listeners run in registration order on the calling thread; the first one to throw stops the
     * rest, and its exception reaches the caller of addDocuments or deleteDocuments.
     */
    public synchronized void publishEvents(EngineServiceEvent event) throws EngineServiceException {
        for (EngineServiceListener listener : _listeners) {
            listener.onChangedDocuments(event);
        }
    }
    
    protected void addDocuments(List<IndexDocument> docs) throws EngineServiceException {
        // Mappings are applied before the engine call, so the engine and the listeners both see
        // the mapped documents.
        applyFieldMappings(docs);
        addDocumentsToEngine(docs);
        IndexDocument[] processDocs = docs.toArray(new IndexDocument[docs.size()]);
        // The event is published only after the engine call returns without throwing, and its
        // source is the array copy that getIndexDocuments casts back.
        publishEvents(new EngineServiceEvent(processDocs, EngineServiceEvent.ACTION_ADD));
    }

    protected void deleteDocuments(List<IndexDocument> docs) throws EngineServiceException {
        deleteDocumentsFromEngine(docs);
        IndexDocument[] processDocs = docs.toArray(new IndexDocument[docs.size()]);
        publishEvents(new EngineServiceEvent(processDocs, EngineServiceEvent.ACTION_DELETE));
    }

    protected void applyFieldMappings(List<IndexDocument> docs) {
        Map<String, Object> fieldMappings = _config.getFieldMappings();
        // A null or empty mapping table leaves the documents unchanged.
        if (fieldMappings == null || fieldMappings.isEmpty()) {
            return;
        }
        
        for (IndexDocument doc : docs) {
            doc.applyFieldMappings(fieldMappings);
        }
    }
    
    protected abstract Object addDocumentsToEngine(List<IndexDocument> docs) throws EngineServiceException;

    protected abstract Object deleteDocumentsFromEngine(List<IndexDocument> docs) throws EngineServiceException;
    
    /**
     * The data source of a batch is the first document's; with several values the last one wins,
     * for example, ["a", "b"] selects "b". Null when the document has none.
     */
    protected static String getDataSourceName(List<IndexDocument> docs) {
        Object[] dsNames = docs.get(0).getMetaValueAsArray("datasource");
        return (dsNames == null || dsNames.length == 0 || dsNames[dsNames.length - 1] == null)
                ? null : dsNames[dsNames.length - 1].toString();
    }

    /**
     * Runs every document through the filter chain of the batch's data source. If no parser, data
     * source name, configuration or filter is found, the input list itself is returned unchanged.
     * A ConfigException while loading filters becomes an EngineServiceException.
     */
    protected List<IndexDocument> applyFilters(List<IndexDocument> docs) throws EngineServiceException {
        if (_feedParser == null) {
            return docs;
        }
        
        String dsName = getDataSourceName(docs);
        if (StringUtils.isEmpty(dsName)) {
            return docs;
        }

        SourceConfiguration dsConfig = getDataSourceConfig(dsName);
        if (dsConfig == null) {
            return docs;
        }
        
        List<Filter> filters = null;
        try {
            filters = _config.getFilters(dsConfig);
        } catch (ConfigException ex) {
            throw new EngineServiceException(ex.toString(), ex);
        }
        
        if (filters.isEmpty()) {
            return docs;
        }
        
        // The result is a new list in the same order, holding whatever each chain returned, which
        // may be a different object from the input document.
        List<IndexDocument> filteredDocs = new ArrayList<IndexDocument>();
        for (IndexDocument doc : docs) {
            filteredDocs.add(applyFilters(filters, doc));
        }
        
        return filteredDocs;
    }
    
    /**
     * A miss is logged at SEVERE here; each caller decides what to do with the null.
     */
    protected SourceConfiguration getDataSourceConfig(String dsName) {
        SourceConfiguration dsConfig = _config.getDataSourceConfig(dsName);
        if (dsConfig == null) {
            LOGGER.log(Level.SEVERE, MessageFormat.format("Could not find the configuration for the ''{0}'' data source.", dsName));
        }
        
        return dsConfig;
    }
    
    protected FileType getFileType(String fileExt, SourceConfiguration dsConfig) {
        return _config.getFileTypeFromExt(fileExt, dsConfig);
    }
    
    /**
     * Filters are chained: each receives the previous filter's output, so their order in the
     * configuration matters.
     */
    private IndexDocument applyFilters(List<Filter> connectorFilters, IndexDocument doc) {
        for (Filter connectorFilter : connectorFilters) {
            doc = connectorFilter.filterDocument(doc);
        }
        
        return doc;
    }
}
