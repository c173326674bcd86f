/*
 * A stand-in for the simpleslackapi class of the same name (no served version has the API the
 * messaging service calls): only the members called.
 */
package com.ullink.slack.simpleslackapi;

/**
 * The handle of one sent message: its id, whether Slack acknowledged it, and Slack's reply.
 */
public class SlackMessageHandle {
  private final long messageId;
  private final SlackReply reply;

  public SlackMessageHandle(long messageId, SlackReply reply) {
    this.messageId = messageId;
    this.reply = reply;
  }

  public long getMessageId() {
    return messageId;
  }

  public boolean isAcked() {
    return reply != null;
  }

  public SlackReply getSlackReply() {
    return reply;
  }
}
