package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * create "native": a native realm is the base config alone.
 */
public final class realm_config$fn__3858 extends AFunction {
    public static final Var CREATE_BASE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create-base");

    public Object invoke(Object data) {
        return ((IFn) CREATE_BASE_VAR.getRawRoot()).invoke(data);
    }
}
