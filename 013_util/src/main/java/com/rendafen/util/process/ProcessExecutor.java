package com.rendafen.util.process;

import com.rendafen.util.ExecutorAttemptException;
import com.rendafen.util.TimeoutExecutor;

public class ProcessExecutor extends TimeoutExecutor {
    private int _exitCode = -1;
    private Process _process = null;

    /**
     * Creates a new process executor instance
     * @param process associated process
     * @see Process
     */
    public ProcessExecutor(Process process) {
        super();
        this._process = process;
    }

    /**
     * Gets associated process exit code
     * @return exit code
     */
    public int getExitCode() {
        return _exitCode;
    }

    /**
     * Checks is associated process is finished
     * @throws ExecutorAttemptException if task is not finished
     * @throws Exception if process is null
     */
    protected void attempt() throws ExecutorAttemptException, Exception {
        if(_process!=null) {
            try {
                // exitValue throws IllegalThreadStateException while the process is still running;
                // it is wrapped so the attempt reports "not finished" instead of failing. Exit
                // code stays -1 until a call here succeeds.
                this._exitCode = this._process.exitValue();
            } catch(IllegalThreadStateException ex) {
                throw new ExecutorAttemptException(ex);
            }
        } else {
            throw new NullPointerException();
        }
    }
}
