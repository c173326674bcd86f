/*
 * Fills one list view per slot from the categories that an XMLDocument returns for the slot's key,
 * with CompViewMgr supplying the slots and views. The constructor registers REFINE as a parameter
 * when the list is null.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.XMLDocument;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////
//
// Class to manage the possible drop-down lists
//
//////////////////////////////////////////////////////////////////////
public class DropdownViewMgr extends CompViewMgr 
{
    //
    // Constants
    //
    public static final String REFINE = "dropdown_refine";
    
    
    //////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////
    @Override
    public void initData(Object data) 
    {
        // Callers must pass an XMLDocument; the assert fires only when assertions are on,
        // otherwise a wrong type fails at the cast.
        assert (data instanceof XMLDocument);
        XMLDocument doc = (XMLDocument)data;

        int cnt = _items.size();
        for (int idx = 0; idx < cnt; idx++) {
            ItemBaseView view = getView(idx);
            String key;
            // An existing view is cleared and reused with its own type as the key; a missing one
            // becomes a new ListView typed with the slot key.
            if (view != null) {
                key = view.getType();
                view.clear();
            } else {
                key = getKey(idx);
                view = new ListView();
                view.setType(key);
                addView(view);
            }
             
            List<Category> cats = doc.getCategory(key, false);
            // A null category list leaves the view empty.
            if (cats != null)
                view.initData(cats);
        }
    }   

    
    //////////////////////////////////////////////////////////
    // Ctor
    //////////////////////////////////////////////////////////
    public DropdownViewMgr() 
    {
        // Fills the parameter list only if the superclass left it null.
        if (_params == null) {
            _params = new ArrayList<String>();
            _params.add(REFINE); 
        }
    }
}
