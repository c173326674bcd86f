/*
 * Sends messages to Slack channels over one websocket session, which the constructor opens,
 * optionally through an HTTP proxy, and connects, so a service can send as soon as it exists. For
 * each message, sendMessageInternal resolves the recipient names to channels through
 * lookupChannels, renders the configured template once and posts it to every channel found. It
 * records Slack's reply data or an error code on the shared MessageResponse. Problems are also
 * posted to the error channel, which is looked up once at construction and stays null when it is
 * not found.
 */
package com.ixsadex.apollo.messaging.slack;

import com.ixsadex.apollo.common.MessagingConstants;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.messaging.AbstractMessageService;
import com.ixsadex.apollo.messaging.MessageService;
import com.ullink.slack.simpleslackapi.SlackChannel;
import com.ullink.slack.simpleslackapi.SlackMessageHandle;
import com.ullink.slack.simpleslackapi.SlackReply;
import com.ullink.slack.simpleslackapi.SlackSession;
import com.ullink.slack.simpleslackapi.impl.SlackSessionFactory;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * That SlackMessageService send Slack messages over a channel.
 */

public class SlackMessageService extends AbstractMessageService implements MessageService {
  private static transient Logger log = LoggerFactory.getLogger(SlackMessageService.class);
  private SlackConfiguration config;
  private SlackSession session;
  private SlackChannel errorChannel;

  public SlackMessageService(SlackConfiguration config){
    super(SlackMessageService.class.getName(), Collections.singleton("slack"));
    this.config = config;
    if (Boolean.TRUE.equals(config.isUseProxy())) {
      session = SlackSessionFactory.createWebSocketSlackSession(config.getAuthenticationToken(), Proxy.Type.HTTP,
              config.getProxyHost(), config.getProxyPort());
    }
    else{
      log.info("Slack token start: " + config.getAuthenticationToken().substring(0, 5));
      session = SlackSessionFactory.createWebSocketSlackSession(config.getAuthenticationToken());
    }
    // Connects before the error channel lookup below, which reads channels from this session.
    session.connect();
    String errorChannel = config.getErrorChannel();
    if (errorChannel != null){
      this.errorChannel = session.findChannelByName(errorChannel);
      if (this.errorChannel == null){
        log.warn("No Error Channel specified.  Errors will not be posted to Slack.");
      }
    }
  }

  @Override
  protected void sendMessageInternal(Message message, MessageResponse result) {
    if (message != null) {
      Collection<SlackChannel> channels = lookupChannels(message.getTo());
      // Example: to = [a, b, c] with b unknown gives two channels against three names, so the code
      // becomes INCOMPLETE_SEND and a and c still get the message. Duplicate names each resolve,
      // so the sizes match and that channel gets the message twice.
      if (channels.size() != message.getTo().size()){
        result.setErrorCode(MessagingConstants.INCOMPLETE_SEND);
        result.setErrorMessage("Not all channels were found.  Sending to those we could find.");
      }
      if (!channels.isEmpty()) {
        log.debug("Sending msg: {} to {}", message.getId(), message.getTo());
        String theMsg = renderTemplate(config.getTemplate(), message);
        for (SlackChannel channel : channels) {
          // A null handle marks this channel as failed; SEND_FAILURE then replaces any
          // INCOMPLETE_SEND set above and stays on the result even if later channels succeed.
          SlackMessageHandle handle = session.sendMessage(channel, theMsg, null, message.getFrom(), null);
          if (handle != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("Message-ID", handle.getMessageId());
            map.put("acked", handle.isAcked());
            SlackReply reply = handle.getSlackReply();
            if (reply != null) {
              map.put("isOk", reply.isOk());
              map.put("timestamp", reply.getTimestamp());
              map.put("replyTo", reply.getReplyTo());
            }
            // Each successful post adds one entry for the message id, carrying the Slack message
            // id, the ack flag and, when a reply came back, its status, timestamp and reply-to
            // value.
            result.add(message.getId(), new Date(), SlackMessageService.class.getName(), map);
          } else {
            result.setErrorCode(MessagingConstants.SEND_FAILURE);
            result.setErrorMessage("Unable to communicate with Slack");
            if (errorChannel != null){
              session.sendMessage(errorChannel, "Unable to send message: " + message.getId() + " with channels: " + message.getTo(), null, null, null);
            }

          }
        }
      }
      else{
        // Reached when every name was unknown or the recipient list is empty; this code replaces
        // the INCOMPLETE_SEND set above.
        result.setErrorCode(MessagingConstants.SLACK_INVALID_CHANNEL_NAME);
        result.setErrorMessage("Unable to find the channels specified");
        if (errorChannel != null){
          session.sendMessage(errorChannel, "No channels found for message: " + message.getId() + " with channels: " + message.getTo(), null, null, null);
        }
      }

    }
  }

  /**
   * Keeps the found channels in the order of the names and drops unknown ones, logging each and
   * posting it to the error channel, so a message whose channels are all missing yields one report
   * per name before the summary.
   */
  private Collection<SlackChannel> lookupChannels(Collection<String> to) {
    Collection<SlackChannel> result = new ArrayList<>();
    for (String channelName : to){
      SlackChannel chan = session.findChannelByName(channelName);
      if (chan != null){
        result.add(chan);
      }
      else{
        log.warn("Can't find channel named: " + channelName);
        if (errorChannel != null){
          session.sendMessage(errorChannel, "Can't find channel named: " + channelName, null, null, null);
        }
      }

    }
    return result;
  }
}
