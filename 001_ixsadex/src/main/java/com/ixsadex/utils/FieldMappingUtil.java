package com.ixsadex.utils;

import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig.FieldMappingRule;
import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The field mapping that crawled documents get by default: the crawler's metadata fields into
 * the index's fields.
 */
public class FieldMappingUtil {
  public static FieldMappingConfig defaultFieldMapping() {
    List<FieldMappingRule> rules = new ArrayList<>();
    rules.add(new FieldMappingRule("Title", "title", Operation.MOVE));
    rules.add(new FieldMappingRule("Content-Type", "mimetype", Operation.MOVE));
    rules.add(new FieldMappingRule("body", "body", Operation.COPY));
    return new FieldMappingConfig(null, rules, null);
  }
}
