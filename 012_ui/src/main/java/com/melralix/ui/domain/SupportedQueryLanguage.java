/*
 * Keeps the set of supported query languages in an enum manager that stays null until initDefault
 * or initEnumManager runs. isSupported then answers by code lookup.
 */
package com.melralix.ui.domain;

import java.util.List;

public class SupportedQueryLanguage extends CodeType
{
	// Explicit languages of the query
	private static CodeType.EnumManager _enumManager;
	public static SupportedQueryLanguage DEFAULT = new SupportedQueryLanguage(1, "en", "English");
	
	public SupportedQueryLanguage(int value, String code, String description)
	{
		super(value, code, description);
	}
	
	public static CodeType.EnumManager getEnumManager()
	{
		return _enumManager;
	}
	
	public static void initDefault()
	{
		_enumManager = new CodeType.EnumManager();
		_enumManager.addInstance(DEFAULT);
	}
	
	/**
	 * Replaces the whole manager; DEFAULT is registered only if the list contains it.
	 */
	public static void initEnumManager(List<CodeType> codeTypes)
	{
		_enumManager = new CodeType.EnumManager();
		
		for (CodeType codeType : codeTypes)
			_enumManager.addInstance(codeType);
	}
	
	/**
	 * Relies on getInstanceByCode throwing IllegalArgumentException for an unknown code.
	 */
	public static boolean isSupported(String code)
	{
		try
		{
			_enumManager.getInstanceByCode(code);
			
			return true;
		}
		catch (IllegalArgumentException ex)
		{
		}
		
		return false;
	}

}
