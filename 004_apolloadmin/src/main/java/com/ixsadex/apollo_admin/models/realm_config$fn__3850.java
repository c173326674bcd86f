package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * Run in a transaction by load: adds the namespace to clojure.core/*loaded-libs*, so a later
 * require does not load it again.
 */
public final class realm_config$fn__3850 extends AFunction {
    public static final Var COMMUTE_VAR = RT.var("clojure.core", "commute");
    public static final Var LOADED_LIBS_VAR = RT.var("clojure.core", "*loaded-libs*");
    public static final Var CONJ_VAR = RT.var("clojure.core", "conj");

    public Object invoke() {
        return ((IFn) COMMUTE_VAR.getRawRoot()).invoke(LOADED_LIBS_VAR.deref(), CONJ_VAR.getRawRoot(), Symbol.intern(null, "com.ixsadex.apollo-admin.models.realm-config"));
    }
}
