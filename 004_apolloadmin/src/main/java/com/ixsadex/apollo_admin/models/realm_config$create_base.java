package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.Date;
import java.util.UUID;

/**
 * (create-base data): the part every realm type shares. It keeps the request's name, enabled,
 * realm-type and role-names, and adds a new random id and created-at.
 */
public final class realm_config$create_base extends AFunction {
    public static final Var SELECT_KEYS_VAR = RT.var("clojure.core", "select-keys");
    public static final Object BASE_KEYS = RT.vector(RT.keyword(null, "name"), RT.keyword(null, "enabled"), RT.keyword(null, "realm-type"), RT.keyword(null, "role-names"));
    public static final Keyword ID_KW = RT.keyword(null, "id");
    public static final Keyword CREATED_AT_KW = RT.keyword(null, "created-at");

    public Object invoke(Object data) {
        Object base = ((IFn) SELECT_KEYS_VAR.getRawRoot()).invoke(data, BASE_KEYS);
        return RT.assoc(RT.assoc(base, ID_KW, UUID.randomUUID().toString()), CREATED_AT_KW, new Date());
    }
}
