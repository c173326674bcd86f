package com.melralix.ui.faces.ui.util;

import java.util.List;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class ComponentUtils {

	/**
	 * Searches only the children of comp's parent (comp itself included), not deeper levels.
	 * Subclasses of cls also match. Returns null when comp has no parent or nothing matches.
	 */
	public static UIComponent findComponentByClass(UIComponent comp, Class cls) {
		// looks among the children of comp's parent for a component of type cls and returns the first one found

		UIComponent parent = comp.getParent();
		if (parent == null) {
			return null;
		}

		List<UIComponent> children = parent.getChildren();
		for (UIComponent component : children) {
			if (cls.isAssignableFrom(component.getClass())) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Depth-first: root is tested before its children, and the first match in child order wins. A
	 * component with a null or empty id never matches.
	 */
	public static UIComponent findComponentById(FacesContext context, UIComponent root, String id) {
		// finds a child of component whose id equals id...recursive
		// call this with JSF's root component and the correct id

		String rootId = root.getId();
		if (StringUtils.isNotEmpty(rootId) && rootId.equals(id)) {
			return root;
		}

		int count = root.getChildCount();
		for (int idx = 0; idx < count; idx++) {
			UIComponent comp = findComponentById(context, root.getChildren().get(idx), id);
			if (comp != null) {
				return comp;
			}
		}
		return null;
	}

	public static String getStringValue(FacesContext context, UIComponent comp) {
		if (!(comp instanceof ValueHolder)) {
			throw new IllegalArgumentException("Component : " + comp.getId() + "is not a ValueHolder");
		}

		// A submitted value that has not yet been converted takes precedence over the model value,
		// so the text the user entered is returned.
		if (comp instanceof EditableValueHolder) {
			Object submittedValue = ((EditableValueHolder) comp).getSubmittedValue();
			if (submittedValue != null) {
				return submittedValue.toString();
			}
		}

		Object value = ((ValueHolder) comp).getValue();
		if (value == null) {
			return null;
		}

		return (((ValueHolder) comp).getConverter() != null) ? ((ValueHolder) comp).getConverter().getAsString(context, comp, value): value.toString();
	}

}
