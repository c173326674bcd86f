package com.melralix.ui.control;

import com.melralix.ui.util.log.Logger;

import javax.annotation.PreDestroy;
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

	private transient PhaseListener phaseListener;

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
		phaseListener = new PhaseListener() {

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
		};
		lifeCycle.addPhaseListener(phaseListener);
	}

	// PROTECTED METHODS ---------------------------------------------------------------------

	protected abstract void refresh();

	@PreDestroy
	private void removeRefreshListener() {
		if (phaseListener != null) {
			LifecycleFactory lifeCycleFact = (LifecycleFactory) FactoryFinder
					.getFactory("javax.faces.lifecycle.LifecycleFactory");
			lifeCycleFact.getLifecycle("DEFAULT").removePhaseListener(phaseListener);
			phaseListener = null;
		}
	}

}
