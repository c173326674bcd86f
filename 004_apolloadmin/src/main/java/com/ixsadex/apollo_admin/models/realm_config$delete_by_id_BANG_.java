package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (delete-by-id! db id): deletes the config with this id; returns clojure.java.jdbc's row counts.
 */
public final class realm_config$delete_by_id_BANG_ extends AFunction {
    public static final Var DELETE_VAR = RT.var("clojure.java.jdbc", "delete!");
    public static final Keyword TABLE = RT.keyword(null, "realm_config");

    public Object invoke(Object db, Object id) {
        return ((IFn) DELETE_VAR.getRawRoot()).invoke(db, TABLE, RT.vector("id = ?", id));
    }
}
