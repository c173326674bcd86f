/*
 * Clojure function (all db). It reads every realm_config row through clojure.java.jdbc/query and
 * passes realm-config/deserialize as :row-fn.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (all db): every realm config, deserialized.
 */
public final class realm_config$all extends AFunction {
    public static final Var QUERY_VAR = RT.var("clojure.java.jdbc", "query");
    public static final Var DESERIALIZE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");
    public static final Keyword ROW_FN_KW = RT.keyword(null, "row-fn");

    public Object invoke(Object db) {
        // getRawRoot reads each var's root value at call time, so a redefinition of query or
        // deserialize takes effect without rebuilding this class.
        return ((IFn) QUERY_VAR.getRawRoot()).invoke(db, RT.vector("SELECT * FROM realm_config"), RT.map(ROW_FN_KW, DESERIALIZE_VAR.getRawRoot()));
    }
}
