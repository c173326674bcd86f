package com.melralix.ui.util;

import java.util.Iterator;

import javax.el.ValueExpression;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.event.ActionEvent;

public class ComponentHelper {
	/**
	 * Get a parameter from the event object
	 * 
	 * @param event
	 *            object
	 * @param paramName
	 *            of the parameter we are looking for
	 * @return param
	 */
	public static String getEventParameter(ActionEvent event, String paramName) {
		// Only direct children of the event source are searched, and the first UIParameter with a
		// matching name wins. A missing parameter and a null value both give "0".
		UIComponent comp = event.getComponent();
		Iterator<UIComponent> cIterator = comp.getChildren().iterator();
		while (cIterator.hasNext()) {
			UIComponent current = cIterator.next();
			if (!(current instanceof UIParameter)) {
				continue;
			}
			UIParameter param = (UIParameter) current;
			if (!paramName.equals(param.getName())) {
				continue;
			}
			Object val = param.getValue();
			return val != null ? val.toString() : "0";
		}
		return "0";
	}

	/**
	 * Get the u:command component responsible for this event
	 */
	public static UIComponent getCommand(ActionEvent event) {
		// The search starts at the parent, so the event source itself is never returned. Returns
		// null when no ancestor is a UICommand.
		UIComponent comp = event.getComponent().getParent();
		while (comp != null) {
			if (comp instanceof UICommand) {
				return comp;
			}
			comp = comp.getParent();
			if (comp == null) {
				break;
			}
		}
		return null;
	}
	
	public static String getValue(UIComponent comp) {
		ValueExpression expr = comp.getValueExpression("value");
		// The component must have a "value" expression that evaluates to a non-null value.
		// Otherwise this throws NullPointerException.
		return expr.getValue(FacesContextHelper.getELContext()).toString();
	}

}
