package com.ixsadex.utils;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public final class TempFileUtils {
  /**
   * Random start makes it less likely that separate processes produce the same counter sequence.
   */
  private static final AtomicLong UNIQUE_COUNTER 
    = new AtomicLong(Math.abs(new Random().nextInt()));
  
  /**
   * Generates a new temporary path in the specified baseDir with the specified baseName 
   * progressively appending the joined items, the current nano time and a unique counter.  
   *
   * @param baseDir path under which all these paths will exist (never null)
   * @param baseName base name of the resulting path (never null)
   * @param items additional items appended to the baseName, joined with "-" (never null; but may be empty or contain nulls/blanks) 
   */
  public static File genTempPath(final File baseDir,
                                 final String baseName,
                                 final String... items) {
    if (null == baseDir) {
      throw new IllegalArgumentException("baseDir can't be null");
    }
    // Null elements join as empty strings, so ("a", null) gives "a-"; no items gives "" and no
    // separator follows.
    final String joinedItems = org.apache.commons.lang.StringUtils.join(items, "-");
    final String realBaseName = baseName 
      + (org.apache.commons.lang.StringUtils.isEmpty(joinedItems) ? "" : "-" + joinedItems);
    
    // The counter keeps names distinct within this JVM even when nanoTime repeats.
    return new File(baseDir, realBaseName + "-" + System.nanoTime() 
                    + "-" + UNIQUE_COUNTER.getAndIncrement());
  }
}
