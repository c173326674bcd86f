/*
 * Extends the base view manager so that init also reads each parameter after the first into a
 * name-keyed map, which getConfig and setConfig read and replace.
 */
package com.melralix.ui.view;

import com.melralix.ui.dat.IOptionsCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.Info;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ConfiguredComViewMgr extends CompViewMgr
{

	/**
	 * optional internal configurations; keyed by parameter name
	 */
	protected Map<String, String> _configs = new HashMap<String, String>();

	
	@Override
	public void init()
	{
		clear();
		IOptionsCoordinator coord = this.getCoord();
		if (coord == null)
		{
			setError(Info.getDisplayString("MsgAccessDatabase"));
			return;
		}
		// Passing false keeps the coordinator open for the extra reads below; an error from
		// loading the items stops init here, and the coordinator is closed once either way.
		this.init(coord, false);
		
		if ( StringUtils.isNotEmpty(getError()) )
		{
			coord.close();
			return;
		}

		String param = "";
		try
		{
			// retrieve any other additional parameters
			int sz = _params.size();
			assert sz >= 2;
			// Index 0 names the item list, so reading starts at 1; an ObjectNotFoundException ends
			// the loop and puts that parameter's name in the error.
			for ( int idx = 1; idx < sz; idx++ )
			{
				param = _params.get(idx);
				_configs.put(param, coord.getParameterString(param, false));
			}
		}
		catch (ObjectNotFoundException ex)
		{
			this.setError(MessageFormat.format(Info.getDisplayString("MsgNoParam"), param));
		}
		catch (DataStoreException ex)
		{
			this.setError(ex.getMessage());
		}
		finally
		{
			coord.close();
		}
	}
	
	public String getConfig(String key)
	{
		return _configs.get(key);
	}
	
	public String setConfig(String key, String val)
	{
		return _configs.put(key, val);
	}
}
