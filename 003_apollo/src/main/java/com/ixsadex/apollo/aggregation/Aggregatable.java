package com.ixsadex.apollo.aggregation;

import java.util.List;
import java.util.Set;

/**
 * A record of named, multi-valued fields that aggregation functions read and write.
 */
public interface Aggregatable {

  Aggregatable clear();

  Set<String> getFieldNames();

  List<Object> getFieldValues(String field);

  Object getFirstFieldValue(String field);

  Aggregatable removeFields(String name);

  Aggregatable setField(String field, Object value);

  Aggregatable addField(String field, Object value);
}
