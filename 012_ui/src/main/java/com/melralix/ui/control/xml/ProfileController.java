/*
 * Backs the detail view of one selected hit. Setting the view item loads the related, composed-of
 * and where-used mashups for its current row, and navigation goes back and forth through the
 * search controller. Each mashup type has its own SearchContext, RefController and TreeView, kept
 * in lazily created maps keyed by type, so repeated requests for a type share the same objects.
 * setViewItem runs initMashup before handleRequest because initialisation names the contexts,
 * resets paging and prepares the ref controllers that the requests then read. Related results are
 * parsed into the inherited document and fed into a tabular hit view, while structure results go
 * into each RefController's document.
 */
package com.melralix.ui.control.xml;

import com.melralix.ui.control.MashupController;
import com.melralix.ui.control.PreviewController;
import com.melralix.ui.control.RefController;
import com.melralix.ui.control.SearchControllerBase;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.ItemNavigator;
import com.melralix.ui.domain.SearchContext;
import com.melralix.ui.domain.StructuredDocument;
import com.melralix.ui.domain.preference.SearchCriteria;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.domain.xml.SecureStructuredDocument;
import com.melralix.ui.domain.xml.XMLAnswer;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.faces.ui.view.tree.TreeView;
import com.melralix.ui.service.IMashupService;
import com.melralix.ui.service.MashupBaseService;
import com.melralix.ui.util.ComponentHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.HitView;
import com.melralix.ui.view.HitViewsTabular;
import com.melralix.ui.xml.dom.exa.XmlDomExaParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;
import org.openfaces.event.SelectionChangeEvent;

/**
 * Every state field is transient, so after deserialization they come back null; the lazy getters
 * rebuild the maps and re-resolve the mashup controller on demand, and StringUtils treats a null
 * mashup type like an empty one.
 */
public class ProfileController extends SearchControllerBase
{
	/**
	 * Generated Serial Version UID.
	 */
	private static final long serialVersionUID = -8684270590430207877L;

	/**
	 * Constructor.
	 */
	public ProfileController()
	{
		super();
	}

	/**
	 * the current mashup type
	 */
	private transient String _curMashupType = "";

	public String getCurMashupType()
	{
		return _curMashupType;
	}

	public void setCurMashupType(String mashupType)
	{
		_curMashupType = mashupType;
	}

	////////////////////////////////////////////////////////////
	//
	// Navigation
	//
	////////////////////////////////////////////////////////////
	/**
	 * call backward
	 */
	public void onBackward()
	{
		final HitView viewItem = this.getViewItem();
		assert(viewItem != null);
		// Ids are positions in the hit list, so id - 1 selects the previous hit through the search
		// bean; with assertions off, a null view item throws NullPointerException here.
		this.setCurrent(viewItem.getId() - 1);
	}

	/**
	 * call forward
	 */
	public void onForward()
	{
		final HitView viewItem = this.getViewItem();
		assert(viewItem != null);
		// id + 1 selects the next hit; the icon from isForwardNavigable shows disabled on the last
		// hit of a page.
		this.setCurrent(viewItem.getId() + 1);
	}

	public String getIconBackward()
	{
		// Chooses the navigator's enabled or disabled icon according to isBackwardNavigable.
		return getIconBackward(ItemNavigator.BACKWARD);
	}

	public String getIconForward()
	{
		return getIconForward(ItemNavigator.FORWARD);
	}

	public String getStringBackward()
	{
		return getString(ItemNavigator.BACKWARD);
	}

	public String getStringForward()
	{
		return getString(ItemNavigator.FORWARD);
	}

	public void onRowPreview(ActionEvent event)
	{
	}

	/**
	 * traverse composed of reference
	 * 
	 * @param event
	 */
	public void onSelectComposedOfItem(ActionEvent event)
	{
		onSelectRelationshipItem(event, MashupBaseService.MASHUP_TYPE_COMPOSEDOF);
	}

	/**
	 * traverse where used reference
	 * 
	 * @param event
	 */
	public void onSelectWhereUsedItem(ActionEvent event)
	{
		onSelectRelationshipItem(event, MashupBaseService.MASHUP_TYPE_WHEREUSED);
	}

	private void onSelectRelationshipItem(ActionEvent event, final String type)
	{
		// Event parameters carry a prefix for the relationship: composed-id and composed-name for
		// composed-of, whereused-id and whereused-name for any other type.
		final String prefix = type.equals(MashupBaseService.MASHUP_TYPE_COMPOSEDOF) ? "composed" : "whereused";

		final String id = ComponentHelper.getEventParameter(event, prefix + "-id");

		// An empty id or "0" leaves everything unchanged, so there is no request and the current
		// mashup type stays as it was.
		if (StringUtils.isNotEmpty(id) && !id.equals("0"))
		{
			final SearchContext context = this.getContextFromKey(type);
			// Paging for the traversed relationship restarts at the first hit.
			context.setFirstHit(0);

			//
			// the query is ID (since the ID is "unique") but we keep the
			// displayed name.
			//
			context.setQuery(id);

			// The request runs while the query still holds the id; only afterwards is the query
			// set to the display name, so the tab shows the name and not the id.
			this.getRefController(type).handleRequest();

			context.setQuery(ComponentHelper.getEventParameter(event, prefix + "-name"));

			//
			// keep the current mashup type
			//
			this.setCurMashupType(type);
		}
	}

	////////////////////////////////////////////////////////////
	//
	// Mashup controller
	//
	////////////////////////////////////////////////////////////
	/**
	 * the mashup control backing bean
	 */
	private transient MashupController _mashupControl = null;

	public MashupController getMashupControl()
	{
		if (_mashupControl == null)
		{
			// Resolved from the session under ctrlMashup and cached; a null result is not cached,
			// so the lookup is retried on the next call.
			_mashupControl = (MashupController) ServletContextHelper.getComponent(FacesContextHelper.getSession(), "ctrlMashup", MashupController.class);
		}
		return _mashupControl;
	}

	public void setMashupControl(MashupController mashupControl)
	{
		_mashupControl = mashupControl;
	}

	////////////////////////////////////////////////////////////
	//
	// Service controller
	//
	////////////////////////////////////////////////////////////
	/**
	 * the category list
	 * 
	 * @return
	 */
	public List<Category> getCategories()
	{
		return null;
	}

	public boolean isSeeEnabled()
	{
		// Returns false when nothing is selected, so page expressions can call it before any
		// selection.
		final HitView viewItem = this.getViewItem();
		if (viewItem == null)
		{
			return false;
		}
		return viewItem.getSeeEnabled();
	}

	////////////////////////////////////////////////////////////
	//
	// Contexts
	//
	////////////////////////////////////////////////////////////
	/**
	 * Stores the related, compose of and where used
	 */
	private transient Map<String, SearchContext> _contexts = new HashMap<String, SearchContext>();

	public Map<String, SearchContext> getContexts()
	{
		return _contexts;
	}

	public void setContexts(Map<String, SearchContext> contexts)
	{
		_contexts = contexts;
	}

	/**
	 * returns the context for the key, creating it if missing
	 * 
	 * @param key
	 * @return
	 */
	public SearchContext getContextFromKey(String key)
	{
		// Rebuilt when null, which is the case after deserialization or after setContexts(null).
		if (_contexts == null)
		{
			_contexts = new HashMap<String, SearchContext>();
		}
		SearchContext context = _contexts.get(key);
		if (context == null)
		{
			// A missing context is built with the key for both constructor arguments and fresh
			// criteria from createSearchCriteria, then cached so later calls share it.
			context = new SearchContext(key, key);

			final SearchCriteria searchCriteria = this.createSearchCriteria();

			context.setSearchCriteria(searchCriteria);

			_contexts.put(key, context);
		}
		return context;
	}

	////////////////////////////////////////////////////////////
	//
	// RelationShip and Tree Views
	//
	////////////////////////////////////////////////////////////
	/**
	 * Stores Tree for RelationShips and structure.
	 */
	private transient Map<String, TreeView> _treeViews = new HashMap<String, TreeView>();

	/**
	 * TreeView for relationshipItem
	 * 
	 * @param key
	 * @return
	 */
	public TreeView getTreeView(String key)
	{
		if (_treeViews == null)
		{
			_treeViews = new HashMap<String, TreeView>();
		}
		// Same lazy pattern as getContextFromKey: one TreeView per key, created empty on first
		// request.
		TreeView treeview = _treeViews.get(key);
		if (treeview == null)
		{
			treeview = new TreeView();
			_treeViews.put(key, treeview);
		}
		return treeview;
	}

	////////////////////////////////////////////////////////////
	//
	// Relationship
	//
	////////////////////////////////////////////////////////////
	/**
	 * the ref controller for the result document
	 */
	private transient Map<String, RefController> _refControllers = null;

	/**
	 * the ref controller backing bean
	 * 
	 * @return
	 */
	public RefController getRefController()
	{
		// A null or empty current type falls back to the composed-of controller.
		if (StringUtils.isNotEmpty(_curMashupType))
		{
			return getRefController(_curMashupType);
		}
		return getRefController(MashupBaseService.MASHUP_TYPE_COMPOSEDOF);
	}

	/**
	 * returns the ref controller for the type, creating it if missing
	 * 
	 * @param type
	 * @return
	 */
	public RefController getRefController(String type)
	{
		if (_refControllers == null)
		{
			_refControllers = new HashMap<String, RefController>();
		}
		RefController controller = _refControllers.get(type);
		if (controller == null)
		{
			// Created without arguments; initRelationshipMashup later gives it the context,
			// preferences and service.
			controller = new RefController();

			_refControllers.put(type, controller);
		}
		return controller;
	}

	////////////////////////////////////////////////////////////
	//
	// ViewItem
	//
	////////////////////////////////////////////////////////////
	/**
	 * Stores information about currently selected document.
	 */
	private transient HitView _viewItem = null;

	/**
	 * Getter for View to be Previewed.
	 * 
	 * @return url String
	 */
	public String getDocURL()
	{
		final HitView viewItem = this.getViewItem();
		// Returns an empty string rather than null when nothing is selected.
		if (viewItem == null)
		{
			return "";
		}
		return viewItem.getDocURL();
	}

	/**
	 * returns the name of the ViewItem
	 * 
	 * @return item name
	 */
	public String getTitle()
	{
		if (_viewItem == null)
		{
			return "";
		}
		// Only the short title is used; a null or empty short title also gives an empty string.
		String title = _viewItem.getShortTitle();
		if (StringUtils.isNotEmpty(title))
		{
			// Upper-casing also turns the entity "&plusmn;" into "&PLUSMN;". Entity names are
			// case-sensitive, so the lower-case form is restored: "a &plusmn; b" becomes "A
			// &plusmn; B".
			title = title.toUpperCase().trim();
			return StringUtils.replace(title, "&plusmn;".toUpperCase(), "&plusmn;");
		}
		return "";
	}

	public void onTabChanged(SelectionChangeEvent event)
	{
	}

	/**
	 * Passes the current view item to the PreviewController.
	 * 
	 * @param event
	 */
	public void onPreview(ActionEvent event)
	{
		// Resolves the preview bean by expression; if it does not exist, the call does nothing.
		final PreviewController preview = (PreviewController) FacesContextHelper.getComponent("#{preview}", PreviewController.class);
		if (preview != null)
		{
			preview.setViewItem(this.getViewItem());
		}
	}

	/**
	 * 
	 * @return Returns the viewList.
	 */
	public List<Object> getViewList()
	{
		return _viewList;
	}

	public void setViewList(List<Object> lst)
	{
		_viewList = lst;
	}

	/**
	 * the view list
	 */
	private transient List<Object> _viewList = null;

	/**
	 * the current viewed item
	 * 
	 * @return
	 */
	public HitView getViewItem()
	{
		return _viewItem;
	}

	/**
	 * sets the current viewed item and loads its mashups
	 * 
	 * @param viewItem
	 */
	public void setViewItem(HitView viewItem)
	{
		_viewItem = viewItem;

		// Mashups are loaded only for an item with a current row object, because every mashup
		// request passes that row; clearing the item, or setting one without a row, just stores
		// it.
		if (viewItem != null && viewItem.getCurrentRowObject() != null)
		{
			initMashup();

			handleRequest();
		}
	}

	////////////////////////////////////////////////////////////
	//
	// Tabs
	//
	/////////////////////////////////////////////////////////////
	/**
	 * @return the tab name
	 */
	public String getRelatedTabName()
	{
		// The tab label is the context name, which initRelMashup sets from the related mashup's
		// name.
		final SearchContext context = this.getContextFromKey(MashupBaseService.MASHUP_TYPE_REL);
		if (context == null)
		{
			initRelMashup();
			return "";
		}
		return context.getName();
	}

	/**
	 * @return the tab name
	 */
	public String getComposedOfTabName()
	{
		final SearchContext context = this.getContextFromKey(MashupBaseService.MASHUP_TYPE_COMPOSEDOF);
		if (context == null)
		{
			initRelationshipMashup(MashupBaseService.MASHUP_TYPE_COMPOSEDOF);
			return "";
		}
		return context.getName();
	}

	/**
	 * @return the tab name
	 */
	public String getWhereUsedTabName()
	{
		final SearchContext context = this.getContextFromKey(MashupBaseService.MASHUP_TYPE_WHEREUSED);
		if (context == null)
		{
			initRelationshipMashup(MashupBaseService.MASHUP_TYPE_WHEREUSED);
			return "";
		}
		return context.getName();
	}

	public boolean getComposedOfHasChildren()
	{
		final IMashupService mashup = getComposedOf();
		// False when the composed-of mashup is missing or its lookup failed; otherwise, whether
		// the mashup reports content.
		return (mashup == null) ? false : mashup.isNotEmpty();
	}

	public boolean getWhereUsedHasChildren()
	{
		final IMashupService mashup = getWhereUsed();
		return (mashup == null) ? false : mashup.isNotEmpty();
	}

	/**
	 * Page index of the related results.
	 * 
	 * @return int
	 */
	public int getPageRelIndex()
	{
		// Page index is first hit divided by page size: with 10 full hits per page and first hit
		// 30, the index is 3; it needs a positive full-hits value.
		return this.getContextFromKey(MashupBaseService.MASHUP_TYPE_REL).getFirstHit() / this.getPreference().getFullHits().getValue();
	}

	/**
	 * Sets the page index of the related results and reloads them.
	 * 
	 */
	public void setPageRelIndex(int pageIndex)
	{
		// Inverse of getPageRelIndex: page 3 at 10 hits per page sets first hit 30, then reloads
		// the related results from that offset.
		this.getContextFromKey(MashupBaseService.MASHUP_TYPE_REL).setFirstHit(pageIndex * this.getPreference().getFullHits().getValue());

		handleRelMashup();
	}

	public IMashupService getComposedOf()
	{
		return this.getMashup(MashupBaseService.MASHUP_TYPE_COMPOSEDOF);
	}

	public IMashupService getWhereUsed()
	{
		return this.getMashup(MashupBaseService.MASHUP_TYPE_WHEREUSED);
	}

	////////////////////////////////////////////////////////////
	//
	// ViewList
	//
	/////////////////////////////////////////////////////////////
	/**
	 * Getter for _hitView.
	 * 
	 * @return HitView
	 */
	@Override
	public HitViewsTabular getHitView()
	{
		// Resolved by expression on every call instead of being cached in a field.
		return (HitViewsTabular) FacesContextHelper.getComponent("#{exaRelatedViewTabular}", HitViewsTabular.class);
	}

	@Override
	public void handleRequest()
	{
		// Related results first, then composed-of and where-used; a part whose mashup is missing
		// is skipped.
		handleRelMashup();
		handleStructureMashup();
	}

	protected void initMashup()
	{
		initRelMashup();
		initStructureMashup();
	}

	/**
	 * initialize the related
	 */
	protected void initRelMashup()
	{
		// Without a related mashup no context is touched; otherwise the context takes the mashup's
		// name and restarts at the first hit.
		final IMashupService mashup = getMashup(MashupBaseService.MASHUP_TYPE_REL);
		SearchContext context = null;
		if (mashup != null)
		{
			context = this.getContextFromKey(MashupBaseService.MASHUP_TYPE_REL);
			context.setName(mashup.getName());
			context.setFirstHit(0);
		}
	}

	/**
	 * initialize the structure
	 */
	protected void initStructureMashup()
	{
		this.initRelationshipMashup(MashupBaseService.MASHUP_TYPE_COMPOSEDOF);

		this.initRelationshipMashup(MashupBaseService.MASHUP_TYPE_WHEREUSED);
	}

	/**
	 * initialize the structure
	 */
	protected void initRelationshipMashup(final String type)
	{
		// Same steps as initRelMashup, plus the type's ref controller is initialised with that
		// context, so its document is ready for handleRelationshipMashup.
		final IMashupService mashup = getMashup(type);
		SearchContext context = null;
		if (mashup != null)
		{
			context = this.getContextFromKey(type);
			context.setName(mashup.getName());
			context.setFirstHit(0);
			getRefController(type).init(context, this.getPreference(), this.getService());
		}
	}

	/**
	 * make the request
	 */
	protected void handleStructureMashup()
	{
		this.handleRelationshipMashup(MashupBaseService.MASHUP_TYPE_COMPOSEDOF);

		this.handleRelationshipMashup(MashupBaseService.MASHUP_TYPE_WHEREUSED);
	}

	/**
	 * make the request
	 */
	protected void handleRelMashup()
	{
		IMashupService mashup = getMashup(MashupBaseService.MASHUP_TYPE_REL);
		if (mashup != null)
		{
			this.handleRelMashup(mashup);
		}
		mashup = null;
	}

	/**
	 * make the request
	 */
	protected void handleRelationshipMashup(final String type)
	{
		IMashupService mashup = getMashup(type);
		if (mashup != null)
		{
			// The structure mashup fills the ref controller's document directly; it needs a
			// current view item, which the chain from setViewItem ensures.
			mashup.handleMashup(this.getViewItem().getCurrentRowObject(), this.getContextFromKey(type), this.getService(), this.getRefController(type)
					.getDocument());
		}
		mashup = null;
	}

	/**
	 * make the request
	 * 
	 * @param mashup
	 */
	protected void handleRelMashup(IMashupService mashup)
	{
		// The shared document and the hit views are cleared first, so an empty, error or
		// unparsable answer leaves no stale results from the previous item.
		final StructuredDocument doc = this.getDocument();
		doc.clear();
		this.setRelData(null);

		final String result = mashup.handleRequest(this.getViewItem().getCurrentRowObject(), this.getContextFromKey(MashupBaseService.MASHUP_TYPE_REL),
				this.getService());
		if (StringUtils.isEmpty(result))
		{
			return;
		}
		else
		{
			final FacesContext facesContext = FacesContextHelper.getFacesContext();

			// A response containing HttpError is not parsed; the whole response goes through
			// Info.getDisplayString and is reported to the user.
			if (result.indexOf("HttpError") != -1)
			{
				final String msg = Info.getDisplayString(result);
				Logger.reportError(facesContext, msg, true);
				return;
			}

			// The parser is rooted at the criteria's root path and writes into the shared
			// document.
			final XmlDomExaParse parser = new XmlDomExaParse(this.getCriteria().getRootPath());
			try
			{
				parser.setDoc(doc);
				if (parser.parse(result, null) == false)
				{
					Logger.reportError(facesContext, "ErrorParseResults", true);
					return;
				}
				// Permissions from the security service are applied before use, and only a
				// non-empty document updates the related context and fills the hit views.
				doc.updateContentPermissions(this.getSecurityService());

				if (doc.isNotEmpty())
				{
					this.updateRelContext(doc, this.getContextFromKey(MashupBaseService.MASHUP_TYPE_REL));
					this.setRelData(doc);
				}
			}
			catch (Exception ex)
			{
				// Any exception is reported by its message instead of propagating to the page.
				Logger.reportError(facesContext, ex.getMessage(), true);
			}
		}
	}

	////////////////////////////////////////////////////////////
	//
	// List data
	//
	////////////////////////////////////////////////////////////
	/**
	 * Clears the tree view for the key, creating it if missing.
	 * 
	 * @param key
	 */
	protected void clearTreeView(String key)
	{
		// Like getTreeView, except that an existing tree is emptied instead of being reused as it
		// is.
		if (_treeViews == null)
		{
			_treeViews = new HashMap<String, TreeView>();
		}
		TreeView treeview = _treeViews.get(key);
		if (treeview == null)
		{
			treeview = new TreeView();
			_treeViews.put(key, treeview);
		}
		else
		{
			treeview.clear();
		}
	}

	@Override
	protected void setData(Object param)
	{
		// The base class's generic data path is rejected here; related results arrive through
		// setRelData.
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	/**
	 * fills the related hit views from the parsed document
	 * 
	 * @param param
	 */
	protected void setRelData(Object param)
	{
		// Hit views are cleared on every call, so a null argument just leaves the list empty.
		this.clearHitViews();
		if (param == null)
		{
			return;
		}

		final HitViewsTabular hitViews = this.getHitView();

		if (param instanceof SecureStructuredDocument)
		{
			final SecureStructuredDocument doc = (SecureStructuredDocument) param;
			// The first data element is taken as the XMLAnswer: its hit count sizes the table and
			// the document's view elements become the rows.
			final XMLAnswer ans = (XMLAnswer) doc.getDataElement(0);
			hitViews.setSize(ans.getNumHits());
			hitViews.setHitViewList(doc.getViewElements());
			hitViews.updateGallery();
			hitViews.setContext(this.getPreference());
		}
	}

	protected void updateRelContext(Object param, SearchContext context)
	{
		// Copies the answer's context into the search context, then stores the query and the
		// before/after match counts from the preferences as document attributes.
		if (param instanceof SecureStructuredDocument)
		{
			final SecureStructuredDocument doc = (SecureStructuredDocument) param;
			final XMLAnswer ans = (XMLAnswer) doc.getDataElement(0);
			context.setContext(ans.getContext());

			doc.setAttribute("query", context.getQuery());

			final Settings prefer = this.getPreference();
			if (prefer != null)
			{
				doc.setAttribute("num-beforematch", (String.valueOf(prefer.getNumBeforeMatch())));
				doc.setAttribute("num-aftermatch", (String.valueOf(prefer.getNumAfterMatch())));
			}
		}
	}

	protected void updateCatiaContext(Object param, SearchContext context)
	{
		// Same steps as updateRelContext.
		if (param instanceof SecureStructuredDocument)
		{
			final SecureStructuredDocument doc = (SecureStructuredDocument) param;
			final XMLAnswer ans = (XMLAnswer) doc.getDataElement(0);
			context.setContext(ans.getContext());

			doc.setAttribute("query", context.getQuery());

			final Settings prefer = this.getPreference();
			if (prefer != null)
			{
				doc.setAttribute("num-beforematch", (String.valueOf(prefer.getNumBeforeMatch())));
				doc.setAttribute("num-aftermatch", (String.valueOf(prefer.getNumAfterMatch())));
			}
		}
	}

	/**
	 * returns the mashup of the type, or null if unavailable
	 * 
	 * @param type
	 * @return
	 */
	protected IMashupService getMashup(String type)
	{
		// Lookup failures never propagate: a missing controller or an unknown type gives null, and
		// a data store error is logged and also gives null, so callers treat null as no mashup.
		final MashupController control = getMashupControl();
		if (control == null)
		{
			return null;
		}
		try
		{
			return control.getMashup(type, false);
		}
		catch (DataStoreException ex)
		{
			Logger.logError(FacesContextHelper.getFacesContext(), ex.getMessage());
		}
		catch (ObjectNotFoundException ex)
		{
			// ignored, no mashup of this type
		}
		return null;
	}

	////////////////////////////////////////////////////////////
	//
	// Navigation helpers
	//
	////////////////////////////////////////////////////////////
	public boolean isBackwardNavigable()
	{
		// Without the search bean, its preferences or a view item, backward navigation counts as
		// possible; only id 0 disables it.
		final XmlSearchController search = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
		if (search == null)
		{
			return true;
		}

		final Settings prefer = search.getPreference();

		if (prefer == null)
		{
			return true;
		}
		final HitView viewItem = this.getViewItem();

		if (viewItem != null)
		{
			final int id = viewItem.getId();

			return id > 0;
		}
		return true;
	}

	public boolean isForwardNavigable()
	{
		final XmlSearchController search = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
		if (search == null)
		{
			return true;
		}

		final Settings prefer = search.getPreference();

		if (prefer == null)
		{
			return true;
		}

		final HitView viewItem = this.getViewItem();

		if (viewItem != null)
		{
			final int id = viewItem.getId();

			// Forward stops at the last index of one page of full hits: with 10 full hits, id 9
			// disables it.
			return id != prefer.getFullHits().getValue() - 1;
		}

		return true;
	}

	private String getIconBackward(ItemNavigator navigator)
	{
		return isBackwardNavigable() ? navigator.getIcon() : navigator.getIconDisable();
	}

	private String getIconForward(ItemNavigator navigator)
	{
		return isForwardNavigable() ? navigator.getIcon() : navigator.getIconDisable();
	}

	private String getString(ItemNavigator navigator)
	{
		return navigator.toString();
	}

	private void setCurrent(int id)
	{
		// Without the search bean the move is ignored; the id is passed on without any range check
		// here.
		final XmlSearchController search = (XmlSearchController) FacesContextHelper.getComponent("#{exaSearch}", XmlSearchController.class);
		if (search == null)
		{
			return;
		}
		search.setCurrentView(id);
	}
}
