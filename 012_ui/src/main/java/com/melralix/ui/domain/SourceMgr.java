/*
 * Tracks the search sources a user can pick and the ones picked, and turns them into query text
 * and lists for a JSF page. setSources builds sorted, labelled select items from the category
 * list, and initSelectedSources or setSelectedSources fill the selection by matching full paths or
 * object identity. The selection is turned into an OR-joined "corporate/tree:" query, a comma
 * list, or refinement candidates. Listeners registered through addSourceListener are told of
 * changes made by updateSelectedSources. saveSources persists the selection through the
 * application-scoped coordinator, but only after setSelectedSources has marked it changed.
 */
package com.melralix.ui.domain;

import com.melralix.ui.dat.exa.ExaSourceCoordinator;
import com.melralix.ui.event.SourceEvent;
import com.melralix.ui.event.SourceListener;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.StringHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.ComparableSelectItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.commons.lang.StringUtils;

public class SourceMgr implements Serializable
{
	private static final long serialVersionUID = 1487418229386843216L;
	
	/**
	 * Returns null for null or empty input and returns "all" unchanged in any letter case.
	 * Otherwise each comma token becomes a clause joined by OR, so "x,y" gives "
	 * corporate/tree:E(x) OR corporate/tree:E(y)", where E is StringHelper.embrace and the result
	 * keeps a leading space.
	 */
	public static String getSourcesString(String sources)
	{
		String result = null;

		if (StringUtils.isEmpty(sources))
			return result;

		String src = null;
		String embracedStr = null;
		StringBuilder sb = new StringBuilder();
		String[] tokens;

		if (sources.equalsIgnoreCase("all"))
			return sources;

		tokens = StringUtils.split(sources, ",");

		for (String source : tokens)
		{
			src = source;
			embracedStr = StringHelper.embrace(src);

			if (sb.length() != 0)
			{
				sb.append(" OR");
			}

			sb.append(" ").append("corporate/tree:").append(embracedStr);

		}

		result = sb.toString();

		return result;
	}

	/**
	 * _cats holds the raw category list, and _sources holds the same categories wrapped as sorted
	 * select items with display labels.
	 */
	private List<Category> _cats = null;
	private List<ComparableSelectItem> _sources = null;
	private Category[] _selectedSources = null;
	private Converter _sourceConverter = new SourceConverter();
	
	private List<SourceListener> _sourceListeners = null;
	
	/**
	 * Marks a selection that setSelectedSources has changed but saveSources has not yet persisted;
	 * being transient, it reads false after deserialization.
	 */
	private transient boolean _updated = false;

	public SourceMgr()
	{
	}

	public void clear()
	{
		if (_sources != null)
		{
			_sources.clear();
			_sources = null;
		}
		
		if (_selectedSources != null)
		{
			_selectedSources = null;
		}
	}
	
	/**
	 * Replaces the selection without setting _updated, so saveSources won't persist it. Listeners
	 * are notified while holding the same lock addSourceListener uses, so the list can't change
	 * during notification.
	 */
	public void updateSelectedSources(Category[] selectedSources)
	{
		_selectedSources = selectedSources;
		SourceEvent event;
		
		synchronized (this)
		{
			event = new SourceEvent(this);
			
			if (_sourceListeners != null)
			{
				for (SourceListener listener : _sourceListeners)
					listener.sourceChanged(event);
			}
		}
	}

	/**
	 * Compares by the "fullPath" attribute rather than identity; the attribute of each listed
	 * category must be non-null.
	 */
	protected boolean exists(List<Category> sources, Category source)
	{
		boolean bRet = false;

		if (sources == null || sources.isEmpty())
			return bRet;

		for (Category cat : sources)
		{
			if (cat.getAttribute("fullPath") .equals( source.getAttribute("fullPath")) )
			{
				bRet = true;
				break;
			}
		}

		return bRet;
	}

	/**
	 * Builds the same OR-joined clauses as getSourcesString, but from each selected category's
	 * full path, and skips categories whose embraced path is empty.
	 */
	public String getSelectedSourcesString()
	{
		String result = null;

		if (_selectedSources == null || _selectedSources.length == 0)
			return result;

		Category src = null;
		String embracedStr = null;
		StringBuilder sb = new StringBuilder();

		for (Category source : _selectedSources)
		{
			src = source;
			embracedStr = StringHelper.embrace(src.getAttribute("fullPath") );

			if (StringUtils.isEmpty(embracedStr))
				continue;

			if (sb.length() != 0)
			{
				sb.append(" ").append("OR");
			}

			sb.append(" ").append("corporate/tree:").append(embracedStr);
		}

		result = sb.toString();

		return result;
	}

	public String getUnselectedSourceIds()
	{
		String ids = "";

		if (_sources == null || _sources.isEmpty())
			return ids;

		// Walks _cats, while the guard above tests _sources; setSources fills both from the same
		// list.
		for (Category cat : _cats)
		{
			if (isNotSelected(cat))
			{
				ids = StringHelper.append(ids, cat.getAttribute("id"), ",");
			}
		}

		return ids;
	}

	/**
	 * Joins raw full paths with commas and no spaces, e.g. "a/b,c/d"; this is the form saveSources
	 * stores and initSelectedSources can split again.
	 */
	public String getSelectedSourceList()
	{
		String result = "";

		if (_selectedSources == null || _selectedSources.length == 0)
		{
			return result;
		}

		StringBuilder sb = new StringBuilder();

		for (Category source : _selectedSources)
		{
			if (sb.length() > 0)
			{
				sb.append(",");
			}

			sb.append(source.getAttribute("fullPath") );
		}

		result = sb.toString();

		return result;
	}

	public Converter getSourceConverter()
	{
		return _sourceConverter;
	}

	public Category[] getSelectedSources()
	{
		return _selectedSources;
	}

	/**
	 * Sets the dirty flag, so the next saveSources call writes this selection.
	 */
	public void setSelectedSources(Category[] selectedSources)
	{
		_selectedSources = selectedSources;
		_updated = true;
	}

	/**
	 * Picks a category when its "state" attribute isn't 2 and it is not selected, or when state is
	 * 2 and it is selected. Returns null, not an empty list, when nothing matches. A non-numeric
	 * state throws NumberFormatException.
	 */
	public List<Category> getRefinementSources()
	{
		if (_sources == null)
			return null;

		List<Category> unselecteds = null;
		Category cat = null;
		int state;

		for (ComparableSelectItem item : _sources)
		{
			cat = (Category)item.getValue();
			state = Integer.parseInt(cat.getAttribute("state") );

			if (( (state != 2) && isNotSelected(cat)) ||
				((state == 2) && isSelected(cat)) )
			{
				if (unselecteds == null)
				{
					unselecteds = new ArrayList<Category>();
				}

				unselecteds.add(cat);
			}
		}

		return unselecteds;
	}

	public List<Category> getCategories()
	{
		return _cats;
	}

	/**
	 * An empty list is reported as null, the same as a list that was never built.
	 */
	public List<ComparableSelectItem> getSources()
	{
		if (_sources == null || _sources.isEmpty() )
			return null;
		
		return _sources;
	}

	/**
	 * Each label is the name plus the count in parentheses when the count is positive, e.g. "News"
	 * with count 12 gives "News (12)" and with count 0 just "News". A null list clears the old
	 * items but keeps the empty list.
	 */
	public void setSources(List<Category> cats)
	{
		String label = null;
		_cats = cats;
		int count;

		if (_sources != null)
		{
			_sources.clear();
		}

		if (cats == null)
			return;

		for (Category cat : cats)
		{
			if (_sources == null)
			{
				_sources = new ArrayList<ComparableSelectItem>();
			}

			count = cat.getCount();
			label = cat.getName() + (count > 0 ? (" (" + count + ")") : "");

			_sources.add(new ComparableSelectItem(cat, label));
		}

		//sort
		if (_sources != null)
			Collections.sort(_sources);
	}

	/**
	 * Counts categories whose attribute differs from the given state; initSelectedSources sizes
	 * its array with this, so its filter must match the fill loop exactly.
	 */
	private int getNumSources(String attr, int state)
	{
		int num = 0;
		Category cat = null;

		if (_cats == null || _cats.isEmpty())
			return num;

		for (Object category : _cats)
		{
			cat = (Category)category;

			if (Integer.parseInt(cat.getAttribute(attr) ) != state)
			{
				num++;
			}
		}

		return num;
	}

	/**
	 * Unknown paths are skipped and tokens are trimmed, matching the filter createSelectedSources
	 * uses so the array it sizes is filled exactly.
	 */
	private int getNumSources(String[] sources, String attr, int state)
	{
		int num = 0;
		Category cat = null;

		if (sources == null || sources.length == 0)
			return num;

		for (String src : sources)
		{
			cat = getSourceByFullPath(src.trim());

			if (cat != null && (Integer.parseInt(cat.getAttribute(attr) ) != state))
			{
				num++;
			}
		}

		return num;
	}

	/**
	 * Returns null when no token resolves to a category whose state isn't 2. Duplicate tokens are
	 * counted and stored twice.
	 */
	private Category[] createSelectedSources(String[] sources)
	{
		Category[] selectedSources = null;
		Category cat = null;
		int idx = 0;

		int count = getNumSources(sources, "state", 2);

		if (count == 0)
			return selectedSources;

		selectedSources = new Category[count];

		for (String source : sources)
		{
			cat = getSourceByFullPath(source.trim());

			if (cat != null && (Integer.parseInt(cat.getAttribute("state") ) != 2))
			{
				selectedSources[idx++] = cat;
			}
		}

		return selectedSources;
	}

	/**
	 * "all" in any case selects every category whose state isn't 2; any other value is split on
	 * commas, e.g. "a/b, c/d" resolves "a/b" and "c/d". The input must be non-null, and the
	 * selection stays null when nothing qualifies.
	 */
	public void initSelectedSources(String selectedCats)
	{
		Category cat = null;
		_selectedSources = null;

		if (selectedCats.equalsIgnoreCase("all"))
		{
			int count = getNumSources("state", 2);

			if (count == 0)
				return;

			_selectedSources = new Category[count];

			int idx = 0;

			for (Object category : _cats)
			{
				cat = (Category)category;
				if (Integer.parseInt(cat.getAttribute("state") ) != 2)
				{
					_selectedSources[idx++] = cat;
				}
			}
			
			return;
		}
		
		String[] sources = StringUtils.split(selectedCats, ",");
		
		_selectedSources = createSelectedSources(sources);
	}
	
	/**
	 * Finds a category by its display label, the text SourceConverter.getAsString produces;
	 * setSources must have built the item list first.
	 */
	public Category getSource(String value)
	{
		for (ComparableSelectItem source : _sources)
		{
			if (source.getLabel().equals(value))
			{
				return (Category)source.getValue();
			}
		}

		return null;
	}

	/**
	 * Does nothing unless setSelectedSources changed the selection. A failure is logged and the
	 * flag is cleared anyway, so the same selection is not retried.
	 */
	public void saveSources()
	{
		if (!_updated)
			return;

		ExaSourceCoordinator coord = (ExaSourceCoordinator)FacesContextHelper.getComponent("#{applicationScope.sourceCoord}", ExaSourceCoordinator.class);

		try
		{
			coord.saveDefaultSources(getSelectedSourceList());
		}
		catch (Exception ex)
		{
			Logger.reportError(FacesContext.getCurrentInstance(), ex.getMessage(), ex.getMessage(), ex);
		}

		_updated = false;
	}

	/**
	 * Uses reference equality, so only the very instances stored in the selection count as
	 * selected.
	 */
	protected boolean isSelected(Category cat)
	{
		if (_selectedSources == null || _selectedSources.length == 0)
			return false;

		for (Object src : _selectedSources)
		{
			if (src == cat)
				return true;
		}

		return false;
	}

	protected boolean isNotSelected(Category cat)
	{
		return !isSelected(cat);
	}

	/**
	 * Returns the first category whose non-empty "fullPath" equals the argument exactly, case
	 * included.
	 */
	protected Category getSourceByFullPath(String fullPath)
	{
		String temp;

		if (_cats == null)
		{
			return null;
		}

		for (Category cat : _cats)
		{
			temp = cat.getAttribute("fullPath");

			if (!StringUtils.isEmpty(temp) && fullPath.equals(temp))
			{
				return cat;
			}
		}

		return null;
	}
	
	public synchronized void addSourceListener(SourceListener listener)
	{
		if (_sourceListeners == null)
		{
			_sourceListeners = new ArrayList<SourceListener>();
		}

		_sourceListeners.add(listener);
	}

	/**
	 * Converts between a Category and its display label so a JSF select component can round-trip
	 * values through getSource.
	 */
	public class SourceConverter implements Converter, Serializable
	{
		protected SourceConverter()
		{
		}

		public Object getAsObject(FacesContext context, UIComponent component, String value)
		{
			return getSource(value);
		}

		public String getAsString(FacesContext context, UIComponent component, Object value)
		{
			if (value == null)
				return "";

			Category source = (Category)value;

			int count = source.getCount();
			return source.getName() + (count > 0 ? (" (" + count + ")") : "");
		}
	}
}
