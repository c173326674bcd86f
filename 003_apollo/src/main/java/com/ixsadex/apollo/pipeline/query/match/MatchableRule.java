/*
 * A rule as matching code sees it: a strategy plus a keyword.
 */
package com.ixsadex.apollo.pipeline.query.match;

public interface MatchableRule {
  public MatchStrategy getStrategy();
  public String getKeyword();
}
