/*
 * Finds the messaging service through the test ZooKeeper and calls it through a client resource.
 * The test lists the message types the service supports, sends one log message and reads its
 * receipt. It also checks that a call the server refuses reaches the client as a RESTError that
 * carries the HTTP status.
 */
package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixsadex.apollo.client.ClientResourceFactory;
import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageResponse;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ClientResourceFactoryTest {

  @Test
  public void callsTheMessagingServiceFoundInZooKeeper() throws Exception {
    TestServers s = TestServers.get();
    // try-with-resources closes the factory and the connections it opened.
    try (ClientResourceFactory factory = ClientResourceFactory.newStickyClientFactory(s.zk.getConnectString(), "lucid")) {
      MessagingClientResource messaging = factory.newResource(MessagingClientResource.class);
      assertTrue(messaging.supportedMessageTypes().containsAll(Arrays.asList("log", "smtp", "slack")));

      MessageResponse response = messaging.send(Collections.singletonList(new Message("proxy-1", "log",
          Arrays.asList("ops"), "me", "Via", "proxy", null, null)));
      assertEquals("proxy-1", response.getReceipts().get(0).id);
      // The logged text is built from the recipient, sender, subject and body given to the Message
      // above, in that order.
      assertEquals("ops: me: Via : proxy", response.getReceipts().get(0).info.get("logged"));

      try {
        messaging.removeService("fax");
        // This line is reached only if removing a service of the unknown type fax did not throw.
        fail();
      } catch (RESTError e) {
        // The server's 400 arrives as the status of the RESTError.
        assertEquals(400, e.getStatus());
      }
    }
  }
}
