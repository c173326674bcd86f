/*
 * Builds or refreshes one slider view per configured key from an XMLDocument. For each index, an
 * existing view is cleared and reused under its own type. Otherwise a new view is made through
 * newInstance, given the key as its type and added. The view then receives the document's category
 * list for that key.
 */
package com.melralix.ui.view;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.xml.XMLDocument;

import java.util.ArrayList;
import java.util.List;

public class SliderViewMgr extends ConfiguredComViewMgr
{
    public final static String DATA = "slider_refineData";
    public final static String TYPE = "slider_refineType";
    
    public SliderViewMgr()
    {
        // The DATA and TYPE parameter names are registered only when _params has not already been
        // set.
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
                // The newInstance shown here throws UnsupportedOperationException, so creating a
                // missing view needs a subclass that overrides it.
                view = newInstance(key, getConfig(TYPE));
                view.setType(key);
                addView(view);
            }
            // A null category list leaves the view cleared or uninitialised but still registered.
            List<Category> ar = eParent.getCategory(key, true);
            if (ar != null)
            {
              view.initData(ar);
            }
        }
    }
    
    protected RefineSliderView newInstance(String name, String type)
    {
        throw new UnsupportedOperationException("ErrorUnsupported");
    }
}
