/*
 * Event whose source is the Connector that changed state.
 */
package com.rendafen.util.connect;

import java.util.EventObject;

public class ConnectorEvent extends EventObject {
    public ConnectorEvent(Connector source) {
        super(source);
    }
}
