/*
 * Keeps a record's fields in a HashMap, starting from a shallow copy of any initial map. setField
 * and addField store values as lists, so one field can carry several values. The readers return a
 * single value, a list or an empty result.
 */
package com.ixsadex.apollo.aggregation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple {@link Aggregatable} implementation over a {@link Map} of fields.
 */
public class MapAggregatable implements Aggregatable, Serializable {
  private final Map<String,Object> map = new HashMap<>();
  
  public MapAggregatable() {
  }
  
  public MapAggregatable(Map<String, Object> map) {
    if (map != null && !map.isEmpty()) {
      this.map.putAll(map);
    }
  }
  
  @Override
  public Aggregatable clear() {
    map.clear();
    return this;
  }

  @Override
  public Set<String> getFieldNames() {
    return map.keySet();
  }

  @Override
  public List<Object> getFieldValues(String field) {
    // A stored collection is copied into a new list, so edits to the returned list do not reach
    // the map; a plain value comes back in an immutable one-element list.
    Object o = map.get(field);
    if (o == null) {
      return Collections.emptyList();
    }
    if (o instanceof Collection) {
      return new ArrayList<>((Collection<?>)o);
    } else {
      return Collections.singletonList(o);
    }
  }

  @Override
  public Object getFirstFieldValue(String field) {
    Object o = map.get(field);
    if (o == null) {
      return null;
    }
    if (o instanceof Collection) {
      Collection<Object> c = (Collection<Object>)o;
      if (c.isEmpty()) {
        return null;
      } else {
        return ((Collection<?>)o).iterator().next();
      }
    } else {
      return o;
    }
  }

  @Override
  public Aggregatable removeFields(String name) {
    map.remove(name);
    return this;
  }

  @Override
  public Aggregatable setField(String field, Object value) {
    // Always replaces the field with a fresh one-element list, so a later addField can append to
    // it.
    ArrayList<Object> lst = new ArrayList<>(3);
    lst.add(value);
    map.put(field, lst);
    return this;
  }

  @Override
  public Aggregatable addField(String field, Object value) {
    Object o = map.get(field);
    if (o == null) {
      setField(field, value);
      return this;
    }
    // A plain value can only come from the constructor's map; it is turned into a list of old and
    // new value, so 5 followed by adding 6 gives [5, 6].
    if (o instanceof Collection) {
      ((Collection<Object>)o).add(value);
    } else {
      List<Object> lst = new ArrayList<>(3);
      lst.add(o);
      lst.add(value);
      map.put(field, lst);
    }
    return this;
  }
  
  public Map<String, Object> asMap() {
    return Collections.unmodifiableMap(map);
  }
}
