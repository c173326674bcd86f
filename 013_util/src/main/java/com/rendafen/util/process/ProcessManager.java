/*
 * Declares looking up a process id by a lookup string and killing a process.
 */
package com.rendafen.util.process;

import java.io.IOException;

public interface ProcessManager {
    public void kill(Process proc, String pid) throws IOException, InterruptedException;

    public String findPid(String grepLookup) throws IOException, InterruptedException;
}
