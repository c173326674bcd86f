/*
 * Holds the UI customization settings in the inherited _params map: three colors (background,
 * refine, main view) and a main icon file name, with typed getters and setters plus key accessors.
 * The constructor seeds defaults only when no map exists yet, then calls init(). encode and decode
 * convert between Color values and upper-case hex strings, and decode falls back to white on a
 * malformed number. backup reads the ORG_ originals through the options coordinator, seeds any
 * missing one from the current color, and closes the coordinator afterwards.
 */
package com.melralix.ui.service;

import com.melralix.ui.dat.IOptionsCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.ColorHelper;
import com.melralix.ui.util.Info;

import java.awt.Color;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CustomizationService extends ParamSettingService {

	public static final String COLOR_BG       = "color_bg";
	public static final String COLOR_REFINE   = "color_refine";
	public static final String COLOR_MAINVIEW = "color_mainview";

	public static final String ORG_BG       = "org_bg";
	public static final String ORG_REFINE   = "org_refine";
	public static final String ORG_MAINVIEW = "org_mainview";

	public static final String ICON_MAIN   = "icon_main";

	public CustomizationService() {
		// Defaults are written only when no map exists, so values already in _params are kept;
		// init() runs in either case.
		if (_params == null) {
			_params = new HashMap<String, Object>();
			_params.put(COLOR_BG, Color.WHITE);
			_params.put(COLOR_REFINE, Color.WHITE);
			_params.put(COLOR_MAINVIEW, Color.WHITE);
			_params.put(ICON_MAIN, "melralix.png");
		}
		init();
	}

	public String getMainIconPath() {
		// With no map, or with an empty stored icon, the name comes from the MainLogo display
		// string; either way the result is prefixed with "/images/".
		String icon = _params != null ? (String)_params.get(ICON_MAIN) : Info.getDisplayString("MainLogo");
		if (StringUtils.isEmpty(icon))
			return "/images/" + Info.getDisplayString("MainLogo");
		return "/images/" + icon;
	}
	public String getMainIconKey() {
		return ICON_MAIN;
	}
	/**
	 * Uses the same lookup as getMainIconPath but returns the bare file name, for example
	 * "melralix.png" for the seeded default.
	 */
	public String getMainIcon() {
		String icon = _params != null ? (String)_params.get(ICON_MAIN) : Info.getDisplayString("MainLogo");
		if (StringUtils.isEmpty(icon))
			return Info.getDisplayString("MainLogo");
		return icon;
	}
	public void setMainIcon(String val) {
		// Setters do nothing when there is no map, so the value is silently dropped.
		if (_params != null)
			_params.put(ICON_MAIN, val);
	}

	public String getBackgroundKey() {
		return COLOR_BG;
	}
	public String getBackgroundColorString() {
		// The stored background is encoded as upper-case hex; with no map, white is encoded
		// instead.
		Object color = _params != null ? (Color)_params.get(COLOR_BG) : Color.WHITE;
		return encode(COLOR_BG, color);
	}
	public String getOriginalBackground() {
		// Returns the ORG_BG string that backup put in the map, or an empty string when there is
		// no map.
		return _params != null ? (String)_params.get(ORG_BG) : "";
	}
	public Color getBackgroundColor() {
		return _params != null ? (Color)_params.get(COLOR_BG) : Color.WHITE;
	}
	public void setBackgroundColor(Color val) {
		if (_params != null)
			_params.put(COLOR_BG, val);
	}

	public String getRefineKey() {
		return COLOR_REFINE;
	}
	public String getRefineColorString() {
		return encode(COLOR_REFINE, _params != null ? (Color)_params.get(COLOR_REFINE) : Color.WHITE);
	}
	public String getOriginalRefine() {
		return _params != null ? (String)_params.get(ORG_REFINE) : "";
	}
	public Color getRefineColor() {
		return _params != null ? (Color)_params.get(COLOR_REFINE) : Color.WHITE;
	}
	public void setRefineColor(Color val) {
		if (_params != null)
			_params.put(COLOR_REFINE, val);
	}

	public String getMainViewKey() {
		return COLOR_MAINVIEW;
	}
	public String getMainViewColorString() {
		return encode(COLOR_MAINVIEW, _params != null ? (Color)_params.get(COLOR_MAINVIEW) : Color.WHITE);
	}
	public String getOriginalMainView() {
		return _params != null ? (String)_params.get(ORG_MAINVIEW) : "";
	}
	public Color getMainViewColor() {
		return _params != null ? (Color)_params.get(COLOR_MAINVIEW) : Color.WHITE;
	}
	public void setMainViewColor(Color val) {
		if (_params != null)
			_params.put(COLOR_MAINVIEW, val);
	}

	protected String encode(String key, Object param) {
		// Colors become upper-case hex through ColorHelper; any other value is expected to already
		// be a String, and the cast below fails otherwise.
		if (param instanceof Color)
			return ColorHelper.toHexString((Color)param).toUpperCase();
		assert(param instanceof String);
		return (String)param;
	}
	protected Object decode(String key, String param) {
		try {
			// Only the six color keys, current and ORG_, are parsed with Color.decode; every other
			// key, such as icon_main, comes back as the raw string.
			if (key.equals(COLOR_MAINVIEW) || key.equals(COLOR_REFINE) ||
				key.equals(COLOR_BG) || key.equals(ORG_MAINVIEW) ||
				key.equals(ORG_REFINE) || key.equals(ORG_BG))
				return Color.decode(param);
		}
		catch (NumberFormatException ex) {
			// A malformed color records the message as the error and yields white, so the caller
			// still gets a usable Color.
			setError(ex.getMessage());
			return Color.WHITE;
		}
		return param;
	}

	public void backup() {
		// Runs only while the map holds exactly four entries, the three colors and the icon seeded
		// in the constructor; once backup has added the three ORG_ keys the size is seven and
		// later calls return at once.
		if (_params == null || _params.size() != 4) return;
		IOptionsCoordinator coord = getCoord();
		if (coord == null) {
			// A missing coordinator is reported as a database access error and nothing is read.
			setError(Info.getDisplayString("MsgAccessDatabase"));
			return;
		}
		try {
			String temp = getParameter(coord, ORG_BG);
			_params.put(ORG_BG, temp);
			temp = getParameter(coord, ORG_REFINE);
			_params.put(ORG_REFINE, temp);
			temp = getParameter(coord, ORG_MAINVIEW);
			_params.put(ORG_MAINVIEW, temp);
		}
		catch (DataStoreException ex) {
			setError(ex.getMessage());
		}
		finally {
			// The coordinator is closed whether the three reads succeed or throw.
			coord.close();
		}
	}

	/**
	 * Returns the stored string for key; when the store has no such entry, the current matching
	 * color is encoded and saved under the ORG_ key, so the first color seen becomes the original.
	 * Any key other than the three ORG_ keys yields an empty string and nothing is saved. A
	 * DataStoreException goes to the caller.
	 */
	private String getParameter(IOptionsCoordinator coord, String key) throws DataStoreException {
		try {
			return coord.getParameterString(key, false);
		}
		catch (ObjectNotFoundException ex) {
			String str = "";
			if (key.equals(ORG_BG)) {
				Object temp = _params.get(COLOR_BG);
				str = encode(COLOR_BG, temp);
				coord.addParameterString(ORG_BG, str, false);
			}
			else if (key.equals(ORG_REFINE)) {
				Object temp = _params.get(COLOR_REFINE);
				str = encode(COLOR_REFINE, temp);
				coord.addParameterString(ORG_REFINE, str, false);
			}
			else if (key.equals(ORG_MAINVIEW)) {
				Object temp = _params.get(COLOR_MAINVIEW);
				str = encode(COLOR_MAINVIEW, temp);
				coord.addParameterString(ORG_MAINVIEW, str, false);
			}
			return str;
		}
		catch (DataStoreException ex) {
			throw ex;
		}
	}
}
