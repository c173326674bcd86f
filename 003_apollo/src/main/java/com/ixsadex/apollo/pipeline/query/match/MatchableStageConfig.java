package com.ixsadex.apollo.pipeline.query.match;

import java.util.List;

/**
 * Used to operate on multiple rule based stage config simultaneously. 
 */
public interface MatchableStageConfig {
  /**
   * The default query parameter to load for the given set of rules.
   * @return The query param used to retrieve the rules from a request.
   */
  public String getQueryParam();

  /**
   * Get the rules.
   * @return The list of rules
   */
  public List<? extends MatchableRule> getRules();
}
