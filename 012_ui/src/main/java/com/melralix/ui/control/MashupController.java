/*
 * Builds a mashup coordinator on first use from the application-scope configuration and caches
 * each mashup service fetched through it in a map keyed by type. getMashup fills that cache, and
 * saveMashup sends a cached entry back to the coordinator, so a type must be fetched with
 * getMashup before saveMashup can save it. getMashupList goes straight to the coordinator and
 * skips the cache.
 */
package com.melralix.ui.control;

import com.melralix.ui.dat.Config;
import com.melralix.ui.dat.IMashupCoordinator;
import com.melralix.ui.dat.MashupCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.service.IMashupService;
import com.melralix.ui.util.FacesContextHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MashupController {

	// VARIABLES -----------------------------------------------------------------------------

	private IMashupCoordinator _coord = null;
	/**
	 * Holds only the entries that getMashup has put; it stays null until the first successful
	 * fetch.
	 */
	private Map<String, IMashupService> _mashups = null;

	// GETTERS -------------------------------------------------------------------------------
	public IMashupCoordinator getCoord() {
		if (_coord != null) {
			return _coord;
		}
		// If no configuration is found, _coord stays null, so the next call looks the
		// configuration up again.
		Config config = (Config) FacesContextHelper.getComponent("#{applicationScope.appConfig}", Config.class);
		if (config != null) {
			_coord = new MashupCoordinator(config);
		}
		return _coord;
	}

	// PUBLIC METHODS ------------------------------------------------------------------------

	/**
	 * Return the list of mashups from the coordinator
	 * @throws DataStoreException
	 */
	public List<IMashupService> getMashupList() throws DataStoreException {
		IMashupCoordinator coor = getCoord();
		if (coor == null) {
			return null;
		}
		return coor.getMashupList(true);
	}

	public IMashupService getMashup(String type, boolean reset) throws DataStoreException, ObjectNotFoundException {
		// Passing reset as true skips the cache and forces a fresh fetch that replaces the cached
		// entry; if that fetch returns null, the old entry stays in the map but null is returned.
		IMashupService mashup = (_mashups == null || reset) ? null : _mashups.get(type);
		if (mashup == null) {
			IMashupCoordinator mashupCoord = getCoord();
			if (mashupCoord == null) {
				return null;
			}
			mashup = mashupCoord.getMashup(type);
			if (mashup != null) {
				if (_mashups == null) {
					_mashups = new HashMap<String, IMashupService>();
				}
				_mashups.put(type, mashup);
			}
		}
		return mashup;
	}

	public void saveMashup(String type) throws DataStoreException, ObjectNotFoundException {
		IMashupCoordinator mashupCoord = getCoord();
		if (mashupCoord != null) {
			// A type that was never fetched, or that the coordinator returned as null, is a silent
			// no-op here.
			IMashupService mashup = (_mashups != null) ? _mashups.get(type) : null;
			if (mashup != null) {
				mashupCoord.updateMashup(mashup);
			}
		}
	}

}
