/*
 * Checks permission strings end to end: parsing them and printing them back, matching HTTP method
 * and path globs, and checking resource method calls against a permission's parameter limits.
 */
package com.ixsadex.apollo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.client.resources.MessagingClientResource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AuthorizationTest {

  @Test
  public void permissionStringsAuthorizeCallsByGlob() throws IOException {
    // Two permissions separated by a space: GET on anything under /messaging, and DELETE on one
    // service path whose messageType may only be log or smtp.
    String text = "GET:/messaging/** DELETE:/messaging/service/{messageType}:messageType=log,smtp";
    List<GlobPermission> permissions = GlobPermissionDeserializer.readFromString(text);
    assertEquals(2, permissions.size());
    assertEquals(permissions, GlobPermissionDeserializer.readFromString(GlobPermissionSerializer.writeToString(permissions)));

    RegexpAuthorizer authorizer = new RegexpAuthorizer();
    assertTrue(authorizer.isAuthorized(permissions, new HttpAccessRequest(HttpMethod.GET, "/messaging/service/schema/")));
    assertFalse(authorizer.isAuthorized(permissions, new HttpAccessRequest(HttpMethod.POST, "/messaging/send")));

    AuthorizationContext context = new AuthorizationContext(authorizer,
        new Subject("u1", Collections.<String, String>emptyMap(), permissions));
    // removeService passes only with a listed messageType: smtp is in log,smtp, while slack is
    // not.
    assertTrue(context.isAuthorized(MessagingClientResource.class, "removeService", "smtp"));
    assertFalse(context.isAuthorized(MessagingClientResource.class, "removeService", "slack"));
    assertTrue(context.isAuthorized(HttpMethod.GET, "/messaging"));
    // With no permissions at all, even a path that the list above allows is refused.
    assertFalse(new RegexpAuthorizer().isAuthorized(Collections.<GlobPermission>emptyList(), new HttpAccessRequest(HttpMethod.GET, "/messaging")));
  }

  @Test(expected = IOException.class)
  public void malformedPermissionStringIsRejected() throws IOException {
    // A parameter named without =values does not form a valid permission.
    GlobPermissionDeserializer.readFromString("GET:/a/{id}:id");
  }
}
