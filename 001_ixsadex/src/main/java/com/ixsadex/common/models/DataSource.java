/*
 * Holds one data source as a JSON-mapped bean: five string fields plus an open properties map of
 * raw values. Callers store values with setProperty and read them back raw or through getInt and
 * the getBoolean methods, which convert what was stored.
 */
package com.ixsadex.common.models;

import com.ixsadex.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A data source: what one connector crawls (its type and properties), into which collection and
 * through which index pipeline. Missing numeric properties read as 0, missing flags as false.
 */
public class DataSource {
  private String id;
  private String type;
  private String connector;
  private String collection;
  private String pipeline;
  /**
   * A LinkedHashMap keeps properties in insertion order, so they serialize in the order they were
   * set or read from JSON.
   */
  private Map<String, Object> properties = new LinkedHashMap<>();

  public DataSource() {
  }

  public DataSource(String type, String connector) {
    this.type = type;
    this.connector = connector;
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("type")
  public String getType() {
    return type;
  }

  @JsonProperty("type")
  public void setType(String type) {
    this.type = type;
  }

  @JsonProperty("connector")
  public String getConnector() {
    return connector;
  }

  @JsonProperty("connector")
  public void setConnector(String connector) {
    this.connector = connector;
  }

  @JsonProperty("collection")
  public String getCollection() {
    return collection;
  }

  @JsonProperty("collection")
  public void setCollection(String collection) {
    this.collection = collection;
  }

  @JsonProperty("pipeline")
  public String getPipeline() {
    return pipeline;
  }

  @JsonProperty("pipeline")
  public void setPipeline(String pipeline) {
    this.pipeline = pipeline;
  }

  @JsonProperty("properties")
  public Map<String, Object> getProperties() {
    return properties;
  }

  @JsonProperty("properties")
  public void setProperties(Map<String, Object> properties) {
    // A null map, including JSON "properties": null, becomes an empty map, so setProperty and the
    // getters never meet a null map.
    this.properties = properties != null ? properties : new LinkedHashMap<String, Object>();
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  /**
   * A Number is narrowed with intValue, so 3.9 reads as 3 and a long beyond the int range wraps;
   * any other value is trimmed and parsed, so " 42 " reads as 42 and non-numeric text throws
   * NumberFormatException.
   */
  public int getInt(String name) {
    Object value = properties.get(name);
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    return value == null ? 0 : Integer.parseInt(value.toString().trim());
  }

  public boolean getBoolean(String name) {
    return StringUtils.getBoolean(properties.get(name));
  }

  /**
   * The default applies only when the key is absent or mapped to null; any stored value goes
   * through StringUtils.getBoolean instead.
   */
  public boolean getBoolean(String name, boolean def) {
    Object value = properties.get(name);
    return value == null ? def : StringUtils.getBoolean(value);
  }

  @Override
  public String toString() {
    // Leaves out pipeline and properties.
    return "DataSource{id=" + id + ", connector=" + connector + ", type=" + type + ", collection=" + collection + "}";
  }
}
