/*
 * Wraps an XML configuration file listing data sources, field mappings and file groups, loaded and
 * rechecked for outside edits every minute like the component configuration. Lookups walk the
 * sub-configuration of each matching element, compare names case-insensitively and return the
 * first match or null. Put methods first delete any entry with the same name and then append a
 * fresh one at the end of its list, and all changes stay in memory until saveToFile writes them.
 * SourceConfiguration and FileGroup objects are built from the live sub-configurations.
 */
package com.melralix.common.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.lang.StringUtils;

public class DataSourceConfiguration {
    org.apache.commons.configuration.XMLConfiguration configFile;

    /**
     * The path constructor both loads the file and records it for save; list delimiter parsing is
     * left at its default here, so text containing the delimiter, a comma by default, is read as
     * several values.
     */
    public DataSourceConfiguration(String filePath) throws ConfigurationException {// constructor
        // open our profile file and load our system properties

        configFile = new org.apache.commons.configuration.XMLConfiguration(filePath);

        FileChangedReloadingStrategy reloadStrategy = new FileChangedReloadingStrategy();
        reloadStrategy.setRefreshDelay(60000);
        configFile.setReloadingStrategy(reloadStrategy);

    }

    public void saveToFile() throws ConfigurationException {
        configFile.save();
    }

    public void requestReload() {
        // Only asks the strategy whether the file changed and discards the answer; the reload
        // itself happens on a later property read.
        configFile.getReloadingStrategy().reloadingRequired();
    }

    /**
     * Maps each source field to one destination String, or to a List of Strings once a source has
     * several; for example, a to b then a to c gives a mapped to [b, c]. Entries with a blank
     * attribute or whose source equals its destination ignoring case are skipped, and keys keep
     * their case, so "Title" and "title" are separate entries.
     */
    public Map<String, Object> getFieldMappings() {
        List<HierarchicalConfiguration> fieldMappings = configFile.configurationsAt("FieldMappingList.FieldMapping");
        Map<String, Object> fieldMappingConfigs = new HashMap();

        for (HierarchicalConfiguration fieldMapping : fieldMappings) {
            String source = fieldMapping.getString("[@source]");
            String dest = fieldMapping.getString("[@dest]");
            if (StringUtils.isNotEmpty(source) && StringUtils.isNotEmpty(dest) && !source.equalsIgnoreCase(dest)) {
                Object cur = fieldMappingConfigs.get(source);
                if (cur != null) {
                    List<String> lst = null;
                    if (cur instanceof List)
                        lst = (List<String>) cur;
                    else {
                        lst = new ArrayList<String>();
                        // The new list replaces the String in the map before the earlier
                        // destination is copied in, keeping destinations in document order.
                        fieldMappingConfigs.put(source, lst);
                        lst.add(cur.toString());
                    }

                    lst.add(dest);
                } else
                    fieldMappingConfigs.put(source, dest);
            }
        }

        return fieldMappingConfigs;
    }

    /**
     * Builds one SourceConfiguration per DataSource element in document order; an absent list
     * gives an empty array.
     */
    public SourceConfiguration[] getSourceConfigs() {
        List<HierarchicalConfiguration> sourceList = configFile.configurationsAt("DataSourceList.DataSource");
        List<SourceConfiguration> loadedSources = new ArrayList();

        for (HierarchicalConfiguration sourceConfig : sourceList) {
            SourceConfiguration newSourceConfig = new SourceConfiguration(sourceConfig);
            loadedSources.add(newSourceConfig);
        }

        return loadedSources.toArray(new SourceConfiguration[loadedSources.size()]);
    }

    public void putSourceConfiguration(String sourceName, String connectorType) {
        removeSourceConfiguration(sourceName);
        // Index -1 creates a new DataSource node, and the following keys without an index go to
        // the last DataSource, the one just added, so this order of calls matters.
        configFile.addProperty("DataSourceList.DataSource(-1).[@name]", sourceName);
        configFile.addProperty("DataSourceList.DataSource.[@connectorType]", connectorType);
        // Each new source starts with a single filter of the FileFilterBase class.
        configFile.addProperty("DataSourceList.DataSource.DataSourceFilterList.Filter(-1).[@class]",
                "com.melralix.connector.filter.FileFilterBase");
    }

    /**
     * Every DataSource must have a name attribute, as it is dereferenced before comparing; only
     * the first case-insensitive match is detached, and nothing changes when none matches.
     */
    public void removeSourceConfiguration(String sourceName) {
        List<HierarchicalConfiguration> sourceList = configFile.configurationsAt("DataSourceList.DataSource");

        for (HierarchicalConfiguration source : sourceList) {
            if (source.getString("[@name]").equalsIgnoreCase(sourceName)) {
                source.getRootNode().getParentNode().removeChild(source.getRootNode());
                break;
            }
        }
    }

    public SourceConfiguration getSourceConfig(String configName) {
        List<HierarchicalConfiguration> sourceList = configFile.configurationsAt("DataSourceList.DataSource");

        for (HierarchicalConfiguration sourceConfig : sourceList) {
            String dsName = sourceConfig.getString("[@name]");
            if (dsName.equalsIgnoreCase(configName)) {
                return new SourceConfiguration(sourceConfig);
            }
        }

        return null;
    }

    /**
     * Returns an empty list both when no group matches and when the group has no Extension
     * elements; groups with a blank name are skipped.
     */
    public List<String> getFileExtensions(String fileGroupName) {
        List<HierarchicalConfiguration> fileGroupConfigs = configFile.configurationsAt("FileGroupList.FileGroup");

        HierarchicalConfiguration fileGroupConfig = null;
        for (HierarchicalConfiguration tmp : fileGroupConfigs) {
            String groupName = tmp.getString("[@name]");
            if (StringUtils.isNotEmpty(groupName) && groupName.equalsIgnoreCase(fileGroupName)) {
                fileGroupConfig = tmp;
                break;
            }
        }

        List<String> exts = new ArrayList();
        if (fileGroupConfig != null) {
            List<HierarchicalConfiguration> fileExts = fileGroupConfig.configurationsAt("Extension");
            for (HierarchicalConfiguration fileExt : fileExts) {
                // The key "." reads the text of the Extension element itself.
                exts.add(fileExt.getString("."));
            }
        }

        return exts;
    }

    /**
     * Returns the name of the first group in document order that lists the extension; it is
     * compared as written, ignoring case, so "pdf" and ".pdf" do not match.
     */
    public String getFileGroupNameFromExt(String ext) {
        List<HierarchicalConfiguration> fileGroupConfigs = configFile.configurationsAt("FileGroupList.FileGroup");

        for (HierarchicalConfiguration fileGroupConfig : fileGroupConfigs) {
            if (isInFileGroup(fileGroupConfig, ext)) return fileGroupConfig.getString("[@name]");
        }

        return null;
    }

    public FileGroup getFileGroup(String fileGroupName) {
        List<HierarchicalConfiguration> fileGroupList = configFile.configurationsAt("FileGroupList.FileGroup");

        for (HierarchicalConfiguration fileGroupConfig : fileGroupList) {
            // A FileGroup element without a name attribute makes this comparison throw, as in
            // removeFileGroup.
            if (fileGroupConfig.getString("[@name]").equalsIgnoreCase(fileGroupName)) {
                return new FileGroup(fileGroupConfig);
            }
        }

        return null;
    }

    public FileGroup[] getFileGroups() {
        List<HierarchicalConfiguration> fileGroupList = configFile.configurationsAt("FileGroupList.FileGroup");
        List<FileGroup> loadedFileGroups = new ArrayList();

        for (HierarchicalConfiguration fileGroupConfig : fileGroupList) {
            FileGroup newFileGroup = new FileGroup(fileGroupConfig);
            loadedFileGroups.add(newFileGroup);
        }

        return loadedFileGroups.toArray(new FileGroup[loadedFileGroups.size()]);
    }

    public void putFileGroup(FileGroup newFileGroup) {
        // Like the other put methods, this replaces a same-named group and moves it to the end of
        // the list.
        removeFileGroup(newFileGroup.name);

        configFile.addProperty("FileGroupList.FileGroup(-1).[@name]", newFileGroup.name);

        // Each Extension(-1) lands under the last FileGroup, which is the one just created with
        // the name above.
        for (String ext : newFileGroup.extensions)
            configFile.addProperty("FileGroupList.FileGroup.Extension(-1)", ext);
    }

    public void removeFileGroup(String fileGroupName) {
        List<HierarchicalConfiguration> fileGroupList = configFile.configurationsAt("FileGroupList.FileGroup");

        for (HierarchicalConfiguration fileGroupConfig : fileGroupList) {
            if (fileGroupConfig.getString("[@name]").equalsIgnoreCase(fileGroupName)) {
                fileGroupConfig.getRootNode().getParentNode().removeChild(fileGroupConfig.getRootNode());
                break;
            }
        }
    }

    private boolean isInFileGroup(HierarchicalConfiguration fileGroupConfig, String ext) {
        List<HierarchicalConfiguration> fileExts = fileGroupConfig.configurationsAt("Extension");

        for (HierarchicalConfiguration fileExt : fileExts) {
            // An Extension element with no text gives null here and makes the comparison throw.
            if (fileExt.getString(".").equalsIgnoreCase(ext)) return true;
        }

        return false;
    }
}
