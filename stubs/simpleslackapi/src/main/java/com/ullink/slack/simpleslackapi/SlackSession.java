/*
 * A stand-in for the simpleslackapi class of the same name (no served version has the API the
 * messaging service calls): only the members called.
 */
package com.ullink.slack.simpleslackapi;

public interface SlackSession {

  void connect();

  SlackChannel findChannelByName(String name);

  SlackMessageHandle sendMessage(SlackChannel channel, String message, SlackAttachment attachment, String username, String iconURL);
}
