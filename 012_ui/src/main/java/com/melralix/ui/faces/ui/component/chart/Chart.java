/*
 * JSF component that holds chart settings for the DEFAULT_RENDERER renderer, which the constructor
 * sets while also registering a chart script resource. Each property has a private field written
 * by its setter, and a getter that passes the attribute name, that field and often a default value
 * to ValueBindings.get. Two setters write through ValueBindings.set instead. Between requests the
 * fields are kept by saveState and restoreState, which share one fixed array layout, so the two
 * methods must stay in step.
 */
package com.melralix.ui.faces.ui.component.chart;

import com.melralix.ui.faces.ui.resource.ResourceHelper;
import com.melralix.ui.faces.ui.resource.ResourceHolder;
import com.melralix.ui.faces.ui.util.ValueBindings;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

import org.openfaces.component.chart.ChartModel;

/**
 * This component renders a chart
 */
public class Chart extends UIComponentBase {
 
  /**
   * Type, family and renderer identifiers; the constructor installs the renderer id and getFamily
   * returns the family.
   */
  public final static String COMPONENT_TYPE = "vdr.faces.ui.Chart";
  public final static String COMPONENT_FAMILY = "vdr.faces";
  public final static String DEFAULT_RENDERER = "vdr.faces.ui.ChartRenderer";

  /**
   * Values for the view property; getView falls back to the pie chart name.
   */
  public static final String VIEW_PIECHART = "PieChart";
  public static final String VIEW_ANNOTATED_TIMELINE = "AnnotatedTimeLine";

  /**
   * Attribute names passed to ValueBindings, one per property; each getter looks its property up
   * under its name.
   */
  public static final String PROP_VAR = "var";
  public static final String PROP_VIEW = "view";
  public static final String PROP_MODEL = "model";
  public static final String PROP_3D = "3D";
  public static final String PROP_SELECT = "select";
  public static final String PROP_SELECTION = "selection";
  public static final String PROP_BACKGROUND_COLOR = "backgroundColor";
  public static final String PROP_COLORS = "colors";
  public static final String PROP_FONT_SIZE = "fontSize";
  public static final String PROP_HEIGHT = "height";
  public static final String PROP_WIDTH = "width";
  public static final String PROP_LEGEND = "legend";
  public static final String PROP_LEGEND_FONT_SIZE = "legendFontSize";
  public static final String PROP_LEGEND_TEXT_COLOR = "legendTextColor";
  public static final String PROP_TITLE = "title";
  public static final String PROP_TITLE_COLOR = "titleColor";
  public static final String PROP_TITLE_FONT_SIZE = "titleFontSize";
  public static final String PROP_TOOLTIP_FONT_SIZE = "tooltipFontSize";
  public static final String PROP_TOOLTIP_HEIGHT = "tooltipHeight";
  public static final String PROP_TOOLTIP_WIDTH = "tooltipWidth";

  /**
   * Local values written by the setters; boxed types let each one stay null until set, and all
   * twenty are saved and restored as component state.
   */
  private String _var;
  private String _view;
  private ChartModel _model;
  private Boolean _is3D;
  private String  _select;
  private String _selection;
  private String _bgColor;
  private String _colors;
  private Integer _fontSize;
  private Integer _height;
  private Integer _width;
  private String _legend;
  private Integer _legendFontSize;
  private String _legendTextColor;
  private String _title;
  private String _titleColor;
  private Integer _titleFontSize;
  
  private Integer _tooltipFontSize;
  private Integer _tooltipHeight;
  private Integer _tooltipWidth;

  /**
   * Sets the renderer type first, then registers /vdr/chart.js with the ResourceHolder if
   * ResourceHelper returns one; with no holder the script is not registered.
   */
  public Chart() {
    setRendererType(DEFAULT_RENDERER);
    ResourceHolder resHolder = ResourceHelper.getResourceHolder();
    if (resHolder != null) {
      resHolder.addResource("/vdr/chart.js");
    }
  }

  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public String getVar() {
    return ValueBindings.get(this, PROP_VAR, _var);
  }

  public void setVar(String val) {
    _var = val;
  }

  public String getView() {
    return ValueBindings.get(this, PROP_VIEW, _view, VIEW_PIECHART);
  }

  public void setView(String view) {
    _view = view;
  }

  public ChartModel getModel() {
    // The class argument gives ValueBindings the expected type of the model.
    return ValueBindings.get(this, PROP_MODEL, _model, ChartModel.class);
  }

  public void setModel(ChartModel model) {
    _model = model;
  }

  public boolean is3D() {
    // Passes false as the default.
    return ValueBindings.get(this, PROP_3D, _is3D, false);
  }

  /**
   * Writes through ValueBindings.set under PROP_3D rather than into _is3D, so within this class
   * _is3D changes only in restoreState.
   */
  public void set3D(boolean val) {
    ValueBindings.set(this, PROP_3D, val);
  }

  public String getSelect() {
    return ValueBindings.get(this, PROP_SELECT, _select);
  }

  public void setSelect(String val) {
    _select = val;
  }

  public String getSelection() {
    return ValueBindings.get(this, PROP_SELECTION, _selection);
  }

  /**
   * Like set3D, writes through ValueBindings.set, so _selection changes only in restoreState.
   */
  public void setSelection(String val) {
    ValueBindings.set(this, PROP_SELECTION, val);
  }

  /**
   * Defaults to white, #FFFFFF.
   */
  public String getBgColor() {
    return ValueBindings.get(this, PROP_BACKGROUND_COLOR, _bgColor, "#FFFFFF");
  }

  public void setBgColor(String val) {
    _bgColor = val;
  }

  public String getColors() {
    return ValueBindings.get(this, PROP_COLORS, _colors);
  }

  public void setColors(String val) {
    _colors = val;
  }

  /**
   * The default is 13, the same as the legend and title font sizes.
   */
  public int getFontSize() {
    return ValueBindings.get(this, PROP_FONT_SIZE, _fontSize, 13);
  }

  public void setFontSize(int val) {
    _fontSize = val;
  }

  /**
   * The default size is 350 high by 240 wide.
   */
  public int getHeight() {
    return ValueBindings.get(this, PROP_HEIGHT, _height, 350);
  }

  public void setHeight(int val) {
    _height = val;
  }

  public int getWidth() {
    return ValueBindings.get(this, PROP_WIDTH, _width, 240);
  }

  public void setWidth(int val) {
    _width = val;
  }

  /**
   * Defaults to the string none.
   */
  public String getLegend() {
    return ValueBindings.get(this, PROP_LEGEND, _legend, "none");
  }

  public void setLegend(String val) {
    _legend = val;
  }

  public int getLegendFontSize() {
    return ValueBindings.get(this, PROP_LEGEND_FONT_SIZE, _legendFontSize, 13);
  }

  public void setLegendFontSize(int val) {
    _legendFontSize = val;
  }

  public String getLegendTextColor() {
    return ValueBindings.get(this, PROP_LEGEND_TEXT_COLOR, _legendTextColor, "#000000");
  }

  public void setLegendTextColor(String val) {
    _legendTextColor = val;
  }

  /**
   * Defaults to an empty title.
   */
  public String getTitle() {
    return ValueBindings.get(this, PROP_TITLE, _title, "");
  }

  public void setTitle(String val) {
    _title = val;
  }

  public String getTitleColor() {
    return ValueBindings.get(this, PROP_TITLE_COLOR, _titleColor, "#000000");
  }

  public void setTitleColor(String val) {
    _titleColor = val;
  }

  public int getTitleFontSize() {
    return ValueBindings.get(this, PROP_TITLE_FONT_SIZE, _titleFontSize, 13);
  }

  public void setTitleFontSize(int val) {
    _titleFontSize = val;
  }

  /**
   * The tooltip font size defaults to 10, and the tooltip height and width to 0.
   */
  public int getTooltipFontSize() {
    return ValueBindings.get(this, PROP_TOOLTIP_FONT_SIZE, _tooltipFontSize, 10);
  }

  public void setTooltipFontSize(int val) {
    _tooltipFontSize = val;
  }

  public int getTooltipHeight() {
    return ValueBindings.get(this, PROP_TOOLTIP_HEIGHT, _tooltipHeight, 0);
  }

  public void setTooltipHeight(int val) {
    _tooltipHeight = val;
  }

  public int getTooltipWidth() {
    return ValueBindings.get(this, PROP_TOOLTIP_WIDTH, _tooltipWidth, 0);
  }

  public void setTooltipWidth(int val) {
    _tooltipWidth = val;
  }

  @Override
  public Object saveState(FacesContext context) {
    // Slot 0 holds the superclass state and slots 1 to 20 hold the fields in declaration order, 21
    // in all; a new property needs a larger array and a matching read in restoreState.
    Object values[] = new Object[21];
    values[0] = super.saveState(context);
    values[1] = _var;
    values[2] = _view;
    values[3] = _model;
    values[4] = _is3D;
    values[5] = _select;
    values[6] = _selection;
    values[7] = _bgColor;
    values[8] = _colors;
    values[9] = _fontSize;
    values[10] = _height;
    values[11] = _width;
    values[12] = _legend;
    values[13] = _legendFontSize;
    values[14] = _legendTextColor;
    values[15] = _title;
    values[16] = _titleColor;
    values[17] = _titleFontSize;
    values[18] = _tooltipFontSize;
    values[19] = _tooltipHeight;
    values[20] = _tooltipWidth;
    return values;
  }

  @Override
  public void restoreState(FacesContext context, Object state) {
    // Reads back in exactly the order saveState wrote, moving idx on after each slot; a mismatch
    // would put a value into the wrong field or throw ClassCastException.
    Object values[] = (Object[]) state;
    int idx = 0;
    super.restoreState(context, values[idx++]);
    _var = (String) values[idx++];
    _view = (String) values[idx++];
    _model = (ChartModel) values[idx++];
    _is3D = (Boolean) values[idx++];
    _select = (String) values[idx++];
    _selection = (String) values[idx++];
    _bgColor = (String) values[idx++];
    _colors = (String) values[idx++];
    _fontSize = (Integer) values[idx++];
    _height = (Integer) values[idx++];
    _width = (Integer) values[idx++];
    _legend = (String) values[idx++];
    _legendFontSize = (Integer) values[idx++];
    _legendTextColor = (String) values[idx++];
    _title = (String) values[idx++];
    _titleColor = (String) values[idx++];
    _titleFontSize = (Integer) values[idx++];
    _tooltipFontSize = (Integer) values[idx++];
    _tooltipHeight = (Integer) values[idx++];
    // Here idx is 20, the last slot, so it is not moved on.
    _tooltipWidth = (Integer) values[idx];
  }
}
