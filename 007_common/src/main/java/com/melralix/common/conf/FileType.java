/*
 * Wraps one file type XML node, copying its name, filegroup, pipeline, indexContent, useTika,
 * sendToProcessor and statusnotified attributes into public fields. The node constructor loads the
 * fields at once. onUpdate reloads them from the node and onSave writes the fields back, so edits
 * to the fields reach the configuration only after onSave. An instance built from plain values has
 * no node: onSave then does nothing, and onUpdate resets every field to "" or false.
 */
package com.melralix.common.conf;

import org.apache.commons.configuration.HierarchicalConfiguration;

/**
 * This FileType class provides a wrapper around the file type XML configuration
 * object.
 */
public class FileType {

	/**
	 * Null when the instance is built from plain values; update and save both check for this.
	 */
	private HierarchicalConfiguration _fileTypeConfig;
	public String name;
	public String fileGroupName;
	public String stagePipelineName;
	public boolean indexContent;
	public boolean useTika;
	public boolean sendToProcessor;
	public boolean statusNotified;

	public FileType(HierarchicalConfiguration fileTypeConfig) {
		_fileTypeConfig = fileTypeConfig;
		update();
	}

	public FileType(	String newDisplayName,
						String newFileGroup,
						String newStagePipelineName,
						boolean newIndexContent,
						boolean newUseTika,
						boolean newSendToProcessor,
						boolean newStatusNotified) {
		name = newDisplayName;
		fileGroupName = newFileGroup;
		stagePipelineName = newStagePipelineName;
		indexContent = newIndexContent;
		useTika = newUseTika;
		sendToProcessor = newSendToProcessor;
		statusNotified = newStatusNotified;
	}

	public void onUpdate() {
		update();
	}

	public void onSave() {
		save();
	}

	private void reset() {
		name = "";
		fileGroupName = "";
		stagePipelineName = "";
		indexContent = false;
		useTika = false;
		sendToProcessor = false;
		statusNotified = false;
	}

	private void update() {

		// Resetting first means an attribute missing from the node yields "" or false rather than
		// a value left over from an earlier load.
		reset();

		if(_fileTypeConfig != null) {

			//@name="TIFF" filegroup="TIFF" pipeline="TIFF" indexContent="True" useTika="False" sendToProcessor="True"
			name = _fileTypeConfig.containsKey("[@name]") ? _fileTypeConfig.getString("[@name]") : "";
			fileGroupName = _fileTypeConfig.containsKey("[@filegroup]") ? _fileTypeConfig.getString("[@filegroup]") : "";
			stagePipelineName = _fileTypeConfig.containsKey("[@pipeline]") ? _fileTypeConfig.getString("[@pipeline]") : "";
			indexContent = _fileTypeConfig.containsKey("[@indexContent]") ? _fileTypeConfig.getBoolean("[@indexContent]") : false;
			useTika = _fileTypeConfig.containsKey("[@useTika]") ? _fileTypeConfig.getBoolean("[@useTika]") : false;
			sendToProcessor = _fileTypeConfig.containsKey("[@sendToProcessor]") ? _fileTypeConfig.getBoolean("[@sendToProcessor]") : false;
			// The attribute key is all lower case here, unlike indexContent or useTika, and save
			// writes back under the same spelling.
			statusNotified = _fileTypeConfig.containsKey("[@statusnotified]") ? _fileTypeConfig.getBoolean("[@statusnotified]") : false;

		}
	}

	private void save() {

		if(_fileTypeConfig != null) {

			_fileTypeConfig.setProperty("[@name]", name);
			_fileTypeConfig.setProperty("[@filegroup]", fileGroupName);
			_fileTypeConfig.setProperty("[@pipeline]", stagePipelineName);
			_fileTypeConfig.setProperty("[@indexContent]", indexContent);
			_fileTypeConfig.setProperty("[@useTika]", useTika);
			_fileTypeConfig.setProperty("[@sendToProcessor]", sendToProcessor);
			_fileTypeConfig.setProperty("[@statusnotified]", statusNotified);
		}
	}

}
