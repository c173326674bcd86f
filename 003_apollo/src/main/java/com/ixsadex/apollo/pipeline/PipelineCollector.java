/*
 * Single-method sink that takes messages one at a time; PipelineEvent queues them.
 */
package com.ixsadex.apollo.pipeline;

public interface PipelineCollector<T> {
    void write(T message);

}
