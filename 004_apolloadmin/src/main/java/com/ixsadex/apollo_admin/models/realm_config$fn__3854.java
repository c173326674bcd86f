package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.MultiFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * defmulti create: builds a new realm config from request data, dispatching on its :realm-type.
 */
public final class realm_config$fn__3854 extends AFunction {
    public static final Var CREATE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create");
    public static final Var GLOBAL_HIERARCHY_VAR = RT.var("clojure.core", "global-hierarchy");
    public static final Keyword DEFAULT_KW = RT.keyword(null, "default");

    public Object invoke() {
        Var v = CREATE_VAR;
        // Like defmulti: a var already holding a multimethod keeps it, and its methods.
        if (v.hasRoot() && v.deref() instanceof MultiFn) {
            return null;
        }
        v.bindRoot(new MultiFn("create", RT.keyword(null, "realm-type"), DEFAULT_KW, GLOBAL_HIERARCHY_VAR));
        return v;
    }
}
