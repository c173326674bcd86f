/*
 * Abstract base for search controllers that keeps the search state of the current search context.
 * The criteria and breadcrumb are cached from the current SearchContext of a lazily built
 * SearchContextMgr, which has this controller registered as its listener, so selecting a context
 * re-points both caches. UI actions (date periods, page index, refined view, reset) change the
 * criteria and then call setCommandType, which runs refreshData for every command type except
 * NONE, UIUPDATE and EXPORT. Hit-view data is looked up from the faces context on each call, and
 * most accessors fall back to null, 0 or "" when the hit view or service is absent. Saved-search
 * calls are delegated to the HttpSearchService, and subclasses supply setData and may override
 * setViewType.
 */
package com.melralix.ui.control;

import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.ISearchCriteriaCoordinator;
import com.melralix.ui.domain.CommandType;
import com.melralix.ui.domain.SavedSearch;
import com.melralix.ui.domain.SearchContext;
import com.melralix.ui.domain.SearchContextMgr;
import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.SupportedViewType;
import com.melralix.ui.domain.TabbedSavedSearch;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.event.SearchContextEvent;
import com.melralix.ui.event.SearchContextListener;
import com.melralix.ui.faces.ui.util.RequestHelper;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.BreadCrumb;
import com.melralix.ui.view.HitViewsTabular;
import com.melralix.ui.view.RefinedView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public abstract class SearchControllerBase extends BaseController implements SearchController,
                                                                             SearchContextListener {
    //~ Static fields/initializers ---------------------------------------------

    private static final long serialVersionUID = 493656047457481956L;

    public static final String CONFIRMED_SAVESEARCH         = "SaveSearch";
    public static final String CONFIRMED_SAVESEARCH_DELETE  = "ConfirmDeleteMsg";
    /**
     * Shared key for date refinement: it is mapped to the engine field by getMapField and used
     * again to remove the old date context and breadcrumb, so each period action replaces the
     * previous one.
     */
    private static final String DATE =  "Date";

    //~ Instance Fields --------------------------------------------------------

    /** query helper object used by the bean */
    private HttpSearchService _service        = null;
    private BreadCrumb        _breadcrumb     = null;
    /**
     * Once set, this keeps the same object even if the context is later given new criteria; only
     * selectedSearchContext replaces it.
     */
    private SearchCriteria    _searchCriteria = null;
    private RequestHelper     _reqHelper      = null;
    private EnumItemAdapter   _selectItems;
    /**
     * Starts as SEARCH; it is stored before refreshData runs, so the refresh can read which
     * command caused it.
     */
    private CommandType       _curCommandType = CommandType.SEARCH;
    /**
     * The transient fields are null after deserialization; getDocument, getConfig and
     * getSearchContextMgr rebuild them on first use, and a rebuilt manager holds only the initial
     * SearchResults context.
     */
    private transient StructuredDocument _doc = null;
    private transient Config            _config = null;
    private transient SearchContextMgr  _searchContextMgr = null;

  //~ Methods ----------------------------------------------------------------

    public void onReset() {
        // Restores the configured default query and refined view 0, clears the selected saved
        // search, then forces a SEARCH refresh.
        resetSearch(true);
    }

    public Config getConfig() {
        if (_config == null) {
            _config = FacesContextHelper.getConfig();
        }

        return _config;
    }

    public SearchCriteria getCriteria() {
        // Read from the context only on first use; see the field comment for when it is replaced.
        if (_searchCriteria == null) {
            _searchCriteria = getCurSearchContext().getSearchCriteria();
        }

        return _searchCriteria;
    }

    public BreadCrumb getBreadCrumb() {
        if (_breadcrumb == null) {
            _breadcrumb = getCurSearchContext().getBreadcrumb();
        }
        return _breadcrumb;
    }

    public void setBreadCrumb(BreadCrumb breadcrumb) {
        // The field always takes the argument, but the context keeps any breadcrumb it already
        // has, so the two can differ.
        _breadcrumb = breadcrumb;

        SearchContext searchContext = getCurSearchContext();
        assert (searchContext != null);
        if (searchContext.getBreadcrumb() == null) {
            searchContext.setBreadcrumb(breadcrumb);
        }
    }

    public void setSearchCriteriaCoordinator(ISearchCriteriaCoordinator criteriaCoordinator) {
        // Installs fresh criteria with an empty query in the current context; the cached
        // _searchCriteria field is not updated here.
        super.setSearchCriteriaCoordinator(criteriaCoordinator);

        SearchContext searchContext = getCurSearchContext();
        assert (searchContext != null);
        try {
            SearchCriteria searchCriteria = criteriaCoordinator.createCriteria();
            searchCriteria.setQuery("");
            searchContext.setSearchCriteria(searchCriteria);
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
        }
    }

    public CommandType getCommandType() {
    	return _curCommandType;
    }

    public void setCommandType(CommandType cmdType) {
    	_curCommandType = cmdType;
    	// For example, UPDATE and SEARCH refresh the data, while UIUPDATE only records the type.
    	if (cmdType != CommandType.NONE &&
    	    cmdType != CommandType.UIUPDATE &&
    	    cmdType != CommandType.EXPORT) {
    		refreshData();
    	}
    }

    public void handleRequest() {
        // Always throws; subclasses that handle requests must override it.
        throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
    }

    // -- implementing SearchContextListener methods ---
    public void selectedSearchContext(SearchContextEvent e) {
    	SearchContext searchContext = e.getSearchContext();
    	// The caches are re-pointed before the UPDATE command so that the refresh reads the newly
    	// selected context.
    	_searchCriteria =  searchContext.getSearchCriteria();
    	_breadcrumb     = searchContext.getBreadcrumb();
    	setCommandType(CommandType.UPDATE);

    }

    public void addedSearchContext(SearchContextEvent e) {
    	SearchContext searchContext = e.getSearchContext();
        // Only saved-search contexts are filled in here; other added contexts are left untouched.
        if (searchContext.getType().equals("SavedSearchResults")) {
        	SearchCriteria searchCriteria = createSearchCriteria();
        	if (searchCriteria == null) {
        		return;
        	}
        	// The criteria are attached before the breadcrumb is created, so if breadcrumb
        	// creation fails the context keeps criteria without the saved query.
        	searchContext.setSearchCriteria(searchCriteria);
        	BreadCrumb breadcrumb = createBreadCrumb();
        	if (breadcrumb == null) {
        		return;
        	}
        	SavedSearch savedSearch = (SavedSearch)searchContext.getContext();
            // The query and context are set on the object already attached at the previous step,
            // so the context sees these values.
            searchCriteria.setQuery(savedSearch.getQuery());
            searchCriteria.setContext(savedSearch.getContext());
            // The breadcrumb is rebuilt from the saved breadcrumb together with the search context
            // that the criteria derive from the saved context.
            breadcrumb.init(savedSearch.getBreadcrumb(),
				 searchCriteria.getSearchContext(savedSearch.getContext()));
            searchContext.setBreadcrumb(breadcrumb);
        }
    }

    protected void onRemoveContext(String type) {
         // A null criteria is tolerated here, whereas onRemoveBreadcrumb requires a breadcrumb.
         SearchCriteria criteria = getCriteria();
         if (criteria != null) {
             criteria.removeContext(type);
         }
    }

    protected void onRemoveBreadcrumb(String type) {
        getBreadCrumb().removeAll(type);
    }

    public void onToday() {
        HttpSearchService searchService = getService();
        StringBuilder period = new StringBuilder();

        // Builds a single-day refinement of the form "<date field>:<today>", with the date
        // formatted as yyyy/MM/dd.
        String today = CalendarHelper.getAsString(CalendarHelper.getTime(), "yyyy/MM/dd");

        period.append(searchService.getMapField(DATE)).append(":").append(today);

        onPeriodRefine(period.toString());
    }

    public void onLastWeek() {
        HttpSearchService searchService = getService();
        StringBuilder period = new StringBuilder();

        // A range is written as "<field>:<start> <end>", with start and end separated by one
        // space; here the start is 7 days before today.
        period.append(searchService.getMapField(DATE)).append(":")
                .append(CalendarHelper.getAsString(CalendarHelper.getDate(Calendar.DATE, -7), "yyyy/MM/dd"))
                .append(" ")
                .append(CalendarHelper.getAsString(CalendarHelper.getTime(), "yyyy/MM/dd"));

        onPeriodRefine(period.toString());
    }

    public void onLast30Days() {
        HttpSearchService searchService = getService();
        StringBuilder period = new StringBuilder();
        period.append(searchService.getMapField(DATE)).append(":")
                .append(CalendarHelper.getAsString(CalendarHelper.getDate(Calendar.DATE, -30), "yyyy/MM/dd"))
                .append(" ")
                .append(CalendarHelper.getAsString(CalendarHelper.getTime(), "yyyy/MM/dd"));

        onPeriodRefine(period.toString());
    }

    public void onLastQuarter() {
        HttpSearchService searchService = getService();
        StringBuilder period = new StringBuilder();

        // Goes back 3 calendar months rather than a fixed number of days.
        period.append(searchService.getMapField(DATE)).append(":")
                .append(CalendarHelper.getAsString(CalendarHelper.getDate(Calendar.MONTH, -3), "yyyy/MM/dd"))
                .append(" ")
                .append(CalendarHelper.getAsString(CalendarHelper.getTime(), "yyyy/MM/dd"));
        onPeriodRefine(period.toString());
    }

    public void onMax() {
        // Removes any date refinement and breadcrumb, then sets an empty range for the date field.
        onPeriodRefine("");
    }

    public void setService(HttpSearchService service) {
        _service = service;
    }

    public HttpSearchService getService() {
        return _service;
    }

    public StructuredDocument getDocument() {
        if (_doc == null) {
            try {
                Config config = getConfig();
                // Reflectively instantiates the document class named in the config, then sets the
                // engine version and the summary field on it.
                StructuredDocument doc = (StructuredDocument)config.getDocument().newInstance();
                doc.setVersion(config.getSearchEngineVersion());
                doc.setAdditionalParams(config.getSummaryField());
                setDocument(doc);
            } catch (Exception ex) {
            	// the document stays unset
            	Logger.logError(ex.getMessage());
            }

        }

        // If creation failed, null is returned and the next call tries again.
        return _doc;
    }

    public void setDocument(StructuredDocument doc) {
        _doc = doc;
    }

    public RequestHelper getRequestHelper() {
        return _reqHelper;
    }

    public void setRequestHelper(RequestHelper reqHelper) {
        _reqHelper = reqHelper;
    }

    public EnumItemAdapter getItemAdapter() {
        return _selectItems;
    }

    public void setItemAdapter(EnumItemAdapter selectItems) {
        _selectItems = selectItems;
    }

    public Settings getAdapterPreference() {
        // Requires setItemAdapter to have been called first.
        return _selectItems.getPreference();
    }

   @SuppressWarnings("unchecked")
    public List<Object> getHitViewsList() {
        // The hit view is resolved anew on each call instead of being cached.
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
        	return hitView.getHitViewsList();
        }

        return null;
    }

    public int getHitViewsSize() {
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
        	return hitView.getSize();
        }

        return 0;
    }

    /**
     *  Returns the page index to the hit set
     *  @return index to start of hits
     */
    public int getPageIndex() {
        // Integer division: with firstHit 25 and 10 full hits per page, the index is 2; a
        // full-hits value of 0 would throw ArithmeticException.
        return getCriteria().getFirstHit() / getPreference().getFullHits().getValue();
    }

    /**
     *  Sets the pageIndex used to calculate the start of the hit set
     *
     *  @param pageIndex the page index
     */
    public void setPageIndex(int pageIndex) {
        // Inverse of getPageIndex: page 2 with 10 hits per page gives firstHit 20, and the UPDATE
        // command then refreshes the data.
        getCriteria().setFirstHit(pageIndex * getPreference().getFullHits().getValue());
        setCommandType(CommandType.UPDATE);
    }

    public boolean isViewResults() {
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
        	// Refined-view index 2 counts as not viewing results; with no hit view, results are
        	// assumed visible.
        	return hitView.getCurRefinedViewIndex() != 2;
        }
        return true;
    }

    public List<RefinedView> getRefinedViews() {
    	HitViewsTabular hitView = getHitView();
    	if (hitView != null) {
    		return hitView.getRefinedViews();
    	}

    	return null;
    }

    public int getRefinedViewIndex() {
    	HitViewsTabular hitView = getHitView();
    	if (hitView != null) {
    		return hitView.getCurRefinedViewIndex();
    	}
        return 0;
    }

    public void setRefinedViewIndex(int idx) {
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
        	// Sets the view index, copies that view's filter into the criteria, then refreshes;
        	// updateRefinedViewIndex does the same without the refresh.
        	hitView.setCurRefinedViewIndex(idx);
        	setRefineView(idx);
        	setCommandType(CommandType.UPDATE);
        }
    }

    public RefinedView getRefinedView(int idx) {
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
        	return (hitView.getRefinedView(idx));
        }

        return null;
    }

    public void setRefineView(int idx) {
        RefinedView refine = getRefinedView(idx);
        // Nothing changes when idx has no refined view; a view with a null filter clears the
        // criteria's filter.
        if (refine != null) {
            String filterStr = refine.getRefineFilter();
            if (filterStr == null) {
                getCriteria().setRefinedViewFilter(null);
            } else {
                getCriteria().setRefinedViewFilter(filterStr);
            }
        }
    }

    /**
     * Returns the number of rows that needs to be rendered in the HtmlDataTable.
     *
     * @return Returns the number of rows that needs to be rendered in the HtmlDataTable
     */
    public int getHitViewRows() {
    	HitViewsTabular hitView = getHitView();
    	if (hitView == null)
    		return 0;

        // The tabular view renders one row per hit.
        if (hitView.getViewType() == HitViewsTabular.VT_TABULAR) {
        	return hitView.getSize();
        }

        // With 25 hits and 10 per page: numPages is 2, non-gallery pageRows is 10, so 20 +
        // getRows(5) = 21 rows; in gallery mode pageRows is getRows(10) = 1, giving 2 + 1 = 3.
        int sz = getHitViewsSize();
        int fullHits = getPreference().getFullHits().getValue();
        int numPages = sz / fullHits;
        return (numPages * getPageRows() + getRows(sz % fullHits));
    }

    public int getPageRows() {
    	Settings prefer = getPreference();
    	if (prefer == null) {
    		return 0;
    	}
    	// In gallery mode a whole page collapses to one row whenever full hits is positive.
    	if(!prefer.getViewTypeDescription().equals("gallery")){
    		return (prefer.getFullHits().getValue());
    	}
    	else{
    		return (getRows(prefer.getFullHits().getValue()));
    	}
    }

    public HitViewsTabular getHitView() {
        // Resolved through the EL expression, so it is null when no such bean can be resolved.
        return (HitViewsTabular)FacesContextHelper.getComponent("#{exaViewTabular}",
                                                                HitViewsTabular.class);
    }

    public String getSaveSearchName() {
        HttpSearchService service = getService();
        // The saved-search accessors return "" or null when no service is set.
        return (service != null) ? service.getSaveSearchName() : "";
    }

    public void setSaveSearchName(String name) {
        HttpSearchService service = getService();
        if (service != null) {
            service.setSaveSearchName(name);
        }
    }

    public String getSelectedSearchQuery() {
        HttpSearchService service = getService();
        return (service != null) ? service.getSelectedSearchQuery() : "";
    }

    public String getSelectedSearch() {
        HttpSearchService service = getService();
        return  (service != null) ? service.getSelectedSearch() : "";
    }

    public void setSelectedSearch(String selectedSearch) {
        HttpSearchService service = getService();
        if (service != null) {
            service.setSelectedSearch(selectedSearch);
        }
    }

    public SavedSearch getSelectedSavedSearch() {
        HttpSearchService service = getService();
        return (service != null) ? service.getSelectedSavedSearch() : null;
    }

    public List<SavedSearch> getSavedSearches() {
        HttpSearchService service = getService();
        return (service != null) ? service.getSavedSearches() : null;
    }

    public String getErrorString(String ret) {
        // Any code containing "HttpError", and the three listed connection codes, are shown as
        // their own messages; every other code, for example "Timeout", is shown as MsgXMLInvalid.
        if ((ret.indexOf("HttpError") != -1) ||
            (ret.equals("ErrorCertException")) || (ret.equals("ErrorServerConnect")) ||
            (ret.equals("ErrorTooManyRedirect"))) {
            return Info.getDisplayString(ret);
        }

        return Info.getDisplayString("MsgXMLInvalid");
    }

    /**
     * Receives the data that subclasses render.
     */
    protected abstract void setData(Object data);

    protected BreadCrumb createBreadCrumb() {
        Config config = getConfig();
        try {
            // Reflectively instantiates the breadcrumb class named in the config; on failure the
            // error is shown in the dialog and logged, and null is returned, so callers must check
            // for it.
            Class cls = config.getBreadcrumb();
            return (BreadCrumb)cls.newInstance();

        } catch (Exception ex) {
            setDlgError(ex.getMessage());
            Logger.logError(ex.getMessage());
            return null;
        }
    }

    /**
     * Only saved searches that are TabbedSavedSearch and report isTabbed are passed on. When there
     * are none, null is passed, not an empty list. The manager is obtained through
     * getSearchContextMgr, so it is created when needed.
     */
    protected void updateSearchContexts() {
    	// Requires a service to be set.
    	List<SavedSearch> savedSearches = getService().getSavedSearches();
    	if (savedSearches == null) {
    		return;
    	}
    	List<SavedSearch> tabbedSavedSearch = null;
    	for (SavedSearch savedSearch : savedSearches) {
    		if (savedSearch instanceof TabbedSavedSearch) {
    			if (((TabbedSavedSearch)savedSearch).isTabbed())  {
    				if (tabbedSavedSearch == null) {
    					tabbedSavedSearch = new ArrayList<SavedSearch>();
    				}

    				tabbedSavedSearch.add(savedSearch);
    			}
    		}
    	}
    	getSearchContextMgr().updateSearchContexts(tabbedSavedSearch);
    }

    protected SearchContextMgr getSearchContextMgr() {
    	if (_searchContextMgr == null) {
    		// A new manager always starts with one SearchResults context; the listener is added
    		// after that context is created, so this controller is not notified about it.
    		_searchContextMgr = new SearchContextMgr();
    		_searchContextMgr.createSearchContext("SearchResults", "SearchResults", true);
    		_searchContextMgr.addSearchContextListener(this);
    	}
    	return _searchContextMgr;
    }

    public List<SearchContext> getSearchContexts() {
    	return getSearchContextMgr().getSearchContexts();
    }

    public int getSearchContextNum() {
    	return getSearchContextMgr().size();
    }

    protected SearchContext getCurSearchContext() {
    	// Creates the manager on first use.
    	return getSearchContextMgr().getCurSearchContext();
    }

    public int getCurSearchContextIndex() {
    	return getSearchContextMgr().getCurSearchContextIndex();
    }

    public void setCurSearchContextIndex(int idx) {
    	getSearchContextMgr().setCurSearchContextIndex(idx);
    }

    protected void onPeriodRefine(String period) {
        // The old date context and breadcrumb are removed first so that date refinements do not
        // stack.
        onRemoveContext(DATE);
        onRemoveBreadcrumb(DATE);
        onPeriodRefine(DATE, period);
    }

    protected void onPeriodRefine(String type, String period) {
         SearchCriteria criteria = getCriteria();
         assert (criteria != null);
         // The assert is checked only when assertions are enabled.
         criteria.setRangeRefine(type, period);
         setCommandType(CommandType.UPDATE);
    }

    protected void updateRefinedViewIndex(int idx) {
        // Changes the view and filter without issuing a command, so no refresh happens.
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
        	hitView.setCurRefinedViewIndex(idx);
        	setRefineView(idx);
        }
    }

     protected void saveSearch(SavedSearch savedSearch) {
        getService().saveSearch(savedSearch);
    }

    protected void clearHitViews() {
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
            // Clears only when a list exists; the list is emptied in place before being detached,
            // so any other holder of it also sees it empty.
            List<Object> lst = hitView.getHitViewsList();
            if (lst != null) {
                lst.clear();
            	hitView.setHitViewList(null);
            	hitView.setSize(0);
            }
        }
    }

    protected void updateUserSettings() {
        // Resets the preference, item adapter, saved searches and search, all without a refresh,
        // then issues a single SEARCH refresh at the end.
        resetPreference();

         getItemAdapter().clear();

        getService().resetSavedSearches();
        resetSearch(false);
        setCommandType(CommandType.SEARCH);
    }

    protected void updateHitViewsInfo() {
        HitViewsTabular hitView = getHitView();
        if (hitView != null) {
        	Settings prefer = getPreference();
        	hitView.setGalleryCaption(prefer.getGalleryCaption());
        	// Passes the preference's view type to setViewType, which throws in this base class
        	// unless a subclass overrides it.
        	SupportedViewType vt = (SupportedViewType)prefer.getViewType();
        	setViewType(vt);
        }
    }

    protected void setViewType(SupportedViewType vt) {
        // Subclasses that switch view types must override this.
        throw new UnsupportedOperationException("Not yet supported");
    }

   /**
     *
     *  If there is no hit view, return 0; otherwise return 1 if the input
     *  value is positive, else 0
     *
     * @param num
     *
     * @return returned integer
     */
    protected int getRows(int num) {
    	HitViewsTabular hitView = getHitView();
    	if (hitView == null) {
    		return 0;
    	}

        // For example, getRows(5) gives 1 and getRows(0) gives 0.
        return ((num > 0) ? 1 : 0);
    }

    protected void retrieveSession() {
        HttpSession session = FacesContextHelper.getSession(false);
        if (session != null) {
            String query = (String)session.getAttribute("query");
            // The query attribute is used once: it is removed after being copied, so later
            // requests do not apply it again.
            if (StringUtils.isNotEmpty(query)) {
                // spaces become escaped + symbols
                getCriteria().setQuery(query.replace(" ", "\\+"));
                session.removeAttribute("query");
            }
        }
    }

    private void resetSearch(boolean refreshed) {
        SearchCriteria criteria = getCriteria();
        if (criteria != null) {
            Config config = getConfig();
            // Falls back to an empty query when there is no config, and selects refined view 0.
            criteria.setQuery((config != null) ? config.getQuery() : "");
            setRefineView(0);
        }
        // The selected saved search is cleared even when there are no criteria.
        setSelectedSearch("");
        if (refreshed) {
        	setCommandType(CommandType.SEARCH);
        }
    }
}
