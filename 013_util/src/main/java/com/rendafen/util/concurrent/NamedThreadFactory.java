/*
 * Creates threads named after the factory name plus a running number, as daemon threads unless
 * told otherwise.
 */
package com.rendafen.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    /**
     * This counter is static, so numbers are unique across all factories rather than counted per
     * name.
     */
    private static final AtomicInteger _index = new AtomicInteger(0);
    private final String _name;
    private final boolean _daemon;

    
    public NamedThreadFactory(String name) {
        this(name, true);
    }
    
    public NamedThreadFactory(String name, boolean daemon) {
        _name = name;
        _daemon = daemon;
    }

    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, _name + " - " + _index.getAndIncrement());
        t.setDaemon(_daemon);
        return t;
    }
}
