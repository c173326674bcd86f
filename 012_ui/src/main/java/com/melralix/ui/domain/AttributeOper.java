package com.melralix.ui.domain;

import java.io.Serializable;

/**
 * Pairs an attribute name with the Class held as opers.
 */
public class AttributeOper implements Serializable {

    public AttributeOper() {
    }
    
    public AttributeOper(String name, Class opers) {
        _name = name;
        _opers = opers;
    }
    
    /**
     * Throws NullPointerException when the name was never set, as after the no-argument
     * constructor. Lower-casing uses the default locale.
     */
    public String getNameIgnoreCase() {
        return _name.toLowerCase();    
    }
    
    /**
     * @return Returns the name.
     */
    public String getName() {
        return _name;
    }
    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        _name = name;
    }
    /**
     * @return Returns the opers.
     */
    public Class getOpers() {
        return _opers;
    }
    /**
     * @param opers The opers to set.
     */
    public void setOpers(Class opers) {
        _opers = opers;
    }
    private String _name;
    private Class _opers;
}
