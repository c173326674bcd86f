/*
 * Stage config with the JSON type name "field-mapping", holding an ordered list of rules and an
 * optional rule for fields that no rule names. The mappings list is never null, but unmapped may
 * be.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Renames or copies document fields by rules (source field to target field); the unmapped rule,
 * if any, applies to fields that no rule names.
 */
@JsonTypeName("field-mapping")
public class FieldMappingConfig extends StageConfig {
  /**
   * In JSON, an operation is given by its constant name, for example "MOVE".
   */
  public enum Operation { COPY, MOVE, DELETE }

  @JsonProperty("mappings")
  private final List<FieldMappingRule> mappings;
  @JsonProperty("unmapped")
  private final FieldMappingRule unmapped;

  @JsonCreator
  public FieldMappingConfig(@JsonProperty("id") String id, @JsonProperty("mappings") List<FieldMappingRule> mappings,
                            @JsonProperty("unmapped") FieldMappingRule unmapped) {
    super(id);
    // A missing or null "mappings" becomes an empty, modifiable list, so callers can iterate
    // without a null check.
    this.mappings = mappings != null ? mappings : new ArrayList<FieldMappingRule>();
    this.unmapped = unmapped;
  }

  public List<FieldMappingRule> getMappings() {
    return mappings;
  }

  public FieldMappingRule getUnmapped() {
    return unmapped;
  }

  /**
   * One rule: a source field, a target field and an operation, each stored as given and possibly
   * null.
   */
  public static class FieldMappingRule {
    @JsonProperty("source")
    public final String source;
    @JsonProperty("target")
    public final String target;
    @JsonProperty("operation")
    public final Operation operation;

    @JsonCreator
    public FieldMappingRule(@JsonProperty("source") String source, @JsonProperty("target") String target,
                            @JsonProperty("operation") Operation operation) {
      this.source = source;
      this.target = target;
      this.operation = operation;
    }
  }
}
