/*
 * A single-thread executor with an unbounded queue. Before each task runs, the worker waits until
 * setAvailable(true) has been called. Tasks start out held back because availability is initially
 * false. Setting it false stops later tasks from starting but does not stop one that is already
 * running.
 */
package com.rendafen.util.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SuspendableThreadPoolExecutor extends ThreadPoolExecutor {
    private boolean _available = false;

    private ReentrantLock _suspendLock = new ReentrantLock();
    private Condition _availableCondition = _suspendLock.newCondition();

    public SuspendableThreadPoolExecutor(ThreadFactory threadFactory) {
        super(1, 1, 0l, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable task) {
        super.beforeExecute(thread, task);
        _suspendLock.lock();
        try {
            // The loop re-checks after each wakeup, which guards against spurious wakeups and
            // against availability being switched off again before the worker runs.
            while (!_available) {
                _availableCondition.await();
            }
        } catch (InterruptedException ex) {
            // Restores the thread's interrupt flag and stops waiting.
            thread.interrupt();
            return;
        } finally {
            _suspendLock.unlock();
        }
    }

    public void setAvailable(boolean available) {
        _suspendLock.lock();
        try {
            _available = available;
            if (available) {
                // signalAll wakes a worker blocked in beforeExecute; turning availability off
                // needs no signal.
                _availableCondition.signalAll();
            }
        } finally {
            _suspendLock.unlock();
        }
    }
}
