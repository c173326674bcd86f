package com.ixsadex.apollo.client.resources;

/**
 * Base of the pipeline client interfaces.
 */
public interface AbstractPipelineClientResource {
}
