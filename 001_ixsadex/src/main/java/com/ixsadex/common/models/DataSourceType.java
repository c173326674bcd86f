package com.ixsadex.common.models;

import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.schema.BooleanType;
import com.ixsadex.apollo.pipeline.schema.IntegerType;
import com.ixsadex.apollo.pipeline.schema.NumberType;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.SchemaType;
import com.ixsadex.apollo.pipeline.schema.StringType;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.utils.FieldMappingUtil;
import com.ixsadex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A kind of data source a connector crawls. Its schema describes a data source's "properties";
 * a connector adds its own properties in addConnectorSpecificSchema(), called once on
 * construction. getSchema() gives the schema of the whole data source.
 */
public class DataSourceType {
  private static final SchemaValidator VALIDATOR = new SchemaValidator(ObjectMapperFactory.create());

  private final String category;
  private final String description;
  protected final ObjectType schema = ObjectType.create();
  protected final Defaults defaults = Defaults.INSTANCE;

  public DataSourceType(String category, String description) {
    this.category = category;
    this.description = description;
    addConnectorSpecificSchema();
  }

  public String getCategory() {
    return category;
  }

  /**
   * The connector's own data source properties; none here.
   */
  protected void addConnectorSpecificSchema() {
  }

  /**
   * The commit settings of data sources that send documents to an index.
   */
  protected void addCommitSchema() {
    schema.withProperty("commit_on_finish", BooleanType.create().withDefaultValue(true));
  }

  public ObjectType getSchema() {
    return ObjectType.create().withTitle(description).withRequired("connector", "type", "collection")
        .withProperty("id", StringType.create().withMinLength(1))
        .withProperty("connector", StringType.create().withMinLength(1))
        .withProperty("type", StringType.create().withMinLength(1))
        .withProperty("collection", StringType.create().withMinLength(1))
        .withProperty("pipeline", StringType.create())
        .withProperty("properties", schema);
  }

  /**
   * Turns text values of numeric and boolean properties into numbers and booleans.
   */
  public DataSource cast(DataSource input) {
    for (Map.Entry<String, Object> e : input.getProperties().entrySet()) {
      SchemaType<?> type = schema.properties.get(e.getKey());
      if (e.getValue() instanceof String) {
        String text = ((String) e.getValue()).trim();
        try {
          if (type instanceof IntegerType) {
            e.setValue(Long.parseLong(text));
          } else if (type instanceof NumberType) {
            e.setValue(Double.parseDouble(text));
          } else if (type instanceof BooleanType) {
            e.setValue(StringUtils.getBoolean(text));
          }
        } catch (NumberFormatException nfe) {
          // left as it is, for validate to report
        }
      }
    }
    return input;
  }

  public List<ValidationError> validate(DataSource ds) {
    return new ArrayList<>(VALIDATOR.validate(ds, getSchema()).getErrors());
  }

  public FieldMappingConfig getInitialFieldMapping() {
    return FieldMappingUtil.defaultFieldMapping();
  }
}
