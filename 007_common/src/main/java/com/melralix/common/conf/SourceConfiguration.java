/*
 * Reads and edits one data source XML node: its name and connectorType attributes, its
 * DataSourceFilterList filters and its FileTypeList entries. Getters build fresh wrapper objects
 * on each call. FileType objects keep their own subnode of this tree, so their onSave writes into
 * it. putFileType removes every entry with the same name, ignoring case, before appending one.
 * getFileFilter is a standalone helper that turns extensions into a file name filter.
 */
package com.melralix.common.conf;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.configuration.HierarchicalConfiguration;

/**
 * This SourceConfiguration class provides a wrapper around the data source XML configuration
 * object.
 *
 * Helps with configuration of individual data sources.
 */

public class SourceConfiguration {

	/**
	 * Set only in the constructor; every method reads or modifies this node directly.
	 */
	HierarchicalConfiguration sourceConfig;

	public SourceConfiguration(HierarchicalConfiguration newSourceConfig) {
	
		sourceConfig = newSourceConfig;
		
	}

	public void setSourceName(String name) {

		sourceConfig.setProperty("[@name]", name);
	}
	
	public String getSourceName() {

		return(sourceConfig.getString("[@name]"));
	}

	public void setConnectorType(String connectorType) {

		sourceConfig.setProperty("[@connectorType]", connectorType);
	}
	
	public String getConnectorType() {

		return(sourceConfig.getString("[@connectorType]"));
	}

	/**
	 * Get data source filter configurations.
	 *
	 * @return array of data source filter configurations.
	 */
	public FilterConfig[] getFilterConfigs() {

		// Each Filter element becomes one FilterConfig in document order, with its class attribute
		// as className and each Property child mapped from name to text; a repeated property name
		// keeps the last value.
		List<Properties> filterList = new ArrayList();

		for (HierarchicalConfiguration filterConfig : sourceConfig.configurationsAt("DataSourceFilterList.Filter")) {
			
			FilterConfig filter = new FilterConfig(filterConfig.getString("[@class]"));
			
			for (HierarchicalConfiguration filterProperties : filterConfig.configurationsAt("Property")) {
				filter.setProperty(filterProperties.getString("[@name]"), filterProperties.getString("."));
			}
			
			filterList.add(filter);
		}
		
		return filterList.toArray(new FilterConfig[filterList.size()]);
	}

	/**
	 * Get data source file type configurations.
	 * @return array of data source file type configurations.
	 */
	public FileType[] getFileTypes() {

		ArrayList<FileType> fileTypeList = new ArrayList();


		// Each FileType wraps its own subnode, so calling onSave on a returned element updates
		// this source's configuration.
		for (HierarchicalConfiguration fileTypeConfig : sourceConfig.configurationsAt("FileTypeList.FileType")) {
			FileType newFileType = new FileType(fileTypeConfig);

			fileTypeList.add(newFileType);
		}

		return fileTypeList.toArray(new FileType[fileTypeList.size()]);

	}

	public FileType getFileTypeConfigFromFileGroupName(String fileGroupName) {

		// Returns the first entry whose filegroup matches ignoring case, or null when none does.
		for( HierarchicalConfiguration fileTypeConfig : sourceConfig.configurationsAt("FileTypeList.FileType")) {
			if( fileTypeConfig.getString("[@filegroup]").equalsIgnoreCase(fileGroupName)) {
				return new FileType(fileTypeConfig);
			}
		}
		
		return(null);
		
	}

	/**
	 * Name lookup ignoring case; the first match wins, and null means no match.
	 */
	public FileType getFileTypeConfigFromName(String name) {

		for( HierarchicalConfiguration fileTypeConfig : sourceConfig.configurationsAt("FileTypeList.FileType")) {
			if( fileTypeConfig.getString("[@name]").equalsIgnoreCase(name)) {
				return new FileType(fileTypeConfig);
			}
		}
		
		return(null);
		
	}

	public void putFileType(FileType newFileType) {

		removeFileType(newFileType.name);

		// Replace any existing entry for this file type with a new XML entry.
		sourceConfig.addProperty("FileTypeList.FileType(-1).[@name]", newFileType.name );
		sourceConfig.addProperty("FileTypeList.FileType.[@filegroup]", newFileType.fileGroupName );
		sourceConfig.addProperty("FileTypeList.FileType.[@pipeline]", newFileType.stagePipelineName );
		sourceConfig.addProperty("FileTypeList.FileType.[@indexContent]", newFileType.indexContent );
		sourceConfig.addProperty("FileTypeList.FileType.[@useTika]", newFileType.useTika );
		sourceConfig.addProperty("FileTypeList.FileType.[@sendToProcessor]", newFileType.sendToProcessor );
		sourceConfig.addProperty("FileTypeList.FileType.[@statusnotified]", newFileType.statusNotified );

	}

	public void removeFileType(String fileTypeName) {

		List<HierarchicalConfiguration> fileTypeList = sourceConfig.configurationsAt("FileTypeList.FileType");

		for( HierarchicalConfiguration fileTypeConfig : fileTypeList ) {
			// Every matching entry is removed, not only the first.
			if( fileTypeConfig.getString("[@name]").equalsIgnoreCase(fileTypeName)) {
				// remove entire FileType entry
				fileTypeConfig.getRootNode().getParentNode().removeChild(fileTypeConfig.getRootNode());
			}

		}
		
	}

  /**
     * Generates a FileFilter given a set of extensions.
     * @param extList An array of extensions.
     * @return A FileFilter instance for the extensions provided.
     */
   static FileFilter getFileFilter(final String[] extList) {
      // Builds ".+(\.ext1|\.ext2)$", matched ignoring case: {"tif","pdf"} accepts "scan.TIF" but
      // not ".tif", which has nothing before the dot. Extensions go in unescaped, and an empty
      // array gives ".+()$", which matches any non-empty name.
      final StringBuilder regExp = new StringBuilder();
      regExp.append(".+(");
      final int extListCount = extList.length;
      if (extListCount > 0) {
         regExp.append("\\.");
         regExp.append(extList[0]);
         for (int t = 1; t < extListCount; t++) {
            regExp.append("|\\.");
            regExp.append(extList[t]);
         }
      }
      regExp.append(")$");
      final String regExpString = regExp.toString();
      final Pattern regExpPattern = Pattern.compile(regExpString, Pattern.CASE_INSENSITIVE);
      final FileFilter filter = new FileFilter() {
         @Override
         public boolean accept(final File pathname) {
            // Directories are accepted whatever their name.
            return regExpPattern.matcher(pathname.getName()).matches()
                     || pathname.isDirectory();
         }
      };
      return filter;
   }

	
}
