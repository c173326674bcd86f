/*
 * Refreshes one tree refinement view per configured key from an XMLDocument. Existing views are
 * cleared and reused under their own type. A new RefineTreeView is created only when the document
 * returns categories for that key.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.XMLDocument;

import java.util.ArrayList;
import java.util.List;

public class TreeViewMgr extends ConfiguredComViewMgr
{
    public final static String DATA = "tree_refineData";
    public final static String TYPE = "tree_refineType";
    
    public TreeViewMgr()
    {
        if (_params == null)
        {
            _params = new ArrayList<String>();
            _params.add(DATA);
            _params.add(TYPE);
        }
    }

    public void initData(Object data)
    {
        assert(data instanceof XMLDocument);
        XMLDocument eParent = (XMLDocument)data;
        int cnt = _items.size();
        for (int idx=0; idx<cnt; idx++)
        {
            ItemBaseView view = getView(idx);
            String key;
            if (view != null)
            {
                key = view.getType();
                view.clear();
            }
            else
            {
                key = getKey(idx);
            }
            // Passes false to getCategory, where the slider manager passes true.
            List<Category> ar = eParent.getCategory(key, false);
            if (ar != null)
            {
              //First time
              if (view == null)
              {
                // The view type comes from the TYPE configuration entry, and the key becomes the
                // view's type.
                view = new RefineTreeView(getConfig(TYPE));
                view.setType(key);
                // Appended directly to _views rather than through addView.
                _views.add(view);
              }
              view.initData(ar);
            }
        }
    }
}
