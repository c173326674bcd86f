package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (get-by-name db name): the first of find-by-name, or nil when there is none.
 */
public final class realm_config$get_by_name extends AFunction {
    public static final Var FIND_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-name");

    public Object invoke(Object db, Object name) {
        return RT.first(((IFn) FIND_VAR.getRawRoot()).invoke(db, name));
    }
}
