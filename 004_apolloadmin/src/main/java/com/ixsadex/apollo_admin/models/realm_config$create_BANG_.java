/*
 * Clojure function that builds a realm config from request data, validates it for its realm type
 * and writes it as one realm_config row. On the way it turns the map's hyphenated keys into
 * underscore columns and nested values into printed text.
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
 * (create! db data): builds the config with create, validates it with [:create realm-type],
 * inserts it as a realm_config row and returns it.
 */
public final class realm_config$create_BANG_ extends AFunction {
    public static final Var CREATE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create");
    public static final Var VALIDATE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
    public static final Var INSERT_VAR = RT.var("clojure.java.jdbc", "insert!");
    public static final Var PR_STR_VAR = RT.var("clojure.core", "pr-str");
    public static final Keyword TABLE = RT.keyword(null, "realm_config");
    public static final Keyword CREATE_KW = RT.keyword(null, "create");
    public static final Keyword ID_KW = RT.keyword(null, "id");
    public static final Keyword NAME_KW = RT.keyword(null, "name");
    public static final Keyword ENABLED_KW = RT.keyword(null, "enabled");
    public static final Keyword REALM_TYPE_KW = RT.keyword(null, "realm-type");
    public static final Keyword CREATED_AT_KW = RT.keyword(null, "created-at");
    public static final Keyword ROLE_NAMES_KW = RT.keyword(null, "role-names");
    public static final Keyword CONFIG_KW = RT.keyword(null, "config");

    public Object invoke(Object db, Object data) {
        Object config = ((IFn) CREATE_VAR.getRawRoot()).invoke(data);
        ((IFn) VALIDATE_VAR.getRawRoot()).invoke(CREATE_KW, RT.get(config, REALM_TYPE_KW), config);
        // role-names and config are stored as pr-str text, and nil is stored as SQL NULL rather
        // than the string "nil". created-at must be a java.util.Date, which is converted to a
        // java.sql.Timestamp for JDBC.
        Object roleNames = RT.get(config, ROLE_NAMES_KW);
        Object realmConfig = RT.get(config, CONFIG_KW);
        ((IFn) INSERT_VAR.getRawRoot()).invoke(db, TABLE, RT.map(
                ID_KW, RT.get(config, ID_KW),
                NAME_KW, RT.get(config, NAME_KW),
                RT.keyword(null, "realm_type"), RT.get(config, REALM_TYPE_KW),
                ENABLED_KW, RT.get(config, ENABLED_KW),
                RT.keyword(null, "created_at"), new Timestamp(((Date) RT.get(config, CREATED_AT_KW)).getTime()),
                RT.keyword(null, "role_names"), roleNames == null ? null : ((IFn) PR_STR_VAR.getRawRoot()).invoke(roleNames),
                CONFIG_KW, realmConfig == null ? null : ((IFn) PR_STR_VAR.getRawRoot()).invoke(realmConfig)));
        // The return value is the Clojure map with keyword keys and a Date created-at, not the
        // inserted row.
        return config;
    }
}
