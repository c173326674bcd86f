package com.ixsadex.apollo.pipeline;

/**
 * Marker interface to indicate whether or not a stage has side effects for checking
 * if it should be run in simulation mode or not.
 */
public interface WithSideEffects {

}
