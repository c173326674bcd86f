/*
 * Sends each message as a plain-text email through Apache Commons Email, using server settings
 * from an SMTPConfiguration and credentials carried in the message itself. Every message gets a
 * fresh SimpleEmail, so only the configuration is shared between sends. On success the SMTP
 * Message-ID is recorded in the response, and any failure becomes a MessageException.
 */
package com.ixsadex.apollo.messaging.email;

import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.messaging.AbstractMessageService;
import com.ixsadex.apollo.messaging.MessageService;

import java.util.Collections;
import java.util.Date;

import javax.mail.Session;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMTPMessageService extends AbstractMessageService implements MessageService {
  private static transient Logger log = LoggerFactory.getLogger(SMTPMessageService.class);

  private SMTPConfiguration config;

  public SMTPMessageService(SMTPConfiguration config) {
    super(SMTPMessageService.class.getName(), Collections.singleton("smtp"));
    this.config = config;
  }

  @Override
  protected void sendMessageInternal(Message message, MessageResponse result) throws MessageException {
    // Create the email message
    Email email = new SimpleEmail();
    // Credentials come from each message's messageServiceParams, not from the configuration. Both
    // keys are required, and a missing one fails before any connection is tried.
    String user = (String) message.getMessageServiceParams().get("smtp.username");
    String password = (String) message.getMessageServiceParams().get("smtp.password");
    if (user == null || password == null) {
      throw new MessageException("You must set smtp.username and smtp.password in the " +
          "Messages messageServiceParams option");
    } else {
      email.setHostName(config.getSmtpServer());
      // A port or SSL flag left out of the configuration takes the schema's default.
      email.setSmtpPort(config.getSmtpPort() != null ? config.getSmtpPort() : 25);
      email.setSslSmtpPort(String.valueOf(config.getSmtpSSLPort() != null ? config.getSmtpSSLPort() : 465));
      email.setAuthenticator(
          new DefaultAuthenticator(user, password));
      // Only an explicit false turns off SSL on connect, and the server certificate's host name is
      // always checked.
      email.setSSLOnConnect(!Boolean.FALSE.equals(config.useSSL()));
      email.setSSLCheckServerIdentity(true);
      try {
        // The session is built from the settings above, so those setters must run before this
        // call. A failure here is reported as a session error.
        Session mailSession = email.getMailSession();
        log.info(mailSession.toString());
      } catch (EmailException e) {
        log.error("Exception", e);
        throw new MessageException("Unable to create session", e);
      }
      try {
        email.setFrom(message.getFrom());
        email.setSubject(message.getSubject());
        email.setMsg(message.getBody());
        // Each recipient in the to list is added separately. send then returns the Message-ID,
        // which is stored under that key in the result entry.
        for (String to : message.getTo()) {
          email.addTo(to);
        }
        String msgId = email.send();
        result.add(message.getId(), new Date(), SMTPMessageService.class.getName(), Collections.singletonMap("Message-ID", (Object) msgId));
      } catch (EmailException e) {
        log.error("Exception", e);
        throw new MessageException(e);
      }
    }
  }
}
