/*
 * Enumeration of the six commands the search screen can issue. Each constant pairs an int code
 * with a description; equality and hashing come from EnumeratedType and use the code only. No
 * manager is filled here, so lookup by value or description is not available for this type.
 */
package com.melralix.ui.domain;

/**
 * Command types available in the
 * search screen: none, search, update,
 * repeat search, UI update and export
 *
 */
public class CommandType extends EnumeratedType {
	/**
	 * These codes become getValue(), so equals, hashCode and compare all work on them; each must
	 * stay distinct.
	 */
	private static final int COMMAND_NONE = 0;
	private static final int COMMAND_SEARCH = 1;
	private static final int COMMAND_UPDATE = 2;
	private static final int COMMAND_REPEATSEARCH = 3;
	private static final int COMMAND_UIUPDATE = 4;
	private static final int COMMAND_EXPORT = 5;

	/**
	 * These descriptions are what toString() shows.
	 */
	private static final String STRING_NONE = "None";
	private static final String STRING_SEARCH = "Search";
	private static final String STRING_UPDATE = "Update";
	private static final String STRING_REPEATSEARCH = "RepeatSearch";
	private static final String STRING_UIUPDATE = "UIUpdate";
	private static final String STRING_EXPORT = "Export";


	public static final CommandType NONE =
			new CommandType(COMMAND_NONE, STRING_NONE);
	public static final CommandType SEARCH =
			new CommandType(COMMAND_SEARCH, STRING_SEARCH);
	public static final CommandType UPDATE =
			new CommandType(COMMAND_UPDATE, STRING_UPDATE);
	public static final CommandType REPEATSEARCH =
			new CommandType(COMMAND_REPEATSEARCH, STRING_REPEATSEARCH);
	public static final CommandType UIUPDATE =
			new CommandType(COMMAND_UIUPDATE, STRING_UIUPDATE);
	public static final CommandType EXPORT =
			new CommandType(COMMAND_EXPORT, STRING_EXPORT);

	/**
	 * The constructor is private, so the constants above are the only instances.
	 */
	private CommandType(int value, String description) {
		super(value, description);
	}
}
