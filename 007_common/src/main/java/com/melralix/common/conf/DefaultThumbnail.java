/*
 * Declares an empty class with no fields or methods.
 */
package com.melralix.common.conf;

public class DefaultThumbnail {
}
