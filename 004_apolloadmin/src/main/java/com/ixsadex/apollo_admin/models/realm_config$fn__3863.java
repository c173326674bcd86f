/*
 * Builds a kerberos realm config the same way as the ldap method does: the create-base result with
 * the request's :config attached.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * create "kerberos": the base config plus the request's :config.
 */
public final class realm_config$fn__3863 extends AFunction {
    public static final Var CREATE_BASE_VAR = RT.var("com.ixsadex.apollo-admin.models.realm-config", "create-base");
    public static final Keyword CONFIG_KW = RT.keyword(null, "config");

    public Object invoke(Object data) {
        // If data lacks :config, RT.get yields null and the key is still added, mapped to nil.
        return RT.assoc(((IFn) CREATE_BASE_VAR.getRawRoot()).invoke(data), CONFIG_KW, RT.get(data, CONFIG_KW));
    }
}
