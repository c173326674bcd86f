/*
 * Builds a message naming the given caller, this class and its classloader; loading the class also
 * creates a Defaults instance.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.common.models.Defaults;

public class MockSharedClass {
  static Defaults defaults = new Defaults();

  public static String mockSharedString(String name) {
    return "Referenced in " + name + ": " + MockSharedClass.class.toString() + " from classloader " + MockSharedClass.class.getClassLoader();
  }
}
