package com.melralix.ui.view;

import com.melralix.ui.dat.IOptionsCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * base component view and logic controller. 
 * retrieves/persists app configuration saved in underlying datastore.
 * works with {@link ItemBaseView} to build component views at runtime.
 * this design/pattern allows for self-contained view components. their view data can be processed/managed independently and, if necessary, 
 * within their own beans with not much dependency/ties to the overall UI surface. 
 * 
 */
public class CompViewMgr
{

	/**
	 * the type property associated w/ each managed view item
	 */
	private String _type;
	private IOptionsCoordinator _coord;
	/**
	 * An empty value means no error. setError overwrites, so only the last error is kept.
	 */
	private String _error = "";

	/**
	 * list of parameter names (used to lookup data from underlying data store);
	 * derived implementations specify values (item0 is  parameter for parsing items)
	 */
	protected List<String> _params = null;

	/**
	 * run-time generated list of view items; each item is (Key-Value) pair.
	 * "key" is view Type property value and "value" is the index of the item in the
	 * {@link #_views} collection/list
	 */
	protected Map<String, Object> _items = new HashMap<String,Object>();
	
	protected List<ItemBaseView> _views = null;

	// ////////////////////////////////////////////////////////
	// CONSTRUCTORS/INITIALIZERS
	// ////////////////////////////////////////////////////////

	/**
	 * default constructor
	 */
	public CompViewMgr()
	{
		super();
	}

	/**
	 * load the items from the datastore and close the coordinator
	 */
	public void init()
	{
		// Clearing first keeps items from an earlier load out of the parsed result. Passing true
		// makes init close the coordinator when done.
		clear();
		IOptionsCoordinator coord = getCoord();
		if (coord == null)
		{
			setError(Info.getDisplayString("MsgAccessDatabase"));
			return;
		}
		this.init(coord, true);
	}
	
	/**
	 * the type property associated w/ each managed view item
	 * @return the type
	 */
	public String getType()
	{
		return _type;
	}


	/**
	 * the type
	 * @param type the type
	 */
	public void setType(String type)
	{
		_type = type;
	}

	// ////////////////////////////////////////////////////////
	// METHODS/PROPERTIES
	// ////////////////////////////////////////////////////////

	/**
	 * initialize component w/ current defaults.
	 * @param coord coordinator to init component with from backing store
	 * @param closed flag indicating if the coordinator is closed afterwards
	 */
	protected void init(IOptionsCoordinator coord, boolean closed)
	{
		String param = "";
		try
		{
			// setParams must be called before init. Item 0 names the parameter that holds the
			// comma-separated item list. The assert only runs when assertions are enabled.
			assert _params.size() >= 1;

			param = _params.get(0);
			String val = coord.getParameterString(param, false);
			parse(val);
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
			// When closed is false the caller keeps the coordinator open to read more parameters
			// and must close it itself.
			if (closed)
				coord.close();
		}
	}

	/**
	 * set configured parameter names; ignored if names are already set.
	 * @param params  the params
	 */
	public void setParams(String...params)
	{
		// The first non-empty call wins and later calls are ignored. An empty argument list leaves
		// _params null.
		if ( _params != null && _params.size() > 0 )
			return;
		
		if (params.length == 0)
			return;
		
		if ( _params == null )
			_params = new ArrayList<String>();
		
		for ( String param : params )
			_params.add(param);
		
	}

	/**
	 * reset view component
	 */
	public void reset()
	{
		if (_views == null || _views.size() == 0)
			return;
		
		for (ItemBaseView view : _views)
		{
			if (view != null)
				view.reset();
		}
	}

	/**
	 * clear all configurations and associated controls
	 */
	public void clear()
	{
		_items.clear();
		
		if (_views == null || _views.size() == 0)
			return;

		for (ItemBaseView view : _views)
		{
			if (view != null)
				view.clear();
		}
		
		_views.clear();
	}
	
	/**
	 * Rebuilds _items in token order, so "x,y" gives x->"0" and y->"1". Unlike parseItem, tokens
	 * are not trimmed here. The views are cleared as well.
	 */
	public void updateItems(String val, boolean persist )
	{
		clear();
		if ( !StringUtils.isEmpty(val))
		{
			int idx = 0;
			for (String item : val.split(","))
				if (!_items.containsKey(item))
					_items.put(item, String.valueOf(idx++));				
		}
		
		if (persist)
			save();
	}

	/**
	 * <p>
	 * persist current configuration to database.
	 * </p>
	 */
	public void save()
	{
		IOptionsCoordinator coord = getCoord();
		if (coord == null)
		{
			setError(Info.getDisplayString("MsgAccessDatabase"));
			return;
		}

		String param = "";
		try
		{
			assert _params.size() >= 1;

			param = _params.get(0);
			// Keys are written in index order, so the stored list reads back through parse in the
			// same order.
			coord.setParameterString(param,getItemKeysList(), false);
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

	/**
	 * get value(s) stored in config parameter; the base class returns an empty value.
	 * @param param configuration parameter value to retrieve data from
	 * @return values
	 */
	protected String getValue(String param)
	{
		StringBuilder sb = new StringBuilder();
		
		return sb.toString();
	}

	/**
	 * True only when at least one non-null view holds data.
	 */
	public boolean exists()
	{
		if (_views == null || _views.size() == 0 )
			return false;

		for ( ItemBaseView view : _views )
		{
			if ( view != null && view.getData() != null)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Exact, case-sensitive match on item keys.
	 */
	public boolean exists(String key)
	{
		Set<String> keys = _items.keySet();
		for ( String tmp : keys )
		{
			if ( tmp.equals(key))
				return true;
		}
		return false;
	}
	
	/**
	 * Each key's value must be a string index in 0..n-1 with no gaps, because it addresses the
	 * array slot. For example {b:"1", a:"0"} gives "a,b". An empty map gives "".
	 */
	public String getItemKeysList()
	{
		if ( _items == null || _items.size() == 0)
			return "";
		
		Collection<String> keys = _items.keySet();
		
		// create new array w/ same capacity as hashmap to contain all
		// stored key values
		String[] tmp = new String[keys.size()];
		
		// now build array of all keys using their associated values as 
		// the addressed index to store them in
		for ( String key : keys )
			tmp[Integer.parseInt((String) _items.get(key))] = key;    
		
		// now output all values sequentially based on array index order
		StringBuilder sb = new StringBuilder();
		for ( String value : tmp )
		{
			if ( sb.length() > 0 )
				sb.append(",");
			
			sb.append(value);
		}
		
		return sb.toString();
	}
	

	
	/**
	 * Returns null, not an empty list, when there are no views.
	 */
	public List<ItemBaseView> getViews()
	{
		if (_views == null || _views.size() == 0 )
			return null;

		return _views;
	}
	
	public void addView(ItemBaseView view)
	{
		if (_views == null)
			_views = new ArrayList<ItemBaseView>();
		_views.add(view);
	}
	
	/**
	 * Linear scan over the keys. Returns null when no key has that index.
	 */
	public String getKey(int idx)
	{
		Collection<String> keys = _items.keySet();
		for ( String key : keys )
		{
			if ( Integer.parseInt((String) _items.get(key)) == idx )
				return key;
		}

		return null;
	}
	
	/**
	 * A view is returned only when its type equals the key indexed idx in _items. This catches
	 * views and items that are out of step.
	 */
	public ItemBaseView getView(int idx)
	{
		if ( _views != null && _views.size() > idx )
		{
			ItemBaseView view = _views.get(idx);
			return view.getType().equals(getKey(idx)) ? view : null;
		}
		return null;
	}

	public ItemBaseView getView(String key)
	{
		if ( _views == null || _views.size() == 0 )
			return null;

		return _views.get(Integer.parseInt((String) _items.get(key)));
	}
	

    /**
     * derived classes should cover this.
     * 
     * @param data
     *        data
     */
    public void initData(Object data)
    {
    	// Subclasses override this to load their own data.
    	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }


    /**
     * The last error reported 
     * @return a non-empty value if an error occurred
     */
    public String getError()
    {
    	return _error;
    }
    
    public void setError(String error)
    {
    	_error = error;
    }


	// ////////////////////////////////////////////////////////
	// HELPER METHODS
	// ////////////////////////////////////////////////////////

	/**
	 * parse comma-separated column data into items to be
	 * managed/displayed.
	 *  @param val composite column data
	 */
	protected void parse(String val)
	{
		// Splits on commas only. Token order sets each item's index, parseItem trims each token,
		// and empty tokens are skipped.
		String[] tokens = val.split(",");
		if ( tokens == null || tokens.length == 0 )
			return;
		
		for ( String token : tokens)
		{
			parseItem(token);
		}
	}

	/**
	 * handle parsing of specific items to be managed; derived implementations
	 * will determine what's done.
	 * @param token created from creator's config value using "CSV" as default separator
	 */
	protected void parseItem(String token)
	{
		// put adds if doesn't exist; a repeated key keeps its first index
		if (StringUtils.isNotEmpty(token) && !_items.containsKey(token.trim()))
			_items.put(token.trim(), String.valueOf(_items.size()));
	}
	

	/**
	 * get the options coordinator datastore
	 * @return the store
	 */
	protected IOptionsCoordinator getCoord()
	{
		// The coordinator is looked up once from application scope. The cached reference is kept
		// across later init and save calls.
		if (_coord == null)
		{
			_coord = (IOptionsCoordinator) FacesContextHelper.getComponent(
					"#{applicationScope.optCoordinator}", IOptionsCoordinator.class);
		}
		return _coord;
	}

}
