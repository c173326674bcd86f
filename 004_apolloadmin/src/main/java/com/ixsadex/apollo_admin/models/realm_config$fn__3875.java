/*
 * Returns data unchanged when it fits RealmConfigUpdateSchema, and otherwise lets
 * schema.core/validate throw its ex-info describing the mismatch.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * validate [:update "native"]: checks data against RealmConfigUpdateSchema with schema.core/validate.
 */
public final class realm_config$fn__3875 extends AFunction {
    public static final Var VALIDATE_VAR = RT.var("schema.core", "validate");
    public static final Var SCHEMA_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "RealmConfigUpdateSchema");

    public Object invoke(Object action, Object realmType, Object data) {
        // The two dispatch arguments go unused; the schema comes from its var's root each call, so
        // redefining it takes effect at once.
        return ((IFn) VALIDATE_VAR.getRawRoot()).invoke(SCHEMA_VAR.getRawRoot(), data);
    }
}
