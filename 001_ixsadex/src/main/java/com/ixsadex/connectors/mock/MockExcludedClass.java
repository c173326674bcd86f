/*
 * Declares an empty public class with no state or behaviour.
 */
package com.ixsadex.connectors.mock;

public class MockExcludedClass {

}
