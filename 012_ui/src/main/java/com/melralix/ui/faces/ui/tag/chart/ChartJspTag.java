/*
 * JSP tag for a chart component. It builds a ChartTag as its delegate and forwards each chart
 * attribute to it as an unevaluated value expression under a property name.
 * ChartTag.setComponentProperties later reads the same keys and converts each one to a string,
 * integer, boolean or binding on the component. The two type strings name the component the JSF
 * runtime creates and the renderer it uses for this tag.
 */
package com.melralix.ui.faces.ui.tag.chart;

import com.melralix.ui.faces.ui.tag.UIComponentJSPTag;

import javax.el.ValueExpression;

public class ChartJspTag extends UIComponentJSPTag {
	
	public ChartJspTag() {
		// Each JSP tag instance builds its own ChartTag, so stored attribute values are not shared
		// between tags.
		super(new ChartTag());
	}
	
	@Override
	public String getComponentType() {
		return "vdr.faces.ui.Chart";
	}

	@Override
	public String getRendererType() {
		return "vdr.faces.ui.ChartRenderer";
	}
	
	public void setView(ValueExpression view) {
		this.getDelegate().setPropertyValue("view", view);
	}
	
	public void setModel(ValueExpression model) {
		// ChartTag applies model as a property binding rather than as a converted value.
		this.getDelegate().setPropertyValue("model", model);
	}
	
	public void setIs3D(ValueExpression is3D) {
		// The setter is named setIs3D but the stored key is 3D, the name ChartTag reads as a
		// boolean.
		this.getDelegate().setPropertyValue("3D", is3D);
	}
	
	public void setSelect(ValueExpression select) {
		this.getDelegate().setPropertyValue("select", select);
	}
	
	public void setSelection(ValueExpression selection) {
		this.getDelegate().setPropertyValue("selection", selection);
	}
	
	public void setBackgroundColor(ValueExpression color) {
		this.getDelegate().setPropertyValue("backgroundColor", color);
	}
	
	public void setColors(ValueExpression colors) {
		this.getDelegate().setPropertyValue("colors", colors);
	}
	
	public void setFontSize(ValueExpression size) {
		// ChartTag reads size attributes such as fontSize, height and width as integers.
		this.getDelegate().setPropertyValue("fontSize", size);
	}
	
	public void setHeight(ValueExpression height) {
		this.getDelegate().setPropertyValue("height", height);
	}
	
	public void setWidth(ValueExpression width) {
		this.getDelegate().setPropertyValue("width", width);
	}
	
	public void setLegend(ValueExpression legend) {
		this.getDelegate().setPropertyValue("legend", legend);
	}
	
	public void setLegendFontSize(ValueExpression size) {
		this.getDelegate().setPropertyValue("legendFontSize", size);
	}
	
	public void setLegendTextColor(ValueExpression color) {
		this.getDelegate().setPropertyValue("legendTextColor", color);
	}
	
	public void setTitle(ValueExpression title) {
		this.getDelegate().setPropertyValue("title", title);
	}
	
	public void setTitleColor(ValueExpression color) {
		this.getDelegate().setPropertyValue("titleColor", color);
	}
	
	public void setTitleFontSize(ValueExpression size) {
		this.getDelegate().setPropertyValue("titleFontSize", size);
	}
	
	public void setTooltipFontSize(ValueExpression size) {
		this.getDelegate().setPropertyValue("tooltipFontSize", size);
	}
	
	public void setTooltipHeight(ValueExpression height) {
		this.getDelegate().setPropertyValue("tooltipHeight", height);
	}
	
	public void setTooltipWidth(ValueExpression width) {
		this.getDelegate().setPropertyValue("tooltipWidth", width);
	}
}
