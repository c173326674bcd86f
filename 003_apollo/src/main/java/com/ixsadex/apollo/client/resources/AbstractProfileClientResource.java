package com.ixsadex.apollo.client.resources;

/**
 * Base of the profile client interfaces.
 */
public interface AbstractProfileClientResource {
}
