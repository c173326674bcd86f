/*
 * Builds, once at construction, a map from each source name in a data-source configuration to a
 * SourceConnector wrapping that source's configuration, and hands out the connectors as a
 * collection.
 */
package com.melralix.ui.connector;

import com.melralix.common.conf.DataSourceConfiguration;
import com.melralix.common.conf.SourceConfiguration;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SourceConnectorsConfiguration {

    private final DataSourceConfiguration _dataSourceConfig;
    private final ConcurrentMap<String, SourceConnector> _sourceConnectors;
    
    /**
     * Constructor taking the DataSourceConfiguration.
     *
     * @param dataSourceConfig the DataSourceConfiguration
     */
    public SourceConnectorsConfiguration(final DataSourceConfiguration dataSourceConfig) {
        _dataSourceConfig = dataSourceConfig;
        _sourceConnectors = new ConcurrentHashMap<String, SourceConnector>();
        initSourceConnectors();
    }

    /**
     * @return the collection of source connectors
     */
    public Collection<SourceConnector> getSourceConnectors() {
        // Returns the map's live values view, so it reflects later changes to the map and has no
        // defined order.
        return _sourceConnectors.values();
    }

    protected final void initSourceConnectors() {
        SourceConfiguration sourceConfigs[] = _dataSourceConfig.getSourceConfigs();
        for (SourceConfiguration sourceConfig : sourceConfigs) {
            // Keyed by source name: a repeated name replaces the earlier connector, and a null
            // name is rejected by ConcurrentHashMap.
            _sourceConnectors.put(sourceConfig.getSourceName(),
                             new SourceConnector(sourceConfig));
        }
    }
}
