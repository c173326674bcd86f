/*
 * Indexes document batches into Solr through SolrJ. handleDocuments filters a batch, resolves its
 * data source from the first document and keeps documents whose file type is configured. It then
 * splits them by their action metadata into adds and deletes, sends each group and commits once.
 * Adds go either as plain SolrInputDocuments or, for file types that use Tika, one by one to the
 * /update/extract handler, with the metadata passed as literal parameters. connect must run first:
 * it creates the single HTTP client that add, delete, extract and commit all use.
 */
package com.melralix.connector.service.solr;

import com.melralix.common.conf.FileType;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.connector.domain.IndexDocument;
import com.melralix.connector.pusher.FeedParser;
import com.melralix.connector.service.Constants;
import com.melralix.connector.service.EngineServiceBase;
import com.melralix.connector.service.EngineServiceException;
import com.melralix.connector.spi.DocumentHandlerException;
import com.google.enterprise.connector.spiimpl.BinaryValue;
import com.rendafen.util.CalendarHelper;
import com.rendafen.util.io.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.client.solrj.request.ContentStreamUpdateRequest;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.ContentStreamBase;
import org.apache.solr.common.util.NamedList;

public class SolrService extends EngineServiceBase {
    private static final Logger LOGGER = Logger.getLogger(SolrService.class.getName());

    public static final String[] SPECIAL_CHARS = new String[] { "+", "-", "&&", "||", "!", "(", ")", "{", "}", "[", "]",  "^", "\"", "~", "*", "?", ":", "\\" };   
    public static final String SPECIAL_CHARS_PRECEDING = "\\:";

    protected static final int QUERY_INDEXED_NUM_ROWS = 100;

    /**
     * Created lazily by connect and reused afterwards; null until then.
     */
    private SolrServer _solrServer = null;

    public SolrService(FeedParser feedParser) {
        super(feedParser);
    }

    public void commit() throws EngineServiceException {
        // Unlike ping, commit does not connect on its own.
        if (_solrServer == null) {
            throw new EngineServiceException("Unexpected error: Could not commit updates for the search engine has not been connected.");
        }
        
        try { 
            _solrServer.commit();
        } catch (SolrServerException ex) {
            throw new EngineServiceException(ex);
        } catch (IOException ex) {
            throw new EngineServiceException(ex);
        }         
    }

    public void connect() throws EngineServiceException {
        try {
            // Repeated calls keep the existing client, so a URL set after the first connect is not
            // used.
            if (_solrServer == null) {
                _solrServer = new CommonsHttpSolrServer(getSearchEngineUrl());
            }
        } catch (Exception ex) {
            throw new EngineServiceException(ex);
        }
    }

    public void ping() throws EngineServiceException {
        // Because ping connects first, it can be the first call after the URL is set.
        connect();

        try {
            _solrServer.ping();
        } catch (Exception ex) {
            throw new EngineServiceException(ex);
        }        
    }

    @Override
    protected Object addDocumentsToEngine(List<IndexDocument> docs) throws EngineServiceException {
        // the data source is taken from the first document of the batch
        String dsName = getDataSourceName(docs);
        if (StringUtils.isEmpty(dsName)) {
            LOGGER.log(Level.SEVERE, Constants.LOGGING_METADATA_NODATASOURCE);
            return null;
        }

        SourceConfiguration dsConfig = getDataSourceConfig(dsName);        
        if (dsConfig == null) {
            // The logger fills the {0} placeholder with dsName.
            LOGGER.log(Level.SEVERE, Constants.LOGGING_DATASOURCE_NOTDEFINED, dsName);
            return null;
        }

        List<SolrInputDocument> solrDocs = new ArrayList<SolrInputDocument>();
        for (IndexDocument doc : docs) {
            Object fileExt = doc.getMetaValue("file_extension");
            // content stays null unless the file type indexes content without Tika. So the content
            // field is left out for unknown extensions, non-indexed types, and Tika types whose
            // extract request failed.
            Object content = null;
            if (fileExt != null && StringUtils.isNotEmpty(fileExt.toString())) {
                FileType fileType = getFileType(fileExt.toString(), dsConfig);
                if (fileType != null && fileType.indexContent) {
                    if (fileType.useTika) {
                        // A non-null response means the extract handler indexed this document with
                        // its content, so it is left out of the plain batch. On null the code
                        // falls through and the document is indexed with metadata only.
                        if (addDocumentContent(doc) != null) {
                            continue;
                        }
                    }
                    else {
                        content = doc.getMetaValue("content");
                    }
                }
            }

            Set<String> keys = doc.getMetaKeys();
            // A document with no metadata keys produces no Solr document.
            if (keys == null || keys.isEmpty()) {
                continue;
            }

            SolrInputDocument solrDoc = new SolrInputDocument();
            for (String key : keys) {
                // The content key is written only from the value chosen above, never through the
                // generic value loop below.
                if (key.equals("content")) {
                    if (content != null) {
                        if (content instanceof String) {
                            solrDoc.addField(key, content);
                        } else if (content instanceof BinaryValue) {
                            BinaryValue docContent = (BinaryValue)content;
                            // Binary content is read from its stream into a String, and that
                            // String is indexed as the field value.
                            String solrVal = FileHelper.readBytes(docContent.getInputStream());
                            solrDoc.addField(key, solrVal);
                        } else {
                            LOGGER.log(Level.WARNING, MessageFormat.format("{0}: The type of content {1} has not been supported yet. The content will not be indexed into Solr", 
                                doc.getMetaValue("id"), content.getClass().getName()));
                       }
                    }
                    continue;
                }

                Object[] values = doc.getMetaValueAsArray(key);
                if (values == null) {
                    continue;
                }

                // Only the first data source value is indexed, while getDataSourceName chose the
                // last: for ["a", "b"] the configuration of "b" is used, but "a" is stored.
                if (key.equals("datasource")) {
                    solrDoc.addField(key, values[0]);
                } else {
                    // Every other key gets one field value per element, making it multi-valued in
                    // the Solr document.
                    for (Object val : values) {
                        solrDoc.addField(key, val);
                    }
                }
            }

            solrDocs.add(solrDoc);
        }

        // An add failure is thrown, so addDocuments publishes no Add event and handleDocuments
        // does not commit.
        if (solrDocs.size() > 0) {
            try {
                UpdateResponse resp = _solrServer.add(solrDocs);
                LOGGER.log(Level.INFO, resp.getResponseHeader().toString());
                
                return resp;
            } catch (Exception ex) {
                throw new EngineServiceException(ex.toString(), ex);
            }
        }

        // Reached when every document was skipped or was indexed through the extract handler; no
        // add request is sent.
        return null;
    }
    
    @Override
    protected Object deleteDocumentsFromEngine(List<IndexDocument> docs) throws EngineServiceException {
        // As with adds, delete failures are thrown. A non-String id fails the cast and is wrapped
        // as well.
        List<String> ids = new ArrayList<String>();
        try {
            for (IndexDocument doc : docs) {
                // Each document contributes its "id" metadata to the list passed to deleteById.
                ids.add((String)doc.getMetaValue("id"));
            }

            // Every document adds one entry, so only an empty input list reaches this early
            // return.
            if (ids.size() <= 0) {
                return null;
            }

            UpdateResponse resp = _solrServer.deleteById(ids);
            LOGGER.log(Level.INFO, resp.getResponseHeader().toString());

            return resp;
        } catch (Exception ex) {
            throw new EngineServiceException(ex.toString(), ex);
        }
    }

    public boolean handleDocuments(List<IndexDocument> docs) throws DocumentHandlerException {
        // Null or empty input returns false without touching Solr.
        if (docs == null || docs.isEmpty()) {
            return false;
        }

        try {
            // Filters run before the data source is read, so the name comes from the first
            // filtered document.
            docs = applyFilters(docs);
        } catch (EngineServiceException ex) {
            throw new DocumentHandlerException(ex.toString(), ex);
        }
        
        String dsName = getDataSourceName(docs);
        if (StringUtils.isEmpty(dsName)) {
            LOGGER.log(Level.SEVERE, Constants.LOGGING_METADATA_NODATASOURCE);
            return false;
        }
        
        SourceConfiguration dsConfig = getDataSourceConfig(dsName);        
        if (dsConfig == null) {
            LOGGER.log(Level.SEVERE, Constants.LOGGING_DATASOURCE_NOTDEFINED, dsName);
            return false;
        }

        List<IndexDocument> addDocs = new ArrayList<IndexDocument>();
        List<IndexDocument> delDocs = new ArrayList<IndexDocument>();
        for (IndexDocument doc : docs) {
            Object fileExt = doc.getMetaValue("file_extension");
            boolean isProcessed = false;
            // A document with an extension is processed only if its data source configures that
            // file type; for example, "pdf" with no FileType entry is dropped without a log
            // message.
            if (fileExt != null && !StringUtils.isEmpty(fileExt.toString())) {
                FileType fileType = getFileType(fileExt.toString(), dsConfig);
                isProcessed = (fileType != null);
            } else {
                // without an extension, only documents with neither a file name nor content are processed
                Object fnValue = doc.getMetaValue("melralix:filename");
                Object contentValue = doc.getMetaValue("content");
                isProcessed = ((fnValue == null || StringUtils.isEmpty(fnValue.toString())) && contentValue == null);
            }
            
            if (!isProcessed) {
                continue;
            }
            
            Object action = doc.getMetaValue("action");
            // A missing action counts as add. The comparison is exact and case-sensitive, so "Add"
            // or "DELETE" fall to the warning branch. For actions [null, "delete", "update"], one
            // document is added, one is deleted and one is logged.
            if (action == null || action.equals(ACTION_ADD)) {
                addDocs.add(doc);
            } else if (action.equals(ACTION_DELETE)) {
                delDocs.add(doc);
            } else {
                LOGGER.log(Level.WARNING, MessageFormat.format("\"{0}\" has an unsuppoted \"{1}\" action.", 
                                                               (String)doc.getMetaValue("id"), action));
            }
        }
        
        boolean updated = false;
        try {
            // Adds are sent before deletes, and one commit covers both, including documents
            // indexed through the extract handler, since they stay in addDocs.
            if (!addDocs.isEmpty()) {
                addDocuments(addDocs);
                updated = true;
            }
            
            if (!delDocs.isEmpty()) {
                deleteDocuments(delDocs);
                updated = true;
            }
            
            if (updated) {
                commit();
            }
            
            // true means the batch was handled, even when every document was skipped and nothing
            // was sent.
            return true;
        } catch (EngineServiceException ex) {
            throw new DocumentHandlerException(ex.toString(), ex);
        }
    }

    public String getMetaFieldNames(boolean mapping) throws Exception {
        return null;
    }

    /**
     * Returns the Solr response, or null when the document has no binary content or the request
     * fails. Any exception is logged and turned into null, including a ClassCastException when the
     * content value is not a BinaryValue.
     */
    private Object addDocumentContent(IndexDocument doc) {
        // sends the binary content to the extracting request handler, metadata as literal params
        ContentStreamUpdateRequest up = new ContentStreamUpdateRequest("/update/extract"); 
        try {
            SolrContentStream stream = new SolrContentStream(doc);
            if (stream.getStream() == null) {
                return null;
            }
            
            up.addContentStream(stream);
            ModifiableSolrParams params = new ModifiableSolrParams();

            Set<String> keys = doc.getMetaKeys();
            if (keys != null && !keys.isEmpty()) {
                for (String key : keys) {
                    if (key.equals("content")) {
                        continue;
                    }

                    Object[] values = doc.getMetaValueAsArray(key);
                    if (values == null) {
                        continue;
                    }

                    if (key.equals("datasource")) {                        
                        // As in the plain path, only the first data source value is sent.
                        params.add("literal." + key, new String[]{values[0].toString()});
                    } else {
                        for (Object val : values) {
                            // Literal parameters are text, so Dates are formatted as
                            // yyyy-MM-dd'T'HH:mm:ss'Z' and other values use toString. Each value
                            // adds another literal.<key> entry: tags ["x", "y"] become
                            // literal.tags=x and literal.tags=y.
                            String solrVal = (val instanceof Date)?CalendarHelper.getAsString((Date)val, "yyyy-MM-dd'T'HH:mm:ss'Z'"):val.toString();
                            params.add("literal." + key, new String[]{solrVal});  // add all values
                        }
                    }
                }
            }

            up.setParams(params);

            LOGGER.log(Level.INFO, MessageFormat.format("Indexing \"{0}\" into Solr...", doc.getMetaValue("id")));
            
            return _solrServer.request(up);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "{0}. The document will be indexed without content.", ex.toString());
        }

        return null;
    }

    /**
     * Adapts the document's BinaryValue content to a SolrJ content stream, labelled with the id,
     * title and mimetype metadata. With no content the stream is null and addDocumentContent skips
     * the request.
     */
    private class SolrContentStream extends ContentStreamBase {
        private final InputStream _stream;

        public SolrContentStream(IndexDocument doc) throws UnsupportedEncodingException {
            BinaryValue docContent = (BinaryValue)doc.getMetaValue("content");
            if (docContent != null) {
                _stream = docContent.getInputStream();

                setSourceInfo((String)doc.getMetaValue("id"));
                setName((String)doc.getMetaValue("title"));
                setContentType((String)doc.getMetaValue("mimetype"));
            } else {
                _stream = null;
            }
        }

        /**
         * Returns the same stream object on each call, the one taken from the BinaryValue at
         * construction.
         */
        public InputStream getStream() throws IOException {
            return _stream;
        }
    }
}
