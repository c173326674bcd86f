/*
 * Queries realm_config by name and returns every matching row through deserialize; nothing here
 * limits the count, so configs sharing a name all come back.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (find-by-name db name): the realm configs with this name, deserialized.
 */
public final class realm_config$find_by_name extends AFunction {
    public static final Var QUERY_VAR = RT.var("clojure.java.jdbc", "query");
    public static final Var DESERIALIZE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");
    public static final Keyword ROW_FN_KW = RT.keyword(null, "row-fn");

    public Object invoke(Object db, Object name) {
        // deserialize's root is read on each call, so redefining that var changes how rows come
        // back without touching this fn.
        return ((IFn) QUERY_VAR.getRawRoot()).invoke(db, RT.vector("SELECT * FROM realm_config WHERE name = ?", name), RT.map(ROW_FN_KW, DESERIALIZE_VAR.getRawRoot()));
    }
}
