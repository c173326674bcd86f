package com.ixsadex.apollo.client.resources;

/**
 * Index pipeline client interface; only its debug response type is named by the other interfaces.
 */
public interface IndexPipelineClientResource extends AbstractPipelineClientResource {

  class IndexPipelineDebugResponse {
  }
}
