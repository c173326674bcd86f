/*
 * Writes mock plugin jars for tests and removes them again. Each plugin jar gets a manifest naming
 * an alias and a connector class, the bytes of its listed classes and their nested member classes,
 * and small resource files under flat, simple and hadoop paths, some named after the current
 * platform. A shared folder then gets two more jars whose locations match the Crawler-Depends
 * entry.
 */
package com.ixsadex.connectors.mock;

import com.ixsadex.utils.JarClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility class for building mock connector plugin jars and their shared
 * libraries for tests.
 */
public class ConnectorPluginBuilder {
  /**
   * Classes copied into mock.jar; each array also carries MockExcludedClass, which the manifest's
   * Crawler-Exclude attribute names.
   */
  private static Class[] mock = {
    MockConnector.class,
    MockConnectorJob.class,
    MockExcludedClass.class
  };
  private static Class[] mock2 = {
    MockConnector2.class,
    MockExcludedClass.class
  };
  private static Class[] mock3 = {
    MockConnector3.class,
    MockExcludedClass.class
  };

  /**
   * Content of every resource entry: the platform name and the simple platform name joined by a
   * space, in the default charset.
   */
  private static byte[] data;

  static {
    String s = JarClassLoader.getPlatformName() + " " + JarClassLoader.getSimplePlatformName();
    data = s.getBytes();
  }

  // copies bytes from class resources into memory
  private static byte[] getBytes(Class clz) throws Exception {
    ClassLoader cl = ConnectorPluginBuilder.class.getClassLoader();
    String resName = clz.getName().replace('.', '/') + ".class";
    InputStream is = cl.getResourceAsStream(resName);
    // Returns null when this class's loader cannot find the class file as a resource.
    if (is == null) return null;
    byte [] res = IOUtils.toByteArray(is);
    is.close();
    return res;
  }

  // Recursively add inner classes.
  private static void addClass(Class clz, JarOutputStream jar) throws Exception{
    byte [] bytes = getBytes(clz);
    // The entry path is the binary name with dots turned into slashes, so a nested class lands at
    // Outer$Inner.class beside its outer class.
    JarEntry ze = new JarEntry(clz.getName().replace('.','/')+".class");
    jar.putNextEntry(ze);
    jar.write(bytes);
    jar.closeEntry();
    // getDeclaredClasses lists member classes only, so anonymous and local classes are not copied.
    Class [] inner = clz.getDeclaredClasses();
    if (inner.length == 0) return;
    for (Class ci: inner) {
      addClass(ci,jar);
    }
  }


  /**
   * Builds one plugin jar; the three calls differ only in jar name, alias, class name and class
   * list.
   */
  private static void  makePlugin(File dest, String jarName, String alias, String className, Class [] classes) throws Exception {
    Manifest m = new Manifest();
    Attributes a = m.getMainAttributes();
    a.putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1.0");
    a.putValue("Crawler-Alias", alias);
    a.putValue("Crawler-Class", className);
    a.putValue("Crawler-Native","flat,simple,hadoop");
    a.putValue("Crawler-Depends","shared.jar, shared1");
    a.putValue("Crawler-Exclude",MockExcludedClass.class.getName());
    File file = new File(dest,jarName);
    // Passing the manifest to the constructor writes it as the first entry, META-INF/MANIFEST.MF.
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(file), m);
    for (Class c: classes) {
      addClass(c,jar);
    }
    JarEntry je=new JarEntry("simple/"+JarClassLoader.getSimplePlatformName()+"/foobar.simple.platform.xyz");
    jar.putNextEntry(je);
    jar.write(data);
    jar.closeEntry();

    je=new JarEntry("simple/foo/bar/foobar.xyz");
    jar.putNextEntry(je);
    jar.write(data);
    jar.closeEntry();


    je=new JarEntry("hadoop/"+JarClassLoader.getPlatformName()+"/foobar.platform.xyz");
    jar.putNextEntry(je);
    jar.write(data);
    jar.closeEntry();

    je=new JarEntry("hadoop/foo/bar/foobar.foo.bar.xyz");
    jar.putNextEntry(je);
    jar.write(data);
    jar.closeEntry();

    je=new JarEntry("flat/foobar.flat.xyz");
    jar.putNextEntry(je);
    jar.write(data);
    jar.closeEntry();

    // Closing writes the zip directory; without it the file is not a readable archive.
    jar.flush();
    jar.close();

  }
  public static void buildMockPlugins(File dest) throws Exception {
    if (!dest.exists()) dest.mkdirs();
    makePlugin(dest, "mock.jar", MockConnectorUtils.CC_MOCK, MockConnectorUtils.CC_CLZ_MOCK, ConnectorPluginBuilder.mock);
    makePlugin(dest, "mock2.jar", MockConnectorUtils.CC_MOCK2, MockConnectorUtils.CC_CLZ2, ConnectorPluginBuilder.mock2);
    makePlugin(dest, "mock3.jar", MockConnectorUtils.CC_MOCK3, MockConnectorUtils.CC_CLZ3, ConnectorPluginBuilder.mock3);

    // shared library jar
    File shared = new File(dest,"shared");
    shared.mkdirs();
    File lib = new File(shared,"shared.jar");
    // No manifest here: this jar holds only MockSharedClass and the two platform-named resources.
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(lib));
    addClass(MockSharedClass.class,jar);
    JarEntry je=new JarEntry("simple/"+JarClassLoader.getSimplePlatformName()+"/foobar.simple.platform.xyz");
    jar.putNextEntry(je);
    jar.write(data);
    jar.closeEntry();

    je=new JarEntry("hadoop/"+JarClassLoader.getPlatformName()+"/foobar.platform.xyz");
    jar.putNextEntry(je);
    jar.write(data);
    jar.closeEntry();

    jar.flush();
    jar.close();

    // another shared jar in a subdirectory of the shared folder
    File shared1 = new File(shared,"shared1");
    // The folder name matches the shared1 entry of Crawler-Depends, which names a folder rather
    // than a jar.
    shared1.mkdirs();
    lib = new File(shared1,"whatever.jar");
    jar = new JarOutputStream(new FileOutputStream(lib));
    addClass(MockSharedClass1.class,jar);
    jar.flush();
    jar.close();
  }

  /**
   * Delete files/folders that were created by method buildMockPlugins(File)
   * @param dest folder the mock plugins were built in
   * @return List<String> of deleted files/folders
   */
  public static List<String> deleteMockPlugins(File dest) throws IOException {
    // Only these three jar names are removed one by one; the shared folder is removed as a whole
    // below.
    String[] mockJars = {"mock.jar", "mock2.jar", "mock3.jar"};
    List<String> deleted = new ArrayList<String>();

    if (dest.exists()) {
      for (String filename : mockJars) {
        boolean success = false;
        Path path = FileSystems.getDefault().getPath(dest.getPath(), filename);
        // deleteIfExists returns false for an absent file, so only jars actually removed are
        // reported.
        success = Files.deleteIfExists(path);

        if (success) {
          deleted.add(path.toString());
        }
      }

      // Commons IO deleteDirectory returns quietly when the folder is absent, yet its path is
      // listed either way; dest itself stays.
      FileUtils.deleteDirectory(new File(dest, "shared"));
      deleted.add(dest.getPath() + File.separator + "shared");
    }

    return deleted;
  }
}
