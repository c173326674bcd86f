/*
 * Builds a message naming the given caller, this class and the classloader that loaded it.
 */
package com.ixsadex.connectors.mock;

public class MockSharedClass1 {
  public static String mockSharedString(String name) {
    return "Referenced in " + name + ": " + MockSharedClass1.class.toString() + " from classloader " + MockSharedClass1
        .class.getClassLoader();
  }
}
