package com.ixsadex.apollo.common.util;

import org.apache.commons.codec.digest.DigestUtils;

/***
 * Provides UUID creation and access functions
 */

public final class UUIDUtils {

    private UUIDUtils() {

    }

    /**
     * Always returns 32 lowercase hex characters, and equal inputs give equal strings.
     */
    public static String getUUIDString(String input) {
        return DigestUtils.md5Hex(input);
    }

}
