/*
 * A stand-in for the simpleslackapi class of the same name (no served version has the API the
 * messaging service calls): only the members called.
 */
package com.ullink.slack.simpleslackapi;

/**
 * Slack's reply to a post: ok, the post's timestamp and the id of the message it answers.
 */
public class SlackReply {
  private final boolean ok;
  private final String timestamp;
  private final long replyTo;

  public SlackReply(boolean ok, String timestamp, long replyTo) {
    this.ok = ok;
    this.timestamp = timestamp;
    this.replyTo = replyTo;
  }

  public boolean isOk() {
    return ok;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public long getReplyTo() {
    return replyTo;
  }
}
