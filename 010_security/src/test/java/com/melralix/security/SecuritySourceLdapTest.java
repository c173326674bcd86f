/*
 * Runs one SecuritySourceLdap through its whole life against an in-memory directory that
 * SecuritySourceADTest starts under the suffix "DC=corp,DC=example,DC=com". The class setup starts
 * that directory once and the teardown shuts it down. The single test does a simple bind as a
 * service account, adds an entry, finds it by search and by look-up, counts the users in the whole
 * tree, removes the entry and closes the source in a finally block.
 */
package com.melralix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The generic LDAP bind, look-up, search and unbind against the seeded in-memory directory.
 */
public class SecuritySourceLdapTest {
    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startDirectory() throws Exception {
        server = SecuritySourceADTest.startDirectory("DC=corp,DC=example,DC=com");
    }

    @AfterClass
    public static void stopDirectory() {
        server.shutDown(true);
    }

    @Test
    public void bindLookupSearchAndUnbindAnEntry() throws Exception {
        SecuritySourceLdap sc = new SecuritySourceLdap();
        sc.setHost("127.0.0.1");
        // The port is read from the running server, so the test does not depend on a fixed port.
        sc.setPort(String.valueOf(server.getListenPort()));
        sc.setBase("CN=Users,DC=corp,DC=example,DC=com");
        sc.setAuthenticationType(SecuritySourceLdap.SECURITY_AUTHENTICATION_SIMPLE);
        sc.setPrincipal("CN=svc-search,CN=Users,DC=corp,DC=example,DC=com");
        sc.setCredentials("Svc-Pass1");
        sc.initialContext();
        try {
            BasicAttributes attrs = new BasicAttributes(true);
            BasicAttribute oc = new BasicAttribute("objectClass", "top");
            oc.add("user");
            attrs.put(oc);
            attrs.put("sAMAccountName", "carol");
            // The name is resolved against the directory suffix, not against the base: the search
            // below reports it as "CN=Carol White,CN=Users,DC=corp,DC=example,DC=com", with
            // CN=Users only once.
            sc.bind("CN=Carol White,CN=Users", null, attrs);

            List<SearchResult> found = sc.search(sc.getSearchBase(), "sAMAccountName=carol", new String[] {"cn"});
            assertEquals(1, found.size());
            assertEquals("CN=Carol White,CN=Users,DC=corp,DC=example,DC=com", found.get(0).getNameInNamespace());
            assertNotNull(sc.lookup("CN=Carol White,CN=Users"));

            found = sc.search("", "(&(objectClass=user)(sAMAccountName=*))", SearchControls.SUBTREE_SCOPE, null);
            // An empty base with subtree scope covers the whole directory, so four matches means
            // carol plus the other seeded users.
            assertEquals(4, found.size());

            sc.unbind("CN=Carol White,CN=Users");
            // A search with no match is expected to give null, not an empty list.
            assertNull(sc.search(sc.getSearchBase(), "sAMAccountName=carol", null));
        } finally {
            sc.close();
        }
    }
}
