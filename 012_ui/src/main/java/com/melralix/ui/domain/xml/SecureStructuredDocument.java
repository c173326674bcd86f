/*
 * Adds a permission pass over search hits. The first answer's non-public hits are tagged with the
 * securCatId preference and checked against the security service. Hits that fail the check are
 * reset through setDefaultsTo.
 */
package com.melralix.ui.domain.xml;

import com.melralix.ui.domain.EnumeratedType;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.service.SecurityService;

import java.util.List;

public abstract class SecureStructuredDocument extends SearchStructuredDocument {

	public SecureStructuredDocument() {
		super();
	}

	@Override
	public boolean checkSeeContentCredentials(SecurityService service, Object params) {
		return service.checkSeeContentCredentials(params);
	}

	/**
	 * A hit keeps its access only if it is public, or if it has security tokens that the service
	 * accepts. Every other hit goes to setDefaultsTo. Nothing happens when there is no first
	 * answer or it has no hit list.
	 */
	@Override
	public void updateContentPermissions(SecurityService service) {
		XMLAnswer ans = (XMLAnswer) getDataElement(0);
		if (ans == null) {
			return;
		}
		List<XMLHit> hits = ans.getHits();
		if (hits == null) {
			return;
		}
		for (XMLHit hit : hits) {
			if (hit.isPublic()) {
				continue;
			}
			EnumeratedType securCatId = PreferenceType.getEnumManager().getInstanceByCode("securCatId");
			if (securCatId != null) {
				hit.setSecurCatId(securCatId.getDescription());
			}
			String[] tokens = hit.getSecurityTokens();
			if ((tokens != null) && checkSeeContentCredentials(service, tokens)) {
				continue;
			}
			setDefaultsTo(hit);
		}
	}

	/**
	 * Subclasses can override this hook to change how a denied hit is restricted; here it only
	 * turns off viewing.
	 */
	protected void setDefaultsTo(XMLHit hit) {
		hit.setSeeEnabled(false);
	}
}
