package com.melralix.common.conf;

import java.io.File;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.lang.StringUtils;

/**
 * This ProcessorConfig class provides a wrapper around the processor XML configuration
 * object.
 */

public class ProcessorConfig {

	private final SubnodeConfiguration _processorConfig;

	/**
	 * Constructor for ProcessorConfig class.
	 * @param processorConfig SubnodeConfiguration of the processor configuration within
	 *                          the XML configuration.
	 */

	public ProcessorConfig(SubnodeConfiguration processorConfig) {

		_processorConfig = processorConfig;
	}

	/**
	 * Return name of processor.
	 * @return processor name.
	 */

	public synchronized String getName() {

		// All getters lock this instance, so reads through the shared subnode are serialized.
		return _processorConfig.getString("Name");
	}

	/**
	 * Return true if temp files should be deleted, false if they should not.
	 * @return true if temp files should be deleted, false if they should not.
	 */

	public synchronized boolean isDeleteTempFiles() {

		// No default. A missing element makes getBoolean throw NoSuchElementException.
		return _processorConfig.getBoolean("DeleteTempFilesOnCompletion");
	}

	/**
	 * Return max number of threads.
	 * @return max number of threads.
	 */

	public synchronized int getMaxThreads() {

		// Falls back to a single thread when the element is absent.
		return _processorConfig.containsKey("MaximumConcurrentThreads") ?
				_processorConfig.getInt("MaximumConcurrentThreads") : 1;
	}

	/**
	 * Return processor polling interval.
	 * @return processor polling interval.
	 */

	public synchronized int getPollingInterval() {

		// No default. A missing element makes getInt throw NoSuchElementException.
		return _processorConfig.getInt("PollingInterval");
	}

	/**
	 * Get base location for temp files.
	 * @return base location for temp files.
	 */
	public synchronized File getTempFilesBaseLocation() {
		// Returns null when the location is unset or empty. Otherwise the path is trimmed and
		// given a trailing separator.
		String path = _processorConfig.getString("TempFilesBaseLocation");
		if (StringUtils.isNotEmpty(path)) {
			path = path.trim();

			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}

			return new File(path);
		}
		return null;
	}
}
