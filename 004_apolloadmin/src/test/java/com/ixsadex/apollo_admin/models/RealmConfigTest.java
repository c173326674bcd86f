/*
 * Exercises the realm-config fns end to end against a real database: the namespace is required
 * once, the database and schema script are set up once, and the table is emptied before every test
 * so counts start at zero. Each test calls the Clojure fns through their vars with the db spec as
 * first argument and inspects the returned maps by keyword.
 */
package com.ixsadex.apollo_admin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import clojure.java.api.Clojure;
import clojure.lang.ExceptionInfo;
import clojure.lang.Keyword;
import clojure.lang.RT;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The realm-config namespace, loaded by require, on a MariaDB database of its own (127.0.0.1:3306).
 */
public class RealmConfigTest {
    private static final String NS = "com.ixsadex.apollo-admin.models.realm-config";
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/apollo_admin_test?user=root&useSSL=false";
    /**
     * A clojure.java.jdbc db spec, a map with :connection-uri, handed unchanged to every fn as its
     * db argument.
     */
    private static final Object DB = RT.map(Keyword.intern("connection-uri"), URL);

    @BeforeClass
    public static void loadNamespaceAndSchema() throws Exception {
        // Clojure.read turns the name into a symbol for require, which loads the namespace and its
        // requires once for all tests.
        Clojure.var("clojure.core", "require").invoke(Clojure.read(NS));
        // Connects without a database in the URL because apollo_admin_test may not exist yet; IF
        // NOT EXISTS keeps reruns from failing.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root&useSSL=false");
             Statement st = c.createStatement()) {
            st.execute("CREATE DATABASE IF NOT EXISTS apollo_admin_test");
        }
        try (InputStream in = RealmConfigTest.class.getResourceAsStream("realm_config.sql");
             Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
            // The resource is looked up beside this class's package, and \A matches only at the
            // start of input, so the one token is the whole script, passed to a single execute; an
            // empty resource makes next() throw NoSuchElementException.
            st.execute(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
    }

    @Before
    public void emptyTable() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
            // Deleting before each test rather than after means a failed test leaves its rows
            // behind while the next test still starts empty.
            st.execute("DELETE FROM realm_config");
        }
    }

    private static Object call(String fn, Object... args) {
        // applyTo spreads args as the fn's arguments; Clojure.var finds the var by name on each
        // call, so the required namespace must already define it.
        return Clojure.var(NS, fn).applyTo(RT.seq(args));
    }

    private static Object get(Object map, String key) {
        // Keys are plain keywords with no namespace, matching what deserialize produces.
        return RT.get(map, Keyword.intern(key));
    }

    /**
     * Shared fixture for create and update tests; the same literal is read again whenever a test
     * needs the expected config.
     */
    private static final String LDAP = "{:name \"corp\" :enabled true :realm-type \"ldap\" :role-names [\"admin\"]"
            + " :config {:host \"127.0.0.1\" :port 389 :ssl false :login {:bind-dn-template \"uid={},ou=people\"}"
            + " :groups {:role-mapping [[\"admins\" \"admin\"]]}}}";

    @Test
    public void createsNativeAndGetsAndFindsById() {
        Object created = call("create!", DB, Clojure.read("{:name \"local\" :enabled true :realm-type \"native\" :role-names [\"admin\"]}"));
        // create! must hand back the new row's id, which the later lookups use.
        Object id = get(created, "id");
        assertNotNull(id);
        Object stored = call("get-by-id", DB, id);
        assertEquals("local", get(stored, "name"));
        assertEquals(Clojure.read("[\"admin\"]"), get(stored, "role-names"));
        // The test requires created-at to come back as a Date; a java.sql.Timestamp qualifies,
        // being a subclass.
        assertTrue(get(stored, "created-at") instanceof Date);
        // What is read back still passes the create schema.
        call("validate", Keyword.intern("create"), "native", stored);
        assertEquals(1, RT.count(call("find-by-id", DB, id)));
        // An unknown id gives an empty query result, whose first element is nil.
        assertNull(call("get-by-id", DB, "no-such-id"));
    }

    @Test
    public void createsLdapAndGetsAndFindsByName() {
        call("create!", DB, Clojure.read(LDAP));
        Object stored = call("get-by-name", DB, "corp");
        assertEquals("ldap", get(stored, "realm-type"));
        // The config written as EDN text and read back by deserialize must equal the original
        // nested map.
        assertEquals(get(Clojure.read(LDAP), "config"), get(stored, "config"));
        assertEquals(1, RT.count(call("find-by-name", DB, "corp")));
    }

    @Test
    public void createsKerberosAndGetsOnlyEnabledByName() {
        call("create!", DB, Clojure.read("{:name \"krb\" :enabled true :realm-type \"kerberos\" :config {:principal \"HTTP/host@EXAMPLE.COM\" :keytab \"/etc/http.keytab\"}}"));
        // The disabled row exists to show that get-by-enabled-and-name skips it while get-by-name
        // still finds it.
        call("create!", DB, Clojure.read("{:name \"krb-off\" :enabled false :realm-type \"kerberos\" :config {}}"));
        assertEquals("HTTP/host@EXAMPLE.COM", get(get(call("get-by-enabled-and-name", DB, "krb"), "config"), "principal"));
        assertEquals(1, RT.count(call("find-by-enabled-and-name", DB, "krb")));
        assertNull(call("get-by-enabled-and-name", DB, "krb-off"));
        assertNotNull(call("get-by-name", DB, "krb-off"));
    }

    @Test
    public void rejectsInvalidConfigAndStoresNothing() {
        // port is not an integer, and login carries two of its shapes at once.
        Object bad = Clojure.read("{:name \"bad\" :enabled true :realm-type \"ldap\""
                + " :config {:host \"h\" :port \"389\" :ssl false :login {:bind-dn-template \"t\" :kerberos {}}}}");
        try {
            call("create!", DB, bad);
            fail("invalid config was accepted");
        } catch (ExceptionInfo e) {
            // schema.core/validate puts its error tree under :error in ex-data; the nested :config
            // entry must name both offending keys.
            Object configError = get(get(e.getData(), "error"), "config");
            assertNotNull(get(configError, "port"));
            assertNotNull(get(configError, "login"));
        }
        // Validation must come before any insert, so the table stays empty after the failure.
        assertEquals(0, RT.count(call("all", DB)));
    }

    @Test
    public void rejectsUnknownRealmType() {
        try {
            call("create!", DB, Clojure.read("{:name \"x\" :enabled true :realm-type \"saml\"}"));
            fail("unknown realm type was accepted");
        } catch (ExceptionInfo e) {
            // The :default create method puts the unknown type into ex-data under :realm-type.
            assertEquals("saml", get(e.getData(), "realm-type"));
        }
    }

    @Test
    public void updatesById() {
        Object id = get(call("create!", DB, Clojure.read(LDAP)), "id");
        // 636L makes the expected value a Long, the type edn gives integers, so assertEquals
        // compares equal boxed types.
        Object config = RT.assoc(get(Clojure.read(LDAP), "config"), Keyword.intern("port"), 636L);
        // The update map leaves out role-names, name and realm-type.
        call("update-by-id!", DB, id, RT.map(Keyword.intern("enabled"), false, Keyword.intern("config"), config));
        Object stored = call("get-by-id", DB, id);
        assertEquals(false, get(stored, "enabled"));
        assertEquals(636L, get(get(stored, "config"), "port"));
        // role-names survives because update-by-id! merges the stored config with the update
        // before writing.
        assertEquals(Clojure.read("[\"admin\"]"), get(stored, "role-names"));
        assertNotNull(get(stored, "updated-at"));
    }

    @Test
    public void deletesById() {
        Object id = get(call("create!", DB, Clojure.read("{:name \"gone\" :enabled true :realm-type \"native\"}")), "id");
        // delete-by-id! returns row counts, which are ignored; only the later lookup is checked.
        call("delete-by-id!", DB, id);
        assertNull(call("get-by-id", DB, id));
    }

    @Test
    public void listsAll() {
        call("create!", DB, Clojure.read("{:name \"a\" :enabled true :realm-type \"native\"}"));
        call("create!", DB, Clojure.read(LDAP));
        // Two creates of different realm types, on a table emptied by emptyTable, must give
        // exactly two rows.
        assertEquals(2, RT.count(call("all", DB)));
    }
}
