/*
 * Connector whose init only logs the strings both shared mock classes return for alias
 * lucid.mock3, keeping all other behavior from Connector.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.connectors.Connector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockConnector3 extends Connector
{
  private static final Logger LOG = LoggerFactory.getLogger(MockConnector3.class);
  public void init() {
    LOG.info("Shared lib: "+MockSharedClass.mockSharedString("lucid.mock3"));
    LOG.info("Shared lib: "+MockSharedClass1.mockSharedString("lucid.mock3"));
  }
}
