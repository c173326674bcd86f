package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

/**
 * This is a sub-class of SearchContext specifically for a locale value and a string representation for it
 */
public class LocaleSearchContext extends SearchContext 
{
    public LocaleSearchContext(String name, String type) 
    {
        super(name, type);
    }

    @Override
    public String toString() 
    {
        // The name is treated as a display string key and is resolved on each call.
        return Info.getDisplayString(getName());
    }
}
