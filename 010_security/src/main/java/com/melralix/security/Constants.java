/*
 * Shared delimiter used to split and join comma-separated directory names.
 */
package com.melralix.security;

public class Constants {
    public static final String DELIMITER_COMMA = ",";
}
