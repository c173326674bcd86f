/*
 * Lets the framework create Slack message services: it is bound as one of several
 * MessageServiceBuilder singletons, reports the slack type with SlackConfiguration as its
 * configuration class, and builds a service from a matching configuration.
 */
package com.ixsadex.apollo.messaging.slack;

import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.messaging.MessageService;
import com.ixsadex.apollo.messaging.MessageServiceBuilder;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.sun.jersey.spi.resource.Singleton;

import java.util.Collections;
import java.util.Set;

@Singleton
@AutoBindSingleton(baseClass = MessageServiceBuilder.class, multiple = true)
public class SlackMessageServiceBuilder implements MessageServiceBuilder {
  @Override
  public MessageService build(MessageServiceConfiguration config) {
    // The cast assumes the caller passes a SlackConfiguration; any other subtype throws
    // ClassCastException.
    return new SlackMessageService((SlackConfiguration) config);
  }

  @Override
  public Set<String> getSupportedTypes() {
    return Collections.singleton("slack");
  }

  @Override
  public Class<? extends MessageServiceConfiguration> getConfigClass() {
    return SlackConfiguration.class;
  }
}
