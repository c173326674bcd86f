/*
 * Sort options as enumerated values, each with an ordered flag and an ascending direction. The
 * static lookups search one shared EnumManager, which initDefault or initEnumManager must set
 * first, or the lookups dereference null.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

import java.util.Iterator;
import java.util.List;

public class SortType extends EnumeratedType
{
	private static final long serialVersionUID = 3471138521194582652L;
	private static EnumManager _enumManager = null;

	private boolean _ordered;
	private boolean _ascending;
	private String  _localizedString = null;
	
	public SortType(int value, String description, boolean ordered, boolean ascending) {
		super(value, description);
		_ordered = ordered;
		_ascending = ascending;
	}
	
	public boolean isOrdered() { return _ordered; }
	public void setOrdered(boolean ordered) { this._ordered = ordered; }
	public boolean isAscending() { return _ascending; }
	public void setAscending(boolean ascending) { this._ascending = ascending; }
	
	public String getLocalizedString() { return _localizedString;  }

	/**
	 * Builds the localized label on each call and caches it, so getLocalizedString returns null
	 * until toString has run. Ordered example: description "Name", ascending, gives the display
	 * string of "Name" plus " (" plus the display string of "Ascending" plus ")".
	 */
	@Override
	public String toString() {
		if ( !isOrdered() ) {
			_localizedString = Info.getDisplayString(super.toString()); 
		}
		else {
			_localizedString = Info.getDisplayString(getDescription()) + " (" + (isAscending() ? Info.getDisplayString("Ascending") : Info.getDisplayString("Descending")) + ")";
		}
		return _localizedString; 
	}

	public static EnumManager getEnumManager() {
		return _enumManager;
	}
	
	/**
	 * Compares against toString computed at the time of the call, so the match follows the current
	 * display strings; returns null when none match.
	 */
	public static SortType getType(String localizedString) {
		Iterator iter = _enumManager.getInstancesByValue().iterator();
		while(iter.hasNext()) {
			SortType type = (SortType)iter.next();
			if ( type.toString().equals(localizedString) ) return type;
		}
		return null;
	}
	
	// check if functionality directly supported
	public static boolean isSupported(String value) {
		// Returns true when the manager accepts the value, and false when getInstance throws
		// IllegalArgumentException.
		try {
			_enumManager.getInstance(value);
			return true;
		}
		catch (IllegalArgumentException ex) { }
		return false;
	}
	
	// Starts with an empty enum manager
	public static void initDefault() {
		_enumManager = new EnumManager();
	}

	/**
	 * Replaces any previous manager with a new one that holds the list's entries in list order.
	 */
	public static void initEnumManager(List<SortType> lst) {
		_enumManager = new EnumManager();
		for ( SortType entry : lst ) _enumManager.addInstance(entry);
	}

	/**
	 * Matches the description case-insensitively and the direction exactly; the first match in
	 * value order wins, and null means none matched.
	 */
	public static EnumeratedType getInstance(String description, boolean isAscending) {
		Iterator iter = _enumManager.getInstancesByValue().iterator();
		while(iter.hasNext()) {
			SortType type = (SortType)iter.next();
			if ( type.getDescription().equalsIgnoreCase(description) && type.isAscending() == isAscending ) return type;
		}
		return null;
	}
}
