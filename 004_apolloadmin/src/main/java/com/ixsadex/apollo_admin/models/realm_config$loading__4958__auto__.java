/*
 * Sets up what the namespace's fns can name: everything in clojure.core, schema.core as s,
 * clojure.java.jdbc as jdbc, clojure.edn as edn, and select-schema-keys from the models namespace.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The body of the ns form: with this class's loader bound as the compiler's loader, refers
 * clojure.core and requires the namespaces the realm-config fns use.
 */
public final class realm_config$loading__4958__auto__ extends AFunction {
    public static final Var REFER_VAR = RT.var("clojure.core", "refer");
    public static final Var REQUIRE_VAR = RT.var("clojure.core", "require");

    public Object invoke() {
        // Binding Compiler.LOADER makes classes needed while requiring resolve through the loader
        // that loaded this class; the binding holds only on this thread and only until the pop
        // below.
        Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, getClass().getClassLoader()));
        try {
            ((IFn) REFER_VAR.getRawRoot()).invoke(Symbol.intern(null, "clojure.core"));
            // Each vector is one require spec; require loads a namespace not yet loaded, then adds
            // the alias or referral, and throws if a namespace cannot be found.
            return ((IFn) REQUIRE_VAR.getRawRoot()).invoke(
                    RT.vector(Symbol.intern(null, "schema.core"), Keyword.intern(null, "as"), Symbol.intern(null, "s")),
                    RT.vector(Symbol.intern(null, "com.ixsadex.apollo-admin.models"), Keyword.intern(null, "refer"), RT.vector(Symbol.intern(null, "select-schema-keys"))),
                    RT.vector(Symbol.intern(null, "clojure.java.jdbc"), Keyword.intern(null, "as"), Symbol.intern(null, "jdbc")),
                    RT.vector(Symbol.intern(null, "clojure.edn"), Keyword.intern(null, "as"), Symbol.intern(null, "edn")));
        } finally {
            // In finally so the binding pushed above is popped even when refer or require throws,
            // keeping the thread's binding stack balanced.
            Var.popThreadBindings();
        }
    }
}
