/*
 * Immutable message read and written by Jackson: the @JsonCreator constructor maps each JSON
 * property by name, and the getters carry the same names, so a written message reads back into the
 * same fields.
 */
package com.ixsadex.apollo.common.models;

import java.util.Collection;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A message to send through the message service of its type, now or on its schedule.
 */
public class Message {
  private final String id;
  private final String type;
  /**
   * Recipient addresses, held in whatever Collection the caller or Jackson supplies.
   */
  private final Collection<String> to;
  private final String from;
  private final String subject;
  private final String body;
  private final Schedule schedule;
  /**
   * Extra settings passed on to the message service; their keys are not checked here.
   */
  private final Map<String, Object> messageServiceParams;

  /**
   * Properties absent from the JSON arrive as null; nothing is checked or defaulted here, and the
   * to collection and params map are kept as given, not copied.
   */
  @JsonCreator
  public Message(@JsonProperty("id") String id, @JsonProperty("type") String type,
                 @JsonProperty("to") Collection<String> to, @JsonProperty("from") String from,
                 @JsonProperty("subject") String subject, @JsonProperty("body") String body,
                 @JsonProperty("schedule") Schedule schedule,
                 @JsonProperty("messageServiceParams") Map<String, Object> messageServiceParams) {
    this.id = id;
    this.type = type;
    this.to = to;
    this.from = from;
    this.subject = subject;
    this.body = body;
    this.schedule = schedule;
    this.messageServiceParams = messageServiceParams;
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("type")
  public String getType() {
    return type;
  }

  @JsonProperty("to")
  public Collection<String> getTo() {
    return to;
  }

  @JsonProperty("from")
  public String getFrom() {
    return from;
  }

  @JsonProperty("subject")
  public String getSubject() {
    return subject;
  }

  @JsonProperty("body")
  public String getBody() {
    return body;
  }

  @JsonProperty("schedule")
  public Schedule getSchedule() {
    return schedule;
  }

  @JsonProperty("messageServiceParams")
  public Map<String, Object> getMessageServiceParams() {
    return messageServiceParams;
  }
}
