/*
 * Builds a tree node whose children come from its data. Setting an SG3Assy labels the node with
 * the assembly's toString and adds children for its sub-assemblies, then its parts. Setting any
 * other Category labels it with the "name" attribute and recurses into its sub-categories, so one
 * setData on the root builds the full tree.
 */
package com.melralix.ui.domain.xml.xd;

import com.melralix.ui.domain.Category;
import com.melralix.ui.faces.ui.model.tree.TreeNodeBase;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CatiaTreeNode extends TreeNodeBase {
		
	public CatiaTreeNode() {
        super();
    }

	@Override
	public void setData(Object data) {
		super.setData(data);
		// SG3Assy is tested first because it is also a Category; the Category branch would show
		// its sub-assemblies but not its parts.
		if (data instanceof SG3Assy) {
			SG3Assy assy = (SG3Assy)data;
			setLabel(data.toString());

			Map<String, Category> cat_list = assy.getCategories();
			// Sub-assembly nodes are added before part nodes, so among siblings the assemblies
			// come first.
			addChildren(cat_list);
			cat_list = assy.getParts();
			addChildren(cat_list);
		}
		else if (data instanceof Category) {
			Category cat = (Category)data;
			setLabel(cat.getAttribute("name"));
			Map<String, Category> cats = cat.getCategories();
			if (cats != null) {
				Set<Map.Entry<String, Category>> set = cats.entrySet();
				if (set != null) {
					Iterator<Map.Entry<String,Category>> it = set.iterator();
					while (it.hasNext()) {
						Category subcat = it.next().getValue();
						CatiaTreeNode sub_elm = new CatiaTreeNode();
			            // Each child is attached and linked to this parent before setData fills
			            // its own subtree.
			            addChild(sub_elm);
			            sub_elm.setParent(this);
						sub_elm.setData(subcat);
					}
				}
			}
		}
	}
	
	/**
	 * A null map adds nothing; children follow the map's iteration order.
	 */
	protected void addChildren(Map<String, Category> lst) {
		if (lst == null) {
			return;
		}
		Set<Map.Entry<String, Category>> set = lst.entrySet();
		if (set != null) {
			Iterator<Map.Entry<String, Category>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Category> catEntry = it.next();
				Category cat = catEntry.getValue();
	            CatiaTreeNode elm = new CatiaTreeNode();
	            addChild(elm);
	            // This key label is overwritten when setData then labels the node from its data.
	            elm.setLabel(catEntry.getKey());
	            elm.setParent(this);
	            elm.setData(cat);
			}
		}
	}
}
