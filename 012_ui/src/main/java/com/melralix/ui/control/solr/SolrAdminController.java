/*
 * Admin controller for the Solr search service. initParams loads refinement categories from the
 * application Config into the inherited context, then copies the excluded, summary and mapping
 * field settings onto the SolrSearchService. It also caches a session-scoped manager of VPC
 * displayed fields, which the reset and save handlers update after the inherited handling. Listing
 * sources is unsupported and throws.
 */
package com.melralix.ui.control.solr;

import com.melralix.ui.control.AdminController;
import com.melralix.ui.dat.Config;
import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.ItemMgr;
import com.melralix.ui.domain.SecurityGroup;
import com.melralix.ui.domain.User;
import com.melralix.ui.domain.solr.VPCDisplayFieldsMgr;
import com.melralix.ui.exception.ContextException;
import com.melralix.ui.service.http.HttpSecurityService;
import com.melralix.ui.service.http.solr.SolrSearchService;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.ServletContextHelper;
import com.melralix.ui.util.log.Logger;

import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Controller for all admin and configuration tasks for solr implementation.
 */
@SuppressWarnings("unused")
public class SolrAdminController extends AdminController {
	/**
	 * Serializaion identifier.
	 */
	private static final long serialVersionUID = -678165259702837779L;

	/**
	 * Cached per controller and filled on the first getVpcDisplayedFields call.
	 */
	private ItemMgr _vpcDisplayedFields = null;
	public ItemMgr getVpcDisplayedFields() {
		if (_vpcDisplayedFields == null) {
			_vpcDisplayedFields = 
			  (VPCDisplayFieldsMgr) ServletContextHelper.getComponent(
				FacesContextHelper.getSession(), "ITEM_MGR", VPCDisplayFieldsMgr.class);
			// The manager is initialized from the search service only while it holds no items. A
			// ContextException is reported to the faces context and kept as the controller's error
			// text, and the manager is still returned.
			if (_vpcDisplayedFields.getItems() == null) {
  			try {
  				_vpcDisplayedFields.initContext(getSearchService());
  			}
  			catch (ContextException ex) {
    			Logger.reportError(FacesContextHelper.getFacesContext(), ex.getMessage(), true);
    			setErrors(ex.getMessage());
  			}
			}
		}
		return _vpcDisplayedFields;
	}
	
	@Override
	public void onResetVPC(ActionEvent event) {
		super.onResetVPC(event);
		ItemMgr mgr = getVpcDisplayedFields();
		// After the inherited reset, the selected items are re-initialized from getSelectedItems
		// for the optCoordinator key and the vpc-displayed-fields name.
		mgr.initSelectedItems(mgr.getSelectedItems("optCoordinator", "vpc-displayed-fields"));
	}
	
	@Override
  public void onSaveVPC(ActionEvent event) {
    super.onSaveVPC(event);

    ItemMgr vpc = getVpcDisplayedFields();
    // Saving signals failure through the manager's error text, not an exception, so the text is
    // copied to the controller only when it is non-empty.
    vpc.saveSelectedItems("optCoordinator", "vpc-displayed-fields");
    String error = vpc.getError();
    if (StringUtils.isNotEmpty(error)) {
      setErrors(error);
    }
  }
	
	/**
	 * Update the list of the searchable sources.
	 */
	@Override
	protected boolean updateSources() {
	  throw new UnsupportedOperationException("SolrAdminController:updateSources unsupported yet");
	}

  /**
   * Assume the config params and the connector params.
   */
  @Override
  protected void initParams() {
    // init the right panel config
    initRefineConfig();
    // Runs after initRefineConfig and casts the search service, so it relies on the configured
    // service being a SolrSearchService.
    initSearchServiceParams();
  }
  
  /**
   * Assume the wanted refine config.
   */
  private boolean initRefineConfig() {
    User user = null;
    HttpSecurityService secService = 
      (HttpSecurityService) getSecurityService();
    if (secService != null) {
      user = secService.getUser();
    }

    // Permission and user are checked only by this assert. The user is not used after it, because
    // categories come from Config alone.
    assert secService != null && 
           secService.isPermitted(SecurityGroup.PERMISSIONS_ADMIN)
            && user != null;

    Config config = FacesContextHelper.getConfig();
    List<Category> cats = config.getRefinementCategories();
    // Null categories leave the context untouched and return false, which initParams ignores.
    if (cats != null) {
      initContext(cats);
      return true;
    }
    
    return false;
  }
  
  private void initSearchServiceParams() {
    SolrSearchService service = (SolrSearchService) getSearchService();
    Config config = FacesContextHelper.getConfig();
    service.setExcludedFields(config.getExcludedFields());
    service.setSummaryField(config.getSummaryField());
    service.setMappingFields(config.getMappingFields());
  }
}
