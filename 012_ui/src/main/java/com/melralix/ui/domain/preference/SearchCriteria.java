/*
 * Holds the state of one search (query text, paging, context, filters, range refinements, paths
 * and sources) and renders it into a single query string. Subclasses supply parseQuery and the
 * context and path methods. getFullQuery feeds the trimmed query through parseQuery and appends
 * range values, filters, the refined view filter, the path and the refine path. toString then adds
 * a sources clause. reset drops refinement state between searches while keeping the query, and
 * setParams and update copy most fields from another instance.
 */
package com.melralix.ui.domain.preference;

import com.melralix.ui.domain.DateLabel;
import com.melralix.ui.domain.PairNameValue;
import com.melralix.ui.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class SearchCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "" rather than null because getFullQuery calls trim() on it directly.
	 */
	private String _query="";
	private String _lastquery = null;
	private int _start;
	private String _context = null;
	private String _noq = null;
	private int _firsthit;
	private String _r = null;

	private String _prefixPath = null;
	private String _path = null;
	private Map<String, String> _filters = null;
	private String _sources = null;
	private String _defaultSources = null;
	private String _refinePath = null;
	private String _refinedViewFilter = null;
	private String _refinements = null;
	private String _from = null;
	private String _to = "";
	private List<PairNameValue> _rangeRefines = null;
	private boolean _requestToEngine = true;
	
	
	public static final int PAGE_START_DEFAULT = 0;

		
	public SearchCriteria() {
		super();
	}
	
	/**
	 * This resets the first hit to 0 and clears context, refine, path, filters, sources, refine
	 * path, refinements and range refines. The query, last query, start, noq, prefix path and
	 * default sources are left as they were.
	 */
	public void reset(boolean resetAll)
	{ 
		setFirstHit(PAGE_START_DEFAULT);
		
		setContext(null); 
		setRefine(null);
		setPath(null);
		clearFilters();
		// Sources become null, not the default sources string, so toString adds no sources clause
		// until sources are set again.
		setSourcesString(null);
		setRefinePath(null);
		setRefinements("");
		if(_rangeRefines != null) _rangeRefines.clear();
	}

	/**
	 * Unlike clearFilters, this also drops the map, which getFilters or addFilter will recreate on
	 * demand.
	 */
	public void clear()
	{ 
		if(_filters != null) { 
			_filters.clear();
			_filters = null;
		}
	}
	
	public boolean isRequestToEngine() {
		return _requestToEngine;
	}

	public void setRequestToEngine(boolean requestToEngine) {
		this._requestToEngine = requestToEngine;
	}

	public void setParams(String q, String context, String noq, String r) 
	{
		_query = q;
		_context = context;
		_noq = noq;
		_r = r;
	}
	
	public String getSourcesString()
	{
		return _sources;
	}

	public void setSourcesString(String sources)
	{
		_sources = sources;
	}
	
	public String getDefaultSourcesString() {
		return _defaultSources;
	}

	/**
	 * Setting the default also replaces the current sources.
	 */
	public void setDefaultSourcesString(String sources) {
		_defaultSources = sources;
		setSourcesString(sources); 
	}

	public String getRefinePath() {
		return _refinePath;
	}

	public void setRefinePath(String refinePath) {
		_refinePath = refinePath;
	}
	
	public String getRefinedViewFilter() {
		return _refinedViewFilter;
	}

	public void setRefinedViewFilter(String refinedViewFilter) {
		_refinedViewFilter = refinedViewFilter;
	}

	public String getRefinements() {
		return _refinements;
	}

	public void setRefinements(String refinements) {
		_refinements = refinements;
	}
	
	public void addRefinement(String refinement)
	{
		// A null refinements string is turned into "" first, so it can be passed to
		// StringHelper.append with a comma as separator.
		if(_refinements == null) _refinements = "";
		_refinements = StringHelper.append(_refinements, refinement, ",");
	}
	
	public void clearFilters() 
	{
		if(_filters != null)
			_filters.clear();
	}

	/**
	 * Each non-null entry adds a leading space and a quoted value. For example, {lang=en} gives `
	 * lang:"en"`. Entries follow HashMap order, which is unspecified, and entries with null values
	 * are skipped.
	 */
	public String getFiltersString()
	{
		if(_filters == null) return "";
		
		String Ret = "";
		Set<String> keys = _filters.keySet();
		Iterator<String> iter = keys.iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			String text = _filters.get(key);
			if(text != null) Ret += 
					" " + key + ":" + "\"" + text + "\"";
		}
		return Ret;
	}
	
	/**
	 * The map is created lazily, so this never returns null. Callers may add to the returned map
	 * directly.
	 */
	public Map<String, String> getFilters()
	{
		if(_filters == null) 
			_filters = new HashMap<String, String>();
		return _filters;
	}
	
	public void addFilter(String key, String val) 
	{
		if(_filters == null) _filters = new HashMap<String, String>();
		_filters.put(key, val);
	}

	public String getQuery()
	{
		return _query;
	}

	public void setQuery(String q)
	{
		_query = q;
	}
	
	public String getLastQuery() {
		return _lastquery;
	}

	public void setLastQuery(String q) {
		_lastquery = q;
	}

	public int getStart()
	{
		return _start;
	}

	public void setStart(int start)
	{
		_start = start;
	}

	public String getContext()
	{
		return _context;
	}

	public void setContext(String context)
	{
		_context = context;
	}

	public abstract String getSearchContext(String context);

	public String getNoq()
	{
		return _noq;
	}

	public void setNoq(String noq)
	{
		_noq = noq;
	}

	public int getFirstHit()
	{
		return _firsthit;
	}

	public void setFirstHit(int firsthit)
	{
		_firsthit = firsthit;
	}

	public String getRefine()
	{
		return _r;
	}

	public void setRefine(String r)
	{
		_r = r;
	}

	public String getPrefixPath() {
		return _prefixPath;
	}
	
	public void setPrefixPath(String prefixPath) {
		_prefixPath = prefixPath;
	}
	
	public String getPath() {
		return _path;
	}

	public void setPath(String path)
	{
		_path = path;
	}

	public List<PairNameValue> getRangeRefines() {
		return _rangeRefines;
	}
	
	public PairNameValue getRangeRefine(String name) {
		// This is a linear search by exact, case-sensitive name. It returns the first match, or
		// null if there is no match or no list.
		if(_rangeRefines == null) return null;
		
		PairNameValue refine = null;
		for (final PairNameValue r : _rangeRefines) {
			refine = r;
			if (refine.getName().equals(name))
				break;
			refine = null;
		}
		return refine;
	}

	public int getRangeRefinesNum() {
		return _rangeRefines == null ? 0: _rangeRefines.size();
	}

	protected DateLabel createDateLabel(String name, String val)
		{
		if(StringUtils.isEmpty(val)) return null;
		return new DateLabel(name, val);
	}
	
	/**
	 * Any existing entry is updated in place, and an empty or null value removes it. A new name
	 * whose lowercase form contains "date" becomes a DateLabel, which is skipped when the value is
	 * empty.
	 */
	public void setRangeRefine(String name, String val) 
	{
		if(_rangeRefines == null) 
			_rangeRefines = new ArrayList<PairNameValue>();
		
		PairNameValue refine = getRangeRefine(name);
		if(refine == null)  {
			// For example, "startDate" with "" yields null from createDateLabel, so nothing is
			// added. "price" with "" yields a PairNameValue, because only a null value is rejected
			// on this branch.
			refine = name.toLowerCase().indexOf("date") != -1 ? 
					createDateLabel(name, val) : val != null ? 
						new PairNameValue(name, val) : null;
			if (refine != null) _rangeRefines.add(refine);
		}
		else if(StringUtils.isEmpty(val)) 
			_rangeRefines.remove(refine);
		else refine.setValue(val);
	}


	/**
	 * The parts are joined in a fixed order: the parsed query, " " plus each range value, then
	 * filters, refined view filter, path and refine path. The last three are appended with no
	 * separator.
	 */
	public String getFullQuery() {
		
		StringBuilder sb = new StringBuilder();
		// _query must be non-null here, or trim() throws.
		sb.append(parseQuery(_query.trim()));
		
		
		if(_rangeRefines != null) {
			for (final PairNameValue refine : _rangeRefines)
				sb.append(" ").append(refine.getValue());
		}
		String temp = getFiltersString();
		if(!StringUtils.isEmpty(temp))
			sb.append(temp);
		temp = getRefinedViewFilter();
		if(!StringUtils.isEmpty(temp)) 
			sb.append(temp);
		temp = getPath();
		if(!StringUtils.isEmpty(temp)) 
			sb.append(temp);
		temp = getRefinePath();
		if(!StringUtils.isEmpty(temp)) 
			sb.append(temp);
		
		return sb.toString();
	}

	protected abstract String parseQuery(String query);
	
	@Override
	public String toString() {

		// For example, a full query "foo" with sources "web" gives "foo AND(web)". Sources of
		// "all" in any case, or empty sources, add nothing. An empty full query is returned with
		// no sources clause.
		String query = getFullQuery();
		if(StringUtils.isNotEmpty(query)) {
			String temp = getSourcesString();
			if(!StringUtils.isEmpty(temp) && 
					!temp.equalsIgnoreCase("all"))
				query += " AND(" + temp + ")";
		}
		return query;
	}

	/**
	 * This copies query, paging, context, refine, paths, filters, refined view filter and from/to.
	 * Sources, default sources, refine path, refinements, range refines and the engine flag are
	 * not copied.
	 */
	public void setParams(SearchCriteria criteria) 
		{
		_query = criteria._query;
		_lastquery = criteria._lastquery;
		_start = criteria._start;
		_context = criteria._context;
		_noq = criteria._noq;
		_firsthit = criteria._firsthit;
		_r = criteria._r;
	
		_prefixPath = criteria._prefixPath;
		_path = criteria._path;
		// The filter map reference is assigned, not copied, so both criteria then share one map.
		_filters = criteria._filters;
		_refinedViewFilter = criteria._refinedViewFilter;
		_from = criteria._from;
		_to = criteria._to;
	}
	
	public void update(SearchCriteria criteria)
	{
		// A null argument leaves this instance unchanged.
		if(criteria != null)
			setParams(criteria);
	}

	public abstract String getRootPath();

	public abstract String getFullContext();

	public abstract boolean isRecursiveCategorySelect();

	public abstract void removeContext(String string);

	public void resetParameters() {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public void addContext(String string) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
}
