/*
 * Socket-based BootstrapConnector: connect takes a host and port, stores them through the setters,
 * turns them into two socket strings and hands those to the base connect. Passing null makes
 * getDefaultParams supply localhost and port 8100.
 */
package com.melralix.thumbnail.context.connect.oo;

import com.melralix.thumbnail.context.ContextException;

public class BootstrapSocketConnector extends BootstrapConnector {
    private String _host = null;
    /**
     * -1 marks an unset port, which generateSocketParams checks for.
     */
    private int _port = -1;

    public BootstrapSocketConnector(final String execFolder) {
        super(execFolder);
    }

    public BootstrapSocketConnector(final OOServer server) {
        super(server);
    }

    public void setHost(final String host) {
        _host = host;
    }

    public String getHost() {
        return _host;
    }

    public void setPort(final int port) {
        _port = port;
    }

    public int getPort() {
        return _port;
    }

    /**
     * Expects a String host at index 0 and an Integer port at index 1; a call with no arguments
     * gets an empty array rather than null, so defaults apply only for an explicit null.
     */
    @Override
    public Object connect(final Object... params) throws ContextException {
        Object[] actualParams = params;

        if (actualParams == null) {
            actualParams = getDefaultParams();
        }

        setHost((String) actualParams[0]);
        setPort((Integer) actualParams[1]);

        return super.connect(generateSocketParams());
    }

    /**
     * For localhost and 8100 this yields
     * "uno:socket,host=localhost,port=8100;urp;StarOffice.ComponentContext" and
     * "-accept=socket,host=localhost,port=8100;urp; -nofirststartwizard"; an unset host or port
     * gives null instead.
     */
    protected Object[] generateSocketParams() {
        if (getHost() == null) {
            return null;
        }
        if (getPort() == -1) {
            return null;
        }
        final String hostAndPort = "host=" + getHost() + ",port=" + getPort();
        final Object[] params = new Object[2];
        params[0] = "uno:socket," + hostAndPort + ";urp;StarOffice.ComponentContext";
        params[1] = "-accept=socket," + hostAndPort + ";urp; -nofirststartwizard";

        return params;
    }

    @Override
    protected Object[] getDefaultParams() {
        final Object[] params = new Object[2];
        params[0] = "localhost";
        params[1] = new Integer(8100);

        return params;
    }
}
