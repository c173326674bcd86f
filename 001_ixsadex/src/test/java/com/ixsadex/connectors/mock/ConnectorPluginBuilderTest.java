/*
 * Builds the mock plug-ins into a new temporary folder and opens mock.jar with a JarClassLoader
 * whose parent is the test's own class loader. It then checks which loader defines each class and
 * which native files were unpacked. Last, it deletes the plug-ins and checks that the folder is
 * left empty.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.SharedTestBase;
import com.ixsadex.connectors.test.Unit;
import com.ixsadex.utils.JarClassLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The plug-in jars ConnectorPluginBuilder writes, as the plug-in loader reads their manifest:
 * connector class from the jar, shared jars from Crawler-Depends, excluded classes from the parent,
 * the native resources of this platform's layouts only.
 */
@Category(Unit.class)
public class ConnectorPluginBuilderTest extends SharedTestBase {

  @Test
  public void buildsLoadableAndDeletablePlugins() throws Exception {
    File dest = Files.createTempDirectory("plugins").toFile();
    try {
      ConnectorPluginBuilder.buildMockPlugins(dest);
      // The loader is closed before deleteMockPlugins runs, so the jar is no longer held open when
      // it is removed.
      try (JarClassLoader loader = new JarClassLoader(new File(dest, "mock.jar"), getClass().getClassLoader())) {
        assertEquals(MockConnectorUtils.CC_MOCK, loader.getAlias());
        Class<?> connector = loader.loadClass(loader.getClassName());
        assertEquals(loader, connector.getClassLoader());
        // This class is also on the test's classpath, yet the plug-in's loader defines it itself
        // instead of asking the parent.
        assertEquals(loader, loader.loadClass(MockSharedClass1.class.getName()).getClassLoader());
        // An excluded class is handed to the parent, so the plug-in and the test share one Class
        // object for it.
        assertEquals(getClass().getClassLoader(), loader.loadClass(MockExcludedClass.class.getName()).getClassLoader());
        assertNotNull(connector.newInstance());
        // Both sides are TreeSets because File.list() returns names in no set order; exactly these
        // three files may be present.
        assertEquals(new TreeSet<>(Arrays.asList("foobar.flat.xyz", "foobar.platform.xyz", "foobar.simple.platform.xyz")),
            new TreeSet<>(Arrays.asList(loader.getNativeDir().list())));
      }
      List<String> deleted = ConnectorPluginBuilder.deleteMockPlugins(dest);
      assertEquals(4, deleted.size());
      // No file may remain, so the build wrote nothing into the folder beyond what the delete
      // removed.
      assertEquals(0, dest.list().length);
    } finally {
      // deleteQuietly removes the folder without throwing, even when an assertion above has
      // failed.
      FileUtils.deleteQuietly(dest);
    }
  }
}
