package com.melralix.ui.domain;

/**
 * Class to handle enumeration of operator types.
 * This class was created to add a small detail
 * to the getOperType()
 */
public class DateOperType extends OperType {

	public static final int OPER_FROM = 1;
	public static final int OPER_TO = 2;
	/**
	 * Stays null unless assigned from outside, so getEnumManager may return null.
	 */
	protected static EnumeratedType.EnumManager _enumManager = null;

	public DateOperType( int value, String desc ) {
		super(value, desc);
	}

	public static EnumeratedType.EnumManager getEnumManager(){
		return _enumManager;
	}

	/**
	 * Static, so the result depends on the type named in the call, not the instance.
	 */
	public static String getOperType(){
		return DateOperType.class.getName();
	}
}
