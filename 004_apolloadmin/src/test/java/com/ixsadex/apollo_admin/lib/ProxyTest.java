/*
 * Each test evaluates a proxy form inside a chosen namespace with load-string, checks that the
 * proxy's class has an exact expected name, then calls its methods from Java to see which reach
 * the supplied fns and which throw.
 */
package com.ixsadex.apollo_admin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import clojure.java.api.Clojure;
import clojure.lang.DynamicClassLoader;
import clojure.lang.IFn;

import java.io.StringWriter;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The compiled proxy classes, picked up by Clojure's proxy in the namespaces that name them and
 * driven by their fn maps.
 */
public class ProxyTest {
    /**
     * load-string evaluates every form in the string and returns the last one's value, so a
     * leading ns form picks the namespace whose name, hyphens turned into underscores, prefixes
     * the proxy class name.
     */
    private static Object eval(String code) {
        return Clojure.var("clojure.core", "load-string").invoke(code);
    }

    @Test
    public void kerberosConfigurationServesLoginEntries() throws Exception {
        Configuration config = (Configuration) eval("(ns com.ixsadex.apollo-admin.lib.kerberos)"
                + "(proxy [javax.security.auth.login.Configuration] []"
                + "  (getAppConfigurationEntry [name]"
                + "    (when (= name \"spnego\")"
                + "      (into-array javax.security.auth.login.AppConfigurationEntry"
                + "        [(javax.security.auth.login.AppConfigurationEntry. \"com.sun.security.auth.module.Krb5LoginModule\""
                + "           javax.security.auth.login.AppConfigurationEntry$LoginModuleControlFlag/REQUIRED"
                + "           {\"useKeyTab\" \"true\" \"storeKey\" \"true\"})]))))");
        // Clojure's proxy looks a class up by this name before generating one, so the exact string
        // must match the class expected on the classpath.
        assertEquals("com.ixsadex.apollo_admin.lib.kerberos.proxy$javax.security.auth.login.Configuration$ff19274a",
                config.getClass().getName());
        // Classes Clojure defines while evaluating come from a DynamicClassLoader, so any other
        // loader shows the existing class was used.
        assertFalse(config.getClass().getClassLoader() instanceof DynamicClassLoader);
        AppConfigurationEntry[] entries = config.getAppConfigurationEntry("spnego");
        // The Clojure map literal works as the option map because Clojure maps implement
        // java.util.Map.
        assertEquals("true", entries[0].getOptions().get("useKeyTab"));
        // JAAS finds the login modules through the proxy.
        new LoginContext("spnego", null, null, config);
    }

    @Test
    public void kerberosConfigurationWithoutFnFailsAsAbstract() {
        // No method fns at all, so the call below reaches a method the proxy has no fn for.
        Configuration config = (Configuration) eval("(ns com.ixsadex.apollo-admin.lib.kerberos)"
                + "(proxy [javax.security.auth.login.Configuration] [])");
        try {
            config.getAppConfigurationEntry("spnego");
            fail("an unmapped abstract method returned");
        } catch (AbstractMethodError expected) {
            // The test requires an AbstractMethodError whose message is just the method name.
            assertEquals("getAppConfigurationEntry", expected.getMessage());
        }
    }

    @Test
    public void spnegoRequestAndResponseCallTheirFns() throws Exception {
        HttpServletRequest request = (HttpServletRequest) eval("(ns com.ixsadex.apollo-admin.lib.authc.spnego)"
                + "(proxy [javax.servlet.http.HttpServletRequest] []"
                + "  (getHeader [name] (when (= name \"Authorization\") \"Negotiate abc\")))");
        // With only interfaces given the superclass is Object, which is why java.lang.Object
        // appears in the name.
        assertEquals("com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang.Object$HttpServletRequest$556ec0d5",
                request.getClass().getName());
        assertEquals("Negotiate abc", request.getHeader("Authorization"));

        StringWriter body = new StringWriter();
        // A one-element array gives the setStatus fn somewhere to record the code through aset.
        Object[] status = new Object[1];
        // The evaluated code cannot name Java locals, so it returns a fn and the array and writer
        // arrive as its arguments, closed over by the proxy.
        IFn make = (IFn) eval("(ns com.ixsadex.apollo-admin.lib.authc.spnego)"
                + "(fn [status body]"
                + "  (proxy [javax.servlet.http.HttpServletResponse] []"
                + "    (setStatus [code] (aset status 0 code))"
                + "    (getWriter [] (java.io.PrintWriter. body true))))");
        HttpServletResponse response = (HttpServletResponse) make.invoke(status, body);
        assertEquals("com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang.Object$HttpServletResponse$d548ddbc",
                response.getClass().getName());
        response.setStatus(401);
        // PrintWriter over a Writer adds no buffer, so print reaches the StringWriter without a
        // flush.
        response.getWriter().print("denied");
        assertEquals(401, status[0]);
        assertEquals("denied", body.toString());
        try {
            // sendError has no fn in the map; for an interface method the proxy throws
            // UnsupportedOperationException named after the method.
            response.sendError(500);
            fail("an unmapped method returned");
        } catch (UnsupportedOperationException expected) {
            assertEquals("sendError", expected.getMessage());
        }
    }
}
