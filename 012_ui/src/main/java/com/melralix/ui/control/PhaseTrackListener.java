/*
 * Writes a debug log line before and after every JSF lifecycle phase, since getPhaseId asks for
 * ANY_PHASE. It marks the start of a request before RESTORE_VIEW and its end after
 * RENDER_RESPONSE.
 */
package com.melralix.ui.control;

import com.melralix.ui.util.log.Logger;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class PhaseTrackListener implements PhaseListener {

	// PUBLIC METHODS ------------------------------------------------------------------------

	public void afterPhase(PhaseEvent e) {
		FacesContext context = FacesContext.getCurrentInstance();
		Logger.logDebug(context, "after - " + e.getPhaseId().toString());
		if (e.getPhaseId() == PhaseId.RENDER_RESPONSE) {
			Logger.logDebug(context, "Done with the request!");
		}
	}

	public void beforePhase(PhaseEvent e) {
		FacesContext context = FacesContext.getCurrentInstance();
		if (e.getPhaseId() == PhaseId.RESTORE_VIEW) {
			Logger.logDebug(context, "Processing a new request!");
		}
		Logger.logDebug(context, "before - " + e.getPhaseId().toString());
	}

	public PhaseId getPhaseId() {
		return PhaseId.ANY_PHASE;
	}

}
