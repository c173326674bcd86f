/*
 * Tests that each configuration class reads a small XML file from a temporary folder and answers
 * its lookups. Each test then makes changes and calls saveToFile, and a fresh instance built from
 * the same path must give the changed answers. The component test covers system values, UI
 * refinement categories, mapping fields and stage pipelines. The data-source test covers field
 * mappings, file groups and data-source entries.
 */
package com.melralix.common.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads, changes and saves the component and data-source XML files that the processor, the
 * connector and the web UI share.
 */
public class ConfigurationFilesTest {

    /**
     * Gives each test method its own folder, deleted afterwards, so files written by write never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the XML as UTF-8 into a new file of the temporary folder and returns it; newFile
     * fails if the name already exists in this test's folder.
     */
    private File write(String name, String xml) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void componentConfigurationReadsChangesAndSaves() throws Exception {
        File f = write("component.xml", "<Config>"
                + "<SystemConfig><DatabaseUser>root</DatabaseUser><AcmURL>http://127.0.0.1:9000/acm</AcmURL>"
                + "<MediaRepositoryRoot>file:///tmp/media/</MediaRepositoryRoot></SystemConfig>"
                + "<UIConfig><RefinementCategoryList><Category name='Type' type='tree' mapfield='mimetype'/>"
                + "<Category name='Date' type='slider' from='2000' to='2010'/></RefinementCategoryList>"
                + "<MappingFieldList><MapField name='title' mapfield='dc_title'/><MapField name='author'/></MappingFieldList></UIConfig>"
                + "<StagePipelineList><StagePipeline name='thumb'><Stage>ImageTool</Stage><Stage>Combine</Stage></StagePipeline>"
                + "<StagePipeline name='xml'><Stage>Xslt</Stage></StagePipeline></StagePipelineList>"
                + "</Config>");
        ComponentConfiguration config = new ComponentConfiguration(f.getPath());

        assertEquals("root", config.getDatabaseUser());
        // The AcmURL value has no trailing slash, yet the URL is expected back with one.
        assertEquals("http://127.0.0.1:9000/acm/", config.getAcmURL().toString());
        assertEquals("/tmp/media/", config.getMediaRepositoryRoot().getPath());
        RefinementCategory[] cats = config.getUIRefinementCategories();
        assertEquals(2, cats.length);
        assertEquals("mimetype", cats[0].mapField);
        assertEquals("2010", cats[1].to);
        // A MapField without a mapfield attribute is expected as an empty-string property, not a
        // missing one.
        assertEquals("", config.getUIMappingFields().getProperty("author"));
        // Pipeline lookup is expected to ignore case, so XML finds the pipeline named xml, while
        // an unknown name gives null.
        assertArrayEquals(new String[] {"Xslt"}, config.getStagePipeline("XML").stages);
        assertNull(config.getStagePipeline("none"));

        config.setDatabaseUser("melralix");
        // Putting a pipeline under an existing name replaces it, so thumb shrinks from two stages
        // to one; extra is new.
        config.putStagePipeline(new StagePipeline("thumb", new String[] {"ImageTool"}));
        config.putStagePipeline(new StagePipeline("extra", new String[] {"A", "B"}));
        config.saveToFile();

        ComponentConfiguration reread = new ComponentConfiguration(f.getPath());
        assertEquals("melralix", reread.getDatabaseUser());
        assertArrayEquals(new String[] {"ImageTool"}, reread.getStagePipeline("thumb").stages);
        assertArrayEquals(new String[] {"A", "B"}, reread.getStagePipeline("extra").stages);
        // The xml pipeline, untouched before the save, must survive the rewrite.
        assertArrayEquals(new String[] {"Xslt"}, reread.getStagePipeline("xml").stages);
    }

    @Test
    public void dataSourceConfigurationReadsChangesAndSaves() throws Exception {
        File f = write("datasource.xml", "<Config>"
                + "<FieldMappingList><FieldMapping source='a' dest='b'/><FieldMapping source='a' dest='c'/>"
                + "<FieldMapping source='x' dest='X'/><FieldMapping source='t' dest='title'/></FieldMappingList>"
                + "<FileGroupList><FileGroup name='Images'><Extension>png</Extension><Extension>jpg</Extension></FileGroup>"
                + "<FileGroup name='Office'><Extension>doc</Extension></FileGroup></FileGroupList>"
                + "<DataSourceList><DataSource name='share' connectorType='FileConnector'>"
                + "<DataSourceFilterList><Filter class='f.Filter'><Property name='include'>*.doc</Property></Filter></DataSourceFilterList>"
                + "</DataSource></DataSourceList>"
                + "</Config>");
        DataSourceConfiguration config = new DataSourceConfiguration(f.getPath());

        Map<String, Object> mappings = config.getFieldMappings();
        // Two mappings from source a come back as a list of destinations, and the single one from
        // t as a plain String. Source x, mapped to X, is expected to have no entry.
        assertEquals(Arrays.asList("b", "c"), mappings.get("a"));
        assertEquals("title", mappings.get("t"));
        assertNull(mappings.get("x"));
        // Extension lookup is expected to ignore case but not strip a leading dot, so JPG finds
        // Images and .jpg finds nothing.
        assertEquals("Images", config.getFileGroupNameFromExt("JPG"));
        assertNull(config.getFileGroupNameFromExt(".jpg"));
        assertEquals(Arrays.asList("doc"), config.getFileExtensions("office"));
        FilterConfig[] filters = config.getSourceConfig("SHARE").getFilterConfigs();
        assertEquals(1, filters.length);

        // Replaces the Office group with a two-extension one and adds a second data source before
        // saving.
        config.putFileGroup(new FileGroup("Office", new String[] {"doc", "docx"}));
        config.putSourceConfiguration("docs", "FileConnector");
        config.saveToFile();

        DataSourceConfiguration reread = new DataSourceConfiguration(f.getPath());
        assertEquals(Arrays.asList("doc", "docx"), reread.getFileExtensions("Office"));
        assertEquals("Office", reread.getFileGroupNameFromExt("docx"));
        // After the reread, share plus the new docs entry make two sources.
        assertEquals(2, reread.getSourceConfigs().length);
        assertEquals("FileConnector", reread.getSourceConfig("docs").getConnectorType());
    }
}
