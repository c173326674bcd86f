/*
 * Starts a viewer program at a fixed Windows path, with the given file as its argument, as a
 * separate process.
 */
package com.melralix.ui.util;

import java.io.IOException;

public class RuntimeHelper {

    private static final String EXE_ACTIFY = "\"C:\\Program Files\\Actify\\Kernel\\SpinFire.exe\"";

    public RuntimeHelper() {
    }

    public static void open(String filename) throws IOException {

        // A name with a space that is not already quoted gets quotes. For example, C:\my f.x
        // becomes "C:\my f.x".
        if (filename.indexOf(" ") != -1 && filename.charAt(0) != '\"') {
            filename = "\"" + filename + "\"";
        }

        Runtime.getRuntime().exec(EXE_ACTIFY + " " + filename);
    }
}
