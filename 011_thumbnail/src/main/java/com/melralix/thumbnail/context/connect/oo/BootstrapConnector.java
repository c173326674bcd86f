/*
 * Starts an office process and opens a UNO connection to it, and later tears both down. connect
 * passes the blank-separated options in params[1] to OOServer.start and builds a local component
 * context. It then polls the UNO URL in params[0] until the remote context resolves, the process
 * exits or the time limit passes. Every failure path calls disconnect before throwing a
 * ContextException, so the started process is killed again. disconnect disposes the open bridges,
 * clears both contexts and kills the server, which also deletes its temporary profile.
 */
package com.melralix.thumbnail.context.connect.oo;

import com.melralix.thumbnail.context.ContextException;
import com.melralix.thumbnail.context.connect.Connector;
import com.rendafen.util.ExcutorTimeoutException;
import com.rendafen.util.ExecutorAttemptException;
import com.rendafen.util.TimeoutExecutor;
import com.rendafen.util.log.Logger;
import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XBridge;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.NoConnectException;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.XComponentContext;

import org.apache.commons.lang.StringUtils;

/**
 * Starts an OpenOffice.org server and connects to it over UNO. connect expects params[0] to be the
 * UNO URL ("uno:socket,host=...,port=...;urp;StarOffice.ComponentContext") and params[1] the
 * office options, separated by blanks ("-accept=socket,host=...,port=...;urp; -nofirststartwizard").
 * Subclasses supply host and port and build these params from them.
 */
public abstract class BootstrapConnector implements Connector {
    /**
     * Both values go to TimeoutExecutor.execute: the pause between connection attempts and the
     * overall limit.
     */
    private static final long CONNECT_INTERVAL = 500;
    private static final long CONNECT_TIMEOUT = 60000;

    private final OOServer _server;
    /**
     * The resolver and the bridge factory are both created from this local context, and disconnect
     * only looks for bridges while it is set.
     */
    private XComponentContext _localContext = null;
    /**
     * Holds the remote context that connect returns; connected is true only while it is non-null.
     */
    private XComponentContext _context = null;

    public BootstrapConnector(final String execFolder) {
        this(new OOServer(execFolder));
    }

    public BootstrapConnector(final OOServer server) {
        _server = server;
    }

    /**
     * Starts the server and retries the UNO connection until it answers or the timeout passes.
     *
     * @return the remote XComponentContext
     */
    @Override
    public Object connect(final Object... params) throws ContextException {
        if (params == null || params.length < 2) {
            throw new ContextException("Host and port of the OpenOffice.org server are not set.");
        }
        final String url = (String) params[0];
        try {
            // StringUtils.split breaks the options on whitespace, so
            // "-accept=socket,host=h,port=2002;urp; -nofirststartwizard" becomes two soffice
            // arguments; start does nothing if the process already runs.
            _server.start(StringUtils.split((String) params[1]));
            _localContext = Bootstrap.createInitialComponentContext(null);
            new TimeoutExecutor() {
                @Override
                protected void attempt() throws ExecutorAttemptException, Exception {
                    // Checked before each attempt, so an office that has already exited is
                    // reported as such instead of as a refused connection.
                    if (!_server.isRunning()) {
                        throw new ContextException("OpenOffice.org ended before accepting connections.");
                    }
                    try {
                        final Object context = UnoUrlResolver.create(_localContext).resolve(url);
                        _context = OpenOfficeUtils.cast(XComponentContext.class, context);
                    } catch (NoConnectException ex) {
                        throw new ExecutorAttemptException(ex);
                    }
                }
            }.execute(CONNECT_INTERVAL, CONNECT_TIMEOUT);
        } catch (ExcutorTimeoutException ex) {
            disconnect();
            throw new ContextException("Could not connect to OpenOffice.org at " + url + ": timeout.");
        } catch (ContextException ex) {
            disconnect();
            throw ex;
        } catch (Exception ex) {
            disconnect();
            throw new ContextException("Could not connect to OpenOffice.org at " + url + ": " + ex);
        }
        Logger.log(BootstrapConnector.class.getName(), "Connected to " + url);
        return _context;
    }

    protected abstract Object[] getDefaultParams();

    /**
     * Closes the UNO bridge and ends the server.
     */
    @Override
    public void disconnect() {
        if (_localContext != null) {
            try {
                final XBridgeFactory factory = OpenOfficeUtils.cast(XBridgeFactory.class, _localContext
                    .getServiceManager().createInstanceWithContext("com.sun.star.bridge.BridgeFactory", _localContext));
                for (XBridge bridge : factory.getExistingBridges()) {
                    final XComponent component = OpenOfficeUtils.cast(XComponent.class, bridge);
                    if (component != null) {
                        component.dispose();
                    }
                }
            } catch (Exception ex) {
                Logger.logError(BootstrapConnector.class.getName(), "Could not close the UNO bridge: " + ex);
            }
            // Cleared even when closing failed, so a later disconnect does not try the same
            // bridges again.
            _localContext = null;
        }
        _context = null;
        // Runs whether or not a local context existed, so a server started before
        // createInitialComponentContext failed is still ended.
        _server.kill();
    }

    @Override
    public boolean connected() {
        return _context != null;
    }
}
