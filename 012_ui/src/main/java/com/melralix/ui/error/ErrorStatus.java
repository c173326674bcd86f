/*
 * Holds integer error codes and a static lookup that turns a code into a fixed text identifier, or
 * null when the code has none.
 */
package com.melralix.ui.error;

public class ErrorStatus
{
	public final static int ERROR_UNKNOWN = -1;
	public final static int ERROR_MISC = 0; 
	public final static int ERROR_NULLCRITERIA = 1;
	public final static int ERROR_ACCESSSEARCHENGINE = 2;
	public final static int ERROR_NORESULTS = 3;
	public final static int ERROR_PARSERESULTS = 4;
	public final static int ERROR_NOPERMISSIONS = -2;
	
	/**
	 * Returns a string only for the search-engine, parse, no-results and no-permissions codes;
	 * null-criteria, unknown, misc and any other number all give null, so callers must handle
	 * null.
	 */
	public static String getError(int errCode)
	{
		switch(errCode)
		{
			case ERROR_NULLCRITERIA:
				return null;
				
			case ERROR_ACCESSSEARCHENGINE:
			{
				return "CouldNotAccessSearchEngine";
			}
			case ERROR_PARSERESULTS:
			{
				return "CouldNotParseXML";
			}
			case ERROR_NORESULTS:
			{
				return "NoResults";
			}
			case ERROR_NOPERMISSIONS:
			{
				return "NoPermissions";
			}
			
			default:
				return null;
		}
	}
	
}
