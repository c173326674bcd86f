/*
 * Holds the settings for sending messages through Slack, read from JSON by the Jackson creator
 * constructor under the type name slack-config and described to the pipeline schema by the field
 * annotations. The constructor passes "slack" to the parent, the same type the builder reports as
 * supported. The service reads the token, proxy settings, error channel and template once, when it
 * is constructed. The two short constructors fill in no proxy, the host "N/A", port 0 and, for the
 * first one, the default template.
 */
package com.ixsadex.apollo.messaging.slack;

import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.pipeline.schema.Annotations;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("slack-config")
@Annotations.Schema(type="slack-config",
        title = "Slack Message Service",
        description = "This Service sends slack messages")
public class SlackConfiguration extends MessageServiceConfiguration {
  @Annotations.SchemaProperty(title = "Use Slack Proxy", defaultValue = "false")
  private final Boolean useProxy;

  @Annotations.StringProperty(minLength = 1)
  @Annotations.SchemaProperty(title = "Slack Authentication Token", required = true, hints = {"secret"})
  private final String authenticationToken;

  @Annotations.SchemaProperty(title = "Proxy Host")
  private final String proxyHost;

  @Annotations.StringProperty(minLength = 1)
  @Annotations.SchemaProperty(title = "Error Reporting Channel", defaultValue = "slack_bot_errors")
  private final String errorChannel;

  @Annotations.IntegerProperty(minimum = 0L)
  @Annotations.SchemaProperty(title= "Proxy Port", defaultValue = "0")
  private final Integer proxyPort;


  @Annotations.StringProperty(minLength = 1)
  @Annotations.SchemaProperty(title = "Message Template", required = true,
          description = "The String Template to use to format the body of the slack message.  Any Message key may be used (to, from, body, etc.) in the template",
          defaultValue = "<subject> : <body>"
  )
  private final String template;

  /**
   * Fields take exactly what JSON supplies, so an absent property stays null; this constructor
   * does not apply the schema defaultValue entries.
   */
  @JsonCreator
  public SlackConfiguration(@JsonProperty("authenticationToken") String authenticationToken,
                            @JsonProperty("useProxy")Boolean useProxy,
                            @JsonProperty("proxyHost")String proxyHost,
                            @JsonProperty("proxyPort")Integer proxyPort,
                            @JsonProperty("errorChannel")String errorChannel,
                            @JsonProperty("template")String template) {
    super("slack");
    this.useProxy = useProxy;
    this.authenticationToken = authenticationToken;
    this.proxyHost = proxyHost;
    this.errorChannel = errorChannel;
    this.proxyPort = proxyPort;
    this.template = template;
  }

  public SlackConfiguration(String token, String errorChannel){
    this(token, false, "N/A", 0, errorChannel, "<subject> : <body>");
  }

  public SlackConfiguration(String token, String errorChannel, String template){
    this(token, false, "N/A", 0, errorChannel, template);
  }

  /**
   * Each getter's JSON name matches the creator parameter of the same name, so a serialized
   * configuration reads back into the same values.
   */
  @JsonProperty("useProxy")
  public Boolean isUseProxy() {
    return useProxy;
  }

  @JsonProperty("authenticationToken")
  public String getAuthenticationToken() {
    return authenticationToken;
  }

  @JsonProperty("proxyHost")
  public String getProxyHost() {
    return proxyHost;
  }

  @JsonProperty("errorChannel")
  public String getErrorChannel() {
    return errorChannel;
  }

  @JsonProperty("proxyPort")
  public Integer getProxyPort() {
    return proxyPort;
  }

  @JsonProperty("template")
  public String getTemplate(){
    return template;
  }
}
