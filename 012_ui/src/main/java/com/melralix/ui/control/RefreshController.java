package com.melralix.ui.control;

import com.melralix.ui.util.log.Logger;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;

/**
 * Base class for all controllers that refresh before the RENDER_RESPONSE phase. This class has all of the
 * framework for forcing a refresh of a data only controller.
 */
public abstract class RefreshController extends BaseController {

	// CONSTRUCTORS --------------------------------------------------------------------------

	/**
	 * Default constructor
	 */
	protected RefreshController() {
		// we add a life cycle aware listener here
		LifecycleFactory lifeCycleFact = (LifecycleFactory) FactoryFinder
				.getFactory("javax.faces.lifecycle.LifecycleFactory");
		Lifecycle lifeCycle = lifeCycleFact.getLifecycle("DEFAULT");
		// add a listener for the before phase of render response
		lifeCycle.addPhaseListener(new PhaseListener() {

			public void beforePhase(PhaseEvent e) {
				Logger.logDebug(FacesContext.getCurrentInstance(), "before phase RENDER RESPONSE of "
						+ this.getClass().toString());
				refresh();
			}

			public void afterPhase(PhaseEvent e) {
			}

			public PhaseId getPhaseId() {
				return PhaseId.RENDER_RESPONSE;
			}
		});
	}

	// PROTECTED METHODS ---------------------------------------------------------------------

	protected abstract void refresh();

}
