package com.melralix.ui.msg;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the domain classes, read from the bundle com.melralix.ui.msg.messages. A key the
 * bundle lacks comes back as !key!.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.melralix.ui.msg.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object[] args)
	{
		return MessageFormat.format(getString(key), args);
	}
}
