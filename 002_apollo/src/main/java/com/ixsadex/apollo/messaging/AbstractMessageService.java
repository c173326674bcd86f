/*
 * Base class for message services. send passes each given message, in argument order, to the
 * subclass's sendMessageInternal, and every call writes into one MessageResponse that is returned
 * at the end. A MessageException from any message stops the loop, so later messages are not
 * attempted and the partly filled response is never returned. renderTemplate lets subclasses
 * format a message with StringTemplate.
 */
package com.ixsadex.apollo.messaging;

import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageResponse;

import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.ST;

public abstract class AbstractMessageService implements MessageService{
  private static transient Logger log = LoggerFactory.getLogger(AbstractMessageService.class);

  protected String serviceName;
  protected Set<String> supportedTypes;

  protected AbstractMessageService(String serviceName, Set<String> supportedTypes) {
    this.serviceName = serviceName;
    this.supportedTypes = supportedTypes;
  }

  protected AbstractMessageService(String serviceName) {
    this.serviceName = serviceName;
  }

  /**
   * Subclasses deliver one message and record its outcome by adding to the shared result instead
   * of returning a value.
   */
  abstract protected void sendMessageInternal(Message message, MessageResponse result) throws MessageException;

  @Override
  public MessageResponse send(Message... messages) throws MessageException {
    MessageResponse result = new MessageResponse();
    for (Message message : messages) {
      sendMessageInternal(message, result);
    }
    return result;
  }

  @Override
  public Set<String> getSupportedTypes() {
    return Collections.unmodifiableSet(supportedTypes);
  }

  @Override
  public void shutdown() throws MessageException {

  }

  @Override
  public String getServiceName() {
    return serviceName;
  }

  /**
   * Exposes the message fields id, to, from, subject, body, type and schedule as template
   * attributes. For example, the template "<from>: <subject>" with from "ops" and subject "Up"
   * renders "ops: Up".
   */
  protected String renderTemplate(String templateStr, Message message) {
    ST template = new ST(templateStr);
    template.add("id", message.getId());
    template.add("to", message.getTo());
    template.add("from", message.getFrom());
    template.add("subject", message.getSubject());
    template.add("body", message.getBody());
    template.add("type", message.getType());
    template.add("schedule", message.getSchedule());
    return template.render();
  }
}
