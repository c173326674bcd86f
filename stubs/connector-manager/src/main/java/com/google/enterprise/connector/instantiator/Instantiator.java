/*
 * A stand-in for the connector manager's Instantiator (com.google.enterprise.connector.instantiator), which no
 * registry serves: the connector instances the host holds, with their type, configuration and schedule, kept
 * in <common dir>/connectors/<name>.properties.
 */
package com.google.enterprise.connector.instantiator;

import com.google.enterprise.connector.filesystem.FileConnector;
import com.google.enterprise.connector.manager.Context;
import com.google.enterprise.connector.persist.ConnectorNotFoundException;
import com.google.enterprise.connector.scheduler.Schedule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Instantiator {

  private static final String PARAM = "param.";

  private final Map<String, FileConnector> connectors = new TreeMap<String, FileConnector>();
  private final Map<String, Schedule> schedules = new HashMap<String, Schedule>();
  private File storeDir;

  public List<String> getConnectorTypeNames() {
    // Returns only the one file connector type, where the connector manager's instantiator lists
    // every connector type installed in it.
    return Collections.singletonList(FileConnector.TYPE);
  }

  public synchronized List<String> getConnectorNames() {
    load();
    return new ArrayList<String>(connectors.keySet());
  }

  public synchronized String getConnectorTypeName(String connectorName) throws ConnectorNotFoundException {
    getConnector(connectorName);
    return FileConnector.TYPE;
  }

  /** The schedule set for the connector, or null when none was set. */
  public synchronized Schedule getConnectorSchedule(String connectorName) throws ConnectorNotFoundException {
    getConnector(connectorName);
    return schedules.get(connectorName);
  }

  public synchronized FileConnector getConnector(String connectorName) throws ConnectorNotFoundException {
    load();
    FileConnector connector = connectors.get(connectorName);
    if (connector == null) {
      throw new ConnectorNotFoundException("Connector not found: " + connectorName);
    }
    return connector;
  }

  /** Creates the connector, or with update replaces the configuration of an existing one. */
  public synchronized void setConnectorConfig(String connectorName, String typeName, Map<String, String> config,
      boolean update) throws InstantiatorException, ConnectorNotFoundException {
    load();
    if (!FileConnector.TYPE.equals(typeName)) {
      throw new InstantiatorException("Unknown connector type: " + typeName);
    }
    if (update && !connectors.containsKey(connectorName)) {
      throw new ConnectorNotFoundException("Connector not found: " + connectorName);
    }
    // The configuration is stored as given, without asking the connector type to validate it,
    // whereas the connector manager's instantiator has the type validate a configuration before it
    // creates or updates a connector.
    connectors.put(connectorName, new FileConnector(config));
    save(connectorName);
  }

  public synchronized void setConnectorSchedule(String connectorName, Schedule schedule)
      throws ConnectorNotFoundException, InstantiatorException {
    getConnector(connectorName);
    schedules.put(connectorName, schedule);
    save(connectorName);
  }

  private void load() {
    if (storeDir != null) {
      return;
    }
    storeDir = new File(Context.getInstance().getCommonDirPath(), "connectors");
    File[] files = storeDir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (!file.getName().endsWith(".properties")) {
        continue;
      }
      Properties props = new Properties();
      try (InputStream in = new FileInputStream(file)) {
        props.load(in);
      } catch (IOException ex) {
        throw new IllegalStateException(ex.toString(), ex);
      }
      String name = file.getName().substring(0, file.getName().length() - ".properties".length());
      Map<String, String> config = new TreeMap<String, String>();
      for (String key : props.stringPropertyNames()) {
        if (key.startsWith(PARAM)) {
          config.put(key.substring(PARAM.length()), props.getProperty(key));
        }
      }
      connectors.put(name, new FileConnector(config));
      if (props.containsKey("schedule.load")) {
        schedules.put(name, new Schedule(Integer.parseInt(props.getProperty("schedule.load")),
            Integer.parseInt(props.getProperty("schedule.retryDelayMillis")), props.getProperty("schedule.timeIntervals")));
      }
    }
  }

  private void save(String connectorName) throws InstantiatorException {
    Properties props = new Properties();
    props.setProperty("type", FileConnector.TYPE);
    for (Map.Entry<String, String> entry : connectors.get(connectorName).getConfig().entrySet()) {
      props.setProperty(PARAM + entry.getKey(), entry.getValue());
    }
    Schedule schedule = schedules.get(connectorName);
    if (schedule != null) {
      props.setProperty("schedule.load", String.valueOf(schedule.getLoad()));
      props.setProperty("schedule.retryDelayMillis", String.valueOf(schedule.getRetryDelayMillis()));
      props.setProperty("schedule.timeIntervals", schedule.getTimeIntervalsAsString());
    }
    storeDir.mkdirs();
    try (OutputStream out = new FileOutputStream(new File(storeDir, connectorName + ".properties"))) {
      props.store(out, "connector " + connectorName);
    } catch (IOException ex) {
      throw new InstantiatorException("Could not store connector " + connectorName, ex);
    }
  }
}
