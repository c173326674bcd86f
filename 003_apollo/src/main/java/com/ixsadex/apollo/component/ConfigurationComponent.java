package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

/**
 * The service's settings: Java system properties first, then the properties file named by the
 * system property "apollo.config" (if given), then apollo.properties on the class path.
 */
@Singleton
public class ConfigurationComponent {
  public static final String CONFIG_FILE = "apollo.config";
  public static final String HOSTNAME = "apollo.hostname";
  public static final String PORT = "apollo.port";
  /** The port the server actually listens on (set by the server once bound). */
  public static final String BOUND_PORT = "apollo.port.bound";

  private final CompositeConfiguration configuration = new CompositeConfiguration();

  @Inject
  public ConfigurationComponent() throws ConfigurationException {
    configuration.addConfiguration(new SystemConfiguration());
    String file = System.getProperty(CONFIG_FILE);
    if (file != null) {
      configuration.addConfiguration(new PropertiesConfiguration(file));
    }
    if (ConfigurationComponent.class.getClassLoader().getResource("apollo.properties") != null) {
      configuration.addConfiguration(new PropertiesConfiguration("apollo.properties"));
    }
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  /**
   * The value of key in the first configuration that has it, or def.
   */
  public static String getPropertyFromConfigurations(String key, String def, Configuration[] cfgs) {
    for (Configuration cfg : cfgs) {
      if (cfg != null && cfg.containsKey(key)) {
        return cfg.getString(key);
      }
    }
    return def;
  }

  public String getString(String key, String def) {
    return configuration.getString(key, def);
  }

  public int getInt(String key, int def) {
    return configuration.getInt(key, def);
  }

  /**
   * The host name this service is reached at ("apollo.hostname", default 127.0.0.1).
   */
  public String getAppHostname() {
    return configuration.getString(HOSTNAME, "127.0.0.1");
  }
}
