/*
 * Drives the search page for XML results: event handlers change the shared SearchCriteria and
 * record a CommandType, and refreshData later runs a request only for commands other than NONE,
 * UIUPDATE and EXPORT, then resets the command to NONE. When setData receives a
 * SearchStructuredDocument it fills the hit views, the category tree, the breadcrumb and the
 * refine sliders, charts, dropdowns and sources from the result. The refine and main view managers
 * are looked up lazily through EL names, so their list and exists getters return null or false
 * until the matching manager getter has run. Login, source and category events feed the same
 * criteria and command state. A phrase list loaded from a resource drives query suggestions and is
 * extended after each search that returns hits.
 */
package com.melralix.ui.control.xml;

import com.melralix.ui.control.EnumItemAdapter;
import com.melralix.ui.control.FieldQueryBuilderController;
import com.melralix.ui.control.PreviewController;
import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.IPreferenceCoordinator;
import com.melralix.ui.dat.ISearchCriteriaCoordinator;
import com.melralix.ui.dat.exa.ExaSourceCoordinator;
import com.melralix.ui.domain.Attribute;
import com.melralix.ui.domain.AttributesMgr;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.CategoryMgr;
import com.melralix.ui.domain.CommandType;
import com.melralix.ui.domain.ItemMgr;
import com.melralix.ui.domain.PhrasesSuggestion;
import com.melralix.ui.domain.SavedSearch;
import com.melralix.ui.domain.SortType;
import com.melralix.ui.domain.SourceMgr;
import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.domain.solr.VPCDisplayFieldsMgr;
import com.melralix.ui.domain.xml.SearchStructuredDocument;
import com.melralix.ui.domain.xml.XMLAnswer;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.domain.xml.exa.ExaAnswer;
import com.melralix.ui.error.ErrorStatus;
import com.melralix.ui.event.CategoryEvent;
import com.melralix.ui.event.CategoryListener;
import com.melralix.ui.event.LoginEvent;
import com.melralix.ui.event.LoginListener;
import com.melralix.ui.event.SourceEvent;
import com.melralix.ui.event.SourceListener;
import com.melralix.ui.exception.ContextException;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.faces.ui.model.tree.TreeNode;
import com.melralix.ui.faces.ui.util.ParameterizedHref;
import com.melralix.ui.faces.ui.util.RequestHelper;
import com.melralix.ui.faces.ui.view.tree.TreeView;
import com.melralix.ui.mail.MailerLinkToDoc;
import com.melralix.ui.service.CustomizationService;
import com.melralix.ui.service.SecurityService;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.service.http.HttpSecurityService;
import com.melralix.ui.util.ComponentHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.util.StringHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.BreadCrumb;
import com.melralix.ui.view.BreadCrumbItem;
import com.melralix.ui.view.ChartView;
import com.melralix.ui.view.ChartViewMgr;
import com.melralix.ui.view.DropdownViewMgr;
import com.melralix.ui.view.HitView;
import com.melralix.ui.view.HitViewsTabular;
import com.melralix.ui.view.ItemBaseView;
import com.melralix.ui.view.ListView;
import com.melralix.ui.view.SliderView;
import com.melralix.ui.view.SliderViewMgr;
import com.melralix.ui.view.solr.SolrSliderViewMgr;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.openfaces.util.FacesUtil;

/**
 * This is an implementation of AbstractSearchController for XML search results
 */

public class XmlSearchController extends AbstractSearchController implements SourceListener, CategoryListener,
        LoginListener
{
	private static final long serialVersionUID = 599985215197220658L;

    /**
     * Display-string key for the ascending sort icon; the descending key below gets the preference
     * skin appended before lookup, while this one is used as is.
     */
    private static final String SORT_ICON_ASC = "SortIconAsc";

    private static final String SORT_ICON_DESC = "SortIconDesc";

    /**
     * Category tree shared by the tree getters and the category handlers. The getters and the
     * clear and set-root helpers check it for null, but the selection and refine handlers
     * dereference it directly, so it must be set before those run.
     */
    private TreeView _treeView = null;
    
    /**
     * Suggestion phrases loaded once from phrases.txt, matched by prefix in getSuggestedPhrases
     * and grown by addPhrase.
     */
    private List<String> _phrases = new ArrayList<String>();
    
    /**
     * Chooses whether the single query input binds to the criteria's noq text or its main query.
     */
    private boolean _searchWithinResults = false;
    
    /**
     * The transient managers are created on first use by their getters; after session
     * deserialization they are null again and the next getter call rebuilds them.
     */
    private transient DropdownViewMgr _refineDropdownViewMgr = null;
    
    private transient ChartViewMgr _refineChartViewMgr = null;
    
    private transient SliderViewMgr _refineSliderViewMgr = null;

    private transient ChartViewMgr _mainChartViewMgr = null;
    
    /**
     * Cached result of the servlet-context lookup in getVpcDisplayedFields; once non-null it is
     * never looked up again.
     */
    private ItemMgr _vpcDisplayedFields = null;

    /**
     * Reads phrases.txt from the package of PhrasesSuggestion as UTF-8, one phrase per line, into
     * _phrases. An IOException is rethrown unchecked, so the bean cannot be created without the
     * file.
     */
    public XmlSearchController()
    {
    	super();
    	
		try
		{
			InputStream resource = PhrasesSuggestion.class.getResourceAsStream("phrases.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(resource, "UTF-8"));
			while(true)
			{
				String currentString = reader.readLine();
				
				// readLine returns null at end of stream, which is the only exit from the loop.
				if (currentString == null)
				{
					break;
				}

				_phrases.add(currentString);
			}
            reader.close();
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		
    }
    
    /**
     * Returns the parsed hits, or null in two cases: an empty request string records ERROR_UNKNOWN
     * in _errors, and any exception is logged through the faces context. The parser is rooted at
     * the criteria's root path and given the document version, so criteria and document must both
     * be present.
     */
    public List<XMLHit> getHits()
    {
        XmlDomExaParse parser = null;

        try
        {
            String searchRequest = handleInternalRequest();
            if (!StringUtils.isEmpty(searchRequest))
            {
                StructuredDocument doc = getDocument();
                parser = new XmlDomExaParse(getCriteria().getRootPath());
                parser.setDoc(doc);

                return parser.getHits(searchRequest, doc.getVersion());
            } 
            else
            {
            	_errors.put(ErrorStatus.ERROR_UNKNOWN, ErrorStatus.getError(ErrorStatus.ERROR_UNKNOWN));
            	return null;
            }
        } catch (Exception ex)
        {
            Logger.reportError(FacesContextHelper.getFacesContext(), ex.getMessage(), true);
            return null;
        } finally
        {
            parser = null;
        }

    }

    /**
     * this method is used to update any session attributes if needed
     * */
    public void updateSession(HttpSession session, CustomizationService customService)
    {
        super.updateSession(session, customService);
        
        if (session != null)
        {
        	session.setAttribute(customService.getMainViewKey(), customService.getMainViewColorString());
            session.setAttribute(customService.getRefineKey(), customService.getRefineColorString());
        	session.setAttribute("cxt_path", FacesContextHelper.getRequestServerPath());
        }
    }

    public List<String> getPhrases()
    {
        return _phrases;
    }
    
    /**
     * Binds one input to two criteria fields: noq while searching within results, the main query
     * otherwise. Without criteria it reads as the empty string, and setQueryField ignores writes.
     */
    public String getQueryField()
    {
    	SearchCriteria search = getCriteria();
    	if (search == null)
    	{
    		return "";
    	}
    	
    	if (isSearchWithinResults())
    	{
    		return search.getNoq();
    	}
    	else
    	{
    		return search.getQuery();
    	}
    }
    
    public void setQueryField(String query)
    {
    	SearchCriteria search = getCriteria();
    	if (search == null)
    	{
    		return;
    	}
    	
    	if (isSearchWithinResults())
    	{
    		search.setNoq(query);
    	}
    	else
    	{
    		search.setQuery(query);
    	}
    	
    }
    
    public boolean isSearchWithinResults()
    {
    	return _searchWithinResults;
    }
    
    /**
     * Turning the mode off sets noq to null, so stale narrowing text cannot carry into the next
     * full search.
     */
    public void  setSearchWithinResults(boolean searchWithinResults)
    {
    	_searchWithinResults = searchWithinResults;
    	if (!_searchWithinResults)
    	{
    		SearchCriteria search = getCriteria();
    		if (search != null)
    		{
    		    search.setNoq(null);
    		}
    	}
    }

    /**
     * Reads "searchString" from the request map, lowercases it and returns each stored phrase,
     * trimmed and lowercased, that starts with it. For example, "jav" matches a stored " Java
     * Beans" and yields "java beans". A missing parameter gives an empty list, an empty string
     * matches every phrase, and phrases that differ only in case or spacing each appear.
     */
    public List<String> getSuggestedPhrases()
    {
    	List<String> suggestedPhrases = new ArrayList<String>();
    	String phrase = (String)FacesUtil.getRequestMapValue("searchString");
    	if (phrase != null)
    	{
    		phrase = phrase.toLowerCase();

    		for (String currentString : _phrases)
    		{
    			String phraseForComparison = currentString.trim().toLowerCase();
    			if (phraseForComparison.startsWith(phrase))
    			{
    				suggestedPhrases.add(phraseForComparison);
    			}
    		}
    	}
    	
    	return suggestedPhrases;

    }

    /**
     * Appends q only if the list lacks an exact, case-sensitive match, then rewrites the whole
     * resource file from the list, one phrase per line in UTF-8. If the resource URL cannot be
     * found, the phrase stays in memory only.
     */
    public void addPhrase(String q) throws IOException, URISyntaxException
    {
		if (!_phrases.contains(q))
		{
			_phrases.add(q);
			URL url = PhrasesSuggestion.class.getResource("phrases.txt");
			if (url != null)
			{
                URI uri = url.toURI();
				File out = new File(uri);
				Writer fw = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
				// The finally block closes the writer even when a write fails; the exception still
				// propagates to the caller.
				try {
					Iterator<String> it = _phrases.iterator();
					while (it.hasNext())
					{
						fw.write(it.next()+"\n");
					}
					fw.flush();
				} finally {
					fw.close();
				}
			}
		}
    }
    
    /**
     * Forwards a non-null service to the search service as well, so getService() must already
     * return an instance by then. A null argument is passed only to the superclass.
     */
    public void setSecurityService(SecurityService securService)
    {
    	super.setSecurityService(securService);
    	if (securService != null)
    	{
    		getService().setSecurityService(securService);
    	}
    }
    
    /**
     * A SearchStructuredDocument is switched to include categories before it is used; other
     * document types are stored unchanged.
     */
    public void setDocument(StructuredDocument doc)
    {
    	super.setDocument(doc);
    	
    	if (doc != null)
    	{
    		if (doc instanceof SearchStructuredDocument)
    		{
    			((SearchStructuredDocument)doc).setIncludedCats(true);
    		}
    	}
    }

    public boolean getTreeViewHasChildren()
    {
    	if (_treeView == null)
    	{
    		return false;
    	}
    	
    	return _treeView.getNodeHasChildren();
    }
    
    public List<TreeNode> getTreeViewChildren()
    {
    	if (_treeView == null)
    	{
    		return null;
    	}
    	
    	return _treeView.getNodeChildren();
    }

    public void setTreeView(TreeView treeView)
    {
    	_treeView = treeView;
    }
    
    /**
     * The first call fetches "#{chartRefine}", names its request parameters for data, chart type
     * and 3D, and runs init once. Later calls return the same instance until it is dropped as
     * transient state.
     */
    public ChartViewMgr getRefineChartViewMgr()
    {
    	if (_refineChartViewMgr == null)
    	{
    		_refineChartViewMgr = (ChartViewMgr)FacesContextHelper.getComponent("#{chartRefine}", ChartViewMgr.class);
    		_refineChartViewMgr.setParams("chart_refineData", "chart_refineType", "chart_refine3D");
            _refineChartViewMgr.setChartTypeParam("chart_refineType");
            _refineChartViewMgr.setChart3DParam("chart_refine3D");
    		_refineChartViewMgr.init();
    	}
    	
    	return _refineChartViewMgr;
    }

    /**
     * Null until getRefineChartViewMgr has created the manager; the other list getters follow the
     * same rule for their managers.
     */
    public List<ItemBaseView> getRefineChartList()
    {
    	return (_refineChartViewMgr != null) ? _refineChartViewMgr.getViews() : null;
    }
    
    /**
     * Same lazy setup as the refine chart, but under "#{chartMain}" and without a 3D parameter.
     */
    public ChartViewMgr getMainChartViewMgr()
    {
    	if (_mainChartViewMgr == null)
    	{
    		_mainChartViewMgr = (ChartViewMgr)FacesContextHelper.getComponent("#{chartMain}", ChartViewMgr.class);
    		_mainChartViewMgr.setParams("chart_data", "chart_type");
            _mainChartViewMgr.setChartTypeParam("chart_type");
    		_mainChartViewMgr.init();
    	}
    	
    	return _mainChartViewMgr;
    }

    public List<ItemBaseView> getMainChartList()
    {
    	return (_mainChartViewMgr != null) ? _mainChartViewMgr.getViews() : null;
    }
    
    public List<ItemBaseView> getRefineSliderList()
    {
    	return (_refineSliderViewMgr != null) ? _refineSliderViewMgr.getViews() : null;
    }
    
    public boolean isRefineDropdownExists()
    {
    	return (_refineDropdownViewMgr != null) ? _refineDropdownViewMgr.exists() : false;
    }
    
    public boolean isRefineChartExists()
    {
    	return (_refineChartViewMgr != null) ? _refineChartViewMgr.exists() : false;
    }
    
    public boolean isRefineSliderExists()
    {
    	return (_refineSliderViewMgr != null) ? _refineSliderViewMgr.exists() : false;
    }
    
    /**
     * The same "#{sliderRefine}" name resolves to SolrSliderViewMgr when the configuration reports
     * Solr, and to SliderViewMgr otherwise. Either way init runs once, on creation.
     */
    public SliderViewMgr getRefineSliderViewMgr()
    {
    	if (_refineSliderViewMgr == null)
    	{
    		Config config = FacesContextHelper.getConfig();
    		if (config.isSolr())
    		{
    		    _refineSliderViewMgr = (SliderViewMgr)FacesContextHelper.getComponent("#{sliderRefine}", SolrSliderViewMgr.class);
    		}
    		else
    		{
    		    _refineSliderViewMgr = (SliderViewMgr)FacesContextHelper.getComponent("#{sliderRefine}", SliderViewMgr.class);
    		}
    		_refineSliderViewMgr.init();
    	}
    	
    	return _refineSliderViewMgr;
    }
    
    public DropdownViewMgr getRefineDropdownViewMgr()
    {
    	if (_refineDropdownViewMgr == null)
    	{
    		_refineDropdownViewMgr = (DropdownViewMgr)FacesContextHelper.getComponent("#{dropdownRefine}", DropdownViewMgr.class);
    		_refineDropdownViewMgr.init();
    	}
    	
    	return _refineDropdownViewMgr;
    }
    
    public List<ItemBaseView> getRefineDropdownList()
    {
    	return (_refineDropdownViewMgr != null) ? _refineDropdownViewMgr.getViews() : null;
    }
    
    /**
     * After the superclass stores the coordinator, refreshes hit-view info and session colors.
     * Only on the first call does it check for a "loggedIn" marker. If the marker is present, it
     * removes the marker from the session before running refreshData, so the refresh after login
     * happens once. The initialized flag then blocks this branch for later calls.
     */
    public void setPreferenceCoordinator(IPreferenceCoordinator preferenceCoordinator)
    {
    	super.setPreferenceCoordinator(preferenceCoordinator);
    	
    	updateInfo();

    	if (!isInitialized())
    	{
    		if (FacesContextHelper.getAttribute("loggedIn") != null)
    		{
    			FacesContextHelper.getSession().removeAttribute("loggedIn");
    			refreshData();
    		}
    		setInitialized(true);
    	}
    }
    
    /**
     * getSession(false) does not create a session, and updateSession skips its own writes when the
     * session is null.
     */
    protected void updateInfo()
    {
    	updateHitViewsInfo();
    	updateSession(FacesContextHelper.getSession(false), getCustomService());
    }

    public SourceMgr getSources() 
    {
        return (SourceMgr) FacesContextHelper.getComponent("#{srcMgr}",
                SourceMgr.class);
    }
    
    public CategoryMgr getCatRefines() 
    {
        return (CategoryMgr) FacesContextHelper.getComponent(
                "#{catRefineMgr}", CategoryMgr.class);
    }
    
    /**
     * Once the coordinator supplies criteria, default sources are filled in so that the first
     * search has a source selection.
     */
    public void setSearchCriteriaCoordinator(ISearchCriteriaCoordinator criteriaCoordinator)
    {
    	super.setSearchCriteriaCoordinator(criteriaCoordinator);
    	initSelectedSources();
    }

    /**
     * Setting NONE keeps refreshData from running a request, and the edit form is restored from
     * the stored preference.
     */
    public void onCancelPreference(ActionEvent event)
    {
    	setCommandType(CommandType.NONE);
    	resetPreference();
    }

    /**
     * Returns the "success" outcome for JSF navigation after doing the same work as the
     * event-based overload.
     */
    public String onStorePreference()
    {
        onStorePreference(null);
        return "success";
    }
    
    public void onStorePreference(ActionEvent event)
    {
    	updatePreference();
    	setCommandType(CommandType.UPDATE);
    }
    
    public void onStoreSavedSearch()
    {
    	super.onStoreSavedSearch(null);
    }
    
    public void onCloseSaveSearch()
    {
    	super.onCloseSavedSearch(null);
    }
    
    /**
     * Clearing the selected saved search and setting first hit to 0 makes the new search start on
     * the first page.
     */
    public void onSearch()
    {
        setSelectedSearch(""); 
        getCriteria().setFirstHit(0);
        setCommandType(CommandType.SEARCH);
    }
    
    /**
     * Flags the session so that the next onReload can tell the page a reload is needed.
     */
    public void onUnload()
    {
    	Map<String, Object> sessMap = FacesContextHelper.getSessionMap();
    	if (sessMap != null)
    	{
    		sessMap.put("reload_needed", true);
    	}
    }
    
    /**
     * Consumes the "reload_needed" flag once and marks the hidden "fs:reload_needed" input with
     * "1". The flag is removed first, so a second reload without another unload does nothing.
     * onInitSearch clears the input again.
     */
    public void onReload()
    {
    	Map<String, Object> sessMap = FacesContextHelper.getSessionMap();
    	if (sessMap != null)
    	{
    		Object bReloaded = sessMap.get("reload_needed");
    		if (bReloaded == null)
    		{
    			return;
    		}

    		sessMap.remove("reload_needed");
        	// need to set the value of the UIInput to "1"
    		UIInput reload = (UIInput)FacesContextHelper.findComponent("fs:reload_needed");
    		if (reload != null)
    		{
    			reload.setValue("1");
    		}
    	}
    	
    }

    public void onInitSearch()
    {
    	setCommandType(CommandType.SEARCH);
    	UIInput reload = (UIInput)FacesContextHelper.findComponent("fs:reload_needed");
		if (reload != null)
		{
			reload.setValue("");
		}
    }
    
    public void onSearch(ActionEvent event)
    {
    	onSearch();
    }

    /**
     * Prefixes the export path with the request server path; an empty server path gives
     * "/export?filename=exportresults.csv".
     */
    public String getExport()
    {
        String serverPath = FacesContextHelper.getRequestServerPath(); 
        return (StringUtils.isNotEmpty(serverPath) ? serverPath : "" ) + "/export?filename=exportresults.csv";
    }
    
    public void onExport(ActionEvent event)
    {
    }
    
    /**
     * Drops all refinements and the breadcrumb, then requests a fresh search with the current
     * query.
     */
    public void onBreadcrumbUndo(ActionEvent event)
    {
    	resetSearchCriteria(true, true);
    	setSelectedSearch("");
    	setCommandType(CommandType.SEARCH);
    }

    /**
     * setSearchWithinResults(false) sets noq to null, and the next line sets it to the empty
     * string before searching.
     */
    public void onSelectSearch()
    {
    	setSearchWithinResults(false);
        getCriteria().setNoq("");
        setSelectedSearch(""); 
        setCommandType(CommandType.SEARCH);
    }

    /**
     * The criteria and breadcrumb are reset before the superclass reset runs.
     */
    public void onReset()
    {
    	resetSearchCriteria(true, true);
    	super.onReset();
    }

    public void onReset(ActionEvent event)
    {
    	onReset();
    }

    /**
     * Restores query, context and breadcrumb from the chosen saved search over fully reset
     * criteria. REPEATSEARCH runs the request in refreshData like SEARCH, but does not add the
     * query to the phrase list.
     */
    public void onSelectedSearch(ActionEvent event)
    {
        SavedSearch savedSearch = getSelectedSavedSearch();
        if (savedSearch != null)
        {
            resetSearchCriteria(true, true);
            SearchCriteria criteria = getCriteria();
            if (criteria != null)
            {
                criteria.setQuery(savedSearch.getQuery());
                criteria.setContext(savedSearch.getContext());
                getBreadCrumb().init(savedSearch.getBreadcrumb(), criteria.getSearchContext(savedSearch.getContext()));
            }
			setCommandType(CommandType.REPEATSEARCH);
        }
    }
    
    /**
     * The new view type is first written into the adapter's preference copy. Only if
     * updatePreferenceData accepts it is the live preference changed, its export fields cleared
     * and the hit views re-styled. UIUPDATE refreshes the page without a new request.
     */
    public void onView(SupportedViewType vt)
    {
    	Settings prefer = getItemAdapter().getPreference();
    	prefer.setViewType(vt);
    	if (updatePreferenceData(prefer))
    	{
	    	Settings temp = getPreference();
	    	temp.setViewType(vt);
	    	temp.clearExportFields();
	    	setViewType(vt);
	    	HitViewsTabular hitViews = getHitView();
	    	if (hitViews != null)
	    	{
	    		hitViews.setContext(prefer);
	    	}

	    	setCommandType(CommandType.UIUPDATE);
    	}
    }

    /**
     * Copies the sort type already bound on the live preference into the adapter's copy and stores
     * it. The command is UPDATE whether or not the store succeeds.
     */
    public void onSort(ActionEvent event)
    {
    	Settings prefer = getItemAdapter().getPreference();
        SortType sortType = (SortType) getPreference().getSortType();
        prefer.setSortType(sortType);
    	updatePreferenceData(prefer);
    	
    	setCommandType(CommandType.UPDATE);
    }

    /**
     * Loads the answer-level attribute list (id -1) and preselects the categories the preference
     * marks as viewed.
     */
    public void onInitPreference(ActionEvent event)
    {
    	updateAttributes(-1);
    	
    	CategoryMgr mgr = getCatRefines();
        if (mgr == null)
        {
        	return;
        }

        Settings prefer = getPreference();

        if (prefer != null)
        {
            mgr.initSelectedCategories(prefer.getCatsViewed());
        }
    }
    
    public void onInitAttributesList(ActionEvent event)
    {
    	updateAttributes(-1);
    	updateFieldQueryBuilder();
        setCommandType(CommandType.UIUPDATE);
    }

    /**
     * "segVarId" must be an integer; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException. The same holds for the row and preview handlers.
     */
    public void onEmailLink(ActionEvent event)
    {
        int id = Integer.parseInt(ComponentHelper.getEventParameter(event, "segVarId"));
        updateEmailLink(id);
        setCommandType(CommandType.UIUPDATE);
    }

    
    public void onRowSelected(ActionEvent event)
    {
        int id = Integer.parseInt(ComponentHelper.getEventParameter(event, "segVarId"));
        updateProfile(id);
        setCommandType(CommandType.UIUPDATE);
    }

    public void onRowPreview(ActionEvent event)
    {
        int id = Integer.parseInt(ComponentHelper.getEventParameter(event, "segVarId"));
        updatePreview(id);
        setCommandType(CommandType.UIUPDATE);
    }
    
    /**
     * The "+" prefix marks the category id as an inclusion refine, and the full path updates the
     * breadcrumb.
     */
    public void onSelectHitCategory(ActionEvent event)
    {
        String refine = ComponentHelper.getEventParameter(event, "segVarId");
        String fullPath = ComponentHelper.getEventParameter(event, "segVarFullPath");
        selectCategory("+" + refine, fullPath);
    }

    public void onSelectCategory()
    {
    	selectCategory(_treeView.getCurrent());
    }
    
    public void onSelectCategory(ActionEvent event)
    {
    	selectCategory(_treeView.getCurrent());
    }
    
    public void onRefineCategory()
    {
    	refineCategory(_treeView.getCurrent());
    }

    public void onRefineCategory(ActionEvent event)
    {
    	onRefineCategory();
    }
    
    /**
     * Needs the slider manager to exist already. The named slider turns its current data into
     * refine text. A missing view or empty text changes nothing; otherwise onPeriodRefine applies
     * the refine for that slider type.
     */
    public void onRefineSlider(ActionEvent event)
    {
    	String type = ComponentHelper.getEventParameter(event, "slider-type");
    	if (StringUtils.isNotEmpty(type))
    	{
    		SliderView view = (SliderView)_refineSliderViewMgr.getView(type);
    		String refinedData = null;
    		if (view != null)
    		{
    			refinedData = (String)view.getRefinedData(view.getData());
    		}

	    	if (StringUtils.isEmpty(refinedData))
	    	{
	    		return;
	    	}
	    	
    		onPeriodRefine(type, refinedData.toString());
    	}
    }
    
    /**
     * Clears the named slider and sets its range refine to the empty string, which removes that
     * range from the next UPDATE request.
     */
    public void onRangeRefine(ActionEvent event)
    {
    	if (_refineSliderViewMgr == null)
    	{
    		return;
    	}
    	
    	String type = ComponentHelper.getEventParameter(event, "rg-name");
    	if (StringUtils.isNotEmpty(type))
    	{
    		SliderView view = (SliderView)_refineSliderViewMgr.getView(type);
    		view.clear();
        	
        	SearchCriteria criteria = getCriteria();
        	assert(criteria != null);
        	criteria.setRangeRefine(type, "");
        	setCommandType(CommandType.UPDATE);
    	}    	
    }
    
    /**
     * Maps the category chosen in the named dropdown back to its tree node and selects it like a
     * tree click. If no category is chosen, or the node is not found, nothing happens.
     */
    public void onSelectCategoryDropdown(ActionEvent event)
    {
    	Category selected = null;
    	String type = ComponentHelper.getEventParameter(event, "ddi-name");
    	if (StringUtils.isNotEmpty(type))
    	{
    		ListView view = (ListView)_refineDropdownViewMgr.getView(type);
    		if (view != null)
    		{
    			selected = view.getSelected();
    		}
    		if (selected == null)
    		{
    			return;
    		}

    		TreeNode node = _treeView.getNodeFromData(selected);
    		if (node != null)
    		{
    			selectCategory(node);
    		}
    	}
    }    
    
    /**
     * The chart item's "state" attribute must parse as an integer. For example, state 0 on
     * category id 5 gives refine "+5" with its full path. Any other state looks up the tree node
     * and refines it as a single refine in reversed mode.
     */
    public void onRefineChart(ActionEvent event)
    {
    	String type = ComponentHelper.getEventParameter(event, "chart-type");
    	if (StringUtils.isNotEmpty(type))
    	{
    		ChartView view = (ChartView)_refineChartViewMgr.getView(type);
    		Object obj = view.getDataItem(view.getSelection());
    		if (obj != null && obj instanceof Category)
    		{
    			Category cat = (Category)obj;
    			int state = Integer.parseInt(cat.getAttribute("state"));
    			if (state == 0)
    			{
        			selectCategory("+" + cat.getAttribute("id"), cat.getAttribute("fullPath"));
    			}
    			else
    			{
        			TreeNode node = _treeView.getNodeFromData(obj);
        			if (node != null)
        			{
        				refineCategory(node);
        			}
    			}
    		}
    	}
    }
    
    /**
     * Replaces current refinements with one refinement per refinement source found in the tree.
     */
    public void onRefineBySource()
    {
    	SourceMgr mgr = getSources();
    	List<Category> sources = mgr.getRefinementSources();
    	if (sources == null)
    	{
    		return;
    	}
    	
		refineCategory(sources, true);
    }

    /**
     * Starts a new category selection: paging and extra refinements are cleared. In recursive mode
     * the node's ancestors are added to the context and breadcrumb first. The node itself then
     * becomes the "+id" refine.
     */
    protected void selectCategory(TreeNode node) 
    {
    	if (node == null)
    	{
    		return;
    	}
    	
    	SearchCriteria criteria = getCriteria();
    	criteria.setFirstHit(0);
    	criteria.setRefinements("");
    	
    	if (criteria.isRecursiveCategorySelect())
    	{
        	selectAncestryCategories(node.getParent(), criteria);
    	}
        criteria.setRefine("+" + node.getId());
    	getBreadCrumb().updateBreadCrumb(node, false, criteria.getContext());
        setCommandType(CommandType.UPDATE);
    }

    /**
     * Single-refine, reversed mode: a state-0 node becomes an exclusion refine, and any other node
     * becomes an inclusion refine and leaves the breadcrumb.
     */
    protected void refineCategory(TreeNode node) 
    {
    	SearchCriteria criteria = getCriteria();
    	criteria.setFirstHit(0);
    	criteria.setRefinements("");
    	refineCategory(node, false, true);
        setCommandType(CommandType.UPDATE);
    }

    /**
     * The refine string is used as given, and the breadcrumb is updated only when a path is
     * supplied.
     */
    private void selectCategory(String refine, String fullPath) 
    {
    	SearchCriteria criteria = getCriteria();
    	criteria.setFirstHit(0);
        criteria.setRefine(refine);
        criteria.setRefinements("");
        if (StringUtils.isNotEmpty(fullPath))
        {
        	getBreadCrumb().updateBreadCrumb(fullPath);
        }
        setCommandType(CommandType.UPDATE);
    }
    
    /**
     * Clears the single refine, then adds each category found in the tree as an extra refinement.
     * Categories without a tree node are skipped.
     */
    private void refineCategory(List<Category> cats, boolean reversed)
    {
    	SearchCriteria criteria = getCriteria();
    	criteria.setFirstHit(0);
        criteria.setRefine(null);
        criteria.setRefinements("");
        
    	Iterator<Category> it = cats.iterator();
    	while (it.hasNext())
    	{
    		Category cat = it.next();
    		TreeNode node = _treeView.getNodeFromData(cat);
    		if (node != null)
    		{
    			refineCategory(node, true, reversed);
    		}
    	}
        setCommandType(CommandType.UPDATE);   	
    }

    /**
     * State 0 means the node is currently included, so it is turned into an exclusion and added to
     * the breadcrumb with the full context. For example, id "42" gives refine "-42", or an added
     * "-42" in multi mode. Any other state is turned back into a bare-id inclusion and removed
     * from the breadcrumb, but only in reversed mode; otherwise nothing changes.
     */
    private void refineCategory(TreeNode node, boolean multiRefines, boolean reversed) 
    {
    	SearchCriteria criteria = getCriteria();
    	if (node.getState() == 0)
    	{
    		if (!multiRefines)
    		{
                criteria.setRefine("-" + node.getId());
    		}
    		else
    		{
    			criteria.addRefinement("-" + node.getId());
    		}
        	getBreadCrumb().updateBreadCrumb(node, true, criteria.getFullContext());
    	}
		else if (reversed)
        {
    		if (!multiRefines)
    		{
				criteria.setRefine(node.getId());
    		}
    		else
    		{
    			criteria.addRefinement(node.getId());
    		}
    		getBreadCrumb().removeNode(node);
        }
    }
    
    /**
     * Rebuilds refinements from a clicked breadcrumb entry. "bc-id" must parse as an int. A
     * non-positive id, an empty path or an unknown item returns early, but the selected saved
     * search has already been cleared.
     */
    public void onSelectCategoryBreadcrumb(ActionEvent event)
    {
    	setSelectedSearch("");
    	
        int id = Integer.parseInt(ComponentHelper.getEventParameter(event, "bc-id"));
        String path = ComponentHelper.getEventParameter(event, "path");
        if (id <= 0 || StringUtils.isEmpty(path))
        {
        	return;
        }
        
        BreadCrumb bc = getBreadCrumb();
        BreadCrumbItem item = bc.getBreadCrumb(id);
        if (item == null)
        {
        	return;
        }
        
        TreeNode node = item.getNode(path);
        if (node != null)
        {
        	SearchCriteria criteria = getCriteria();
        	// For a node not in state 2, the refinements become its child ids followed by the ids
        	// left in the breadcrumb after this item, appended with a comma separator by
        	// StringHelper.append. If nothing remains, the command is NONE and the breadcrumb is
        	// left as it was.
        	if (node.getState() != 2)
        	{
                criteria.setRefine(null);
        		String ids = node.getChildrenIds();
        		ids = StringHelper.append(ids, bc.getRemainIds(item), ",");
        		
        		if(StringUtils.isEmpty(ids))
        		{
        		    setCommandType(CommandType.NONE);
        		    return;
        		}
        		else
        		{
        		    criteria.setRefinements(ids);
				    
			        String context = node.getParam("context");
				    // A node that carries its own context switches the search to that context and
				    // includes the node itself.
				    if (StringUtils.isNotEmpty(context))
				    {
					    criteria.setContext(context);
                        criteria.setRefine("+" + node.getId());
				    }
        		    
        		    item.removeChildren(node);
        		}        		
        	}
        	else
        	{
        		// For a state-2 node, the candidate ids are its later siblings, then the rest of
        		// this item after the node, then the later breadcrumb items. With a context, the
        		// node is excluded within that context instead of applying those ids.
        		criteria.setRefine(null);
        		String ids = item.getNextSiblingIds(node);
        		ids = StringHelper.append(ids, item.getRemainIds(node), ",");
        		ids = StringHelper.append(ids, bc.getRemainIds(item), ",");
        		
        		if(StringUtils.isEmpty(ids))
        		{
        		    setCommandType(CommandType.NONE);
        		    return;
        		}
        		else
        		{
		            String context = node.getParam("context");
		            if (StringUtils.isNotEmpty(context))
		            {
		        	    criteria.setRefine("-" + node.getId());
		                criteria.setContext(context);
		            }
		            else
		            {
		                criteria.setRefinements(ids);
		            }
        		    
        		    item.removeNextSiblings(node);
        		    item.removeNextParents(node);
        		}
        	}
        	// Breadcrumb items after the clicked one are dropped once the node is found and ids remain.
        	bc.removeAfter(id);
        	
        	setCommandType(CommandType.UPDATE);
        }
    }

    /**
     * Both sort-icon getters share getIcon, which matches the column name against the current sort
     * type's description.
     */
    public String getIconSortDate() 
    {
        return getIcon("date");
    }

    public String getIconSortSize() 
    {
        return getIcon("size");
    }

    /**
     * Looks up the manager stored under "ITEM_MGR" in the servlet context and initializes it from
     * the search service if it has no items yet. A ContextException is logged and also stored in
     * _errors under key 0. The field stays set even then, so initialization is not retried on
     * later calls.
     */
    public ItemMgr getVpcDisplayedFields() 
    {
        if (_vpcDisplayedFields == null) 
        {
            _vpcDisplayedFields = (VPCDisplayFieldsMgr) ServletContextHelper
                    .getComponent(FacesContextHelper.getSession(), "ITEM_MGR",
                            VPCDisplayFieldsMgr.class);

            if (_vpcDisplayedFields.getItems() == null) 
            {
                try 
                {
                    _vpcDisplayedFields.initContext(getService());
                } catch (ContextException ex) 
                {
                    Logger.reportError(FacesContextHelper.getFacesContext(),
                            ex.getMessage(), true);
                    _errors.put(0, ex.getMessage());
                }
            }
        }

        return _vpcDisplayedFields;
    }

    /**
     * A null list leaves the attribute manager untouched. Otherwise it is rebuilt from the list
     * and has the preference's displayed fields preselected.
     */
    protected void updateAttributes(List<Attribute> attrs, ItemMgr itmMgr)
    {
        if (attrs == null) 
        {
            return;
        }

        AttributesMgr mgr = (AttributesMgr) FacesContextHelper
				.getComponent("#{attrMgr}", AttributesMgr.class);
		mgr.init(attrs, itmMgr);
		mgr.initSelectedAttributes(getPreference().getDisplayedFieldsList());
    }
    
    /**
     * Both charts take their data from the current document; the getters create the managers on
     * first use.
     */
    protected void updateCharts()
    {
    	ChartViewMgr chart = getRefineChartViewMgr();
    	if (chart == null)
    	{
    		return;
    	}

    	chart.initData(getDocument());
    	
    	chart = getMainChartViewMgr();
    	if (chart == null)
    	{
    		return;
    	}

    	chart.initData(getDocument());
    }
    
    protected void resetRefinements()
    {
    	DropdownViewMgr refineDropDown = getRefineDropdownViewMgr();
    	if (refineDropDown == null)
    	{
    		return;
    	}
    	
    	refineDropDown.reset();
    }
    
    protected void updateSliders()
    {
    	SliderViewMgr refineSlider = getRefineSliderViewMgr();
    	if (refineSlider == null)
    	{
    		return;
    	}
    	
    	refineSlider.initData(getDocument());
    }
    
    protected void updateDropdowns()
    {
    	DropdownViewMgr refineDropDown = getRefineDropdownViewMgr();
    	if (refineDropDown == null)
    	{
    		return;
    	}
    	
    	refineDropDown.initData(getDocument());
    }
    
    /**
     * The document must be a SearchStructuredDocument, because the cast is unconditional. The
     * data-store and not-found errors raised while picking the default source categories are
     * logged and do not stop the caller.
     */
    protected void updateSources()
    {
    	SourceMgr mgr = getSources();
    	if (mgr == null)
    	{
    		return;
    	}
    	
        mgr.setSources(((SearchStructuredDocument) getDocument()).getSources());
        FacesContext facesContext = FacesContextHelper.getFacesContext();
		try
		{
			mgr.initSelectedSources(ExaSourceCoordinator
					.getDefaultSourceCategoriesString());
		} catch (DataStoreException ex) 
		{
			Logger.reportError(facesContext, "ErrorFormatInvalid", true);
		} catch (ObjectNotFoundException ex) 
		{
			String msg = MessageFormat.format(Info
					.getDisplayString("ErrorNullPointer"), ex.getMessage());
			Logger.reportError(facesContext, msg, true);
		}
    }

    /**
     * A missing preference is raised as a NullPointerException with a display message. Registering
     * this controller as a listener makes later category changes set SEARCH through
     * selectedCategoriesChanged.
     */
    protected void initCatRefines(Collection<Category> cats) 
    {
        Settings prefer = getPreference();
        if (prefer == null) 
        {
            throw new NullPointerException(Info
                    .getDisplayString("ErrorLoadingPreference"));
        }

        CategoryMgr mgr = getCatRefines();
        if (mgr == null)
        {
        	return;
        }

        mgr.intCategories(cats);
        mgr.initSelectedCategories(prefer.getCatsViewed());
        mgr.addCategoryListener(this);
    }
    
    /**
     * Always empties the hit views, the tree and the export field list first, so a null param
     * leaves an empty result page. For a search document, the first data element supplies the hit
     * and match counts. The tree roots also seed the breadcrumb, which gets the criteria's context
     * as its "context" parameter.
     */
    protected void setData(Object param)
    {
    	clearHitViews();
    	clearRootNodes();
    	Settings prefer = getPreference();
    	if (prefer != null)
    	{
    		prefer.clearExportFields();
    	}
    	
    	if (param == null)
    	{
    		return;
    	}

    	HitViewsTabular hitViews = getHitView();
    	if (param instanceof SearchStructuredDocument)
    	{
    		updateAttributes(-1);
    		SearchStructuredDocument doc = (SearchStructuredDocument)param;
    		XMLAnswer ans = (XMLAnswer)doc.getDataElement(0);
    		hitViews.setSize(ans.getNumHits());
    		hitViews.setNMatches(ans.getNumMatches());
    		hitViews.setHitViewList(doc.getViewElements());
    		hitViews.setContext(prefer);
    		hitViews.updateGallery();

    		List<TreeNode> nodes = doc.getTreeCategories().getRoot().getChildren();
    		setRootNodes(nodes);
    		BreadCrumb bc = getBreadCrumb();
    		bc.updateBreadCrumbList(nodes);
    		bc.setParam("context", getCriteria().getContext());

    		// These helpers read getDocument() rather than param, so the document must already be
    		// stored when setData runs.
    		updateSliders();
    		updateCharts();
    		updateDropdowns();
    		updateSources();
    	}
    }

    /**
     * Creates the href's include map when it is missing so that it can be filled later. It binds
     * the request helper to the current servlet request and response before the href is rendered
     * into the document. The document also receives the query and, when a preference exists, the
     * number of matches to show before and after.
     */
    protected void updateContext(Object param)
    {
    	if (param instanceof SearchStructuredDocument)
    	{
    		SearchStructuredDocument doc = (SearchStructuredDocument)param;
            RequestHelper reqHelper = getRequestHelper();
            ParameterizedHref href = (ParameterizedHref)reqHelper.getHref();
            Map<String, String> params = href.getInclude();
            if (params == null)
            {
            	params = new HashMap<String, String>();
            	href.setInclude(params);
            }

            ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();

            reqHelper.setServlets((ServletRequest)context.getRequest(), (ServletResponse)context.getResponse());

    		doc.updateViewContext(getCriteria());
    		doc.setAttribute("href", reqHelper.getHref(false));
    		doc.setAttribute("query", getCriteria().getQuery());
    		Settings prefer = getPreference();
    		if (prefer != null)
    		{
        		doc.setAttribute("num-beforematch", String.valueOf(prefer.getNumBeforeMatch()));
        		doc.setAttribute("num-aftermatch", String.valueOf(prefer.getNumAfterMatch()));
    		}
    	}
    }
    
    /**
     * The hit view's own type is always set to the gallery constant; vt only drives
     * updateTableClasses.
     */
    protected void setViewType(SupportedViewType vt)
    {
        HitViewsTabular hitView = getHitView();
        if (hitView != null)
        {
            hitView.setViewType(HitViewsTabular.VT_GALLERY);
            HitViewsTabular.updateTableClasses(hitView, vt);
        }
    }
    
    /**
     * Runs the pending command. Every command except NONE, UIUPDATE and EXPORT goes to
     * handleRequest. resetParameters must run before the command is reset to NONE, because it
     * reads the command to decide whether the criteria parameters are cleared. Only a SEARCH with
     * at least one hit view adds the query to the phrase list, and any failure while saving the
     * phrase is ignored.
     */
    protected void refreshData()
    {
    	CommandType cmdType = getCommandType();
    	if (cmdType != CommandType.NONE && cmdType != CommandType.UIUPDATE
    			&& cmdType != CommandType.EXPORT)
    	{
	    	handleRequest();
	        resetParameters();
    	}

        setCommandType(CommandType.NONE);
        if ((cmdType == CommandType.SEARCH || cmdType == CommandType.REPEATSEARCH) && getHitViewsSize() > 0)
        {
        	String q = getCriteria().getQuery();
            try
 			{
            	if (cmdType == CommandType.SEARCH)
            	{
            		addPhrase(q);
            	}
 			} catch (Exception ex)
 			{
 			}        	
        }
    }
    
    /**
     * Every caller passes true for both flags. The sources are re-defaulted after the criteria
     * reset, and a full reset also returns to the first refined view and leaves
     * search-within-results mode.
     */
    private void resetSearchCriteria(boolean resetAll, boolean cleared)
    {
    	SearchCriteria criteria = getCriteria();
    	criteria.reset(resetAll);
        initSelectedSources();
        if (resetAll)
        {
        	updateRefinedViewIndex(0);
        	setSearchWithinResults(false);
        }
        if (cleared)
        {
            getBreadCrumb().clear();
        }
    }
    
	/**
	 * Discards unsaved edits by copying the stored preference back into the adapter and the
	 * attribute selection.
	 */
	public void resetPreference() 
	{
	    EnumItemAdapter selectItems = getItemAdapter();
	    if (selectItems != null)
	    {
		    Settings prefer = getPreference();
		    if (prefer != null) 
		    {
		        selectItems.updatePreference(prefer);
		        ((AttributesMgr) FacesContextHelper.getComponent("#{attrMgr}",
		                AttributesMgr.class)).initSelectedAttributes(prefer
		                .getDisplayedFieldsList());
		    }
	    }
	}

	/**
	 * Builds the new settings on the adapter's copy. Displayed fields change only when the
	 * attribute manager reports at least one name. The live preference and hit-view info change
	 * only if updatePreferenceData accepts the copy.
	 */
	public void updatePreference() 
	{
	    Settings prefer = getItemAdapter().getPreference();
	    AttributesMgr attrs = (AttributesMgr) FacesContextHelper.getComponent(
	            "#{attrMgr}", AttributesMgr.class);
	    String attrNames = attrs.getAttributeNames();

	    if (StringUtils.isNotEmpty(attrNames))
	    {
	        prefer.setDisplayedFields(attrs.toString());
	    }

	    CategoryMgr mgr = getCatRefines();
	    if (mgr != null) 
	    {
	        prefer.setCatsViewed(mgr.getSelectedCategoryList());
	    }

	    if (updatePreferenceData(prefer))
		{
	    	getPreference().update(prefer);
	    	updateHitViewsInfo();
		}
	}

    /**
     * Acts only while the criteria has no sources string. The first call stores the default built
     * from ExaSourceCoordinator's default categories but leaves the sources string null. A later
     * call finds that default and copies it into the sources string. Lookup errors are logged, not
     * thrown.
     */
    private void initSelectedSources() 
    {
    	SearchCriteria criteria = getCriteria();
        if (criteria == null)
        {
        	return;
        }
        
        try
        {
        	if (criteria.getSourcesString() == null)
        	{
        		String defaultSources = criteria.getDefaultSourcesString();
        		if (defaultSources == null)
        		{
        			criteria
        				.setDefaultSourcesString(SourceMgr
        					.getSourcesString(ExaSourceCoordinator
        						.getDefaultSourceCategoriesString())); 
        		}
        		else
        		{
        			criteria.setSourcesString(defaultSources);
        		}
        	}
        }
        catch (DataStoreException ex) 
        {
            Logger.reportError(FacesContext.getCurrentInstance(),
        		"ErrorGetDefaultSources", ex);
        }
        catch (ObjectNotFoundException ex) 
        {
            Logger.reportError(FacesContext.getCurrentInstance(),
        		"ErrorGetDefaultSources", ex);
        }
    }
    
    /**
     * Id -1 asks for answer-level attributes: from the answer itself when it is an ExaAnswer,
     * otherwise from the VPC displayed-fields manager. Any other id returns that hit's attributes,
     * or null when the hit or the answer is missing.
     */
    protected List<Attribute> getAttributes(int id)
    {
        XMLAnswer answer = (XMLAnswer)getDocument().getDataElement(0);
        if (answer == null)
        {
        	return null;
        }

        if (id == -1)
        {
        	return (answer instanceof ExaAnswer) ? answer.getAttributes() : getVpcDisplayedFields().getAttributes();
        }
        else
        {
        	XMLHit hit = answer.getHit(id);
        	return (hit != null) ? hit.getAttributes() : null;
        }
    }
    
    /**
     * Answer-level lists get no item manager; per-hit lists are paired with the VPC
     * displayed-fields manager.
     */
    protected void updateAttributes(int id)
    {
    	List<Attribute> attrs = getAttributes(id);
    	if (attrs != null)
    	{
    		if (id == -1)
    		{
    	        updateAttributes(attrs, null);
    		}
    		else
        	{
                updateAttributes(attrs, getVpcDisplayedFields());
        	}
    	}
    }
    
    /**
     * Refreshes the attribute list for the hit, then gives the profile controller the full hit
     * list and the chosen hit. An unknown id stops after the attribute update.
     */
    private void updateProfile(int id)
    {
    	updateAttributes(id);
    	
    	HitViewsTabular hitViews = getHitView();
    	if (hitViews == null)
    	{
    		return;
    	}

    	HitView hitView = hitViews.getHitView(id);
    	if (hitView == null)
    	{
    		return;
    	}

        ProfileController profile = 
        	(ProfileController)FacesContextHelper.getComponent("#{exaProfile}", ProfileController.class);
        if (profile != null)
        {
        	profile.setViewList(getHitViewsList());
            profile.setViewItem(hitView);
        }
    }

    /**
     * The sender name comes from the logged-in user when a security service exists; otherwise only
     * the hit is set on the mailer.
     */
    private void updateEmailLink(int id)
    {
        HitViewsTabular hitViews = getHitView();
        if (hitViews == null)
        {
            return;
        }

        HitView hitView = hitViews.getHitView(id);
        if (hitView == null)
        {
            return;
        }

        MailerLinkToDoc mailer =
            (MailerLinkToDoc)FacesContextHelper.getComponent("#{mailerLinkToDoc}", MailerLinkToDoc.class);
        if (mailer != null)
        {
            SecurityService secService = getSecurityService();
            if (secService != null)
            {
                mailer.setFromName(secService.getUser().getUsername());
            }
            mailer.setViewItem(hitView);
        }
    }

    /**
     * Copies a non-empty query into the shared field query builder so that it opens on the current
     * query.
     */
    private void updateFieldQueryBuilder()
    {
        SearchCriteria criteria = getCriteria();
        if (criteria == null)
        {
            return;
        }

        String query = criteria.getQuery();
        if (StringUtils.isEmpty(query))
        {
            return;
        }

        FieldQueryBuilderController queryBuilder = FieldQueryBuilderController.getInstance();

        if (queryBuilder != null)
        {
            queryBuilder.setQuery(query);
        }

    }

	private void updatePreview(int id)
	{
		HitViewsTabular hitViews = getHitView();
		if (hitViews == null)
		{
			return;
		}

		HitView hitView = hitViews.getHitView(id);
		if (hitView == null)
		{
			return;
		}
		
		PreviewController preview =
			(PreviewController)FacesContextHelper.getComponent("#{preview}", PreviewController.class);
		if (preview != null)
		{
			preview.setViewItem(hitView);
		}
	}
	
    
	/**
	 * On success the item adapter is cleared, so its next getPreference call is not served from
	 * the settings just stored.
	 */
	public boolean updatePreferenceData(Settings prefer)
	{
		if (super.updatePreferenceData(prefer))
		{
			getItemAdapter().clear();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only the column that matches the current sort description can show the ascending icon. A
	 * matching descending sort and every non-matching column use the descending key with the skin
	 * appended.
	 */
	private String getIcon(String typeStr)
    {
        SortType type = (SortType) getPreference().getSortType();

        if (type.getDescription().equalsIgnoreCase(typeStr))
        {
            return type.isAscending() ? Info
                    .getDisplayString(SORT_ICON_ASC) : Info
                    .getDisplayString(SORT_ICON_DESC + getPreference().getSkin());
        } else
        {
            return Info.getDisplayString(SORT_ICON_DESC + getPreference().getSkin());
        }
    }
	
	private void clearRootNodes()
	{
		if (_treeView != null)
		{
			_treeView.clear();
		}
	}
	
	private void setRootNodes(List<TreeNode> nodes)
	{
		if (_treeView != null)
		{
			_treeView.setRootNodes(nodes);
		}
	}
	
	/**
	 * Only UPDATE clears the criteria's per-request parameters; SEARCH and REPEATSEARCH keep them.
	 */
	private void resetParameters()
	{
		CommandType cmdType = getCommandType();
		if (cmdType == CommandType.UPDATE)
		{
	        SearchCriteria criteria = getCriteria();
	        criteria.resetParameters();
		}
	}

	/**
	 * An empty selection is ignored; otherwise the selected sources replace the criteria's sources
	 * and a new search is requested.
	 */
	public void sourceChanged(SourceEvent e) 
	{
		String selectedSourcesStr = e.getSelectedSourcesString();
		if (StringUtils.isNotEmpty(selectedSourcesStr))
		{
	        getCriteria().setSourcesString(selectedSourcesStr);
	        setCommandType(CommandType.SEARCH);
		}
	}

	public void selectedCategoriesChanged(CategoryEvent e) 
	{
        setCommandType(CommandType.SEARCH);
	}
	
	public void userLoginBeforeChanged(LoginEvent e)
	{
		setCommandType(CommandType.SEARCH);
	}
	
	/**
	 * An HttpSecurityService may carry a parameter list: index 0 can supply the criteria
	 * coordinator and index 1 the search service, each used only while none is set. The search
	 * service is assigned before setSecurityService, which forwards the security service to
	 * getService().
	 */
	public void userLoginAfterChanged(LoginEvent e)
	{
		if (e != null)
		{
			SecurityService service = e.getSecurityService();
			List<Object> lst = null;
			if (service instanceof HttpSecurityService)
			{
				Object params = ((HttpSecurityService)service).getParams();
				if (params instanceof List<?>)
				{
			        // The element type is not checked here; each element is tested with instanceof
			        // before use.
			        lst = (List<Object>)params;
				}
			}
			
			if (service != null)
			{
				if (getSearchCriteriaCoordinator() == null && lst != null && lst.size() >= 1)
				{
					Object param = lst.get(0);
					if (param instanceof ISearchCriteriaCoordinator)
					{
					    setSearchCriteriaCoordinator((ISearchCriteriaCoordinator)param);
					}
				}
				
				if (getService() == null && lst != null && lst.size() >= 2)
				{
					Object param = lst.get(1);
					if (param instanceof HttpSearchService)
					{
						setService((HttpSearchService)param);
					}
				}
				
				setSecurityService(e.getSecurityService());
				updateUserSettings();
				updateSearchContexts();
			}
		}
	}
	
	/**
	 * Passing null skips forwarding to the search service, and the SEARCH command reruns the
	 * search without the user's rights.
	 */
	public void userBeforeLogout(LoginEvent e)
	{
		setSecurityService(null);
        setCommandType(CommandType.SEARCH);
	}

	public Category[] getSelectedCatRefines() 
	{
		CategoryMgr mgr = getCatRefines();
        if (mgr == null)
        {
        	return null;
        }
        
		return mgr.getSelectedCategoriesList();
	}

	/**
	 * Recurses upward while the parent has a non-null id, then adds contexts on the way back, so
	 * they run from the outermost ancestor down. For a chain A > B under an id-less root, a call
	 * with B adds "+A" and then "+B". Nodes with empty ids are skipped.
	 */
	private void selectAncestryCategories(TreeNode node, SearchCriteria criteria)
	{
		TreeNode parent = node.getParent();
		if (parent != null)
		{
			if (parent.getId() != null)
			{
			    selectAncestryCategories(parent, criteria);
			}
		}

		String id = node.getId();
		if (StringUtils.isNotEmpty(id))
		{
			getBreadCrumb().updateBreadCrumb(node, false, criteria.getContext());
		    criteria.addContext("+" + id);
		}
	}
	
	/**
	 * Selecting a current view by id does the same work as selecting that hit's row for its
	 * profile.
	 */
	public void setCurrentView(int id)
	{
		updateProfile(id);
	}
}
