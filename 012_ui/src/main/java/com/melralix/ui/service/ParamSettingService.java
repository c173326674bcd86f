package com.melralix.ui.service;

import com.melralix.ui.dat.IOptionsCoordinator;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectNotFoundException;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Retrieve key/value pairs from system storage.
 * 
 */
public class ParamSettingService implements Serializable {
	
	/**
	 * Transient and looked up lazily in getCoord, so it is fetched again after deserialization.
	 */
	private transient IOptionsCoordinator _coord;
	private transient String _error = "";
	/**
	 * The keys decide which parameters init loads and update stores. Subclasses fill it before
	 * init; null makes both skip straight to closing the coordinator.
	 */
	protected transient Map<String, Object> _params = null;
	
	/**
	 * Initialize property values.
	 * 
	 * Default value should be set at bean construction time.
	 */
	public void init() {
		// With no coordinator, only the error is set and the values keep their defaults.
		IOptionsCoordinator coord = getCoord();
		if (coord == null) {
			setError(Info.getDisplayString("MsgAccessDatabase"));
			return;
		}
		
		// Holds the key being processed so the not-found message can name it.
		String key = "";

		try {

			if (_params != null) {
				// The put only replaces the value of an existing key, which is not a structural
				// change for HashMap, so the iterator stays valid.
				for (Iterator<String> iter = _params.keySet().iterator(); iter.hasNext();) {
					key = iter.next();
					_params.put(key, decode(key, coord.getParameterString(key,
							false)));
				}
			}

		} catch (ObjectNotFoundException ex) {
			// The first missing key ends the loop. Earlier keys keep their loaded values and later
			// ones keep their defaults.
			setError(MessageFormat.format(Info.getDisplayString("MsgNoParam"), key));
		} catch (DataStoreException ex) {
			setError(ex.getMessage());
		} finally {
			
			// Runs on success and after either handled failure.
			coord.close();
		}
	}
	
	public boolean isError(){
		return StringUtils.isNotEmpty(_error);
	}
	
	public String getError(){
		return _error;
	}
	
	public void setError(String error){
		_error = error;
	}
	
	public Object getParam(String key){
		if (_params == null)
			return null;
		return _params.get(key);
	}

	/**
	 * Update parameter key/value pairs in system storage.
	 */
	public void update() {
		IOptionsCoordinator coord = getCoord();
		if (coord == null) {
			setError(Info.getDisplayString("MsgAccessDatabase"));
			return;
		}
		
		String key = "";

		try {

			if (_params != null) {
				for (Iterator<String> iter = _params.keySet().iterator(); iter.hasNext();) {
					key = iter.next();
					
					coord.setParameterString(key, encode(key, _params.get(key)),
							false);
				}
			}

		} catch (ObjectNotFoundException ex) {
			setError( MessageFormat.format(Info.getDisplayString("MsgNoParam"), key));
		} catch (DataStoreException ex) {
			setError(ex.getMessage());
		} finally {
			
			coord.close();
		}
	}

	/**
	 * convert a value into string.
	 * 
	 * @param key
	 * @param param
	 * @return String representative of the parameter.
	 */
	protected String encode(String key, Object param) {
		// A null value throws NullPointerException.
		return param.toString();
	}

	/**
	 * Parse string into object representation.
	 * 
	 * @param key
	 * @param param
	 * @return
	 */
	protected Object decode(String key, String param) {
		// Keeps the stored string. Subclasses override this to convert per key.
		return param;
	}
	
	/**
	 * Get coordinator object managed by system.
	 * 
	 * @return
	 */
	protected IOptionsCoordinator getCoord() {
		if (_coord == null) {
			_coord = (IOptionsCoordinator) FacesContextHelper.getComponent(
					"#{applicationScope.optCoordinator}",
					IOptionsCoordinator.class);
		}
		return _coord;
	}
}
