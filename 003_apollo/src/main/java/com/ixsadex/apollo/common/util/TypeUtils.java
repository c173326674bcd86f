/*
 * Two static helpers: one returns an Optional through a raw type with the unchecked warning
 * suppressed, and the other copies a collection into an ArrayList of each element's toString().
 */
package com.ixsadex.apollo.common.util;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;

public class TypeUtils {
    @SuppressWarnings("unchecked")
    public static Optional castable(Optional<?> stage) {
        return stage;
    }

    public static Collection<String> toStringCollection(Collection<Object> list) {
        Collection<String> s = new ArrayList<>(list.size());

        for (Object o : list) {
            s.add(o.toString());
        }

        return s;
    }

}
