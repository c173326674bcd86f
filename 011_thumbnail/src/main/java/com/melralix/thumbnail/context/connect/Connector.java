/*
 * Contract for a connector: settable host and port, a varargs connect that may throw
 * ContextException, disconnect, and a connection-state check.
 */
package com.melralix.thumbnail.context.connect;

import com.melralix.thumbnail.context.ContextException;

public interface Connector {
	public void setHost(String host);
	public String getHost();
	public void setPort(int port);
	public int getPort();
	public Object connect(
	        final Object... params
	) throws ContextException;
	public void disconnect();
	public boolean connected();
}
