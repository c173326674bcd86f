/*
 * Keeps default setting values in an EnumMap keyed by group; the constructor fills the only group,
 * datasource, with ignore_robots set to false.
 */
package com.ixsadex.common.models;

import com.ixsadex.utils.StringUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Default values of settings, by group. INSTANCE is the one in use.
 */
public class Defaults {
  public enum Group { datasource }

  public static Defaults INSTANCE = new Defaults();

  private final Map<Group, Map<String, Object>> values = new EnumMap<>(Group.class);

  public Defaults() {
    Map<String, Object> datasource = new HashMap<>();
    datasource.put("ignore_robots", false);
    values.put(Group.datasource, datasource);
  }

  /**
   * A name missing from the group reaches StringUtils.getBoolean as null.
   */
  public boolean getBoolean(Group group, String name) {
    return StringUtils.getBoolean(values.get(group).get(name));
  }
}
