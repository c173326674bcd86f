package com.ixsadex.apollo.common.models;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * The configuration of one message service. In JSON the concrete class is named by "type", its
 * @JsonTypeName; the subclasses are registered by ObjectMapperFactory.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class MessageServiceConfiguration {
  private final String serviceType;

  protected MessageServiceConfiguration(String serviceType) {
    this.serviceType = serviceType;
  }

  /**
   * The message type (such as "log") that the configured service handles.
   */
  @JsonIgnore
  public String getServiceType() {
    return serviceType;
  }

  /**
   * The JSON type name of a configuration class, or its simple name without @JsonTypeName.
   */
  public static String getMessageTypeInfo(Class<? extends MessageServiceConfiguration> configClass) {
    JsonTypeName name = configClass.getAnnotation(JsonTypeName.class);
    return name != null ? name.value() : configClass.getSimpleName();
  }
}
