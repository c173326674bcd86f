/*
 * Base for enumerated constants that pair an int value with a description. The nested EnumManager
 * indexes instances two ways, by lowercased description and by value, and throws
 * IllegalArgumentException on a failed lookup. Subclasses hold their own static manager and
 * declare their own getEnumManager, hiding the base one. Equality and hashing use the runtime
 * class and the value only, never the description.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.Info;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Simple class to surrogate the concept of Enum missing in
 * Java.
 *
 */
public abstract class EnumeratedType implements Serializable{

	public static class EnumManager {
		/**
		 * Keys are lowercased, so description lookups ignore case; a later instance with the same
		 * description replaces the earlier entry.
		 */
		protected HashMap _instancesByDesc = new HashMap();
		protected HashMap _instancesByValue = new HashMap();

		/**
		 * An instance with a null or empty description goes only into the value index.
		 */
		public void addInstance(EnumeratedType enumer){
			if (!StringUtils.isEmpty(enumer.getDescription()))
				_instancesByDesc.put(enumer.getDescription().toLowerCase(), enumer );
			_instancesByValue.put(new Integer(enumer.getValue()), enumer);
		}

		/**
		 * Retrieves enumerated type by value
		 * @param value Value to search
		 * @return EnumeratedType
		 * @exception IllegalArgumentException if value doesn't exist
		 */
		public EnumeratedType getInstance(int value) throws IllegalArgumentException{
			EnumeratedType instance = (EnumeratedType) _instancesByValue.get(new Integer(value));
			if (instance == null) throw new IllegalArgumentException("Undefined value " + value + " for this type.");
			return instance;
		}

		/**
		 * Retrieves enumerated type by description
		 * @param description Description to search
		 * @return EnumeratedType
		 * @exception IllegalArgumentException if description doesn't exist
		 */
		public EnumeratedType getInstance(String description)
															throws IllegalArgumentException{
			// The argument is lowercased first, so a null description throws NullPointerException
			// rather than IllegalArgumentException.
			EnumeratedType instance = (EnumeratedType) _instancesByDesc.get(description.toLowerCase());
			if (instance == null) throw new IllegalArgumentException("Undefined description (" + description + ") for this type.");
			return instance;
		}


		/**
		 * @return Returns the _instancesByValue unmodifiableMap.
		 */
		public Map get_instancesByValue() {
			return java.util.Collections.unmodifiableMap( _instancesByValue );
		}
		/**
		 * @return Returns the _instancesByDescription unmodifiableMap.
		 */
		public Map get_instancesByDescription() {
			return java.util.Collections.unmodifiableMap( _instancesByDesc );
		}
		
		/**
		 * If any instance has a description, only the description index is returned, so instances
		 * without one are left out of the result.
		 */
		public Collection getInstances(){
			if (_instancesByDesc.size() > 0)
				return java.util.Collections.unmodifiableCollection( _instancesByDesc.values() );
			return java.util.Collections.unmodifiableCollection(_instancesByValue.values());
		}

		public Collection getInstancesByValue(){
			return java.util.Collections.unmodifiableCollection(_instancesByValue.values());
		}

		public Collection getInstancesByDescription(){
			return java.util.Collections.unmodifiableCollection(_instancesByDesc.values());
		}
	}

	private int _value;
	private String _description;

	protected EnumeratedType(int value, String description){
		_value = value;
		_description = description;
	}

	/**
	 * Static methods are hidden, not overridden, so a call through EnumeratedType itself always
	 * reaches this throwing version; subclasses such as HitsPerPage declare their own.
	 */
	public static EnumManager getEnumManager(){
    	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public static boolean isSupported(int value) {
    	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public static boolean isSupported(String value) {
    	throw new UnsupportedOperationException(Info.getDisplayString("ErrorUnsupported"));
	}

	public int getValue(){
		return _value;
	}

	public String getDescription(){
		return _description;
	}
	public void setDescription(String description){
		_description = description;
	}

	public String toString(){
		return _description;
	}

	/**
	 * Requires the exact same runtime class, so two different subclasses with equal values are not
	 * equal; this matches hashCode returning the value.
	 */
	public boolean equals(Object other){

		if ( this == other)
			return true;

		if ( other == null)
			return false;

		if ( other.getClass().equals( getClass() ) ){
			return ((EnumeratedType) other).getValue() == _value;
		}
		return false;
	}

	public boolean equals(int value){

		return _value == value;
	}

	/**
	 * Orders by value alone, for example 3 against 5 gives -1 and 5 against 3 gives 1.
	 */
	public int compare(EnumeratedType comparisonType) {

		if (getValue() > comparisonType.getValue()) {
			return 1;
		} else if (getValue() == comparisonType.getValue()) {
			return 0;
		} else {
			return -1;
		}
	}

	public int hashCode() {

		return getValue();
	}
}
