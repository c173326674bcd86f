/*
 * Creates SMTPMessageService instances for the "smtp" type. Governator binds it as one of several
 * MessageServiceBuilder implementations, and getConfigClass tells callers to deserialize the
 * configuration as SMTPConfiguration.
 */
package com.ixsadex.apollo.messaging.email;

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
public class SMTPMessageServiceBuilder implements MessageServiceBuilder {

  @Override
  public MessageService build(MessageServiceConfiguration config) throws MessageException {
    // The cast assumes the caller passed an instance of the class from getConfigClass; any other
    // configuration subclass throws ClassCastException.
    return new SMTPMessageService((SMTPConfiguration) config);
  }

  @Override
  public Set<String> getSupportedTypes() {
    return Collections.singleton("smtp");
  }

  @Override
  public Class<? extends MessageServiceConfiguration> getConfigClass() {
    return SMTPConfiguration.class;
  }
}
