package com.ixsadex.apollo.resources;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.ixsadex.apollo.common.MessagingConstants;
import com.netflix.governator.annotations.Configuration;

/**
 * Defaults come from MessagingConstants. Both fields are Suppliers, and send reads them again on
 * every call, so a changed property takes effect from the next batch.
 */
public class MessageConfiguration {

  /**
   * The minimum amount of time to wait before sending a message
   */
  @Configuration(value = "com.ixsadex.apollo.messaging.rateLimit",
          documentation = "Time, in milliseconds, to sleep between sending messages")
  public Supplier<Integer> rateLimit = Suppliers.ofInstance(MessagingConstants.DEFAULT_RATE_LIMIT);

  /**
   * Should all messages be stored automatically, or only scheduled messages
   */
  @Configuration(value = "com.ixsadex.apollo.messaging.store_all_messages",
          documentation = "Store all messages in Solr.  If false, only scheduled messages are stored")
  public Supplier<Boolean> storeAllMessages = Suppliers.ofInstance(MessagingConstants.DEFAULT_STORE_ALL_MESSAGES);


}
