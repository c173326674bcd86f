/*
 * Defines a search-engine back end that both parses feeds and handles document batches, and adds
 * configuration, an engine URL, connection, commit, ping and change listeners. SolrService, the
 * implementation shown, expects setConfig and connect to have run before documents are handled.
 */
package com.melralix.connector.service;

import com.melralix.connector.manager.Config;
import com.melralix.connector.spi.DocumentHandler;
import com.melralix.connector.spi.FeedHandler;

import java.net.URL;

public interface EngineService extends FeedHandler, DocumentHandler {
    public Config getConfig();

    public void setConfig(Config config);
    
    public void setSearchEngineUrl(URL url);
    
    public void connect() throws EngineServiceException;

    public void commit() throws EngineServiceException;
    
    public void ping() throws EngineServiceException;
    
    public void addEngineServiceListener(EngineServiceListener listener);
}
