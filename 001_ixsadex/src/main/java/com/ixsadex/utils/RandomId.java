package com.ixsadex.utils;

import java.util.UUID;

/**
 * Random ids for new objects.
 */
public class RandomId {
  public static String create() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
