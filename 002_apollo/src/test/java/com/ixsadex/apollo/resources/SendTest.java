/*
 * Posts JSON messages built with TestServers.message to /messaging/send on the test servers. It
 * checks the receipts and errors that come back, along with what the log service, the test mail
 * server and the test Slack server received. Each test that needs the SMTP or Slack service
 * configures that service itself. The test that points SMTP at a free port sets it back to the
 * mail server's port when it ends.
 */
package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.ClientResponse;

import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class SendTest {

  @Test
  @SuppressWarnings("unchecked")
  public void sendsToTheLog() throws Exception {
    TestServers s = TestServers.get();
    Map<String, Object> response = s.callForMap("POST", "/messaging/send", "["
        + TestServers.message("log-1", "log", "\"ops\"", "Disk", "almost full", "\"messageServiceParams\":{\"level\":\"warn\"}") + ","
        + TestServers.message("log-2", "log", "\"ops\"", "Disk", "full", "\"messageServiceParams\":{\"level\":\"loud\"}") + "]", 200);
    List<Map<String, Object>> receipts = (List<Map<String, Object>>) response.get("receipts");
    assertEquals(1, receipts.size());
    // The receipt's source ends with warn, the level named in the first message's
    // messageServiceParams.
    assertEquals("com.ixsadex.apollo.messaging.log.LoggingMessageService.warn", receipts.get(0).get("source"));
    // The sender in the logged text is supplied by TestServers.message, because this call passes
    // none.
    assertEquals("ops: sender@example.com: Disk : almost full", ((Map<String, Object>) receipts.get(0).get("info")).get("logged"));
    // the unknown level "loud" is neither logged nor receipted
  }

  @Test
  @SuppressWarnings("unchecked")
  public void sendsEmail() throws Exception {
    TestServers s = TestServers.get();
    // Points the SMTP service at the test mail server's SMTP port.
    s.addSmtpService(s.mail.getSmtp().getPort());
    Map<String, Object> response = s.callForMap("POST", "/messaging/send", "[" + TestServers.message("mail-1", "smtp",
        "\"ops@example.com\"", "Report", "All done.", "\"messageServiceParams\":{\"smtp.username\":\"mailer\",\"smtp.password\":\"secret\"}") + "]", 200);
    List<Map<String, Object>> receipts = (List<Map<String, Object>>) response.get("receipts");
    // The receipt carries the Message-ID header of the sent mail, and that header starts with "<".
    assertTrue(((Map<String, Object>) receipts.get(0).get("info")).get("Message-ID").toString().startsWith("<"));

    // Waits up to 5000 ms for at least one mail, because delivery can lag behind the send
    // response.
    assertTrue(s.mail.waitForIncomingEmail(5000, 1));
    MimeMessage received = null;
    // The mail server may also hold mails from other tests, so the mail is found by its subject;
    // if several match, the last one is kept.
    for (MimeMessage m : s.mail.getReceivedMessages()) {
      if ("Report".equals(m.getSubject())) {
        received = m;
      }
    }
    assertEquals("ops@example.com", received.getAllRecipients()[0].toString());
    assertEquals("All done.", received.getContent().toString().trim());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void sendsToSlackChannels() throws Exception {
    TestServers s = TestServers.get();
    // Registers the Slack service against the test Slack server.
    s.addSlackService();
    Map<String, Object> response = s.callForMap("POST", "/messaging/send", "[" + TestServers.message("slack-1", "slack",
        "\"general\",\"random\",\"nowhere\"", "Build", "green", null) + "]", 200);
    // Three channels are named but only two receipts come back, because the channel nowhere does
    // not exist.
    assertEquals(2, ((List<Object>) response.get("receipts")).size());
    // Only the last post is checked, since the channel may already hold earlier posts.
    assertEquals("Build : green", s.slack.posts("general").get(s.slack.posts("general").size() - 1).get("text"));
    assertEquals("sender@example.com", s.slack.posts("random").get(s.slack.posts("random").size() - 1).get("username"));
    // The missing channel does not fail the send; it is reported as a post in slack_bot_errors.
    assertTrue(s.slack.posts("slack_bot_errors").toString().contains("Can't find channel named: nowhere"));
  }

  @Test
  public void unknownMessageTypeIsReported() throws Exception {
    TestServers s = TestServers.get();
    Map<String, Object> response = s.callForMap("POST", "/messaging/send",
        "[" + TestServers.message("fax-1", "fax", "\"123\"", "Hi", "there", null) + "]", 200);
    // An unknown message type still gets a 200; the failure is carried in the body as errorCode 1
    // and errorMessage.
    assertEquals(1, response.get("errorCode"));
    assertEquals("No service available to send messages of type fax for message id: fax-1", response.get("errorMessage"));
    // The config endpoint refuses an unknown config type while binding the JSON, so the Jackson
    // type error appears in the 400 body.
    ClientResponse refused = s.call("POST", "/messaging/service", "{\"type\":\"fax-config\"}");
    assertEquals(400, refused.getStatus());
    assertTrue(refused.getEntity(String.class).contains("Could not resolve type id 'fax-config'"));
  }

  @Test
  public void smtpDownFailsTheSend() throws Exception {
    TestServers s = TestServers.get();
    // Nothing listens on the free port, so the send must fail with a 500.
    s.addSmtpService(TestServers.freePort());
    try {
      Map<String, Object> error = s.callForMap("POST", "/messaging/send", "[" + TestServers.message("mail-2", "smtp",
          "\"ops@example.com\"", "Lost", "mail", "\"messageServiceParams\":{\"smtp.username\":\"mailer\",\"smtp.password\":\"secret\"}") + "]", 500);
      assertEquals("com.ixsadex.apollo.common.models.MessageException", error.get("exception"));
      // Passing error.toString() as the message shows the whole error body if this check fails.
      assertTrue(error.toString(), error.get("message").toString().contains("Sending the email"));
    } finally {
      // Sets SMTP back to the working mail server, even when an assertion above fails, so that
      // later sends can reach it.
      s.addSmtpService(s.mail.getSmtp().getPort());
    }
  }
}
