package com.melralix.ui.faces.ui.renderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Base of the script-backed renderers: client ids, script variable names, hidden fields and the
 * script block whose body the subclass writes.
 */
public abstract class RendererBase extends Renderer {

    public String getClientId(FacesContext context, UIComponent comp) {
        return comp.getClientId(context);
    }

    /**
     * Returns the name the component gives under key (e.g. its "var" attribute), or else one made
     * from the client id and the suffix. The result serves as a DOM id and a script variable, so
     * every character that is not allowed in an identifier becomes '_'.
     */
    public String createUniqueVar(FacesContext context, UIComponent comp, String key, String suffix) {
        Object name = comp.getAttributes().get(key);
        String var = (name instanceof String && ((String) name).length() > 0) ? (String) name
                : getClientId(context, comp) + suffix;
        var = var.replaceAll("[^A-Za-z0-9_$]", "_");
        return Character.isDigit(var.charAt(0)) ? "_" + var : var;
    }

    public void encodeHiddenField(FacesContext context, String id, String value) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("input", null);
        writer.writeAttribute("type", "hidden", null);
        writer.writeAttribute("id", id, null);
        writer.writeAttribute("name", id, null);
        if (value != null) {
            writer.writeAttribute("value", value, null);
        }
        writer.endElement("input");
    }

    public void encodeScript(FacesContext context, UIComponent comp, String id, String var, Object val) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", comp);
        writer.writeAttribute("type", "text/javascript", null);
        encodeScriptBody(context, comp, getClientId(context, comp), id, var, val);
        writer.endElement("script");
    }

    /**
     * Writes the script inside the block written by encodeScript; nothing by default.
     */
    protected void encodeScriptBody(FacesContext context, UIComponent comp, String clientId, String id, String var,
            Object val) throws IOException {
    }

    /**
     * Converts a submitted string to the component's value; the string itself by default.
     */
    protected Object decode(String val) {
        return val;
    }
}
