package com.ixsadex.spark;

/**
 * Reads the command line of a CLI process into system properties, where the configuration
 * components look them up. Each argument is key=value, optionally written -Dkey=value or
 * --key=value, for example curator.zk.connect=127.0.0.1:2181 spark.master=spark://127.0.0.1:7077.
 */
public class CLIUtils {

    public static void readCommandlineArgs(String[] args) {
        for (String arg : args) {
            String keyValue = arg.startsWith("-D") ? arg.substring(2) : arg.replaceFirst("^--", "");
            int eq = keyValue.indexOf('=');
            if (eq < 1) {
                throw new IllegalArgumentException("Expected key=value but got: " + arg);
            }
            System.setProperty(keyValue.substring(0, eq), keyValue.substring(eq + 1));
        }
    }
}
