/*
 * Maps one realm_config row, keyed by column names, to a realm config keyed by the schema's names,
 * and parses the two EDN text columns on the way. Five keys are always set, possibly to nil, while
 * updated-at, role-names and config are added only when their column is non-null.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (deserialize data): turns a realm_config row into a realm config. Column names become the
 * schema's keys, role_names and config are read back from EDN, and columns that are NULL are left
 * out.
 */
public final class realm_config$deserialize extends AFunction {
    public static final Var READ_STRING_VAR = RT.var("clojure.edn", "read-string");
    public static final Keyword ID_KW = RT.keyword(null, "id");
    public static final Keyword ENABLED_KW = RT.keyword(null, "enabled");
    public static final Keyword NAME_KW = RT.keyword(null, "name");
    public static final Keyword REALM_TYPE_KW = RT.keyword(null, "realm-type");
    /**
     * Column keywords use underscores and config keys use hyphens, so each renamed value needs a
     * pair of keywords; id, enabled, name and config keep one keyword for both sides.
     */
    public static final Keyword REALM_TYPE_COLUMN = RT.keyword(null, "realm_type");
    public static final Keyword CREATED_AT_KW = RT.keyword(null, "created-at");
    public static final Keyword CREATED_AT_COLUMN = RT.keyword(null, "created_at");
    public static final Keyword UPDATED_AT_KW = RT.keyword(null, "updated-at");
    public static final Keyword UPDATED_AT_COLUMN = RT.keyword(null, "updated_at");
    public static final Keyword ROLE_NAMES_KW = RT.keyword(null, "role-names");
    public static final Keyword ROLE_NAMES_COLUMN = RT.keyword(null, "role_names");
    public static final Keyword CONFIG_KW = RT.keyword(null, "config");

    public Object invoke(Object data) {
        // RT.map sets these five keys even when the row lacks a column or holds NULL, so the
        // result always has them, mapped to nil in that case.
        IPersistentMap config = RT.map(ID_KW, RT.get(data, ID_KW), ENABLED_KW, RT.get(data, ENABLED_KW),
                NAME_KW, RT.get(data, NAME_KW), REALM_TYPE_KW, RT.get(data, REALM_TYPE_COLUMN),
                CREATED_AT_KW, RT.get(data, CREATED_AT_COLUMN));
        Object updatedAt = RT.get(data, UPDATED_AT_COLUMN);
        // IPersistentMap.assoc returns a new map, so each branch reassigns config; a NULL column
        // leaves the key out rather than mapping it to nil.
        if (updatedAt != null) {
            config = config.assoc(UPDATED_AT_KW, updatedAt);
        }
        Object roleNames = RT.get(data, ROLE_NAMES_COLUMN);
        if (roleNames != null) {
            // The column holds EDN text that read-string parses back, e.g. the text ["admin"]
            // becomes the vector ["admin"]; text that is not valid EDN makes it throw.
            config = config.assoc(ROLE_NAMES_KW, ((IFn) READ_STRING_VAR.getRawRoot()).invoke(roleNames));
        }
        Object realmConfig = RT.get(data, CONFIG_KW);
        if (realmConfig != null) {
            config = config.assoc(CONFIG_KW, ((IFn) READ_STRING_VAR.getRawRoot()).invoke(realmConfig));
        }
        return config;
    }
}
