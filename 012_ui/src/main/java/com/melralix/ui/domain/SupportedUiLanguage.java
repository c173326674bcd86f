/*
 * Keeps the supported interface languages in an enum manager filled from a list by
 * initEnumManager. isSupported checks a code against it and needs that initialization first.
 */
package com.melralix.ui.domain;

import java.util.List;

public class SupportedUiLanguage extends CodeType
{
	// Explicit languages of the ui
	private static CodeType.EnumManager _enumManager;

	protected SupportedUiLanguage(int value, String code, String description)
	{
		super(value, code, description);
	}

	public static CodeType.EnumManager getEnumManager()
	{
		return _enumManager;
	}

	public static void initEnumManager(List<CodeType> codeTypes)
	{
		_enumManager = new CodeType.EnumManager();

		for (CodeType codeType : codeTypes)
			_enumManager.addInstance(codeType);
	}

	/**
	 * An unknown code shows up as IllegalArgumentException and is turned into false.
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
