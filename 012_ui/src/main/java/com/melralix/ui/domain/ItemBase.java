package com.melralix.ui.domain;

/**
 * Plain item with an id, a name, a type and a description. All four start empty rather than
 * null, since ItemList lookups compare them.
 */
public class ItemBase implements Item {

	private static final long serialVersionUID = 1L;

	private String _id = "";
	private String _name = "";
	private String _type = "";
	private String _desc = "";

	public ItemBase() {
	}

	public ItemBase(String name) {
		_name = name;
	}

	public ItemBase(String id, String name) {
		_id = id;
		_name = name;
	}

	public String getId() { return _id; }
	public void setId(String val) { _id = val; }
	public String getName() { return _name; }
	public void setName(String val) { _name = val; }
	public String getType() { return _type; }
	public void setType(String val) { _type = val; }
	public String getDesc() { return _desc; }
	public void setDesc(String val) { _desc = val; }
}
