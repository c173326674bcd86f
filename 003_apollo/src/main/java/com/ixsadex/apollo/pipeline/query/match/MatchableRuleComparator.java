/*
 * Sorts rules by the declaration order of their strategies: EXACT first, then PHRASE, REGEX,
 * MATCH.
 */
package com.ixsadex.apollo.pipeline.query.match;

import java.util.Comparator;

public class MatchableRuleComparator implements Comparator<MatchableRule> {
  @Override
  public int compare(MatchableRule o1, MatchableRule o2) {
    return o1.getStrategy().compareTo(o2.getStrategy());
  }
}
