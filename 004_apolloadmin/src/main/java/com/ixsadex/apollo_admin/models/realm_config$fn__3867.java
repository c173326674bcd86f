package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.Keyword;
import clojure.lang.MultiFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * defmulti validate: called as (validate action realm-type data) and dispatching on
 * [action realm-type], with action :create or :update. A method returns data when it matches
 * the schema for that type and action, and throws otherwise.
 */
public final class realm_config$fn__3867 extends AFunction {
    public static final Var VALIDATE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
    public static final Var GLOBAL_HIERARCHY_VAR = RT.var("clojure.core", "global-hierarchy");
    public static final Keyword DEFAULT_KW = RT.keyword(null, "default");

    public Object invoke() {
        Var v = VALIDATE_VAR;
        // Like defmulti: a var already holding a multimethod keeps it, and its methods.
        if (v.hasRoot() && v.deref() instanceof MultiFn) {
            return null;
        }
        v.bindRoot(new MultiFn("validate", new fn__3869(), DEFAULT_KW, GLOBAL_HIERARCHY_VAR));
        return v;
    }

    /** The dispatch fn: [action realm-type]. */
    public static final class fn__3869 extends AFunction {
        public Object invoke(Object action, Object realmType, Object data) {
            return RT.vector(action, realmType);
        }
    }
}
