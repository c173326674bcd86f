/*
 * Orders JSF select items by label: when both labels are non-empty and all digits they compare as
 * integers, otherwise the lowercased labels compare as text.
 */
package com.melralix.ui.view;

import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

/**
 * a comparable select item
 */
public class ComparableSelectItem
	extends SelectItem
	implements Comparable<ComparableSelectItem>
{

	public ComparableSelectItem(Object value)
	{
		super(value);
	}

	public ComparableSelectItem(Object value, String label)
	{
		super(value, label);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(ComparableSelectItem o)
	{
		String label = this.getLabel().toLowerCase();
		if (StringUtils.isNotEmpty(label) && StringUtils.isNumeric(label)
				&& StringUtils.isNotEmpty(o.getLabel()) && StringUtils.isNumeric(o.getLabel()))
		{
			// For labels "9" and "10" this gives 9 - 10 = -1, so "9" sorts first, while text order
			// would put "10" first.
			return Integer.valueOf(label) - Integer.valueOf(o.getLabel());
		}
		else
		{
			return label.compareTo(o.getLabel().toLowerCase());
		}
	}
}
