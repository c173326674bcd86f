/*
 * Category settings from configuration holding a name, a mapped field and a type, built by a
 * factory that picks a date subclass.
 */
package com.melralix.ui.domain;

import org.apache.commons.lang.StringUtils;

public class CategoryConfig extends CategoryBase {
    public CategoryConfig() {
    }

    public static CategoryConfig createCategoryConfig(String type) {
        if (StringUtils.isEmpty(type)) {
            return new CategoryConfig();
        }
        // The type is trimmed and compared ignoring case, so " DATE " yields DateCategoryConfig;
        // the factory does not store the type.
        return type.trim().equalsIgnoreCase("date") ? new DateCategoryConfig() : new CategoryConfig();
    }

    /**
     * Returns its own field, so name and title attributes in the map have no effect here.
     */
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getMapField() {
        return _mapField;
    }

    public void setMapField(String mapField) {
        _mapField = mapField;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /**
     * Compared case-sensitively and untrimmed, unlike the factory, and the flag set through
     * setNumeric is not consulted.
     */
    public boolean isNumeric() {
        return _type.equals("date") || _type.equals("numeric");
    }

    private String _name = StringUtils.EMPTY;
    private String _mapField = StringUtils.EMPTY;
    private String _type = StringUtils.EMPTY;
}
