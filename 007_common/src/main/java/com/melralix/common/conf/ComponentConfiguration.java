/*
 * Wraps one XML configuration file and exposes typed getters and setters over fixed key paths
 * under SystemConfig, ConnectorConfig, UIConfig, ProcessorStageConfig and StagePipelineList. Every
 * method reads or changes the same in-memory node tree that the constructor loads, and setters and
 * the put and remove methods change only memory until saveToFile writes the tree back to the
 * loaded path. List sections become arrays of RefinementCategory, SecuritySource,
 * StageProcessorConfig or StagePipeline objects, each built from the sub-configuration of one
 * matching element. A reloading strategy watches the file for outside edits, so later reads can
 * return values that differ from earlier ones.
 */
package com.melralix.common.conf;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.lang.StringUtils;

public class ComponentConfiguration {
    /**
     * Created empty and filled by the constructor; every accessor works on this one instance, and
     * sub-configurations handed to other classes share its nodes.
     */
    org.apache.commons.configuration.XMLConfiguration configFile = new org.apache.commons.configuration.XMLConfiguration();

    public ComponentConfiguration(String filePath) // constructor
            throws org.apache.commons.configuration.ConfigurationException {
        // open our profile file and load our system properties
        configFile.setDelimiterParsingDisabled(true);
        // Delimiter parsing is turned off before loading so it applies to the values read: a value
        // such as "a,b" stays one string instead of becoming a two-element list.
        configFile.load(filePath);
        // Loading by path does not record the path, so it is set here to give saveToFile a file to
        // write back to.
        configFile.setFileName(filePath);

        FileChangedReloadingStrategy reloadStrategy = new FileChangedReloadingStrategy();
        // The file's modification time is checked at most once every 60000 ms, that is one minute,
        // as properties are read.
        reloadStrategy.setRefreshDelay(60000);
        configFile.setReloadingStrategy(reloadStrategy);
    }

    public void saveToFile() throws ConfigurationException {
        configFile.save();
    }

    public void requestReload() {
        // Only asks the strategy whether the file has changed, discarding the returned flag; the
        // configuration performs the reload itself on a later property read.
        configFile.getReloadingStrategy().reloadingRequired();
    }

    /**
     * String getters return null when the element is absent from the file.
     */
    public String getDatabaseServer() {
        return configFile.getString("SystemConfig.DatabaseServerName");
    }

    public void setDatabaseServer(String newDatabaseServer) {
        configFile.setProperty("SystemConfig.DatabaseServerName", newDatabaseServer);
    }

    public String getDatabaseUser() {
        return configFile.getString("SystemConfig.DatabaseUser");
    }

    public void setDatabaseUser(String newDatabaseUser) {
        configFile.setProperty("SystemConfig.DatabaseUser", newDatabaseUser);
    }

    public String getDatabasePassword() {
        return configFile.getString("SystemConfig.DatabasePassword");
    }

    public void setDatabasePassword(String newDatabasePassword) {
        configFile.setProperty("SystemConfig.DatabasePassword", newDatabasePassword);
    }

    public URI getMediaRepositoryRoot() {
        // The raw text goes straight to URI.create, so an absent element or text with an illegal
        // character such as a space makes this throw instead of returning null.
        return URI.create(configFile.getString("SystemConfig.MediaRepositoryRoot"));
    }

    public void setMediaRepositoryRoot(URI newMediaRepositoryRoot) {
        // The value is stored as the URI's string form; a null argument throws before anything is
        // stored.
        configFile.setProperty("SystemConfig.MediaRepositoryRoot", newMediaRepositoryRoot.toString());
    }

    public URI getMediaServiceURL() {
        return URI.create(configFile.getString("SystemConfig.MediaServiceURL"));
    }

    public void setMediaServiceURL(URI newMediaServiceURL) {
        configFile.setProperty("SystemConfig.MediaServiceURL", newMediaServiceURL.toString());
    }

    public URI getAcmURL() {
        String url = configFile.getString("SystemConfig.AcmURL");
        if (StringUtils.isNotEmpty(url)) {
            if (!url.endsWith("/")) url += "/";
            return URI.create(url);
        }
        return null;
    }

    public void setAcmURL(URI newAcmURL) {
        configFile.setProperty("SystemConfig.AcmURL", newAcmURL.toString());
    }

    public String getSearchIndexEngine() {
        return configFile.getString("SystemConfig.SearchIndex.Engine");
    }

    public void setSearchIndexEngine(String newSearchIndexEngine) {
        configFile.setProperty("SystemConfig.SearchIndex.Engine", newSearchIndexEngine);
    }

    public String getSearchIndexVersion() {
        return configFile.getString("SystemConfig.SearchIndex.Version");
    }

    public void setSearchIndexVersion(String newSearchIndexVersion) {
        configFile.setProperty("SystemConfig.SearchIndex.Version", newSearchIndexVersion);
    }

    public URI getSearchIndexPrimaryURL() {
        return URI.create(configFile.getString("SystemConfig.SearchIndex.PrimaryIndexURL"));
    }

    public void setSearchIndexPrimaryURL(URI newPrimaryIndexURL) {
        configFile.setProperty("SystemConfig.SearchIndex.PrimaryIndexURL", newPrimaryIndexURL.toString());
    }

    public int getConnectorThreadPoolSize() {
        // getInt throws NoSuchElementException when the element is absent and a conversion
        // exception when its text is not an integer; the other int getters behave the same.
        return configFile.getInt("ConnectorConfig.ThreadPoolSize");
    }

    public void setConnectorThreadPoolSize(int newPoolSize) {
        // The Integer is kept in memory and written out as text on the next save.
        configFile.setProperty("ConnectorConfig.ThreadPoolSize", newPoolSize);
    }

    public int getConnectorProcessLoopSleep() {
        return configFile.getInt("ConnectorConfig.ProcessLoopSleep");
    }

    public void setConnectorProcessLoopSleep(int newLoopSleep) {
        configFile.setProperty("ConnectorConfig.ProcessLoopSleep", newLoopSleep);
    }

    public int getConnectorWebServerPort() {
        return configFile.getInt("ConnectorConfig.WebServerPort");
    }

    /**
     * Builds one RefinementCategory per Category element, in document order, reading name and type
     * from its attributes; an absent list gives an empty array.
     */
    public RefinementCategory[] getUIRefinementCategories() {
        List<RefinementCategory> returnList = new ArrayList();
        for (HierarchicalConfiguration rCat : configFile.configurationsAt("UIConfig.RefinementCategoryList.Category")) {
            RefinementCategory rc = new RefinementCategory(rCat.getString("[@name]"), rCat.getString("[@type]"));
            // The optional mapfield, from and to attributes are assigned only when present, so
            // absent ones leave whatever the constructor set.
            if (rCat.containsKey("[@mapfield]")) rc.mapField = rCat.getString("[@mapfield]");
            if (rCat.containsKey("[@from]")) rc.from = rCat.getString("[@from]");
            if (rCat.containsKey("[@to]")) rc.to = rCat.getString("[@to]");
            returnList.add(rc);
        }
        return returnList.toArray(new RefinementCategory[returnList.size()]);
    }

    public void setUIRefinementCategories(RefinementCategory[] newRefinementCategories) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getUIExcludedFieldList() {
        return configFile.getString("UIConfig.ExcludedFieldList");
    }

    public void setUIExcludedFieldList() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getUISummaryField() {
        return configFile.getString("UIConfig.SummaryField");
    }

    /**
     * Maps each MapField's name attribute to its mapfield attribute; a later element with the same
     * name overwrites an earlier one.
     */
    public Properties getUIMappingFields() {
        Properties mappingFields = new Properties();
        for (HierarchicalConfiguration mF : configFile.configurationsAt("UIConfig.MappingFieldList.MapField")) {
            // A missing mapfield attribute becomes an empty string, but the name attribute must be
            // present because Properties rejects a null key.
            mappingFields.setProperty(mF.getString("[@name]"), mF.getString("[@mapfield]", ""));
        }
        return mappingFields;
    }

    public void setUISummaryField(String newSummaryField) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public SecuritySource[] getUISecuritySources() {
        List<SecuritySource> returnList = new ArrayList();
        for (HierarchicalConfiguration sS : configFile.configurationsAt("UIConfig.SecuritySourceList.SecuritySource")) {
            // Each SecuritySource reads its own settings from the sub-configuration of one
            // SecuritySource element.
            SecuritySource newSource = new SecuritySource(sS);
            returnList.add(newSource);
        }
        return returnList.toArray(new SecuritySource[returnList.size()]);
    }

    public void setUISecuritySources(SecuritySource[] newSecuritySources) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getUISuggestEmail() {
        return configFile.getString("UIConfig.SuggestEmailAddress");
    }

    public void setUISuggestEmail(String newSuggestEmail) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getUISuggestEmailServer() {
        return configFile.getString("UIConfig.SuggestEmailServer");
    }

    public void setUISuggestEmailServer(String newSuggestEmailServer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getUIAuthProtocol() {
        return configFile.getString("UIConfig.AuthProtocol");
    }

    public void setUIAuthProtocol(String newAuthProtocol) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getUIAuthPort() {
        return configFile.getInt("UIConfig.AuthPort");
    }

    public void setUIAuthPort(int newAuthPort) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Properties getUIDefaultThumbnails() {
        Properties thumbProperties = new Properties();
        for (HierarchicalConfiguration dT : configFile.configurationsAt("UIConfig.DefaultThumbnailList.DefaultThumbnail")) {
            // Both the type and thumbnail attributes must be present, since Properties rejects
            // null keys and values; a repeated type keeps the last thumbnail.
            thumbProperties.setProperty(dT.getString("[@type]"), dT.getString("[@thumbnail]"));
        }
        return thumbProperties;
    }

    public void setUIDefaultThumbnails(DefaultThumbnail[] newDefaultThumbnails) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean getUIEnableSeeContentSecurity() {
        // Like getInt, getBoolean throws when the element is absent instead of defaulting to
        // false.
        return configFile.getBoolean("UIConfig.EnableSeeContentSecurity");
    }

    public void setUIEnableSeeContentSecurity(boolean enableSeeContentSecurity) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean getUIIncludeSecurityTokens() {
        return configFile.getBoolean("UIConfig.IncludeSecurityTokens");
    }

    public void setUIIncludeSecuritySecurityTokens(boolean includeSecurityTokens) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ProcessorConfig getProcessorConfig() {
        // configurationAt demands that the key select exactly one node and throws
        // IllegalArgumentException for none or several ProcessorConfig elements.
        SubnodeConfiguration xmlProcessor = configFile.configurationAt("ProcessorStageConfig.ProcessorConfig");
        return new ProcessorConfig(xmlProcessor);
    }

    /**
     * Returns one config per StageProcessor element in document order, or an empty array when the
     * list is absent.
     */
    public StageProcessorConfig[] getStageProcessorConfigs() {
        List<HierarchicalConfiguration> stageProcessorList = configFile
                .configurationsAt("ProcessorStageConfig.StageProcessorList.StageProcessor");
        List<StageProcessorConfig> stageProcessorConfigs = new ArrayList();

        for (HierarchicalConfiguration stageProc : stageProcessorList) {
            StageProcessorConfig stageProcConfig = new StageProcessorConfig(stageProc);
            stageProcessorConfigs.add(stageProcConfig);
        }

        return stageProcessorConfigs.toArray(new StageProcessorConfig[stageProcessorConfigs.size()]);
    }

    public StageProcessorConfig getStageProcessorConfig(String stageName) {
        List<HierarchicalConfiguration> stageProcessorList = configFile
                .configurationsAt("ProcessorStageConfig.StageProcessorList.StageProcessor");

        for (HierarchicalConfiguration stageProc : stageProcessorList) {
            // Stages are matched by their Name child element, not by an attribute; entries with a
            // blank Name are skipped and the first case-insensitive match wins, with null when
            // none matches.
            String name = stageProc.getString("Name");
            if (StringUtils.isNotEmpty(name) && name.equalsIgnoreCase(stageName)) {
                return new StageProcessorConfig(stageProc);
            }
        }

        return null;
    }

    public StagePipeline[] getStagePipelines() {
        List<HierarchicalConfiguration> stagePipelineList = configFile.configurationsAt("StagePipelineList.StagePipeline");
        List<StagePipeline> loadedStagePipelines = new ArrayList();

        for (HierarchicalConfiguration stagePipelineConfig : stagePipelineList) {
            // getStringArray collects the text of every Stage child in document order, giving an
            // empty array for a pipeline with no stages.
            StagePipeline newStagePipeline = new StagePipeline(stagePipelineConfig.getString("[@name]"),
                    stagePipelineConfig.getStringArray("Stage"));
            loadedStagePipelines.add(newStagePipeline);
        }

        return loadedStagePipelines.toArray(new StagePipeline[loadedStagePipelines.size()]);
    }

    public StagePipeline getStagePipeline(String pipelineName) {
        List<HierarchicalConfiguration> stagePipelineList = configFile.configurationsAt("StagePipelineList.StagePipeline");

        for (HierarchicalConfiguration stagePipelineConfig : stagePipelineList) {
            // Every StagePipeline element must carry a name attribute here, because its value is
            // dereferenced before comparing; the first case-insensitive match is returned.
            if (stagePipelineConfig.getString("[@name]").equalsIgnoreCase(pipelineName)) {
                return new StagePipeline(stagePipelineConfig.getString("[@name]"),
                        stagePipelineConfig.getStringArray("Stage"));
            }
        }

        return null;
    }

    public void putStagePipeline(StagePipeline newPipeline) {
        // Removing the old entry first turns this into a replace, so a re-put pipeline moves to
        // the end of the list rather than appearing twice.
        removeStagePipeline(newPipeline.name);

        // Index -1 tells the expression engine to create a new StagePipeline node instead of
        // reusing an existing one.
        configFile.addProperty("StagePipelineList.StagePipeline(-1).[@name]", newPipeline.name);

        // With no index on StagePipeline, each Stage is added under the last pipeline, which is
        // the one just created, so the name must be added before the stages; stage order is kept.
        for (String stage : newPipeline.stages)
            configFile.addProperty("StagePipelineList.StagePipeline.Stage(-1)", stage);
    }

    /**
     * Compares names case-insensitively and does nothing when no pipeline matches.
     */
    public void removeStagePipeline(String pipelineName) {
        List<HierarchicalConfiguration> pipelineList = configFile.configurationsAt("StagePipelineList.StagePipeline");

        for (HierarchicalConfiguration pipelineConfig : pipelineList) {
            if (pipelineConfig.getString("[@name]").equalsIgnoreCase(pipelineName)) {
                // The subnode shares its node tree with configFile, so removing its node changes the
                // main configuration, and saveToFile writes the change. Only the first match is
                // removed.
                pipelineConfig.getRootNode().getParentNode().removeChild(pipelineConfig.getRootNode());
                break;
            }
        }
    }
}
