package com.ixsadex.apollo.rest;

/**
 * The request parameters of a call, injected with @Context (a type named by the client interfaces).
 */
public class RequestParams {
}
