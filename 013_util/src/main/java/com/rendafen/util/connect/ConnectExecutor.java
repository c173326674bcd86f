/*
 * Adapts a Connector to TimeoutExecutor, so execute keeps calling connect until it succeeds or the
 * timeout passes.
 */
package com.rendafen.util.connect;

import com.rendafen.util.ExecutorAttemptException;
import com.rendafen.util.TimeoutExecutor;
import com.rendafen.util.log.Logger;

import java.net.ConnectException;

public class ConnectExecutor extends TimeoutExecutor {
	private Connector _connect = null;
        
	public ConnectExecutor(Connector connect) {
		_connect = connect;
	}
        
	@Override
	protected void attempt() throws ExecutorAttemptException, Exception {
		if (_connect == null) throw new NullPointerException();
		// Only ConnectException is wrapped as retryable; any other exception from connect ends
		// execute immediately.
		try {
			Logger.log(ConnectExecutor.class.getName(), "Connecting ...");
			_connect.connect();
		} catch (ConnectException ex) {
			throw new ExecutorAttemptException(ex);
		}
	}
}
