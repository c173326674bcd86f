/*
 * Delivers a message by rendering it with the configured template and writing it to this class's
 * logger at a chosen level, then records the rendered text in the response under "logged". The
 * level comes from the message's "level" parameter when present, and otherwise from the
 * configuration's default.
 */
package com.ixsadex.apollo.messaging.log;

import com.ixsadex.apollo.common.MessagingConstants;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.messaging.AbstractMessageService;
import com.ixsadex.apollo.messaging.MessageService;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingMessageService extends AbstractMessageService implements MessageService {
  private static transient Logger log = LoggerFactory.getLogger(LoggingMessageService.class);

  private final LoggingMessageServiceConfiguration config;

  public LoggingMessageService(LoggingMessageServiceConfiguration config) {
    super(LoggingMessageService.class.getName(), Collections.singleton("log"));
    this.config = config;
  }


  @Override
  protected void sendMessageInternal(Message message, MessageResponse result) throws MessageException {
    // A null message is skipped without adding anything to the result.
    if (message != null) {
      Map<String, Object> params = message.getMessageServiceParams();
      // The params map itself may be missing. For example, params {"level": "WARN"} override a
      // default of "info", and because the match below ignores case, the message is logged at warn
      // and recorded under the service name plus ".warn".
      String level = params != null && params.get("level") != null ? (String) params.get("level") : config.getDefaultLogLevel();
      String toLog = renderTemplate(config.getTemplate(), message);
      if (toLog != null) {
        Map<String, Object> props = Collections.singletonMap("logged", (Object) toLog);
        if ("debug".equalsIgnoreCase(level)) {
          log.debug(toLog);
          result.add(message.getId(), new Date(), LoggingMessageService.class.getName() + ".debug", props);
        } else if ("info".equalsIgnoreCase(level)) {
          log.info(toLog);
          result.add(message.getId(), new Date(), LoggingMessageService.class.getName() + ".info", props);
        } else if ("warn".equalsIgnoreCase(level)) {
          log.warn(toLog);
          result.add(message.getId(), new Date(), LoggingMessageService.class.getName() + ".warn", props);
        } else if ("error".equalsIgnoreCase(level)) {
          log.error(toLog);
          result.add(message.getId(), new Date(), LoggingMessageService.class.getName() + ".error", props);
        } else {
          // An unrecognised level, including a null default with no override, logs nothing and
          // sets the error code on the response shared by the whole send call. Later messages are
          // still processed.
          result.setErrorCode(MessagingConstants.UNSUPPORTED_LOGGING_LEVEL);
        }
      }
    }
  }
}
