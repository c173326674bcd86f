/*
 * Renders a YUI slider component: a display paragraph, a background div holding one or two thumb
 * images, hidden fields for a dual slider, and a script that builds the widget and wires value
 * converters. encodeEnd writes the markup first, then passes the generated variable names and a
 * {min, max} pair to the base class's encodeScript; encodeScriptBody overrides a base hook with
 * matching parameters and emits the script. On postback, decode reads back only the two hidden
 * fields of a dual slider. The "horz"/"vert" direction and the "dual" type select every branch.
 */
package com.melralix.ui.faces.ui.renderer.select;

import com.melralix.ui.faces.ui.component.select.Slider;
import com.melralix.ui.faces.ui.renderer.RendererBase;
import com.melralix.ui.faces.ui.resource.ResourceHelper;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.Info;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.commons.lang.StringUtils;

public class SliderRenderer extends RendererBase {
	/**
	 * Joined with a default thumb file name when the component sets no thumb image, then resolved
	 * unstreamed by ResourceHelper.getResourceURL.
	 */
	private static final String RESOURCE_FOLDER = "/yui/build/slider/assets/";

	/**
	 * isHorizontal picks this image for "horz" sliders and DEFAULT_V_THUMB for "vert" ones.
	 */
	private static final String DEFAULT_H_THUMB = "thumb-s.gif";
	private static final String DEFAULT_V_THUMB = "thumb-e.gif";

	private static final String DEFAULT_V_BACKGROUND_CLASS = "yui-v-slider";
	private static final String DEFAULT_H_BACKGROUND_CLASS = "yui-h-slider";
	private static final String DEFAULT_THUMB_CLASS = "yui-slider-thumb";
	private static final String DEFAULT_DISPLAY_CLASS = "slider-display";

	public void decode(FacesContext context, UIComponent comp) {
		Slider slider = (Slider) comp;
		// Only a dual slider posts values back; a single slider is left unchanged here.
		boolean isDual = slider.getType().equals("dual");

		if (isDual) {
			Map<String, String> params = context.getExternalContext().getRequestParameterMap();
			// These names must match the hidden fields that encodeMarkup writes as clientId +
			// "-input1" and "-input2".
			String paramName = getClientId(context, slider) + "-input1";

			// A missing or empty parameter decodes to Integer.MIN_VALUE, and non-numeric text
			// raises IllegalArgumentException.
			slider.setMinValue((Integer) this.decode(params.get(paramName)));

			paramName = getClientId(context, slider) + "-input2";
			slider.setMaxValue((Integer) this.decode(params.get(paramName)));
		}
	}

	public void encodeEnd(FacesContext facesContext, UIComponent comp) throws IOException {
		// Do not render anything if component is not rendered
		if (!comp.isRendered()) {
			return;
		}
		
		Slider slider = (Slider) comp;
		// Both names are used as JavaScript variable names in the generated script.
		String sliderId = this.createUniqueVar(facesContext, slider, "bg", "_bg");
		String sliderVar = this.createUniqueVar(facesContext, slider, "var", "_widget");

		int minVal = slider.getMinValue();
		int maxVal = slider.getMaxValue();

		// Index 0 holds the minimum and index 1 the maximum; both encode steps cast the Object
		// back to int[].
		int[] vals = new int[] { minVal, maxVal };

		// This must run before encodeScript because encodeMarkup resets the component's for value
		// to the display paragraph id that encodeScriptBody reads.
		this.encodeMarkup(facesContext, slider, vals);
		this.encodeScript(facesContext, slider, sliderId, sliderVar, vals);
	}

	@Override
	protected void encodeScriptBody(FacesContext facesContext, UIComponent comp, String clientId, String sliderId,
			String sliderVar, Object val) throws IOException {
		ResponseWriter rw = facesContext.getResponseWriter();
		Slider slider = (Slider) comp;
		boolean isDual = slider.getType().equals("dual");
		String forClientId = slider.getFor();
		String fromClientId = clientId + "-input1";
		String toClientId = clientId + "-input2";
		int range = slider.getRange();
		int[] vals = (int[]) val;
		// Example: minimum 10 and maximum 60 give 50, which is passed to the converter along with
		// the pixel range.
		int minMaxDiff = vals[1] - vals[0];
		
		// The whole script runs only once the background div with this client id is in the page.
		rw.write("YAHOO.util.Event.onContentReady(\"" + clientId + "\", function() {\n");
		rw.write("var " + sliderId + " = YAHOO.util.Dom.get(\"" + clientId + "\");\n");
		// createSlider returns a complete statement that already ends in ";\n".
		rw.write("var " + sliderVar + " = " + createSlider(facesContext, sliderId, slider, isDual));

		if (!slider.isAnimate()) {
			if (isDual) {
				rw.write(sliderVar + ".minSlider.animate = false;\n");
				rw.write(sliderVar + ".maxSlider.animate = false;\n");
			} else {
				rw.write(sliderVar + ".animate = false;\n");
			}
		}

		// The same object literal is built once and passed to both the ready and change
		// subscriptions, so the display starts out formatted as well as updating on change.
		if (isDual) {
			StringBuilder sb = new StringBuilder();

			sb.append("from: '").append(Info.getDisplayString("From"))
				.append("', to: '").append(Info.getDisplayString("To"));
			sb.append("', prefix: '").append(slider.getPrefix())
					.append("', postfix: '").append(slider.getPostfix());
			sb.append("', minthumb: '").append(clientId).append("-minthumb',")
					.append(" maxthumb: '").append(clientId).append("-maxthumb',")
					.append(" minValue:");
			sb.append(vals[0]).append(", forId: '").append(forClientId)
					.append("', fromId: '").append(fromClientId);
			sb.append("', toId: '").append(toClientId).append("', minMaxDiff:")
					.append(minMaxDiff).append(", range:").append(range);

			String params = sb.toString();

			rw.write(sliderVar + ".minRange = 10;\n");
			rw.write(sliderVar + ".subscribe(\"ready\", V$.widget.slider.dualConvert, {" + params + "});\n");
			rw.write(sliderVar + ".subscribe(\"change\", V$.widget.slider.dualConvert, {" + params + "});\n");
		} else {
			// A single slider puts its thumb at offset 0 and converts only on change.
			rw.write(sliderVar + ".setValue(0 , true, true);\n");
			rw.write(sliderVar + ".subscribe(\"change\", V$.widget.slider.convert, {thumb: '" + clientId + "-thumb',"
					+ " minValue:" + vals[0] + ", forId: '" + forClientId + "', minMaxDiff:" + minMaxDiff
					+ ", range:" + range + ", prefix:'" + slider.getPrefix() + "', postfix:'" + slider.getPostfix() + "'});\n");
		}

		rw.write("});\n");
	}

	/**
	 * Encode background and thumb slider 
	 */
	protected void encodeMarkup(FacesContext facesContext, Slider slider,
			Object val) throws IOException {
		
		ResponseWriter writer = facesContext.getResponseWriter();
		boolean isDual = slider.getType().equals("dual");
		
		String clientId = this.getClientId(facesContext, slider);

		if (isDual) {
			int[] vals = (int[]) val;

			this.encodeHiddenField(facesContext, clientId + "-input1",
					String.valueOf(vals[0]));
			this.encodeHiddenField(facesContext, clientId + "-input2",
					String.valueOf(vals[1]));
		}

		// isHorizontal throws IllegalArgumentException for a direction other than "horz" or
		// "vert", after any hidden fields have already been written.
		String styleClass = isHorizontal(slider) ? DEFAULT_H_BACKGROUND_CLASS
				: DEFAULT_V_BACKGROUND_CLASS;
		
		String temp = clientId + "-disp";
		// This overwrites any for value set on the component, so the converters always write into
		// this paragraph.
		slider.setFor(temp);
		this.encodeDisplay(facesContext, slider, temp);

		writer.startElement("div", slider);

		// This id is the element that the script waits for and fetches as the slider background.
		writer.writeAttribute("id", clientId, "id");
		writer.writeAttribute("class", styleClass, null);

		if (isDual) {
			this.encodeThumbDiv(facesContext, slider, "-minthumb");
			this.encodeThumbDiv(facesContext, slider, "-maxthumb");
		} else {
			this.encodeThumbDiv(facesContext, slider, "-thumb");
		}

		writer.endElement("div");
	}

	private void encodeDisplay(FacesContext facesContext, Slider slider,
			String id) throws IOException {
		
		ResponseWriter writer = facesContext.getResponseWriter();
		
		writer.startElement("p", slider);
		writer.writeAttribute("id", id, "id");
		writer.writeAttribute("class", DEFAULT_DISPLAY_CLASS, null);
		writer.endElement("p");
	}

	private void encodeThumbDiv(FacesContext facesContext, Slider slider,
			String suffix) throws IOException {
		
		ResponseWriter writer = facesContext.getResponseWriter();

		writer.startElement("div", slider);

		writer.writeAttribute("id", this.getClientId(facesContext,
				slider) + suffix, "id");
		writer.writeAttribute("class", DEFAULT_THUMB_CLASS, null);

		writer.startElement("img", slider);

		// A custom thumb path goes through the same unstreamed resource URL, so it is resolved
		// against the context path.
		if (slider.getThumbImage() == null) {
			String defaultThumbImage = isHorizontal(slider) ? DEFAULT_H_THUMB
					: DEFAULT_V_THUMB;

			writer.writeAttribute("src",
					ResourceHelper.getResourceURL(facesContext, RESOURCE_FOLDER
							+ defaultThumbImage, false), null);
		} else {
			writer.writeAttribute("src",
					ResourceHelper.getResourceURL(facesContext, slider.getThumbImage(), false), null);
		}

		writer.endElement("img");
		writer.endElement("div");
	}

	private boolean isHorizontal(Slider slider) {
		String direction = slider.getDirection();

		// The direction must be exactly "horz" or "vert"; string comparison is case-sensitive.
		if (!direction.equals("horz") && !direction.equals("vert")) {
			throw new IllegalArgumentException(direction
					+ " is not a valid type for slider component: "
					+ slider.getClientId(FacesContextHelper.getFacesContext()));
		}

		return slider.getDirection().equals("horz");
	}

	private String createSlider(FacesContext context, String sliderBg,
			Slider slider, boolean isDual) {
		String clientId = this.getClientId(context, slider);
		String direction = slider.getDirection();
		StringBuilder sb = new StringBuilder();

		if (direction.equals("horz")) {
			if (isDual) {
				sb.append("YAHOO.widget.Slider.getHorizDualSlider");
			} else {
				sb.append("YAHOO.widget.Slider.getHorizSlider");
			}
		} else if (direction.equals("vert")) {
			if (isDual) {
				sb.append("YAHOO.widget.Slider.getVertDualSlider");
			} else {
				sb.append("YAHOO.widget.Slider.getVertSlider");
			}
		} else {
			throw new IllegalArgumentException("Slider component with id:"
					+ slider.getId() + " has an invalid direction:" + direction);
		}

		// sliderBg is a JavaScript variable name, so it is appended without quotes, unlike the
		// thumb ids.
		sb.append("(").append(sliderBg).append(", ");

		if (isDual) {
			sb.append("\"").append(clientId).append("-minthumb\", ");
			sb.append("\"").append(clientId).append("-maxthumb\", ");
			// The "#" pattern drops grouping separators, so a range of 1500 is written as 1500,
			// not 1,500, which would split into two JavaScript arguments.
			sb.append(MessageFormat.format("{0,number,#}", slider.getRange()));
		} else {
			sb.append("\"").append(clientId).append("-thumb\", ");
			// A single slider takes a lower offset of 0 and an upper offset equal to the range
			// before the tick size.
			sb.append(MessageFormat.format("0, {0,number,#}", slider.getRange()));
		}

		sb.append(", ").append(slider.getTickMarks());
		sb.append(");\n");

		return sb.toString();
	}

	@Override
	protected Object decode(String val) {
		try {
			if (StringUtils.isNotEmpty(val)) {
				return Integer.parseInt(val);
			}
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Slider component : "
					+ ex.getMessage());
		}

		// Reached for null or empty input and used as the "no value" result.
		return Integer.MIN_VALUE;
	}
}
