/*
 * A connection that can be opened, closed, queried and observed by listeners.
 */
package com.rendafen.util.connect;

import java.net.ConnectException;

public interface Connector {
     
    public void connect() throws ConnectException;
    public void disconnect();
    public boolean isConnected();
    public void addConnectionEventListener(ConnectorEventListener listener);

}
