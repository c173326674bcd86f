/*
 * Holds the default log level and StringTemplate text for LoggingMessageService, read by Jackson
 * under the "logging-message-service-config" type name and given type "log" in the parent. The
 * allowed levels and the minimum length in the schema annotations are not checked here. The
 * service treats any other level as unsupported when it sends.
 */
package com.ixsadex.apollo.messaging.log;

import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.pipeline.schema.Annotations;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@Annotations.Schema(type = "logging-message-service-config", title = "Logging Message Service",
    description = "This Service logs messages to the configured logger")
@JsonTypeName("logging-message-service-config")
public class LoggingMessageServiceConfiguration extends MessageServiceConfiguration {

  @Annotations.SchemaProperty(title = "Default Log Level",
      description = "Set the default logging level.  May be overridden in the message using the service specific parameters", defaultValue = "info")
  @Annotations.StringProperty(allowedValues = {"debug", "info", "warn", "error"}, defaultValue = "info")
  private final String defaultLogLevel;

  /**
   * Placeholders in angle brackets are filled by renderTemplate from the message fields. With from
   * "ops", subject "Up" and body "ok", the template "<from>: <subject>: <body>" gives "ops: Up:
   * ok".
   */
  @Annotations.SchemaProperty(title = "Log Template", description = "The String Template to use to format the body of the log message.  The rest of the log (timestamp, etc.) will be based on the logging configuration of the system.  Any Message key may be used (to, from, body, etc.)",
      defaultValue = "<to>: <from>: <subject>: <body>")
  @Annotations.StringProperty(minLength = 1)
  private final String template;


  @JsonCreator
  public LoggingMessageServiceConfiguration(@JsonProperty("defaultLogLevel") String defaultLogLevel,
                                            @JsonProperty("template") String template) {
    super("log");
    this.defaultLogLevel = defaultLogLevel;
    this.template = template;
  }

  /**
   * Gives a usable configuration without JSON, with level info and a template of to, from, subject
   * and body.
   */
  public LoggingMessageServiceConfiguration(){
    this("info", "<to>: <from>: <subject> : <body>");
  }

  @JsonProperty("defaultLogLevel")
  public String getDefaultLogLevel() {
    return defaultLogLevel;
  }

  @JsonProperty("template")
  public String getTemplate() {
    return template;
  }
}
