/*
 * Turns every class-path entry into class names under the package prefix, then loads each name
 * through the context class loader. Folders are walked by collect, which builds names from the
 * folder path. Jars are scanned by entry path. A class found in both a folder and a jar is listed
 * twice.
 */
package com.ixsadex.apollo.common.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the classes under a package on the class path (folders and jars of java.class.path),
 * without initializing them. Classes that fail to load are skipped.
 */
public class ClassFinder {
  private static final Logger log = LoggerFactory.getLogger(ClassFinder.class);

  public static List<Class<?>> find(String packageName) {
    // For "com.ixsadex" the prefix is "com/ixsadex/".
    String prefix = packageName.replace('.', '/') + '/';
    List<String> names = new ArrayList<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File file = new File(entry);
      if (file.isDirectory()) {
        collect(new File(file, prefix), packageName, names);
      } else if (file.isFile() && entry.endsWith(".jar")) {
        try (JarFile jar = new JarFile(file)) {
          for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
            String name = e.nextElement().getName();
            if (name.startsWith(prefix) && name.endsWith(".class")) {
              // Drops the six characters of ".class": "com/ixsadex/a/B.class" becomes
              // "com.ixsadex.a.B"; nested classes keep their $ names.
              names.add(name.substring(0, name.length() - 6).replace('/', '.'));
            }
          }
        } catch (IOException e) {
          log.warn("Unable to read " + file, e);
        }
      }
    }
    List<Class<?>> result = new ArrayList<>();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    for (String name : names) {
      if (name.endsWith("package-info")) {
        continue;
      }
      try {
        // Passing false avoids running static initializers, so finding a class such as Errors does
        // not register its error types.
        result.add(Class.forName(name, false, loader));
      } catch (Throwable t) {
        // Throwable also covers linkage errors, such as a class whose dependency is missing.
        log.debug("Skipping class {}: {}", name, t.toString());
      }
    }
    return result;
  }

  private static void collect(File dir, String packageName, List<String> names) {
    File[] files = dir.listFiles();
    // Null when the package folder is absent from this class-path entry or cannot be listed.
    if (files == null) {
      return;
    }
    for (File f : files) {
      if (f.isDirectory()) {
        collect(f, packageName + "." + f.getName(), names);
      } else if (f.getName().endsWith(".class")) {
        names.add(packageName + "." + f.getName().substring(0, f.getName().length() - 6));
      }
    }
  }
}
