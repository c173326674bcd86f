/*
 * JSP tag for a colour picker input. It pairs with a ColorPickerTag delegate and, through
 * UIInputJSPTag, takes the standard input attributes alongside the picker's own display flags.
 * Every setter only records its expression on the delegate. Nothing is evaluated until
 * setProperties hands the component to the delegate.
 */
package com.melralix.ui.faces.ui.tag.select;

import com.melralix.ui.faces.ui.tag.UIInputJSPTag;

import javax.el.ValueExpression;

public class ColorPickerJspTag extends UIInputJSPTag {
	public ColorPickerJspTag() {
		super(new ColorPickerTag());
	}
	
	@Override
	public String getComponentType() {
		return "vdr.faces.ui.ColorPicker";
	}

	@Override
	public String getRendererType() {
		return "vdr.faces.ui.ColorPickerRenderer";
	}
	
	/**
	 * The value stored here is applied by AbstractJSFInputTag, because ColorPickerTag does not
	 * turn off automatic value handling.
	 */
	public void setValue(ValueExpression value) {
		this.getDelegate().setPropertyValue("value", value);
	}
	
	public void setHeader(ValueExpression header) {
		this.getDelegate().setPropertyValue("header", header);
	}
	
	public void setModal(ValueExpression modal) {
		this.getDelegate().setPropertyValue("modal", modal);
	}
	
	public void setShowControls(ValueExpression showControls) {
		this.getDelegate().setPropertyValue("showControls", showControls);
	}
	
	public void setShowHexControls(ValueExpression showHexControls) {
		this.getDelegate().setPropertyValue("showHexControls", showHexControls);
	}
	
	public void setShowHexSummary(ValueExpression showHexSummary) {
		this.getDelegate().setPropertyValue("showHexSummary", showHexSummary);
	}
	
	public void setShowHsvControls(ValueExpression showHsvControls) {
		this.getDelegate().setPropertyValue("showHsvControls", showHsvControls);
	}
	
	/**
	 * The stored key is showRGBcontrols with a lower-case c, matching what ColorPickerTag reads
	 * rather than the setter's spelling.
	 */
	public void setShowRGBControls(ValueExpression showRgbControls) {
		this.getDelegate().setPropertyValue("showRGBcontrols", showRgbControls);
	}
	
	public void setShowWebSafe(ValueExpression showWebSafe) {
		this.getDelegate().setPropertyValue("showWebSafe", showWebSafe);
	}
	
	public void setButtonClass(ValueExpression buttonClass) {
		this.getDelegate().setPropertyValue("buttonClass", buttonClass);
	}
}
