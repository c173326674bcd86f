/*
 * Contract for a named node in a category tree, serializable and comparable by name. Each node
 * carries a string attribute map and named child categories, can flatten its children to a given
 * depth, and can report its relative path and a parent path derived from it. CategoryBase
 * implements every method, reading the name from its attributes.
 */
package com.melralix.ui.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Category extends Serializable, Comparable<Category> {
    public void clear();

    public String getName();
    public String getNameIgnoreCase();
    
    public void updateAttributes(List<org.jdom.Attribute> attrs);
    
    public String getAttribute(String key);
    
    public void addAttribute(String name, String value);
    
    public Map<String,String> getAttributes();
    
    public void setAttributes(Map<String,String> attrs);
    
    public Category getCategory(String key);
    
    public void addCategory(String name, Category category);
    
    public boolean hasCategories();
    
    public Map<String,Category> getCategories();
    
    public void setCategories(Map<String, Category> cats);
    
    public List<Category> getCategoriesList(int level);
    
    public int getCount();
    
    public Category[] toArray();
    
    public boolean isStated();
    public void setStated(boolean stated);

    public boolean isNumeric();
    public void setNumeric(boolean isNumeric);
    
    public String getParentPath(char delimiter, boolean included);
    
    public String getRelativePath(); 
}
