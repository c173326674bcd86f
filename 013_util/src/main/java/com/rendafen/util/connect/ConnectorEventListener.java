/*
 * Callbacks for when a Connector connects and when it disconnects.
 */
package com.rendafen.util.connect;

import java.util.EventListener;

public interface ConnectorEventListener extends EventListener {
    public void connected(ConnectorEvent event);
    public void disconnected(ConnectorEvent event);
}
