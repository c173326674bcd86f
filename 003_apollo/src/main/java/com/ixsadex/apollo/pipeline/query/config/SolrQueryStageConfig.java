/*
 * Settings for the stage registered as "solr-query": the request handlers that queries may use and
 * the HTTP method for sending to Solr. The JSON property names are public constants shared by the
 * schema annotations, the Jackson creator and the getters, so renaming a constant changes all
 * three together.
 */
package com.ixsadex.apollo.pipeline.query.config;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.ArrayProperty;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;
import com.ixsadex.apollo.pipeline.schema.Annotations.StringProperty;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("solr-query")
@Schema(type = "solr-query", title = "Query Solr", description = "Sends the request to Solr")
public class SolrQueryStageConfig extends StageConfig {
  public static final String ALLOWED_REQUEST_HANDLERS = "allowedRequestHandlers";
  @SchemaProperty(title="Configure request handlers allowed for queries", name=ALLOWED_REQUEST_HANDLERS)
  @ArrayProperty(minItems = 0)
  private List<String> allowedRequestHandlers;

  public static final String HTTP_METHOD = "httpMethod";
  @SchemaProperty(title = "HTTP Method", description = "HTTP method for querying Solr", name = HTTP_METHOD, defaultValue = "POST")
  @StringProperty(allowedValues = {"POST", "GET"})
  private final String httpMethod;

  @JsonCreator
  public SolrQueryStageConfig(@JsonProperty("id") String id,
                              @JsonProperty(ALLOWED_REQUEST_HANDLERS) List<String> allowedRequestHandlers,
                              @JsonProperty(HTTP_METHOD) String httpMethod) {
    super(id);
    // A missing handler list becomes empty and a given one is wrapped read-only, so the getter
    // returns a non-null list after construction.
    if(allowedRequestHandlers != null) {
      this.allowedRequestHandlers = Collections.unmodifiableList(allowedRequestHandlers);
    } else {
      this.allowedRequestHandlers = Collections.emptyList();
    }
    // A missing method falls back to POST, matching the schema default. Any other string is kept
    // as given, because allowedValues is not checked here.
    this.httpMethod = httpMethod != null ? httpMethod : "POST";
  }

  /**
   * Shortcut for code callers that delegates with POST, the same result as passing null for the
   * method.
   */
  public SolrQueryStageConfig(String id, List<String> allowedRequestHandlers) {
    this(id, allowedRequestHandlers, "POST");
  }

  @JsonProperty(ALLOWED_REQUEST_HANDLERS)
  public List<String> getAllowedRequestHandlers() {
    return allowedRequestHandlers;
  }

  /**
   * Stores the list exactly as passed, without the empty-list fallback or read-only wrapping the
   * constructor applies.
   */
  public void setAllowedRequestHandlers(List<String> allowedRequestHandlers) {
    this.allowedRequestHandlers = allowedRequestHandlers;
  }

  @JsonProperty(HTTP_METHOD)
  public String getHttpMethod() {
    return httpMethod;
  }
}
