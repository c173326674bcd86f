/*
 * The constructor reads the manifest once and sets up everything in order: the alias and class
 * name, the excluded names, the dependency URLs added after the jar itself, and a temporary folder
 * holding the native files for this platform. Later, loadClass searches those URLs before the
 * parent, findLibrary serves files from the folder, and close deletes it.
 */
package com.ixsadex.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;

/**
 * Loads a connector plug-in jar, classes from the jar first. The manifest names the connector
 * (Crawler-Alias, Crawler-Class), the jars and folders of jars under the plug-in folder's shared/
 * folder it needs (Crawler-Depends), classes it carries that are to come from the parent loader
 * instead (Crawler-Exclude), and the layouts of its native resources (Crawler-Native: flat/,
 * simple/SIMPLE_PLATFORM/, hadoop/PLATFORM/), which are unpacked into one folder that
 * findLibrary searches.
 */
public class JarClassLoader extends URLClassLoader {
  public static final String ALIAS = "Crawler-Alias";
  public static final String CLASS = "Crawler-Class";
  public static final String NATIVE = "Crawler-Native";
  public static final String DEPENDS = "Crawler-Depends";
  public static final String EXCLUDE = "Crawler-Exclude";

  private final String alias;
  private final String className;
  private final Set<String> excludes = new HashSet<>();
  private final File nativeDir;

  public JarClassLoader(File jar, ClassLoader parent) throws IOException {
    super(new URL[] {jar.toURI().toURL()}, parent);
    try (JarFile jf = new JarFile(jar)) {
      // A manifest is required: with none, getManifest gives null and the constructor throws.
      Attributes a = jf.getManifest().getMainAttributes();
      alias = a.getValue(ALIAS);
      className = a.getValue(CLASS);
      for (String name : split(a.getValue(EXCLUDE))) {
        excludes.add(name);
      }
      for (String dep : split(a.getValue(DEPENDS))) {
        addDependency(new File(new File(jar.getParentFile(), "shared"), dep));
      }
      // The folder is created even when no native layout is listed, and the alias becomes part of
      // its name prefix.
      nativeDir = Files.createTempDirectory("native-" + alias).toFile();
      for (String layout : split(a.getValue(NATIVE))) {
        // For example, on 64-bit Linux on amd64, simple maps to simple/linux/amd64/ and hadoop
        // maps to hadoop/Linux-amd64-64/; any other layout name, such as flat, is used as the
        // folder name itself.
        String prefix = layout.equals("simple") ? "simple/" + getSimplePlatformName() + "/"
            : layout.equals("hadoop") ? "hadoop/" + getPlatformName() + "/" : layout + "/";
        for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements(); ) {
          JarEntry entry = e.nextElement();
          if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
            try (InputStream in = jf.getInputStream(entry)) {
              // Only the file name is kept, so entries in subfolders all land directly in
              // nativeDir, and a later entry with the same name replaces an earlier one.
              Files.copy(in, new File(nativeDir, entry.getName().substring(entry.getName().lastIndexOf('/') + 1)).toPath(),
                  StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
      }
    }
  }

  private static List<String> split(String value) {
    List<String> result = new ArrayList<>();
    if (value != null) {
      // For example, "a.jar, ,b" gives [a.jar, b]: blank parts are dropped and the rest are
      // trimmed.
      for (String s : value.split(",")) {
        if (!s.trim().isEmpty()) {
          result.add(s.trim());
        }
      }
    }
    return result;
  }

  private void addDependency(File dep) throws MalformedURLException {
    if (dep.isDirectory()) {
      // A folder adds every .jar file below it, subfolders included; any other path, whether or
      // not it exists, is added as one URL.
      for (File f : FileUtils.listFiles(dep, new String[] {"jar"}, true)) {
        addURL(f.toURI().toURL());
      }
    } else {
      addURL(dep.toURI().toURL());
    }
  }

  public String getAlias() {
    return alias;
  }

  public String getClassName() {
    return className;
  }

  public File getNativeDir() {
    return nativeDir;
  }

  @Override
  protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    Class<?> c = findLoadedClass(name);
    // Excluded names skip the plug-in and go straight to the parent; a class this loader has
    // already loaded is reused.
    if (c == null && !excludes.contains(name)) {
      try {
        c = findClass(name);
      } catch (ClassNotFoundException e) {
        // not in the plug-in: the parent's
      }
    }
    if (c == null) {
      c = getParent().loadClass(name);
    }
    if (resolve) {
      resolveClass(c);
    }
    return c;
  }

  @Override
  protected String findLibrary(String libname) {
    // mapLibraryName gives the platform's file name, e.g. foo becomes libfoo.so on Linux;
    // returning null makes the JVM search its usual library path.
    File lib = new File(nativeDir, System.mapLibraryName(libname));
    return lib.isFile() ? lib.getAbsolutePath() : null;
  }

  @Override
  public void close() throws IOException {
    super.close();
    // Runs only after super.close returns; if that throws, the folder stays.
    FileUtils.deleteQuietly(nativeDir);
  }

  /**
   * The platform as Hadoop names its native folders, e.g. Linux-amd64-64.
   */
  public static String getPlatformName() {
    return (System.getProperty("os.name") + "-" + System.getProperty("os.arch") + "-"
        + System.getProperty("sun.arch.data.model")).replace(' ', '_');
  }

  /**
   * The platform as os/arch, e.g. linux/amd64.
   */
  public static String getSimplePlatformName() {
    return System.getProperty("os.name").toLowerCase().replace(' ', '_') + "/" + System.getProperty("os.arch");
  }
}
