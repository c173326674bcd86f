/*
 * Runs attempt repeatedly until it returns. Only ExecutorAttemptException triggers a retry; any
 * other exception ends execute at once. Elapsed time is counted from before the initial delay, so
 * the delay uses up part of the timeout.
 */
package com.rendafen.util;

public abstract class TimeoutExecutor {
    
    protected abstract void attempt() throws ExecutorAttemptException, Exception;
    
    public void execute(long interval, long timeout) throws ExcutorTimeoutException, Exception {
        execute(0l, interval, timeout);
    }
    
    public void execute(long delay, long interval, long timeout) throws ExcutorTimeoutException, Exception {
        long start = System.currentTimeMillis();
        if (delay > 0) {
            sleep(delay);
            if (Thread.interrupted()) throw new InterruptedException();
        }
        for ( ; ; ) {
            try {
                attempt();
                return;
            } catch (ExecutorAttemptException temporaryException) {
                // With an interval of 100 and a timeout of 250, attempts fail at about 0, 100, 200
                // and 300 ms, and the fourth one throws because 300 is not below 250.
                if ((System.currentTimeMillis() - start) < timeout) {
                    sleep(interval);
                    if (Thread.interrupted()) throw new InterruptedException();
                } else {
                    throw new ExcutorTimeoutException(temporaryException.getCause());
                }
            }
        }
    }
    
    /**
     * The interrupt flag is restored instead of being thrown here; callers then test and clear it
     * with Thread.interrupted and throw InterruptedException.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
   
}
