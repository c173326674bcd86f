/*
 * A stand-in for the connector manager's Context (com.google.enterprise.connector.manager), which no registry
 * serves: the host's Spring context, read from applicationContext.xml in the host's common directory, which
 * also holds the plug-in's config.properties.
 */
package com.google.enterprise.connector.manager;

import java.io.File;

import org.springframework.context.support.FileSystemXmlApplicationContext;

public class Context {

  private static final Context INSTANCE = new Context();

  private FileSystemXmlApplicationContext applicationContext;
  private String commonDirPath;

  public static Context getInstance() {
    return INSTANCE;
  }

  /** Loads commonDir/applicationContext.xml; the beans are created here. */
  public synchronized void start(File commonDir) {
    commonDirPath = commonDir.getAbsolutePath();
    applicationContext = new FileSystemXmlApplicationContext(
        new File(commonDir, "applicationContext.xml").toURI().toString());
  }

  public synchronized void stop() {
    if (applicationContext != null) {
      applicationContext.close();
      applicationContext = null;
    }
  }

  public String getCommonDirPath() {
    return commonDirPath;
  }

  /** The bean, or null when the context does not define it. */
  public Object getBean(String name, Class<?> type) {
    if (applicationContext == null || !applicationContext.containsBean(name)) {
      return null;
    }
    return applicationContext.getBean(name, type);
  }

  /** The bean; a bean the context does not define throws. */
  public Object getRequiredBean(String name, Class<?> type) {
    if (applicationContext == null) {
      throw new IllegalStateException("The connector manager has not been started.");
    }
    return applicationContext.getBean(name, type);
  }
}
