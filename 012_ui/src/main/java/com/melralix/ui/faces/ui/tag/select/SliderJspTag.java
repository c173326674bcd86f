/*
 * JSP tag for a slider. A SliderTag delegate collects each attribute expression under its property
 * name and applies them to the component when the JSP runtime sets properties.
 */
package com.melralix.ui.faces.ui.tag.select;

import com.melralix.ui.faces.ui.tag.UIComponentJSPTag;

import javax.el.ValueExpression;

/**
 * It extends UIComponentJSPTag rather than UIInputJSPTag, so it offers no converter, required or
 * validator attributes, and its delegate makes no UIInput cast.
 */
public class SliderJspTag extends UIComponentJSPTag {
	
	public SliderJspTag() {
		// Each slider tag instance gets its own SliderTag delegate.
		super(new SliderTag());
	}
	
	@Override
	public String getComponentType() {
		return "vdr.faces.ui.Slider";
	}

	@Override
	public String getRendererType() {
		return "vdr.faces.ui.SliderRenderer";
	}
	
	/**
	 * SliderTag applies the for attribute as a plain string.
	 */
	public void setFor(ValueExpression forComp) {
		this.getDelegate().setPropertyValue("for", forComp);
	}
	
	public void setPrefix(ValueExpression prefix) {
		this.getDelegate().setPropertyValue("prefix", prefix);
	}
	
	public void setPostfix(ValueExpression postfix) {
		this.getDelegate().setPropertyValue("postfix", postfix);
	}
	
	public void setRange(ValueExpression range) {
		this.getDelegate().setPropertyValue("range", range);
	}
	
	/**
	 * SliderTag applies minValue, maxValue, range and tickMarks as integers.
	 */
	public void setMinValue(ValueExpression minValue) {
		this.getDelegate().setPropertyValue("minValue", minValue);
	}
	
	public void setMaxValue(ValueExpression maxValue) {
		this.getDelegate().setPropertyValue("maxValue", maxValue);
	}
	
	public void setThumbImage(ValueExpression thumbImage) {
		this.getDelegate().setPropertyValue("thumbImage", thumbImage);
	}
	
	public void setTickMarks(ValueExpression tickmarks) {
		this.getDelegate().setPropertyValue("tickMarks", tickmarks);
	}
	
	public void setAnimate(ValueExpression animate) {
		this.getDelegate().setPropertyValue("animate", animate);
	}
	
	public void setDirection(ValueExpression direction) {
		this.getDelegate().setPropertyValue("direction", direction);
	}
	
	public void setType(ValueExpression type) {
		this.getDelegate().setPropertyValue("type", type);
	}
}
