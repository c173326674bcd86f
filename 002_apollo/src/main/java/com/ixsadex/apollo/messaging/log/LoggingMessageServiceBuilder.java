/*
 * Creates LoggingMessageService instances for the "log" type. Governator binds it as one of
 * several MessageServiceBuilder implementations, and getConfigClass names
 * LoggingMessageServiceConfiguration as the class to deserialize the configuration into.
 */
package com.ixsadex.apollo.messaging.log;

import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.messaging.MessageService;
import com.ixsadex.apollo.messaging.MessageServiceBuilder;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.sun.jersey.spi.resource.Singleton;

import java.util.Collections;
import java.util.Set;

@Singleton
@AutoBindSingleton(baseClass = MessageServiceBuilder.class, multiple = true)
public class LoggingMessageServiceBuilder implements MessageServiceBuilder {

  @Override
  public MessageService build(MessageServiceConfiguration config) throws MessageException {
    // The cast relies on the caller deserializing with getConfigClass; another configuration
    // subclass throws ClassCastException.
    return new LoggingMessageService((LoggingMessageServiceConfiguration) config);
  }

  @Override
  public Set<String> getSupportedTypes() {
    return Collections.singleton("log");
  }

  @Override
  public Class<? extends MessageServiceConfiguration> getConfigClass() {
    return LoggingMessageServiceConfiguration.class;
  }
}
