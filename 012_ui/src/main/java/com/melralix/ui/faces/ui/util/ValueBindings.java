package com.melralix.ui.faces.ui.util;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Property access for components whose properties may be set directly or bound to an
 * expression: a field that was set wins, then the component's value expression, then the
 * default.
 */
public class ValueBindings {

    public static <T> T get(UIComponent comp, String prop, T field) {
        if (field != null) {
            return field;
        }
        return (T) getValue(comp, prop);
    }

    public static String get(UIComponent comp, String prop, String field, String dflt) {
        if (field != null) {
            return field;
        }
        Object val = getValue(comp, prop);
        return (val != null) ? val.toString() : dflt;
    }

    public static boolean get(UIComponent comp, String prop, Boolean field, boolean dflt) {
        if (field != null) {
            return field.booleanValue();
        }
        Object val = getValue(comp, prop);
        if (val instanceof Boolean) {
            return ((Boolean) val).booleanValue();
        }
        return (val != null) ? Boolean.parseBoolean(val.toString()) : dflt;
    }

    public static int get(UIComponent comp, String prop, Integer field, int dflt) {
        if (field != null) {
            return field.intValue();
        }
        Object val = getValue(comp, prop);
        if (val instanceof Number) {
            return ((Number) val).intValue();
        }
        return (val != null && val.toString().length() > 0) ? Integer.parseInt(val.toString().trim()) : dflt;
    }

    public static <T> T get(UIComponent comp, String prop, T field, Class<T> type) {
        if (field != null) {
            return field;
        }
        return type.cast(getValue(comp, prop));
    }

    /**
     * Writes the value through the component's expression when it is writable; otherwise the
     * value replaces the expression as a stored value, so it is kept with the component state.
     * Neither the component's attribute map nor a literal expression (which the component puts
     * into that map) is used, since both would call the setter again.
     */
    public static void set(UIComponent comp, String prop, Object value) {
        ValueExpression ve = comp.getValueExpression(prop);
        ELContext elContext = FacesContext.getCurrentInstance().getELContext();
        if (ve != null && !ve.isLiteralText() && !ve.isReadOnly(elContext)) {
            ve.setValue(elContext, value);
            return;
        }
        comp.setValueExpression(prop, new StoredValue(value));
    }

    /**
     * A writable expression that holds its value itself.
     */
    private static class StoredValue extends ValueExpression {
        private static final long serialVersionUID = 1L;
        private Object _value;

        StoredValue(Object value) {
            _value = value;
        }

        public Object getValue(ELContext context) {
            return _value;
        }

        public void setValue(ELContext context, Object value) {
            _value = value;
        }

        public boolean isReadOnly(ELContext context) {
            return false;
        }

        public Class<?> getType(ELContext context) {
            return (_value != null) ? _value.getClass() : Object.class;
        }

        public Class<?> getExpectedType() {
            return Object.class;
        }

        public String getExpressionString() {
            return null;
        }

        public boolean isLiteralText() {
            return false;
        }

        public boolean equals(Object obj) {
            return obj instanceof StoredValue && (_value == null ? ((StoredValue) obj)._value == null
                    : _value.equals(((StoredValue) obj)._value));
        }

        public int hashCode() {
            return (_value != null) ? _value.hashCode() : 0;
        }
    }

    private static Object getValue(UIComponent comp, String prop) {
        ValueExpression ve = comp.getValueExpression(prop);
        if (ve == null) {
            return null;
        }
        return ve.getValue(FacesContext.getCurrentInstance().getELContext());
    }
}
