/*
 * Reads the stored row first, so the realm type that picks the validate method comes from the
 * database, not from data. The merged map is what gets returned, while only four columns are
 * written.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.sql.Timestamp;
import java.util.Date;

/**
 * (update-by-id! db id data): validates data with [:update realm-type] of the stored config, then
 * writes its enabled, config and role-names with a new updated-at. Returns the updated config, or
 * nil when no config has this id.
 */
public final class realm_config$update_by_id_BANG_ extends AFunction {
    public static final Var GET_BY_ID_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-id");
    public static final Var VALIDATE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
    public static final Var MERGE_VAR = RT.var("clojure.core", "merge");
    public static final Var UPDATE_VAR = RT.var("clojure.java.jdbc", "update!");
    public static final Var PR_STR_VAR = RT.var("clojure.core", "pr-str");
    public static final Keyword TABLE = RT.keyword(null, "realm_config");
    public static final Keyword UPDATE_KW = RT.keyword(null, "update");
    public static final Keyword ENABLED_KW = RT.keyword(null, "enabled");
    public static final Keyword REALM_TYPE_KW = RT.keyword(null, "realm-type");
    public static final Keyword UPDATED_AT_KW = RT.keyword(null, "updated-at");
    public static final Keyword ROLE_NAMES_KW = RT.keyword(null, "role-names");
    public static final Keyword CONFIG_KW = RT.keyword(null, "config");

    public Object invoke(Object db, Object id, Object data) {
        // get-by-id yields nil for an unknown id, and the method then returns nil without
        // validating or writing anything.
        Object existing = ((IFn) GET_BY_ID_VAR.getRawRoot()).invoke(db, id);
        if (existing == null) {
            return null;
        }
        ((IFn) VALIDATE_VAR.getRawRoot()).invoke(UPDATE_KW, RT.get(existing, REALM_TYPE_KW), data);
        // One Date serves both the returned map and the updated_at column, so both carry the same
        // instant; the column gets it as a java.sql.Timestamp.
        Date updatedAt = new Date();
        // merge lets data's keys win: stored {:enabled true :role-names ["admin"]} merged with
        // {:enabled false} gives {:enabled false :role-names ["admin"]}, so keys data leaves out
        // keep their stored values.
        Object updated = RT.assoc(((IFn) MERGE_VAR.getRawRoot()).invoke(existing, data), UPDATED_AT_KW, updatedAt);
        // pr-str would turn nil into the text nil, so the nil checks below write SQL NULL instead,
        // which deserialize then leaves out when reading.
        Object roleNames = RT.get(updated, ROLE_NAMES_KW);
        Object realmConfig = RT.get(updated, CONFIG_KW);
        ((IFn) UPDATE_VAR.getRawRoot()).invoke(db, TABLE, RT.map(
                ENABLED_KW, RT.get(updated, ENABLED_KW),
                RT.keyword(null, "updated_at"), new Timestamp(updatedAt.getTime()),
                RT.keyword(null, "role_names"), roleNames == null ? null : ((IFn) PR_STR_VAR.getRawRoot()).invoke(roleNames),
                CONFIG_KW, realmConfig == null ? null : ((IFn) PR_STR_VAR.getRawRoot()).invoke(realmConfig)),
                RT.vector("id = ?", id));
        // The merged map is returned as built, not read back, so any key of data besides enabled,
        // config and role-names shows up here but is not stored.
        return updated;
    }
}
