/*
 * Name and value pair with an operator string, whose display form is chosen from its name or its
 * numeric content.
 */
package com.melralix.ui.domain;

import com.melralix.ui.util.Converter;

import org.apache.commons.lang.StringUtils;

public class Attribute extends PairNameValue {

    /**
     * Checks the name first: size goes to ConvertBytes and date to getChgWinDate, both ignoring
     * case; any other name with an all-digit value goes to ConvertNumeric. An empty or null value
     * returns the empty string before the name is read, so name must be non-null only when val is
     * non-empty.
     */
    public static String getFormattedValue(String name, String val) {
        if (StringUtils.isEmpty(val))
            return StringUtils.EMPTY;
        if (name.equalsIgnoreCase("size")) {
            return Converter.ConvertBytes(val);
        } else if (name.equalsIgnoreCase("date")) {
            return Converter.getChgWinDate(val);
        } else if (StringUtils.isNumeric(val)) {
            return Converter.ConvertNumeric(val);
        }
        return val;
    }

    public Attribute() {
    }

    public Attribute(String name, String oper, Object val) {
        super(name, val);
        _oper = oper;
    }

    public String getFormattedValue() {
        return getFormattedValue(getName(), getValue());
    }

	public String getOper() {
		return _oper;
	}
	
	public void setOper(String oper) {
		_oper = oper;
	}
	
    private String _oper;
}
