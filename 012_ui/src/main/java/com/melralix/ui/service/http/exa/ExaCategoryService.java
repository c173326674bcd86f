package com.melralix.ui.service.http.exa;

import com.melralix.ui.service.CategoryService;

/** * <p>Title: ExaCategoryService is a exa implementation of the CategoryService interface.</p> */
public class ExaCategoryService extends ExaRequestService implements CategoryService {

	/** * Returns the raw xml including all of the project categories. * * @return */
	public String getCategories() {
		// Sends an empty admin request; on failure the exception message is returned instead of
		// XML.
		return process("GetCategoryGroupsAdminRequest", "exa:com.exalead.corporate.front.model.admin");
	}

}
