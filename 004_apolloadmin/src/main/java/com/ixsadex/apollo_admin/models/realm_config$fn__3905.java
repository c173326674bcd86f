package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;

/**
 * The namespace's last top-level form, run once at the end of load. realm_config__init gives it no
 * var, name, metadata or comment to work its body out from, and no var or job reads a result of
 * it, so it does nothing.
 */
public final class realm_config$fn__3905 extends AFunction {
    public Object invoke() {
        return null;
    }
}
