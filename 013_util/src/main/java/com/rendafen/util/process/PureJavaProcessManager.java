/*
 * Manages processes through the Process handle alone: kill ignores the pid and destroys the
 * handle.
 */
package com.rendafen.util.process;

import java.io.IOException;

public class PureJavaProcessManager implements ProcessManager {
    @Override
    public void kill(Process proc, String pid) throws IOException, InterruptedException {
        proc.destroy();
    }

    @Override
    public String findPid(String grepLookup) throws IOException, InterruptedException {
        // No lookup is done, so callers always get null.
        return null;
    }
}
