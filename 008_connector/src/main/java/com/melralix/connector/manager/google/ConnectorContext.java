/*
 * Contract for reading connector details: an HTML schedule form for a connector in a given
 * language, and the connector's type name.
 */
package com.melralix.connector.manager.google;

import com.google.enterprise.connector.instantiator.InstantiatorException;
import com.google.enterprise.connector.persist.ConnectorNotFoundException;
import com.google.enterprise.connector.spi.ConfigureResponse;

public interface ConnectorContext {

	public ConfigureResponse getScheduleForm(String connectorName, String language) throws InstantiatorException, ConnectorNotFoundException;
	public String getConnectorTypeName(String connectorName) throws ConnectorContextException;
}
