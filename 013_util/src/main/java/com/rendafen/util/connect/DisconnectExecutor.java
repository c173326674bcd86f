/*
 * Adapts a Connector to TimeoutExecutor for disconnecting. No step here throws
 * ExecutorAttemptException, so a failing disconnect ends execute at once instead of being retried.
 */
package com.rendafen.util.connect;

import com.rendafen.util.ExecutorAttemptException;
import com.rendafen.util.TimeoutExecutor;
import com.rendafen.util.log.Logger;

public class DisconnectExecutor extends TimeoutExecutor {
	private Connector _connect = null;
        
	public DisconnectExecutor(Connector connect) {
		_connect = connect;
	}
	
	@Override
	protected void attempt() throws ExecutorAttemptException, Exception {
		if (_connect == null) throw new NullPointerException();
		Logger.log(DisconnectExecutor.class.getName(), "Disconnecting ...");
		_connect.disconnect();
	}
}
