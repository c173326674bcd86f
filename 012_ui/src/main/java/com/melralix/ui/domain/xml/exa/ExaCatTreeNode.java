/*
 * Mirrors a Category hierarchy as tree nodes. setData adds one child per subcategory, labelled
 * with its name attribute and given a folder icon when it has subcategories of its own, and then
 * recurses.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.Category;
import com.melralix.ui.faces.ui.model.tree.TreeNodeBase;

import java.util.Iterator;
import java.util.Map;

public class ExaCatTreeNode extends TreeNodeBase {
	public ExaCatTreeNode()
	{
		super();
	}
	
	public void setData(Object data)
	{
		super.setData(data);
		
		if(data instanceof Category) {
			Map<String, Category> cats = ((Category)data).getCategories();
			if(cats!=null) {
				Iterator<Category> it = cats.values().iterator();
				while(it.hasNext()) {
					Category cat = it.next();
					ExaCatTreeNode elm = new ExaCatTreeNode();
					addChild(elm);
					if(cat.hasCategories())
						elm.setIcon("../images/folder.gif");
					elm.setLabel(cat.getAttribute("name"));
					elm.setParent(this);
					elm.setData(cat);
				}
			}
		}
	}
}
