/*
 * Settings for the stage registered as "user-recommendation": how many recommendations to use, the
 * positional weights from first to last item, the aggregation type and collection, and the key
 * under which raw results are saved. Jackson builds it through the constructor and writes it back
 * through getters keyed by the same private name constants. Only numRecommendations gets a default
 * in code; every other missing value stays null, whatever default the schema text shows.
 */
package com.ixsadex.apollo.pipeline.query.config;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("user-recommendation")
@Schema(type = "user-recommendation", title = "User Recommendation Boosting",
        description = "Uses user recommendations for search time boosting")
public class UserRecommendationStageConfig extends StageConfig {
  /**
   * Public request parameter name; this class itself never reads it.
   */
  public static final String REC_FQ_PARAM = "lw.rec.fq";
  private static final String NUM_RECOMMENDATIONS = "numRecommendations";
  @SchemaProperty(title = "Number of Recommendations", name = NUM_RECOMMENDATIONS, defaultValue = "10")
  private Integer numRecommendations;
  private static final String POS_WEIGHT = "maxPositionalWeight";
  /**
   * The schema describes a weight falling from this value on the first item down to minPosWeight
   * on the last; this class only stores both numbers.
   */
  @SchemaProperty(title = "Maximum weight",
          description = "The weight of the first item in the recommended item list. Subsequent items will have decreasing weight. ",
          name = POS_WEIGHT, defaultValue = "10.0")
  private Double maxPosWeight;
  private static final String MIN_POS_WEIGHT = "minPositionalWeight";
  @SchemaProperty(title = "Minimum weight",
          description = "The weight of the last item in the recommended item list.",
          name = MIN_POS_WEIGHT, defaultValue = "1.0")
  private Double minPosWeight;



  private static final String AGGR_TYPE = "aggrType";
  @SchemaProperty(title = "Aggregation Type", name = AGGR_TYPE, defaultValue = "*")
  private String aggrType;
  private static final String COLLECTION = "collection";
  @SchemaProperty(title = "Aggregation Collection", description = "if left blank, we will use the default " +
          "aggregation collection for the collection being queried.", name = COLLECTION)
  private String collection;
  private static final String RESULT_KEY = "resultKey";
  @SchemaProperty(title = "Result Key", description = "The key name to use to save the raw recommendation results. " +
          "This should correspond to the 'key' value of a Rollup Aggregator.",
          name = RESULT_KEY, defaultValue = "results")
  private String resultKey;

  @JsonCreator
  public UserRecommendationStageConfig(@JsonProperty("id") String id,
                                       @JsonProperty(NUM_RECOMMENDATIONS) Integer numRecommendations,
                                       @JsonProperty(AGGR_TYPE) String aggrType,
                                       @JsonProperty(COLLECTION) String collection,
                                       @JsonProperty(RESULT_KEY) String resultKey,
                                       @JsonProperty(POS_WEIGHT) Double maxPosWeight,
                                       @JsonProperty(MIN_POS_WEIGHT) Double minPosWeight) {
    super(id);
    this.numRecommendations = numRecommendations;
    this.aggrType = aggrType;
    this.resultKey = resultKey;
    this.collection = collection;
    this.minPosWeight = minPosWeight;
    this.maxPosWeight = maxPosWeight;
  }

  /**
   * Falls back to 10 when null, so JSON without numRecommendations reads as 10. Because the return
   * type is int, callers never see null, and serializing writes 10 instead of leaving the property
   * out.
   */
  @JsonProperty(NUM_RECOMMENDATIONS)
  public int getNumRecommendations() {
    return numRecommendations != null ? numRecommendations : 10;
  }


  @JsonProperty(AGGR_TYPE)
  public String getAggrType() {
    return aggrType;
  }

  @JsonProperty(COLLECTION)
  public String getCollection() {
    return collection;
  }

  @JsonProperty(RESULT_KEY)
  public String getResultKey() {
    return resultKey;
  }

  @JsonProperty(POS_WEIGHT)
  public Double getMaxPosWeight() {
    return maxPosWeight;
  }

  @JsonProperty(MIN_POS_WEIGHT)
  public Double getMinPosWeight() {
    return minPosWeight;
  }

  /**
   * Objects are equal only when super.equals holds and aggrType, resultKey, collection and
   * numRecommendations all match, each compared null-safely. The two weights take no part. The
   * stored numRecommendations is compared, not the getter's value, so null and 10 differ here even
   * though both read back as 10.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UserRecommendationStageConfig)) return false;
    if (!super.equals(o)) return false;

    UserRecommendationStageConfig that = (UserRecommendationStageConfig) o;

    if (aggrType != null ? !aggrType.equals(that.aggrType) : that.aggrType != null) return false;
    if (resultKey != null ? !resultKey.equals(that.resultKey) : that.resultKey != null) return false;
    if (collection != null ? !collection.equals(that.collection) : that.collection != null) return false;
    if (numRecommendations != null ? !numRecommendations.equals(that.numRecommendations) : that.numRecommendations != null)
      return false;

    return true;
  }

  /**
   * Folds in the same four fields as equals, using the 31-multiplier pattern with 0 for null, so
   * equal objects get equal hashes.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (numRecommendations != null ? numRecommendations.hashCode() : 0);
    result = 31 * result + (aggrType != null ? aggrType.hashCode() : 0);
    result = 31 * result + (collection != null ? collection.hashCode() : 0);
    result = 31 * result + (resultKey != null ? resultKey.hashCode() : 0);
    return result;
  }

  /**
   * Prints the four fields that equals compares; the weights are left out.
   */
  @Override
  public String toString() {
    return "UserRecommendationStageConfig{" +
            "numRecommendations=" + numRecommendations +
            ", aggrType='" + aggrType + '\'' +
            ", collection='" + collection + '\'' +
            ", resultKey=" + resultKey +
            '}';
  }
}
