package com.ixsadex.connectors.test;

/**
 * JUnit category of tests that act as a client of the connector framework.
 */
public interface Client {
}
