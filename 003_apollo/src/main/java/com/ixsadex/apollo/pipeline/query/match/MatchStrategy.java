/*
 * Ways a rule's keyword can be matched, read and written in JSON as the lowercase constant name.
 * Their declaration order is also the sort order the comparator uses.
 */
package com.ixsadex.apollo.pipeline.query.match;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum MatchStrategy {
  EXACT, PHRASE, REGEX, MATCH;

  /**
   * The lookup ignores case, so "Phrase" gives PHRASE; unknown or null input throws
   * IllegalArgumentException.
   */
  @JsonCreator
  public static MatchStrategy forValue(String value) {
    for (MatchStrategy strategy : MatchStrategy.values()) {
      if(strategy.toString().equalsIgnoreCase(value)) {
        return strategy;
      }
    }

    throw new IllegalArgumentException("Unknown MatchStrategy type: " + value);
  }

  @Override
  @JsonValue
  public String toString() {
    return super.toString().toLowerCase();
  }
}
