/*
 * Implements ConnectorContext on top of the connector manager's Instantiator, which is injected
 * through setInstantiator. The public getScheduleForm reads the connector's stored schedule, or a
 * default one, and turns load, retry delay and time intervals into three HTML table rows. Each row
 * has a localized label and a text input, and the rows are wrapped in a ConfigureResponse with an
 * empty message. Without an instantiator, both operations fail or return null.
 */
package com.melralix.connector.manager.google;

import com.google.enterprise.connector.common.I18NUtil;
import com.google.enterprise.connector.instantiator.Instantiator;
import com.google.enterprise.connector.instantiator.InstantiatorException;
import com.google.enterprise.connector.persist.ConnectorNotFoundException;
import com.google.enterprise.connector.scheduler.Schedule;
import com.google.enterprise.connector.spi.ConfigureResponse;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class GoogleConnectorContext implements ConnectorContext {

	public static final String RESOURCE_BUNDLE_NAME = "resources";
	/**
	 * {1} fills both the name and the id attribute, and {0} receives the label cell built by
	 * getLabelHtml.
	 */
	private static final String HTML_INPUT_FORMAT =
			"<tr> {0} <td><input name=\"{1}\" id=\"{1}\" type=\"text\" value=\"{2}\"></input></td></tr>";
	
	private Instantiator _instantiator;
	
	public void setInstantiator(Instantiator instantiator) {
		this._instantiator = instantiator;
	}
	
	@Override
	public ConfigureResponse getScheduleForm(String connectorName, String language)
			throws InstantiatorException, ConnectorNotFoundException {
		try {
			// Any exception from locale parsing or the schedule lookup is wrapped in an
			// InstantiatorException, and a missing instantiator also ends in one.
			if(_instantiator != null) {
				Locale locale = I18NUtil.getLocaleFromStandardLocaleString(language);
				Schedule schedule = _instantiator.getConnectorSchedule(connectorName);
				if (schedule == null) {
					schedule = new Schedule();
				}
				return getScheduleForm(schedule, locale);	
			}
		} catch (Exception ex) {
			throw new InstantiatorException("Failed to get schedule form.", ex);
		}
		
		throw new InstantiatorException("Failed to get schedule form.");
	}
	
	@Override
	public String getConnectorTypeName(String connectorName) throws ConnectorContextException {
		try {
			return (_instantiator != null) ? _instantiator.getConnectorTypeName(connectorName) : null;
		}
		catch(ConnectorNotFoundException ex) {
			throw new ConnectorContextException(ex.toString());
		}
	}

	private ConfigureResponse getScheduleForm(Schedule schedule, Locale locale) {

		int load = schedule.getLoad();
		// shown in seconds
		int retryDelay = schedule.getRetryDelayMillis() / 1000;
		String intervals = schedule.getTimeIntervalsAsString();

		return new ConfigureResponse("", buildScheduleForm(load, retryDelay, intervals, locale));
	}
	
	private String buildScheduleForm(int load, int retryDelay, String intervals, Locale locale) {
		ResourceBundle resourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, locale);
		
		StringBuilder sb = new StringBuilder();
		String lbl = getLabelHtml("load", "Load", resourceBundle);
		// Converting to a String first stops MessageFormat from applying locale grouping, so 1000
		// appears as "1000" rather than "1,000".
		sb.append(MessageFormat.format(HTML_INPUT_FORMAT, lbl, "load", String.valueOf(load)));
		lbl = getLabelHtml("RetryDelayMillis", "Retry Delay", resourceBundle);
		sb.append(MessageFormat.format(HTML_INPUT_FORMAT, lbl, "RetryDelayMillis", String.valueOf(retryDelay)));
		lbl = getLabelHtml("TimeIntervals", "Time Intervals", resourceBundle);
		sb.append(MessageFormat.format(HTML_INPUT_FORMAT, lbl, "TimeIntervals", intervals));
		
		return sb.toString();
	}
	
	private String getLabelHtml(String name, String defaultLabel, ResourceBundle bundle) {
		// The bundle key is the field name, and the default label is used only when no bundle is
		// given.
		String label = (bundle != null) ? bundle.getString(name) : defaultLabel;
		String labelHtml = MessageFormat.format("<b><label for=\"{0}\">{1}</label></b>", name, label);
		String tdStart = "<td valign=\"top\">";
		String tdEnd = "</td>";
		
		return tdStart + labelHtml + tdEnd;
	}
}
