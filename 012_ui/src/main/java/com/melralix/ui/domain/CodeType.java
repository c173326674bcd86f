package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Enumerated type providing an additional code
 * next to the value and description.
 *
 */
public class CodeType extends EnumeratedType {

	/**
	 * Adds a lookup by code. Keys are lowercased, so lookups ignore case.
	 */
	public static class EnumManager extends com.melralix.ui.domain.EnumeratedType.EnumManager {
		protected HashMap _instancesByCode = new HashMap();

		/**
		 * This overload fills only the code and description maps. A CodeType added here is not
		 * found by getInstance(int). The code must not be null, and codes differing only in case
		 * replace each other.
		 */
		public void addInstance(CodeType enumer){
			_instancesByCode.put(enumer.getCode().toLowerCase(), enumer);
			if (!StringUtils.isEmpty(enumer.getDescription()))
				_instancesByDesc.put(enumer.getDescription().toLowerCase(), enumer);
		}

		/**
		 * Retrieves enumerated type by code
		 * @param code Code to search
		 * @return EnumeratedType
		 * @exception IllegalArgumentException if code doesn't exist
		 */
		public EnumeratedType getInstanceByCode(String code)
															throws IllegalArgumentException{
			EnumeratedType instance = (EnumeratedType) _instancesByCode.get(code.toLowerCase());
			if (instance == null) throw new IllegalArgumentException("Undefined description (" + code + ") for this type.");
			return instance;
		}

		public Collection getInstances(){
			// When any description exists, instances without one are left out of the result.
			if (_instancesByDesc.size() > 0)
				return java.util.Collections.unmodifiableCollection(_instancesByDesc.values());
			return java.util.Collections.unmodifiableCollection(_instancesByCode.values());
		}

	}
	private String _code = null;
	
	protected CodeType(int value, String code, String description){
		super(value, description);
		_code = code;
	}

	/**
	 * Always throws. Static methods are not dispatched, so a caller reaches a subclass version
	 * only by naming that subclass.
	 */
	public static void initEnumManager(List<CodeType> codeTypes){
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public static void add(String code, String description){
		throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return _code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this._code = code;
	}
}
