package com.ixsadex;

import org.junit.Assert;

/**
 * Base of the tests: JUnit's assertions.
 */
public abstract class SharedTestBase extends Assert {
}
