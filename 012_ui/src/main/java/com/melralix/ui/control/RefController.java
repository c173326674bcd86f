package com.melralix.ui.control;

import com.melralix.ui.dat.Config;
import com.melralix.ui.domain.SearchContext;
import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.domain.xml.SearchStructuredDocument;
import com.melralix.ui.domain.xml.XMLAnswer;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.HitViewsTabular;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.text.MessageFormat;
import java.util.List;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class RefController {

	// VARIABLES -----------------------------------------------------------------------------

	private SearchContext _context = null;
	private Settings _prefer = null;
	private HttpSearchService _service = null;
	private String _errors = "";
	private transient StructuredDocument _doc = null;

	// GETTERS -------------------------------------------------------------------------------

	/**
	 * Return the UI component managing hit view values
	 */
	public static HitViewsTabular getHitView() {
		return (HitViewsTabular) FacesContextHelper.getComponent("#{exaRefTabular}", HitViewsTabular.class);
	}

	/**
	 * Initialize with all of the required objects
	 * @param context search context information
	 * @param prefer user preferences
	 * @param service http communication object
	 */
	public void init(SearchContext context, Settings prefer, HttpSearchService service) {
		_context = context;
		_prefer = prefer;
		_service = service;
	}

	/**
	 * Return true if there are errors
	 * @return hasErrors
	 */
	public boolean isError() {
		return StringUtils.isNotEmpty(_errors);
	}

	/**
	 * Get the errors associated with this controller
	 * @return the error string, if any, examine the error property
	 */
	public String getErrors() {
		return _errors;
	}

	/**
	 * Set an error based on something external to this bean
	 */
	public void setErrors(String errors) {
		_errors = errors;
	}

	/**
	 * Return the search context for this controller
	 * @return the search context
	 */
	public SearchContext getContext() {
		return _context;
	}

	/**
	 * @return the criteria
	 */
	public SearchCriteria getCriteria() {
		return _context.getSearchCriteria();
	}

	/**
	 * Return the preference for this controller
	 * @return the preference settings
	 */
	public Settings getPreference() {
		return _prefer;
	}

	/**
	 * Return a reference to the http object
	 * @return http object
	 */
	public HttpSearchService getService() {
		return _service;
	}

	// PUBLIC METHODS ------------------------------------------------------------------------


	/**
	 * Execute a search request.
	 */
	public void handleRequest() {
		setErrors(null);
		setData(null);
		String response = handleInternalRequest(getContext().getQuery());
		if (StringUtils.isEmpty(response)) {
			return;
		}
		FacesContext facesContext = FacesContextHelper.getFacesContext();
		if (response.indexOf("HttpError") != -1) {
			String msg = Info.getDisplayString(response);
			Logger.reportError(facesContext, msg, true);
			return;
		}
		// get the app configuration information
		Config config = FacesContextHelper.getConfig();
		if (config == null) {
			Logger.reportError(facesContext,
					MessageFormat.format(Info.getDisplayString("ErrorNullPointer"),
							Info.getDisplayString("Configuration")), true);
			return;
		}
		// make a document object from the results of the search
		StructuredDocument doc = getDocument();
		if (doc == null) {
			return;
		}
		doc.setVersion(config.getSearchEngineVersion());
		XmlDomExaParse parser = new XmlDomExaParse(getCriteria().getRootPath());
		try {
			parser.setDoc(doc);
			if (parser.parse(response, null)) {
				if (doc.isNotEmpty()) {
					updateContext(doc, getContext());
					setData(doc);
				}
			}
			else {
				Logger.reportError(facesContext, "ErrorParseResults", true);
			}
		}
		catch (Exception ex) {
			Logger.reportError(facesContext, ex.getMessage(), true);
		}
		finally {
			parser = null;
			doc = null;
		}

	}

	/**
	 * Execute an internal query, i.e. make the request, parse and update.
	 * 
	 * @param query the full query that will be sent to the server engine
	 * @return response string, or null if an error occurred
	 */
	public String handleInternalRequest(String query) {
		if (StringUtils.isEmpty(query)) {
			return query;
		}
		SearchContext context = getContext();
		if (context == null) {
			return null;
		}
		HttpSearchService httpservice = getService();
		if (httpservice == null) {
			return null;
		}
		// make an http request and get the resulting xml
		String response = "<?xml>";
		context.setQuery(query);
		response = httpservice.search(context.getSearchCriteria());
		if (StringUtils.isEmpty(response)) {
			return response;
		}
		return response;
	}
	
	/**
	 * @return the document data object
	 */
	public StructuredDocument getDocument() {
		if (_doc == null) {
			try {
				Config config = FacesContextHelper.getConfig();
				StructuredDocument doc = (StructuredDocument) config.getDocument().newInstance();
				doc.setVersion(config.getSearchEngineVersion());
				setDocument(doc);
			}
			catch (Exception ex) {
				Logger.reportError(FacesContextHelper.getFacesContext(), ex.getMessage(), true);
			}
		}
		return _doc;
	}

	/**
	 * @param doc the document to set
	 */
	public void setDocument(StructuredDocument doc) {
		_doc = doc;
	}

	public int getHitViewsSize() {
		HitViewsTabular hitView = getHitView();
		if (hitView != null) {
			return hitView.getSize();
		}
		return 0;
	}

	public int getPageIndex() {
		return getContext().getFirstHit() / getPreference().getFullHits().getValue();
	}

	public void setPageIndex(int pageIndex) {
		getContext().setFirstHit(pageIndex * getPreference().getFullHits().getValue());
		handleRequest();
	}

	/**
	 * Return the number of rows associated with the detail hit views
	 * @return
	 */
	public int getHitViewRows() {
		HitViewsTabular hitView = getHitView();
		if (hitView == null) {
			return 0;
		}
		if (hitView.getViewType() == HitViewsTabular.VT_TABULAR) //check tabular view
		{
			return hitView.getSize();
		}
		else //gallery view
		{
			int sz = hitView.getSize();
			int fullHits = getPreference().getFullHits().getValue();
			int numPages = sz / fullHits;
			return numPages * getPageRows() + getRows(sz % fullHits);
		}
	}

	/**
	 * Return the number of rows to show in a paged view
	 * @return
	 */
	public int getPageRows() {
		Settings prefer = getPreference();
		if (prefer == null) {
			return 0;
		}
		if (!prefer.getViewTypeDescription().equals("gallery")) {
			return prefer.getFullHits().getValue();
		}
		return getRows(prefer.getFullHits().getValue());
	}

	protected int getRows(int num) {
		HitViewsTabular hitView = getHitView();
		if (hitView == null) {
			return 0;
		}
		return (num > 0) ? 1 : 0; //for num > 0 include one more row
	}

	/**
	 * Populate the hit views from the structured document
	 * @param param
	 */
	public void setData(Object param) {
		clearHitViews();
		if (param == null) {
			return;
		}
		HitViewsTabular hitViews = getHitView();
		// this is an xml document object
		if (param instanceof SearchStructuredDocument) {
			SearchStructuredDocument doc = (SearchStructuredDocument) param;
			XMLAnswer ans = (XMLAnswer) doc.getDataElement(0);
			hitViews.setSize(ans.getNumHits());
			hitViews.setHitViewList(doc.getViewElements());
			hitViews.setContext(getPreference());
			hitViews.updateGallery();
		}
	}

	/**
	 * When all of the xml elements are read in, retrieve the search context information from the
	 * xml and update the existing search context.
	 * @param param the parsed document
	 */
	public void updateContext(Object param, SearchContext context) {
		if (param instanceof SearchStructuredDocument) {
			SearchStructuredDocument doc = (SearchStructuredDocument) param;
			XMLAnswer ans = (XMLAnswer) doc.getDataElement(0);
			context.setContext(ans.getContext());
			doc.setAttribute("query", context.getQuery());
			Settings prefer = getPreference();
			if (prefer != null) {
				doc.setAttribute("num-beforematch", String.valueOf(prefer.getNumBeforeMatch()));
				doc.setAttribute("num-aftermatch", String.valueOf(prefer.getNumAfterMatch()));
			}
		}
	}

	// PRIVATE METHODS -----------------------------------------------------------------------

	/**
	 * Removes all of the hit view list items as a reset
	 */
	protected void clearHitViews() {
		HitViewsTabular hitView = getHitView();
		if (hitView != null) {
			List<Object> lst = hitView.getHitViewsList();
			if (lst != null) {
				lst.clear();
				hitView.setHitViewList(null);
				hitView.setSize(0);
			}
		}
	}
}
