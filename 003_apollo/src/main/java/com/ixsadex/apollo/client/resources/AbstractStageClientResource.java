package com.ixsadex.apollo.client.resources;

/**
 * Base of the stage client interfaces.
 */
public interface AbstractStageClientResource {
}
