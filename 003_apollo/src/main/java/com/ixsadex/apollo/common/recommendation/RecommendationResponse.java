package com.ixsadex.apollo.common.recommendation;

/**
 * A list of recommendations (a type named by the recommendation client interface).
 */
public class RecommendationResponse<T> {
}
