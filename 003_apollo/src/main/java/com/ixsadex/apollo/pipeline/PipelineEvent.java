/*
 * Batch of pipeline messages: a FIFO queue that producers write into and consumers drain as an
 * Iterator. It also carries the originating stage, the context, a type name and a copy of any
 * parameters passed in.
 */
package com.ixsadex.apollo.pipeline;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Used to pass Events to the next Stage in the Pipeline
 */
public class PipelineEvent<T> implements PipelineExchange<T> {

    /**
     * LinkedBlockingQueue keeps insertion order and is thread-safe; it rejects null, so
     * write(null) throws NullPointerException.
     */
    private Queue<T> values = new LinkedBlockingQueue<>();
    private final Stage stage;
    private final PipelineContext context;
    private final String type;
    private final Map<String, Object> params = new HashMap<>();

    public PipelineEvent(Stage stage, PipelineContext context, String type, Map<String, Object> params) {
        this.stage = stage;
        this.context = context;
        this.type = type;
        if (params != null) {
            this.params.putAll(params);
        }
    }

    @Override
    public boolean hasNext() {
        return !values.isEmpty();
    }

    @Override
    public T next() {
        // Consumes the head of the queue and returns null once the queue is empty, rather than
        // throwing.
        return values.poll();
    }

    @Override
    public void remove() {
        // next() has already taken its element off the queue, so there is nothing left to remove.
    }

    public int size() {
        return values.size();
    }

    @Override
    public void write(T message) {
        values.add(message);
    }

    public Stage getStage() {
        return stage;
    }

    public PipelineContext getContext() {
        return context;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public List<T> asList() {
        // Snapshot taken at call time: later writes or next() calls do not change it, and the
        // returned list is fixed-size.
        return Arrays.asList((T[])values.toArray());
    }
}
