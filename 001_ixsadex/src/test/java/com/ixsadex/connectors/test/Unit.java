package com.ixsadex.connectors.test;

/**
 * JUnit category of unit tests.
 */
public interface Unit {
}
