package com.melralix.ui.util;

import java.awt.Color;

/**
 * Colour conversions for the customization settings.
 */
public class ColorHelper {

    /**
     * Returns the colour as "#rrggbb", the form Color.decode reads back.
     */
    public static String toHexString(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
