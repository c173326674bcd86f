package com.ixsadex.apollo.common.models;

/**
 * The HTTP method of a scheduled call.
 */
public enum CallMethod {
  GET, POST, PUT, DELETE
}
