package com.ixsadex.apollo.messaging;

import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageServiceConfiguration;

import java.util.Set;

public interface MessageServiceBuilder {

  /**
   * Implementations cast config to their getConfigClass() type, so a config of another type fails.
   */
  public MessageService build(MessageServiceConfiguration config) throws MessageException;

  /**
   * The types of messages that this message service will process
   */
  Set<String> getSupportedTypes();

  Class<? extends MessageServiceConfiguration> getConfigClass();
}
