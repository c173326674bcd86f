package com.melralix.ui.control.xml;

import com.melralix.ui.control.SearchControllerBase;
import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.IPreferenceCoordinator;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.CategoryConfig;
import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.TabbedSavedSearch;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.error.ErrorStatus;
import com.melralix.ui.service.http.HttpSearchService;
import com.melralix.ui.service.http.solr.SolrSearchService;
import com.melralix.ui.util.ComponentHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;
import com.sun.faces.util.MessageFactory;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang.StringUtils;
import org.jdom.IllegalDataException;

/**
 * Common controller for displaying searched results.
 */
@SuppressWarnings("unused")
abstract public class AbstractSearchController extends SearchControllerBase {
  /**
   * Serialization identifier.
   */
  private static final long serialVersionUID = -8495246201545130523L;

  /// Maximum length for the saved search name.
  private static int NAME_LEN_MAX = 100; 

  private boolean _initialized = false;
  private boolean _isSeeEnabled = true;
  /**
   * Error messages keyed by the codes used in handleRequest (-1, 2, 3, 4). A later message for the
   * same code replaces the earlier one.
   */
  protected Map<Integer, String> _errors = new HashMap<Integer, String>();
	
  /**
   * Validates the input field.
   */
  public void validateSaveSearchInput(FacesContext context, UIComponent comp, Object value) 
      throws ValidatorException {
    // Any value that is not a String is rejected with the "must begin with letter" message.
    if ((value instanceof String) == false)
      throw new ValidatorException(
          MessageFactory.getMessage(context, 
              Info.getDisplayString("MsgMustBeginWithLetter")));

    // Problems are reported through setDlgError on this path; no ValidatorException is thrown, and
    // the boolean result is dropped.
    validateSaveSearchInput((String)value);
  }

  /**
   * Validates the input field.
   */
  private boolean validateSaveSearchInput(String name) 
      throws ValidatorException {

    // A null name is allowed. Trimming makes a whitespace-only name count as empty.
    if (name != null)
      name = name.trim();

    if (StringUtils.isEmpty(name)) {
      setDlgError(Info.getDisplayString("javax.faces.component.UIInput.REQUIRED"));
      return false;
    }

    int len = name.length();
    // A trimmed name of 100 characters is rejected, so 99 is the longest accepted.
    if (len >= NAME_LEN_MAX) {
      setDlgError(MessageFormat.format( 
              Info.getDisplayString("javax.faces.validator.LengthValidator.MAXIMUM"), 
              NAME_LEN_MAX));
      return false;
    }

    // check if we need a different name
    if (getService().exists(name)) {
      String msg = MessageFormat.format(Info.getDisplayString("MsgNeedDiffName"), name);
      setDlgError(msg);
      return false;
    }

    return true;
  }

  /**
   * Action handler that stores a saved search.
   * <p>
   * Name for the tab and saved search is the same and provided (if valid) by the user.
   */
  public void onStoreSavedSearch(ActionEvent event) {

    String name = getSaveSearchName();
    if (!validateSaveSearchInput(name))
      return;

    setDlgError("");
    setSaveSearchName("");	// reset for the next time

    // Validation trimmed only its own copy, so the name is trimmed again before it is stored.
    name = name.trim();
    assert(StringUtils.isNotEmpty(name));
    SearchCriteria criteria = getCriteria();

    getService().saveSearch(
            new TabbedSavedSearch(
                name, // use the same name, it is the saved search still 
                criteria.getQuery(),
                criteria.getContext(), 
                getBreadCrumb().toString(),
                MessageFormat.format("tab:{0}", getRefinedViewIndex())));

    // client responsibility  to close the dialog
    onCloseSavedSearch(event);
  }

  /**
   * Action handler that closes a dialog used to save a search. Update the UI context.
   */
  public void onCloseSavedSearch(ActionEvent event) {
    // update the search contexts in the gui. ie. saved searches
    updateSearchContexts();

    // reflect the changes in the search context
    HttpSearchService searchService = getService();
    if (searchService != null) {
      searchService.updateSearches();
    }
  }

  /**
   * Action handler, the search id is known.
   */
  public void onMarkAsDelete(ActionEvent event) {
    // The "search-id" parameter must be a decimal integer, or parseInt throws
    // NumberFormatException.
    int id = Integer.parseInt(ComponentHelper.getEventParameter(event, "search-id"));
    getService().setDeleteId(id);
  }

  /**
   * Action handler that deletes a saved search.
   * <p>
   * The deletion id is in the service layer.
   */
  public void onDeleteSavedSearch() {
    HttpSearchService searchService = getService();
    if (searchService != null) {
      // Deletes the id stored earlier by onMarkAsDelete, so that handler must run first.
      searchService.deleteSearch(searchService.getDeleteId());
    }    
  }

  /**
   * Checks if the controller is initialized already.
   */
  public boolean isInitialized() {
    return _initialized;
  }
	
  /**
   * Mark the controller as initialized.
   */
  public void setInitialized(boolean val) {
    _initialized = val;
  }
	
  /**
   * Checks if see is enabled permitted.
   */
  public boolean isSeeEnabled() {
    return _isSeeEnabled;
  }

  /**
   * Sets the enabled property.
   */
  public void setSeeEnabled(boolean val) {
    _isSeeEnabled = val;
  }

  /**
   * Returns the search response.
   * 
   * @return server response
   * 
   * @throws NullPointerException if the search query is null.
   */  
  public String handleInternalRequest() 
          throws NullPointerException, IllegalDataException, UnsupportedEncodingException {

    SearchCriteria search = getCriteria();

    // A missing criteria object means there is nothing to load, while a missing query below is an
    // error.
    if (search == null) {
      // no more to load
      return null;
    }
		
    String q = search.getQuery();
    if (q == null) {
      throw new NullPointerException("The search query field was empty.");
    }

    String response = "<?xml>";

    boolean requestToEngine = search.isRequestToEngine();		// content
    // The engine parameter is the viewed categories string for engine requests. Otherwise it is
    // the array {viewed categories, false}.
    Object engineParam = requestToEngine ? getCatsViewed() : new Object[2];
    if (requestToEngine == false) {
	   Object[] params = (Object[]) engineParam;
      params[0] = getCatsViewed();
      params[1] = requestToEngine;
    }

    response = getService().search(search, engineParam);

    // nothing to re-encode
    if (StringUtils.isEmpty(response))
      return response;

    response = new String(response.getBytes(), "UTF-8");

    return response;
  }
  

  /**
   * The method to process search request, parse and set the resulting content.
   * <p>
   * The supported errors are:
   * <ul>
   *  <li>-1. The search request returned no response</li>
   *  <li>.2. An exception occurred while processing the request</li>
   *  <li>.3 There are no results for specified query</li>
   *  <li>.4 ErrorParseResults</li>
   * </ul>
   */
  @Override
  public void handleRequest() {
    if (isNotPermitted()) {
      setData(null);
      return;
    }
		
    _errors.clear();
    // Set before the request runs, so the controller counts as initialized even when the search
    // fails.
    _initialized = true;

    FacesContext facesContext = FacesContextHelper.getFacesContext();

    XmlDomExaParse parser = null;
    String response = "";
    try {
      StructuredDocument doc = getDocument();
      doc.clear();

      setData(null);

      retrieveSession();

      Logger.logDebug("Sending request to search engine ...");

      response = handleInternalRequest();
      if (StringUtils.isEmpty(response)) {
        _errors.put(ErrorStatus.ERROR_UNKNOWN, ErrorStatus.getError(ErrorStatus.ERROR_UNKNOWN));
        return;
      }

      Logger.logDebug("Completed the request");

      parser = new XmlDomExaParse(getCriteria().getRootPath());
			
      // set the document
      parser.setDoc(doc);

      // init the params of the structure
      Collection<Category> cats = getRootCategories();
      // Configured refinement categories take precedence. The response is parsed for root
      // categories only when the config has none.
      if (cats == null) {
        cats = parser.getRootCategories(response, false, doc.getVersion());
      }

      // assume the data flow
      initCatRefines(cats);

      Logger.logDebug("Parsing data ...");

      // Parsing uses the refinements chosen by initCatRefines, so that call must come first.
      if (parser.parse(response, getSelectedCatRefines())) {

        Logger.logDebug("Completed parsing data");
							
        // secure the result
	String anonymousLogin =
        (String) FacesContextHelper.getComponent(
	      "#{applicationScope.anonymousLogin}", String.class);
	  boolean isEnableSeeContent = 
	    !FacesContextHelper.isDisableSeeContentSecurity();
	  // Permissions are updated unless see-content security is disabled and anonymousLogin is
	  // "true". The if governs only the next statement.
	  if (isEnableSeeContent || StringUtils.isEmpty(anonymousLogin)
			    || !Boolean.parseBoolean(anonymousLogin))
	  doc.updateContentPermissions(getSecurityService());
        
        // verify the business rule
        if (doc.isNotEmpty()) {

          // update the cat params
          Logger.logDebug("Updating context");
          // The context is updated before the document is published with setData.
          updateContext(doc);
         
          // update the result
          Logger.logDebug("Updating data");
          setData(doc);

          Logger.logDebug("Completed data retrieval");

        } else {
          _errors.put(ErrorStatus.ERROR_NORESULTS, ErrorStatus.getError(ErrorStatus.ERROR_NORESULTS));
        }
      } else {
        Logger.reportError(facesContext, "ErrorParseResults", true);
        _errors.put(ErrorStatus.ERROR_PARSERESULTS, ErrorStatus.getError(ErrorStatus.ERROR_PARSERESULTS));
      }

    } catch (Exception ex) {

      String msg = "";
      boolean isError = false;

      // A response containing "Error" is treated as a display-string key. If handleInternalRequest
      // threw, response is still "" and the generic branch below is used.
      if (response.indexOf("Error") != -1) {
        msg = Info.getDisplayString(response);

        // special case on the error formatting
        if (response.equals("ErrorSumFieldNotFound")) {
            // The summary field is taken from the service cast to SolrSearchService and put into
            // the message.
            msg = MessageFormat.format(msg, 
                      ((SolrSearchService)getService()).getSummaryField()); 
        }
	
        isError = StringUtils.isNotEmpty(response);
        if (isError) {
          Logger.reportError(facesContext, msg, true);
          _errors.put(2, msg);
        } else {
          // connect issue
          if (response.equals("ErrorServerConnect")) {
            _errors.put(2, response);
            isError = true;		// prevent exception processing
          }
        }
      }

      if (isError == false) {
        // A NullPointerException is reported with fixed text instead of its own message.
        msg = ((ex instanceof NullPointerException)) ?
        		                    "Null pointer exception" : ex.getMessage();
        Logger.reportError(facesContext, msg, true);
        _errors.put(2, msg);
      }
    } finally {
      parser = null;
    }
  }
	
  /**
   * Returns the array of errors.
   */
  public String getErrors() {
    Set<Integer> keys = _errors.keySet();
    StringBuilder errors = new StringBuilder();
    for (Integer key: keys) {
      String val = _errors.get(key);
      // These errors are also sent to the logger each time getErrors is called.
      if (val.equals("ErrorServerConnect") || 
          val.indexOf("ErrorSumField") != -1) {
        String msg = Info.getDisplayString(val);
        if (val.equals("ErrorSumFieldNotFound")) {
            msg = MessageFormat.format(msg, 
                ((SolrSearchService)getService()).getSummaryField()); 
        }		
        Logger.reportError(FacesContextHelper.getFacesContext(), msg, true);
      }

      // Messages are joined with "<br/>" in HashMap key order, which is not guaranteed. With no
      // errors the method returns null.
      if (errors.length() != 0) {
        errors.append("<br/>");
      }

      errors.append(val);
    }		
    return (errors.length() != 0? errors.toString() : null);
  }
  
  /** 
   * Assume the new instantiated preference because of the new user, probably.
   */
  @Override
  public void setPreferenceCoordinator(IPreferenceCoordinator preferenceCoordinator) {
    super.setPreferenceCoordinator(preferenceCoordinator);

    // reset the user and the preference
    resetPreference();
  }

  /**
   * The methods should be called only when the cat params needed for the request
   * is expected to be updated.
   */
  protected void updateContext(Object param) {
  	// Subclasses must override this if a search can produce a non-empty document, since
  	// handleRequest calls it.
  	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
  }
  
  public abstract Category[] getSelectedCatRefines();
  
  /**
   * Called when the new data is ready.
   * <p>
   * 	- initialize the refinements for the new search.
   */
  protected abstract void initCatRefines(Collection<Category> cats);
  
  /**
   * Not permitted when anonymous login is off and there is no security service.
   */
  protected boolean isNotPermitted() {

    String anonymousLogin =
      (String) FacesContextHelper.getComponent(
	      "#{applicationScope.anonymousLogin}", String.class);
    
    // Parsing is case-insensitive, so anonymous login counts as on only when the value is "true"
    // in any case.
    return (StringUtils.isEmpty(anonymousLogin)
		      || !Boolean.parseBoolean(anonymousLogin)) && (getSecurityService() == null);
  }

  /**
   * Returns the cats viewed as is or converted to the target ui specific tokens, used as cat ids.
   */
  private String getCatsViewed() {
    String strCats = getPreference().getCatsViewed();
    if (StringUtils.isEmpty(strCats)) {
      return strCats;
    }

    Config config = getConfig();
    if (config.isRefinementCategories() == false) {
      return strCats;
    }

    // Example: with "a, b" stored and only "a" configured with map field "f_a", the result is
    // "f_a". Ids that are not configured are dropped, so the result can be empty.
    String[] cats = StringUtils.split(strCats, ",");
    StringBuilder sb = new StringBuilder();
    for (int idx = 0; idx < cats.length; idx++) {
      Category catConfig = config.getRefinementCategory(cats[idx].trim());
      if (catConfig != null) {
	if (sb.length() != 0) {
	  sb.append(",");
	}		
	// Assumes every configured refinement category is a CategoryConfig, or the cast throws
	// ClassCastException.
	sb.append(((CategoryConfig) catConfig).getMapField());
      }
    }
		
    return sb.toString();
  }
  
  /**
   * Returns the root categories or null.
   */
  protected Collection<Category> getRootCategories() {
    Config config = getConfig();
    if (config != null) {
      return config.getRefinementCategories();
    }
    return null;
  }
}
