/*
 * Defines three string match operations (match all, match at beginning, match at end) as fixed
 * instances of OperType. Each one is registered with a shared enum manager when the class loads.
 */
package com.melralix.ui.domain;

public class StringOperType extends OperType
{
	public static final int OPER_MATCH_ALL = 1; 
	public static final int OPER_MATCH_BEGIN = 2;
	public static final int OPER_MATCH_END = 3;

	//Explicit operations
	public static final StringOperType MATCH_ALL = new StringOperType(OPER_MATCH_ALL, "WordMatchAll");
	public static final StringOperType MATCH_BEGIN = new StringOperType(OPER_MATCH_BEGIN, "WordMatchBegin");
	public static final StringOperType MATCH_END = new StringOperType(OPER_MATCH_END, "WordMatchEnd");

	/**
	 * The constants above are created before the static block runs, so each one exists when it is
	 * registered.
	 */
	private static EnumeratedType.EnumManager _enumManager;

	static {
		_enumManager = new EnumeratedType.EnumManager();
		_enumManager.addInstance(MATCH_ALL);
		_enumManager.addInstance(MATCH_BEGIN);
		_enumManager.addInstance(MATCH_END);
	}

	private StringOperType(int value, String desc)
	{
		super(value, desc);
	}

	/**
	 * 
	 * @return the default enum manager for the StringOperType enum
	 */
	public static EnumeratedType.EnumManager getEnumManager()
	{
		return _enumManager;
	}

	/**
	 * Returns the fully qualified class name, which serves as this operation type's identifier.
	 */
	public static String getOperType()
	{
		return StringOperType.class.getName();
	}
}
