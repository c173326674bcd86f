/*
 * Reads one Param node of a stage processor's parameter list, with each getter querying the node
 * on every call and falling back to "", false or TEXT when an attribute is absent. constructPath
 * combines the type, prefix, quoted and original attributes with the node's trimmed text to build
 * one file argument. TEXT and ALL parameters yield an empty string.
 */
package com.melralix.common.conf;

import java.io.File;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringUtils;

public class ParamConfig {

	public static final int PARAM_REQUIRE_DONTCHECK = 0;
	public static final int PARAM_REQUIRE_EXISTED = 1;
	public static final int PARAM_REQUIRE_NOTEXISTED = 2;

	public static enum ParamType {
		TEXT, INPUT, OUTPUT, XSLT, ALL
	}

	private final HierarchicalConfiguration _paramConfig;

	private final String _separator;

	public ParamConfig(HierarchicalConfiguration paramConfig, String separator) {

		_paramConfig = paramConfig;
		_separator = separator;
	}

	public String getSeparator() {
		return _separator;
	}

	public ParamType getType() {

		String type = _paramConfig.getString("[@type]");
		// Matching ignores case, so type="input" gives INPUT. A missing or empty attribute gives
		// TEXT, and a value that names no constant makes valueOf throw IllegalArgumentException.
		return StringUtils.isNotEmpty(type) ? ParamType.valueOf(type.toUpperCase()) : ParamType.TEXT;
	}

	public void setType(String type) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getName() {

		return _paramConfig.getString("[@name]");
	}

	public void setName(String name) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Returns the value under the key "." of the param node; toString trims it and turns null or
	 * empty into "", and constructPath uses that result as the file name.
	 */
	public String getContent() {

		return _paramConfig.getString(".");
	}

	public void setContent(String text) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isOriginal() {

		return _paramConfig.containsKey("[@original]") ? _paramConfig.getBoolean("[@original]") : false;
	}

	public void setOriginal(boolean isOriginal) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Consulted only by constructPath, and only when the caller passes quoted=true.
	 */
	private boolean isQuoted() {

		return _paramConfig.containsKey("[@quoted]") ? _paramConfig.getBoolean("[@quoted]") : false;
	}

	public void setQuoted(boolean isQuoted) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getPrefix() {

		return _paramConfig.containsKey("[@prefix]") ? _paramConfig.getString("[@prefix]") : "";
	}

	public void setPrefix(String prefix) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isMediaServiceEntry() {

		return _paramConfig.containsKey("[@mediaServiceEntry]") ? _paramConfig.getBoolean("[@mediaServiceEntry]")
				: false;
	}

	public void setMediaServiceEntry(boolean isMediaServiceEntry) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isRequiredForSuccess() {

		return _paramConfig.containsKey("[@requiredForSuccess]") ? _paramConfig.getBoolean("[@requiredForSuccess]")
				: false;
	}

	public void setRequiredForSuccess(boolean isRequiredForSuccess) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getMediaType() {

		return _paramConfig.containsKey("[@mediaType]") ? _paramConfig.getString("[@mediaType]") : "";
	}

	public void setMediaType(String mediaType) {

		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String toString() {

		String content = getContent();
		return StringUtils.isNotEmpty(content) ? content.trim() : "";
	}

	/**
	 * Output is the prefix, an optional opening quote, the trimmed path, the file name and then
	 * the closing quote. Example with File.separator "/", prefix "-i ", quoted="true", path "
	 * /tmp/work " and text "a.tif": the result is -i "/tmp/work/a.tif". With empty text the path
	 * loses its trailing separator, giving -i "/tmp/work". The prefix always sits outside the
	 * quotes.
	 */
	public String constructPath(String path, boolean prefixed, boolean quoted) {

		StringBuilder sb = new StringBuilder();
		ParamType paramType = getType();

		// Only file parameter types (INPUT, OUTPUT, XSLT) produce a path
		if (paramType == ParamType.INPUT || paramType == ParamType.OUTPUT || paramType == ParamType.XSLT) {

			String prefix = prefixed ? getPrefix() : "";
			if (StringUtils.isNotEmpty(prefix)) {
				sb.append(prefix);
			}

			// Quotes appear only when the caller asks for them and the node's quoted attribute is
			// also true.
			boolean isQuoted = quoted ? isQuoted() : false;
			if (isQuoted) {
				sb.append("\"");
			}

			String filename = toString();
			if (StringUtils.isNotEmpty(path)) {
				path = path.trim();

				// A separator is added between path and file name when missing; with no file name,
				// a single trailing separator is dropped instead.
				if (StringUtils.isNotEmpty(filename)) {
					if (!path.endsWith(File.separator)) {
						path += File.separator;
					}
				} else {
					if (path.endsWith(File.separator)) {
						path = path.substring(0, path.length() - 1);
					}
				}

				sb.append(path);
			}

			if (StringUtils.isNotEmpty(filename)) {
				sb.append(filename);
			}

			if (isQuoted) {
				sb.append("\"");
			}

		}

		return sb.toString();
	}

	/**
	 * Same as the other overload, except that when the original attribute is true, the caller's
	 * originalFile, untrimmed, replaces the node's text as the file name.
	 */
	public String constructPath(String path, String originalFile, boolean prefixed, boolean quoted) {

		StringBuilder sb = new StringBuilder();
		ParamType paramType = getType();

		// Only file parameter types (INPUT, OUTPUT, XSLT) produce a path
		if (paramType == ParamType.INPUT || paramType == ParamType.OUTPUT || paramType == ParamType.XSLT) {

			String prefix = prefixed ? getPrefix() : "";
			if (StringUtils.isNotEmpty(prefix)) {
				sb.append(prefix);
			}

			boolean isQuoted = quoted ? isQuoted() : false;
			if (isQuoted) {
				sb.append("\"");
			}

			String filename = isOriginal() ? originalFile : toString();
			if (StringUtils.isNotEmpty(path)) {
				path = path.trim();

				if (StringUtils.isNotEmpty(filename)) {
					if (!path.endsWith(File.separator)) {
						path += File.separator;
					}
				} else {
					if (path.endsWith(File.separator)) {
						path = path.substring(0, path.length() - 1);
					}
				}

				sb.append(path);
			}

			if (StringUtils.isNotEmpty(filename)) {
				sb.append(filename);
			}

			if (isQuoted) {
				sb.append("\"");
			}
		}

		return sb.toString();
	}
}
