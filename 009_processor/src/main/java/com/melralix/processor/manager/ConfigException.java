package com.melralix.processor.manager;

/**
 * Checked exception; Context.getConfig throws it when config.properties or a file it names fails
 * to load.
 */
public class ConfigException extends Exception {
    public ConfigException(String msg) {
        super(msg);
    }
}
