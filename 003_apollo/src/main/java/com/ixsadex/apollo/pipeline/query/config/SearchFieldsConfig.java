/*
 * Holds the settings of the pipeline stage registered for JSON as "search-fields": result count,
 * offset, sort, the fields to search with optional boosts, the fields to return and a
 * minimum-match value. Jackson builds it through the annotated constructor and writes it back
 * through the annotated getters, so the property names in both places must stay in step for a
 * round trip. The schema annotations only supply titles, groups and default texts; a missing rows
 * or start stays null here rather than taking 10 or 0.
 */
package com.ixsadex.apollo.pipeline.query.config;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.NumberProperty;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("search-fields")
@Schema(type = "search-fields", title = "Search Fields", 
        description = "Configure query parameters for Solr search")
public class SearchFieldsConfig extends StageConfig {
  @SchemaProperty(title = "Number of Results", group="simple", defaultValue = "10")
  private final Integer rows;
  @SchemaProperty(title = "Result Offset", group="simple", defaultValue = "0")
  private final Integer start;
  @SchemaProperty(title = "Results Sort Order", group="simple")
  private final String sort;
  @SchemaProperty(title = "Search Fields", group="simple")
  private final List<SearchFieldsConfig.FieldAndBoost> queryFields;
  @SchemaProperty(title = "Return Fields", group="simple")
  private final List<String> returnFields;
  @SchemaProperty(title = "Minimum Should Match")
  private final String minimumMatch;

  @JsonCreator
  public SearchFieldsConfig(@JsonProperty("id") String id, @JsonProperty("rows") Integer rows,
    @JsonProperty("start") Integer start, @JsonProperty("sort") String sort,
    @JsonProperty("queryFields") List<SearchFieldsConfig.FieldAndBoost> queryFields,
    @JsonProperty("returnFields") List<String> returnFields,
    @JsonProperty("minimumMatch") String minimumMatch) {
    super(id);
    this.rows = rows;
    this.start = start;
    this.sort = sort;
    // A null list becomes an empty list and a given list is wrapped read-only, so neither list
    // getter returns null and callers cannot change the lists through this object.
    if (queryFields != null) {
      this.queryFields = Collections.unmodifiableList(queryFields);
    } else {
      this.queryFields = Collections.emptyList();
    }
    if(returnFields != null) {
      this.returnFields = Collections.unmodifiableList(returnFields);
    } else {
      this.returnFields = Collections.emptyList();
    }
    this.minimumMatch = minimumMatch;
  }

  @JsonProperty("rows")
  public Integer getRows() {
    return rows;
  }

  @JsonProperty("start")
  public Integer getStart() {
    return start;
  }

  @JsonProperty("sort")
  public String getSort() {
    return sort;
  }

  /**
   * Returns the read-only or empty list stored by the constructor, typed as a Collection.
   */
  @JsonProperty("queryFields")
  public Collection<SearchFieldsConfig.FieldAndBoost> getQueryFields() {
    return queryFields;
  }

  @JsonProperty("returnFields")
  public Collection<String> getReturnFields() {
    return returnFields;
  }

  @JsonProperty("minimumMatch")
  public String getMinimumMatch() {
    return minimumMatch;
  }
  
  /**
   * One searched field with its boost. No constructor is annotated, so Jackson fills the public
   * fields directly. Boost may be null, and the schema declares its minimum as 0.
   */
  public static class FieldAndBoost {
    @SchemaProperty(title = "Field Name")
    public String field;
    
    @SchemaProperty(title = "Field Boost")
    @NumberProperty(minimum = 0.0)
    public Double boost;

    public Double getBoost() {
      return boost;
    }
  }
}
