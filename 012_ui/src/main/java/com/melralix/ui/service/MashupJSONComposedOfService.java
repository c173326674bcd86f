/*
 * Builds the relationship list from a JSON response instead of delimited text. handleMashup clears
 * the inherited list, fetches the text with handleRequest, requires a single top-level key, and
 * passes that key's object and its key names to addRelationships before selecting the first group.
 * Each relationship key maps to an array of item objects, and each item becomes a child of a group
 * named after the key. JSON errors are logged and reported as false.
 */
package com.melralix.ui.service;

import com.melralix.ui.domain.Item;
import com.melralix.ui.domain.ItemBase;
import com.melralix.ui.domain.ItemList;
import com.melralix.ui.util.FileHelper;
import com.melralix.ui.util.log.Logger;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;
import org.openfaces.org.json.JSONArray;
import org.openfaces.org.json.JSONException;
import org.openfaces.org.json.JSONObject;

public class MashupJSONComposedOfService extends MashupRelationshipService {
	
	private static final long serialVersionUID = 1L;

	public void onSelectRelationship(ActionEvent event) {
	}
	@Override
	public boolean handleMashup(Object ... params) {
		// first clear all original data
		ItemList relationships = getRelationshipsList();
		if (relationships != null)
			relationships.clear();
		// fetch the relationship metadata
		String meta = handleRequest(params);
		if (StringUtils.isEmpty(meta)) {
			return false;
		}
		try {
			JSONObject rels = new JSONObject(meta);
			JSONArray items = rels.names();
			// Exactly one top-level key is accepted; its name is not compared with anything.
			if (items == null || items.length() != 1) {
				Logger.logError("There should be only one element named \"structure\" at the first level of the \"structure\" metadata.");
				return false;
			}
			String name = items.get(0).toString();
			rels = rels.getJSONObject(name);
			items = rels.names();
			// If the list was null, addRelationships returns false before isNotEmpty is reached.
			if (addRelationships(rels, items)) {
				if (relationships.isNotEmpty())
					setSelectedRelationship(relationships.getItem(0).getName());
				return true;
			}
			else return false;
		}
		catch (JSONException ex) {
			Logger.logError(ex.toString());
			return false;
		}
	}
	@Override
	protected boolean addRelationships(Object ... params) {
		ItemList relationships = getRelationshipsList();
		if (relationships == null)
			return false;
		JSONObject rels = null;
		if (params[0] instanceof JSONObject)
			rels = (JSONObject)params[0];
		else {
			Logger.logError("Relationships object must be a JSON object.");
			return false;
		}
		JSONArray relTypes = null;
		if (params[1] instanceof JSONArray)
			relTypes = (JSONArray)params[1];
		else {
			Logger.logError("Relationships object must be a JSON array.");
			return false;
		}
		try {
			for (int idx = 0;idx < relTypes.length();idx++) {
				String relName = relTypes.get(idx).toString();
				if (StringUtils.isEmpty(relName))
					continue;
				Object tmp = rels.get(relName);
				JSONArray items = null;
				// Values that are not arrays, and empty arrays, are skipped, so no group is
				// created for them.
				if (tmp instanceof JSONArray) {
					items = (JSONArray)tmp; 
					if (items.length() == 0)
						continue;
				}
				else
					continue;
				Item rel = relationships.getItemByName(relName);
				if (rel == null) {
					rel = new ItemList();
					rel.setName(relName);
					relationships.addItem(rel);
				}
				ItemList lst = (ItemList)rel;
				for (int itemIdx = 0;itemIdx < items.length();itemIdx++) {
					tmp = items.get(itemIdx);
					if (tmp instanceof JSONObject) {
						JSONObject item = (JSONObject)tmp;
						// getString throws JSONException when itemId, itemName or itemType is
						// missing; that ends the method with false, while groups and children
						// already added stay in the list.
						String id = item.getString("itemId");
						String ext = FileHelper.getExtension(id);
						// The id becomes a quoted title query, and a dot is appended when
						// FileHelper finds no extension, so an itemId of bolt with no extension
						// gives title:"bolt.".
						id = "title:\"" + id + (StringUtils.isEmpty(ext) ? "." : "") + "\"";
						String name = item.getString("itemName");
						String type = item.getString("itemType");
						// Children are matched by this built id, not by name, so when two items in
						// one group share an id only the first is kept.
						Item child = lst.getItemById(id);
						if (child == null) {
							child = new ItemBase(id, name);
							child.setType(type);
							lst.addItem(child);
						}
					}
				}
			}
		}
		catch (JSONException ex) {
			Logger.logError(ex.toString());
			return false;
		}
		return true;
	}
}
