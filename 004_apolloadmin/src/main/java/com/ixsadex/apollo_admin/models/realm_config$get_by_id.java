package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (get-by-id db id): the first of find-by-id, or nil when there is none.
 */
public final class realm_config$get_by_id extends AFunction {
    public static final Var FIND_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-id");

    public Object invoke(Object db, Object id) {
        return RT.first(((IFn) FIND_VAR.getRawRoot()).invoke(db, id));
    }
}
