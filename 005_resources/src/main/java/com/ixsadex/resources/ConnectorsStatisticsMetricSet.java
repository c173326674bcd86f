/*
 * Builds Dropwizard Metrics gauges for the connectors on demand: each getMetrics call rebuilds the
 * map from the manager's data sources and their job histories. Each data source adds 1 to a
 * per-connector count and the sum of its jobs' "new" values to a per-connector, per-type docs
 * gauge. addGaugeCount merges repeated keys, so the returned gauges hold totals fixed when the map
 * was built, not live values.
 */
package com.ixsadex.resources;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.ConnectorManager;
import com.ixsadex.connectors.DataSourceHistory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorsStatisticsMetricSet implements MetricSet {
  private static final Logger LOG = LoggerFactory.getLogger(DataSourceHistory.class);

  private ConnectorManager mgr;
  Map<String, Metric> gauges;

  public ConnectorsStatisticsMetricSet(ConnectorManager mgr) {
    this.mgr = mgr;
  }


  @Override
  public Map<String, Metric> getMetrics() {
    // A new map on every call, so totals never carry over between calls.
    gauges = new HashMap<String, Metric>();

    // Any failure, including a "new" value that is not an Integer, is logged and the partly filled
    // map is still returned.
    try {
      List<DataSource> dsList = mgr.getDataSources(null);
      for (DataSource ds : dsList) {
        String connType = ds.getConnector();
        addGaugeCount(connType+".datasource.count", 1);

        String dsType = ds.getType();
        int count = 0;

        List<Map<String, Object>> singleHistory = mgr.getHistory(ds.getId());
        for (Map<String, Object> job : singleHistory) {
          Integer c = (Integer) job.get("new");
          if (c != null)
            count += c;
        }

        addGaugeCount(connType+".datasource."+dsType+".docs.new", count);
      }
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
    }


    return gauges;
  }

  /**
   * Each gauge returns a captured constant, so merging wraps the old total in a new gauge: two
   * "web" data sources give "web.datasource.count" 1, then 1 + 1 = 2.
   */
  private void addGaugeCount(String key, final int count) {
    Gauge<Integer> gauge = (Gauge<Integer>) gauges.get(key);
    if (gauge == null) {
      gauges.put(key, new Gauge<Integer>() {
        @Override
        public Integer getValue() {
          return count;
        }
      });
    } else {
      final Integer oldValue = gauge.getValue();
      if (oldValue == null) {
        gauges.put(key, new Gauge<Integer>() {
          @Override
          public Integer getValue() {
            return count;
          }
        });
      } else {
        gauges.put(key, new Gauge<Integer>() {
          @Override
          public Integer getValue() {
            return oldValue + count;
          }
        });
      }
    }
  }
}
