/*
 * Builds a two-level relationship list from a comma-separated response. Each
 * "name|childTitle|childId" entry puts a child under a group named after the relationship.
 * handleMashup clears the inherited list, fetches the text through handleRequest, fills the list
 * and selects the first group.
 */
package com.melralix.ui.service;

import com.melralix.ui.domain.Item;
import com.melralix.ui.domain.ItemBase;
import com.melralix.ui.domain.ItemList;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class MashupComposedOfService extends MashupRelationshipService {

	private static final long serialVersionUID = 1L;

	public void onSelectRelationship(ActionEvent event) {
	}
	@Override
	public boolean handleMashup(Object ... params) {
		// first clear all original data
		ItemList relationships = getRelationshipsList();
		// The list can be null here; addRelationships then returns false, so the isNotEmpty call
		// below is not reached.
		if (relationships != null)
			relationships.clear();
		// fetch the relationship metadata
		String meta = handleRequest(params);
		if (StringUtils.isEmpty(meta)) {
			return false;
		}
		String[] items = StringUtils.split(meta, ",");
		// A null second argument sets no id filter, so every well-formed entry is added.
		if (addRelationships(items, null)) {
			if (relationships.isNotEmpty())
				setSelectedRelationship(relationships.getItem(0).getName());
			return true;
		}
		return false;
	}
	@Override
	protected boolean addRelationships(Object ... params) {
		ItemList relationships = getRelationshipsList();
		if (relationships == null)
			return false;
		// params[0] must be a String[]; params[1] is an optional child id filter, and any value
		// that is not a String leaves the filter empty.
		String[] items = null;
		if (params[0] instanceof String[])
			items = (String[])params[0];
		String id = "";
		if (params[1] instanceof String)
			id = (String)params[1];
		for (int idx = 0;idx < items.length;idx++) {
			String[] sets = StringUtils.split(items[idx].trim(), "|");
			// Entries without exactly three parts, or with an empty part, are skipped. For
			// "Uses|Bolt|42" the group "Uses" gets a child with id "id:42" and title "Bolt"; a
			// later "Uses|Bolt|43" is dropped because children are matched by title.
			if (sets.length == 3) {
				String name = sets[0].trim(); // relationship name
				String childName = sets[1].trim(); // child item title
				String childId = sets[2].trim(); // child item id
				if (StringUtils.isNotEmpty(id) && !id.equals(childId))
					continue;
				if (StringUtils.isEmpty(name) || 
					StringUtils.isEmpty(childName) ||
					StringUtils.isEmpty(childId))
					continue; 
				Item item = relationships.getItemByName(name);
				if (item == null) {
					item = new ItemList();
					item.setName(name);
					relationships.addItem(item);
				}
				ItemList lst = (ItemList)item;
				Item child = lst.getItemByName(childName);
				if (child == null) {
					child = new ItemBase("id:" + childId, childName);
					lst.addItem(child);
				}
			}
		}
		return true;
	}
}
