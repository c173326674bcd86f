package com.ixsadex.apollo.pipeline;

import java.util.Iterator;

/**
 * An interface for iterating over and collecting the messages passed through a Pipeline
 */
public interface PipelineExchange<T> extends Iterator<T>, PipelineCollector<T> {

}
