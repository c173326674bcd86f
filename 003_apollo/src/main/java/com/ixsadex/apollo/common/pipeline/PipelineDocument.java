/*
 * Mutable document that Jackson reads and writes through the annotated getters and setters. Fields
 * are kept in one list in insertion order, so a name may appear many times, and getFields and
 * getFirstField scan that list by name.
 */
package com.ixsadex.apollo.common.pipeline;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A document passing through a pipeline: an id, an ordered list of (multi-valued) fields, the raw
 * content and any commands.
 */
public class PipelineDocument {
  private String id;
  private List<PipelineField> fields = new ArrayList<>();
  private byte[] content;
  private List<Command> commands = new ArrayList<>();

  public PipelineDocument() {
  }

  public PipelineDocument(String id) {
    this.id = id;
  }

  /**
   * Copies the field and command lists, so adding to one document leaves the other alone, but the
   * field and command objects and the content array are shared.
   */
  public PipelineDocument(PipelineDocument other) {
    this.id = other.id;
    this.fields = new ArrayList<>(other.fields);
    this.content = other.content;
    this.commands = new ArrayList<>(other.commands);
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(String id) {
    this.id = id;
  }

  public void addField(String name, Object value) {
    fields.add(new PipelineField(name, value, null));
  }

  public void addField(String name, Object value, String[] metadata) {
    fields.add(new PipelineField(name, value, metadata));
  }

  @JsonProperty("fields")
  public List<PipelineField> getFields() {
    return fields;
  }

  @JsonProperty("fields")
  public void setFields(List<PipelineField> fields) {
    this.fields = fields;
  }

  /**
   * The values of the named field, in the order they were added.
   */
  public List<PipelineField> getFields(String name) {
    // For fields title=a, body=b, title=c, asking for title gives [title=a, title=c]; matching
    // calls equals on each field's name, so every field needs a non-null name.
    List<PipelineField> result = new ArrayList<>();
    for (PipelineField field : fields) {
      if (field.getName().equals(name)) {
        result.add(field);
      }
    }
    return result;
  }

  /**
   * The first value of the named field, or null.
   */
  public PipelineField getFirstField(String name) {
    // Stops at the first match; falls through to null when none matches, as with an empty list.
    for (PipelineField field : fields) {
      if (field.getName().equals(name)) {
        return field;
      }
    }
    return null;
  }

  @JsonProperty("content")
  public byte[] getContent() {
    return content;
  }

  @JsonProperty("content")
  public void setContent(byte[] content) {
    this.content = content;
  }

  @JsonProperty("commands")
  public List<Command> getCommands() {
    return commands;
  }

  @JsonProperty("commands")
  public void setCommands(List<Command> commands) {
    this.commands = commands;
  }

  @Override
  public String toString() {
    // Leaves out the content bytes.
    return "PipelineDocument{id=" + id + ", fields=" + fields + ", commands=" + commands + "}";
  }
}
