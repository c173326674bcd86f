/*
 * Names the three mock connectors by class and alias, with helpers that register them with a
 * ConnectorManager, list them as a defaults string, or build a file data source for the first one.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.common.models.DataSource;
import com.ixsadex.connectors.ConnectorManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockConnectorUtils
{
  private static final Logger LOG = LoggerFactory.getLogger(MockConnectorUtils.class);
  
  public static final String CC_MOCK = "lucid.mock";
  public static final String CC_MOCK2 = "lucid.mock2";
  public static final String CC_MOCK3 = "lucid.mock3";
  public static final String CC_CLZ_MOCK = "com.ixsadex.connectors.mock.MockConnector";
  public static final String CC_CLZ2 = "com.ixsadex.connectors.mock.MockConnector2";
  public static final String CC_CLZ3 = "com.ixsadex.connectors.mock.MockConnector3";

  /**
   * Each row is {connector class, alias}; the helpers below read index 0 as the class and index 1
   * as the alias.
   */
  public static String[][] MOCK_CONNECTORS = {
    { CC_CLZ_MOCK, CC_MOCK },
    { CC_CLZ2, CC_MOCK2 },
    { CC_CLZ3, CC_MOCK3 }
  };


  public static void initMockConnectors(ConnectorManager cm) throws Exception {
    for (int i = 0; i < MOCK_CONNECTORS.length; ++i) {
      // Passes the alias first and the class name second.
      cm.initConnector(MOCK_CONNECTORS[i][1], MOCK_CONNECTORS[i][0]);
    }
  }

  /**
   * Gives "class=alias" pairs joined by commas, e.g.
   * "com.ixsadex.connectors.mock.MockConnector=lucid.mock,...".
   */
  public static String toDefaultsString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < MOCK_CONNECTORS.length; ++i) {
      if (sb.length() > 0) sb.append(",");
      sb.append(MOCK_CONNECTORS[i][0]);
      sb.append('=');
      sb.append(MOCK_CONNECTORS[i][1]);
    }
    return sb.toString();
  }

  /**
   * Builds a file-type source for lucid.mock in collection1 using the mock pipeline; time and
   * count become MockConnectorJob's limits, where zero or less means no limit.
   */
  public static DataSource getMockFSDS(String displayName, long time, long count) {
    DataSource ds = new DataSource("file", CC_MOCK);
    ds.setCollection("collection1");
    ds.setPipeline("mock");
    ds.setProperty("url", "/nonexistent");
    ds.setProperty("commit_on_finish", true);
    ds.setProperty("time", time);
    ds.setProperty("count", count);
    return ds;
	}
  
}
