/*
 * Holds the SMTP server settings that Jackson reads for an SMTPMessageService, tagged
 * "smtp-config" for polymorphic typing and given type "smtp" in the parent class. The schema
 * annotations only describe defaults and limits. The constructor stores whatever arrives,
 * including null, and SMTPMessageService substitutes 25, 465 and SSL-on for missing values.
 */
package com.ixsadex.apollo.messaging.email;

import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.pipeline.schema.Annotations;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@Annotations.Schema(type = "smtp-config", title = "SMTP Message Service",
    description = "This Service sends email")
@JsonTypeName("smtp-config")
public class SMTPConfiguration extends MessageServiceConfiguration {

  @Annotations.SchemaProperty(title = "SMTP Server Name", defaultValue = "localhost")
  private final String smtpServer;

  @Annotations.SchemaProperty(title = "SMTP Port", defaultValue = "25")
  @Annotations.IntegerProperty(minimum = 0)
  private final Integer smtpPort;

  @Annotations.SchemaProperty(title = "SMTP SSL Port", defaultValue = "465")
  @Annotations.IntegerProperty(minimum = 0)
  private final Integer smtpSSLPort;

  @Annotations.SchemaProperty(title = "Use SSL?", defaultValue = "true")
  private final Boolean useSSL;

  @JsonCreator
  public SMTPConfiguration(@JsonProperty("smtpServer") String smtpServer,
                           @JsonProperty("smtpPort") Integer smtpPort,
                           @JsonProperty("smtpSSLPort") Integer smtpSSLPort,
                           @JsonProperty("useSSL") Boolean useSSL) {
    // This is the same "smtp" string that the builder and the service report as their supported
    // type.
    super("smtp");
    this.smtpServer = smtpServer;
    this.smtpPort = smtpPort;
    this.smtpSSLPort = smtpSSLPort;
    this.useSSL = useSSL;
  }

  @JsonProperty("smtpServer")
  public String getSmtpServer() {
    return smtpServer;
  }

  @JsonProperty("smtpPort")
  public Integer getSmtpPort() {
    return smtpPort;
  }

  @JsonProperty("smtpSSLPort")
  public Integer getSmtpSSLPort() {
    return smtpSSLPort;
  }

  /**
   * The accessor is not named like a bean getter, so this annotation is what makes Jackson write
   * it out as "useSSL".
   */
  @JsonProperty("useSSL")
  public Boolean useSSL() {
    return useSSL;
  }
}
