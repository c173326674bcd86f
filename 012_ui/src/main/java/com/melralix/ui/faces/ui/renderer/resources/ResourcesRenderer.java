/*
 * Writes, at the end of the component, one stylesheet link or one script element for each resource
 * name the request's ResourceHolder holds, choosing the element by the name's extension. Nothing
 * is written when the component is not rendered, when there is no holder, or when the holder has
 * no resource collection.
 */
package com.melralix.ui.faces.ui.renderer.resources;

import com.melralix.ui.faces.ui.resource.ResourceHelper;
import com.melralix.ui.faces.ui.resource.ResourceHolder;

import java.io.IOException;
import java.util.Collection;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renderer "vdr.faces.ui.ResourcesRenderer": a stylesheet link or a script element for each
 * resource registered with the request's resource holder, served through the resource servlet.
 */
public class ResourcesRenderer extends Renderer {

    public void encodeEnd(FacesContext context, UIComponent comp) throws IOException {
        if (!comp.isRendered()) {
            return;
        }
        ResourceHolder holder = ResourceHelper.getResourceHolder(context);
        Collection<String> resources = (holder != null) ? holder.getResources() : null;
        if (resources == null) {
            return;
        }
        ResponseWriter writer = context.getResponseWriter();
        for (String res : resources) {
            // The URL is built before the extension is checked, so it is built even for names that
            // get no element.
            String url = ResourceHelper.getResourceURL(context, res, true);
            // E.g. "menu.css" ends with "." plus the CSS file type and becomes a link, while
            // "menu.png" matches neither branch.
            if (res.endsWith("." + ResourceHelper.FILE_TYPE_CSS)) {
                writer.startElement("link", comp);
                writer.writeAttribute("rel", "stylesheet", null);
                writer.writeAttribute("type", ResourceHelper.MIME_TYPE_CSS, null);
                writer.writeURIAttribute("href", url, null);
                writer.endElement("link");
            } else if (res.endsWith("." + ResourceHelper.FILE_TYPE_JS)) {
                writer.startElement("script", comp);
                writer.writeAttribute("type", "text/javascript", null);
                writer.writeURIAttribute("src", url, null);
                writer.endElement("script");
            }
            // The newline follows every resource, matched or not, so each element starts on its
            // own line of the page source.
            writer.write("\n");
        }
    }
}
