package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.Keyword;
import clojure.lang.RT;

/**
 * create :default: a realm type other than native, ldap and kerberos throws an ex-info naming it.
 */
public final class realm_config$fn__3865 extends AFunction {
    public static final Keyword REALM_TYPE_KW = RT.keyword(null, "realm-type");

    public Object invoke(Object data) {
        Object realmType = RT.get(data, REALM_TYPE_KW);
        throw new ExceptionInfo("Unknown realm type: " + realmType, RT.map(REALM_TYPE_KW, realmType));
    }
}
