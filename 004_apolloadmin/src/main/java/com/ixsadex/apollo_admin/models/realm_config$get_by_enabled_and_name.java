package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (get-by-enabled-and-name db name): the first of find-by-enabled-and-name, or nil when there is none.
 */
public final class realm_config$get_by_enabled_and_name extends AFunction {
    public static final Var FIND_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-enabled-and-name");

    public Object invoke(Object db, Object name) {
        return RT.first(((IFn) FIND_VAR.getRawRoot()).invoke(db, name));
    }
}
