/*
 * Reads a stage processor's XML node through getters that query its child elements on each call.
 * Name, Type, Active, CommandLine and ExternalProcessMaxWait have no defaults.
 * UseTempInputDirectory, MaxTries and the ParamList separator fall back to false, 1 and a single
 * space. getParamConfigs wraps each ParamList Param in a ParamConfig, and all of them share one
 * separator.
 */
package com.melralix.common.conf;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;

/**
 * This StageProcessorConfig class provides a wrapper around the stage processor XML configuration
 * object.
 */

public class StageProcessorConfig {

	private final HierarchicalConfiguration _stageProcessorConfig;

	public StageProcessorConfig(HierarchicalConfiguration stageProcessorConfig) {

		_stageProcessorConfig = stageProcessorConfig;
	}

	/**
	 * getString returns null when the Name element is missing, and the same holds for Type and
	 * CommandLine.
	 */
	public String getName() {

		return _stageProcessorConfig.getString("Name");
	}

	public void setName(String name) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getType() {

		return _stageProcessorConfig.getString("Type");
	}

	public void setType(String type) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isActive() {

		// getBoolean and getInt throw NoSuchElementException when the element is missing, so
		// Active and ExternalProcessMaxWait must be present.
		return _stageProcessorConfig.getBoolean("Active");
	}

	public void setActive(boolean active) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getCommandLine() {

		return _stageProcessorConfig.getString("CommandLine");
	}

	public void setCommandLine(String cmdLine) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getMaxProcessWaiting() {

		return _stageProcessorConfig.getInt("ExternalProcessMaxWait");
	}

	public void setMaxProcessWaiting(String maxProcessWaiting) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isUseTempInputDirectory() {

		return _stageProcessorConfig.containsKey("UseTempInputDirectory") ? _stageProcessorConfig.getBoolean("UseTempInputDirectory") : false;
	}

	public void setUseTempInputDirectory(boolean isUseTempInputDirectory) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getMaxTries() {

		return _stageProcessorConfig.containsKey("MaxTries") ? _stageProcessorConfig.getInt("MaxTries") : 1;
	}

	public void setMaxTries(int maxTries) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Returns parameter separator.
	 *
	 * @return parameter separator.
	 */

	public String getSeparator() {

		return _stageProcessorConfig.getString("ParamList.[@separator]", " ");
	}

	/**
	 * Returns an array of stage parameter configuration information.
	 *
	 * @return array of stage parameter configuration information.
	 */
	public ParamConfig[] getParamConfigs() {

		List<HierarchicalConfiguration> params = _stageProcessorConfig.configurationsAt("ParamList.Param");

		// No Param elements yields null rather than an empty array, so callers must check for null
		// before iterating.
		if (params.isEmpty()) {
			return null;
		}

		// Read once and passed to every ParamConfig, so all parameters of this stage share the
		// same separator.
		String separator = getSeparator();
		List<ParamConfig> paramConfigs = new ArrayList();
		for (HierarchicalConfiguration xmlParams : params) {
			ParamConfig paramConfig = new ParamConfig(xmlParams, separator);
			paramConfigs.add(paramConfig);
		}

		return paramConfigs.toArray(new ParamConfig[paramConfigs.size()]);

	}
}
