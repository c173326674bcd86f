/*
 * Renders a colour picker as a swatch button, a hidden input holding the colour as "r,g,b", and a
 * YUI Dialog that contains a YUI ColorPicker with Save and Cancel buttons. The script makes the
 * swatch toggle the dialog, hands the Save handler the hidden input and swatch ids, and makes
 * Cancel call its own handler. On postback decode stores the hidden input as the submitted value,
 * getConvertedValue turns it into a Color or passes it to the component's converter, and
 * getValueAsString does the reverse when rendering. Every element id comes from the client id plus
 * a suffix ("-input", "-button", "-save", "-cancel", ":container"), and the markup and the script
 * must use the same suffixes.
 */
package com.melralix.ui.faces.ui.renderer.select;

import com.melralix.ui.faces.ui.component.select.ColorPicker;
import com.melralix.ui.faces.ui.renderer.RendererBase;
import com.melralix.ui.faces.ui.resource.ResourceHelper;

import java.awt.Color;
import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang.StringUtils;

public class ColorPickerRenderer extends RendererBase {

    /**
     * The thumb images below are turned into URLs by ResourceHelper when the picker script is
     * built.
     */
    private static final String RESOURCE_FOLDER = "/yui/build/colorpicker/assets/";

    private static final String DEFAULT_PICKER_THUMB = RESOURCE_FOLDER + "picker_thumb.png";
    private static final String DEFAULT_HUE_THUMB = RESOURCE_FOLDER + "hue_thumb.png";

    /**
     * BUTTON_CLASS styles the Save and Cancel buttons; DISPLAY_CLASS is the swatch's class when
     * the component sets no button class.
     */
    public static final String BUTTON_CLASS = "horz-layout";
    public static final String DISPLAY_CLASS = "v-picker-disp";


    /**
     * Only the raw string is stored here; conversion to a Color happens later in
     * getConvertedValue. A missing parameter gives a null submitted value.
     */
    public void decode(FacesContext context, UIComponent comp) {
        String paramName = getClientId(context, comp)+"-input";
        ((ColorPicker)comp).setSubmittedValue(context.getExternalContext().getRequestParameterMap().get(paramName));
    }


    public void encodeEnd(FacesContext context, UIComponent comp) throws IOException {
        if(!comp.isRendered()) {
            return;
        }

        ColorPicker picker = (ColorPicker)comp;
        String pickerId = createUniqueVar(context, picker,"bg", "_bg");
        String pickerVar = createUniqueVar(context, picker,"var", "_widget");
        // The rgb string is computed once and used by the hidden field, the swatch colour and the
        // script's initial setValue; it is null when the component has no value.
        String rgb = getValueAsString(context, picker);

        encodeMarkup(context, picker, rgb);
        encodeScript(context, picker, pickerId, pickerVar, rgb);

    }

    /**
     * All statements run inside onContentReady for the panel div, so the script waits for the
     * markup. The dialog is created first because the picker's container option names its
     * variable, and the button listeners are attached after render.
     */
    protected void encodeScriptBody(FacesContext context, UIComponent comp, String clientId, String pickerId, String pickerVar, Object rgb) throws IOException {
        ResponseWriter rw = context.getResponseWriter();
        ColorPicker picker = (ColorPicker)comp;

        String pickerPanelVar = pickerVar + "_panel";

        rw.write("YAHOO.util.Event.onContentReady(\""+clientId+"\", function() {\n");
        rw.write("var " + pickerPanelVar + " = new YAHOO.widget.Dialog(\"" + clientId + "\", " +
                    "{visible:false, fixedcenter:true, width:\"375px\", constraintoviewport:true, modal:" + picker.isModal() + "});\n");

        rw.write("var " + pickerVar +" = " + createPicker(context, picker, clientId, pickerPanelVar));
        // The rgb string is inserted as array contents, so "255,0,0" gives setValue([255,0,0],
        // false); a converter's string is inserted in the same way.
        if (rgb != null) {
            rw.write(pickerVar + ".setValue([" + rgb + "], false);\n");
        }
        rw.write(pickerVar + ".on(\"rgbChange\", V$.widget.colorPicker.selectColor, " + pickerPanelVar + ");\n");
        rw.write(pickerPanelVar + ".render();\n");
        rw.write("YAHOO.util.Event.addListener(\"" + clientId + "-button\"," +
                   "\"click\", V$.widget.colorPicker.toggleColorPicker, " + pickerPanelVar + ");\n");
        rw.write("YAHOO.util.Event.addListener(\"" + clientId + "-save\"," +
                    "\"click\", V$.widget.colorPicker.handleSave," +
                    " {hiddenInputId: '" + clientId + "-input', currentColorDisplay: '" + clientId + "-button', " +
                        "panel:" + pickerPanelVar + "});\n");
        rw.write("YAHOO.util.Event.addListener(\"" + clientId + "-cancel\"," +
                    "\"click\", V$.widget.colorPicker.handleCancel, " + pickerPanelVar + ");\n");
        rw.write("});\n");
    }

    /**
     * Writes the hidden field and the swatch, then the panel div with hd, bd and ft sections. The
     * panel div carries the bare client id that the Dialog and onContentReady look up, and the
     * body holds the empty ":container" div that createPicker hands to the ColorPicker.
     */
    protected void encodeMarkup(FacesContext facesContext, ColorPicker picker, String rgb) throws IOException {
        ResponseWriter writer = facesContext.getResponseWriter();
        String clientId = getClientId(facesContext, picker);
        encodeHiddenField(facesContext, clientId+"-input", rgb);
        writer.write(encodeButtonMarkup(picker, clientId+"-button", null, rgb, picker.getButtonClass() == null ? DISPLAY_CLASS : picker.getButtonClass()));

        //Panel markup start...
        writer.startElement("div", null);
        writer.writeAttribute("id", clientId, null);
        writer.writeAttribute("class", "yui-picker-panel", null);

        //Panel header...
        writer.startElement("div", null);
        writer.writeAttribute("class", "hd", null);
        // The header is written as raw markup, so it may contain HTML.
        writer.write(picker.getHeader());
        writer.endElement("div");

        //Panel body...
        writer.startElement("div", null);
        writer.writeAttribute("class", "bd", null);
        writer.startElement("div", null);
        writer.writeAttribute("id", clientId+":container", null);
        writer.writeAttribute("class", "yui-picker", null);
        writer.endElement("div");
        writer.endElement("div");

        //Panel footer...
        writer.startElement("div", null);
        writer.writeAttribute("class", "ft", null);
        writer.startElement("span", null);
        writer.writeAttribute("class", "panel-right", null);
        writer.write(encodeButtonMarkup(picker, clientId+"-save", "Save", null, BUTTON_CLASS));
        writer.write(encodeButtonMarkup(picker, clientId+"-cancel", "Cancel", null, BUTTON_CLASS));
        writer.endElement("span");
        writer.endElement("div");

        //End panel...
        writer.endElement("div");
    }

    /**
     * Builds the input tag as text; id and name both receive the given id. The swatch passes rgb
     * and no caption, so "0,128,255" becomes style="background-color:rgb(0,128,255);"; Save and
     * Cancel pass a caption and no rgb.
     */
    protected String encodeButtonMarkup(ColorPicker colorPicker, String id, String caption, String rgb, String cls) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<input");
        sb.append(" id=\"").append(id).append("\"");
        sb.append(" name=\"").append(id).append("\"");
        sb.append(" type=\"button\"");
        sb.append(" class=\"").append(cls).append("\"");
        if (rgb != null) {
            sb.append(" style=\"background-color:rgb(").append(rgb).append(");\"");
        }
        if (caption != null) {
            sb.append(" value=\"").append(caption).append("\"");
        }
        sb.append("/>");

        return sb.toString();
    }

    /**
     * Any failure, whether from the converter, a cast or the parsing in decode, is rethrown as a
     * ConverterException.
     */
    public Object getConvertedValue(FacesContext context, UIComponent component, Object value) throws ConverterException {
        try {
            ColorPicker colorPicker = (ColorPicker)component;

            if (colorPicker.getConverter() != null) {
                return colorPicker.getConverter().getAsObject(context, colorPicker, (String)value);
            } else {
                return decode((String)value);
            }

        } catch (Exception e) {
            throw new ConverterException(e);
        }
    }

    /**
     * Without a converter the value must be a java.awt.Color, otherwise the cast throws
     * ClassCastException; Color(255,255,255) becomes "255,255,255".
     */
    protected String getValueAsString(FacesContext facesContext, ColorPicker colorPicker) {
        Object value = colorPicker.getValue();
        if (value == null) {
            return null;
        }

        if (colorPicker.getConverter() != null) {
            return colorPicker.getConverter().getAsString(facesContext, colorPicker, value);
        }

        Color color = (Color)value;

        return color.getRed()+","+color.getGreen()+","+color.getBlue();
    }

    /**
     * A null or empty string yields white. "10,20,30" gives Color(10,20,30); parts past the third
     * are ignored, fewer than three parts throw ArrayIndexOutOfBoundsException, and a component
     * outside 0 to 255 makes the Color constructor throw IllegalArgumentException.
     */
    protected Object decode(String val) {
        if (StringUtils.isNotEmpty(val)) {
            String[] rgb = val.split(",");
            return new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));    
        }
        return Color.WHITE; 
    }


    /**
     * Builds the ColorPicker constructor call for the ":container" div, with the dialog variable
     * as its container option. Each display flag is written in only one state, false for most and
     * true for HSV, leaving the widget's own setting for the other state.
     */
    private String createPicker(FacesContext context, ColorPicker picker, String clientId, String container) {
        StringBuilder sb = new StringBuilder();
        sb.append("new YAHOO.widget.ColorPicker(\"").append(clientId).append(":container\", {");
        sb.append("container: ").append(container);
        sb.append(",images: {");
        sb.append("PICKER_THUMB:'").append(ResourceHelper.getResourceURL(context, DEFAULT_PICKER_THUMB, false)).append("'");
        sb.append(",HUE_THUMB:'").append(ResourceHelper.getResourceURL(context, DEFAULT_HUE_THUMB, false)).append("'");
        sb.append("}");
        if (!picker.isShowControls()) {
          sb.append(",showcontrols: false");
        }
        if (!picker.isShowHexControls()) {
          sb.append(",showhexcontrols: false");
        }
        if (!picker.isShowHexSummary()) {
            sb.append(",showhexsummary: false");
        }
        if (picker.isShowHsvControls()) {
          sb.append(",showhsvcontrols: true");
        }
        if (!picker.isShowRGBControls()) {
            sb.append(",showrgbcontrols: false");
        }
        if (!picker.isShowWebSafe()) {
            sb.append(",showwebsafe: false");
        }

        sb.append("});\n");
        
        return sb.toString();
    }
}
