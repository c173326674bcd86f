/*
 * Starts an in-memory LDAP directory seeded from /ad-domain.ldif, connects a SecuritySourceAD that
 * binds as a service account, and checks that a login yields the user's and groups' SIDs and the
 * group names, and that a bad password surfaces the directory's authentication error as the cause.
 */
package com.melralix.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerTool;
import com.unboundid.ldap.sdk.ResultCode;

/**
 * Active Directory login (simple bind, sAMAccountName, objectSid, memberOf) against the seeded
 * in-memory directory, set up the way the web UI's Config sets up its "Active Directory" source.
 */
public class SecuritySourceADTest {
    /**
     * The prefix that the expected user and group SIDs are built from; it must match the seeded
     * LDIF.
     */
    static final String DOMAIN_SID = "S-1-5-21-1004336348-1177238915-682003330";

    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startDirectory() throws Exception {
        server = startDirectory("DC=corp,DC=example,DC=com");
    }

    // started like the README's command, on a free port
    static InMemoryDirectoryServer startDirectory(String baseDN) throws Exception {
        String ldif = new File(SecuritySourceADTest.class.getResource("/ad-domain.ldif").toURI()).getPath();
        InMemoryDirectoryServerTool tool = new InMemoryDirectoryServerTool(new ByteArrayOutputStream(),
                new ByteArrayOutputStream());
        // Requiring authentication for search makes the service account's bind necessary, so a
        // connection without it would fail.
        ResultCode rc = tool.runTool("--baseDN", baseDN, "--ldifFile", ldif,
                "--authenticationRequiredOperationType", "search");
        assertEquals(ResultCode.SUCCESS, rc);
        return tool.getDirectoryServer();
    }

    @AfterClass
    public static void stopDirectory() {
        server.shutDown(true);
    }

    private SecuritySourceAD connect() throws SecurityException {
        SecuritySourceAD sc = new SecuritySourceAD();
        sc.setName("corp");
        sc.setHost("127.0.0.1");
        sc.setBase("DC=corp,DC=example,DC=com");
        // The server's port is chosen when it starts, so it is read back here.
        sc.setPort(String.valueOf(server.getListenPort()));
        sc.setAuthenticationType("simple");
        sc.setPrincipal("CN=svc-search,CN=Users,DC=corp,DC=example,DC=com");
        sc.setCredentials("Svc-Pass1");
        sc.initialContext();
        return sc;
    }

    @Test
    public void userSidAndGroupsComeFromTheDirectory() throws Exception {
        SecuritySourceAD sc = connect();
        try {
            // The user's SID comes first, then the groups' SIDs, joined by semicolons.
            assertEquals(DOMAIN_SID + "-1104;" + DOMAIN_SID + "-1105;S-1-5-32-555",
                    sc.getUserSIDString("alice", "Alice-Pass1"));
            // Read after the login above, in the order asserted.
            assertArrayEquals(new String[] {"Sales", "Groups", "Remote Desktop Users", "Builtin"},
                    sc.getSecurityGroups());
        } finally {
            sc.close();
        }
    }

    @Test
    public void wrongPasswordIsRefusedByTheDirectory() throws Exception {
        SecuritySourceAD sc = connect();
        try {
            sc.getUserSIDString("alice", "wrong");
            fail("a wrong password must not give SIDs");
        } catch (SecurityException ex) {
            // The JNDI AuthenticationException from the bind is kept as the cause.
            assertTrue(ex.getCause() instanceof javax.naming.AuthenticationException);
        } finally {
            sc.close();
        }
    }
}
