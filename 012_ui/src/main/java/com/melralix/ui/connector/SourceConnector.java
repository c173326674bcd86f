/*
 * Holds one source's configuration and exposes its name and connector type, reading and writing
 * them straight through to that configuration object; the four delegating accessors lock on the
 * connector itself.
 */
package com.melralix.ui.connector;

import com.melralix.common.conf.SourceConfiguration;

public class SourceConnector {
    
    private SourceConfiguration _sourceConfig;   

    /**
     * Leaves the configuration null, so setSourceConfig must be called before any name or type
     * accessor is used.
     */
    public SourceConnector() {
        this(null);        
    }
    
    public SourceConnector(SourceConfiguration sourceConfig) {
        _sourceConfig = sourceConfig;
    }

    public void setSourceConfig(SourceConfiguration sourceConfig) {
        _sourceConfig = sourceConfig;
    }

    public SourceConfiguration getSourceConfig() {
        return _sourceConfig;
    }
    
    public synchronized String getSourceName() {
        return _sourceConfig.getSourceName();
    }

    public synchronized void setSourceName(String sourceName) {
        _sourceConfig.setSourceName(sourceName);
    }

    public synchronized String getConnectorType() {
        return _sourceConfig.getConnectorType();
    }

    public synchronized void setConnectorType(String connectorType) {
        _sourceConfig.setConnectorType(connectorType);
    }
    
}
