/*
 * Parses whitespace-separated permission tokens of the form METHODS:PATH or METHODS:PATH:PARAMS
 * into GlobPermission objects, the format GlobPermissionSerializer writes. Methods are
 * comma-separated enum names. Params are semicolon-separated name=value pairs, and a value may
 * itself be a comma list, each item becoming its own multimap entry.
 */
package com.ixsadex.apollo.security;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public final class GlobPermissionDeserializer {

  public static List<GlobPermission> readFromString(String string) throws IOException {
    // Leading whitespace yields an empty first entry, and so does an empty string; empty entries
    // are skipped.
    String lines[] = string.split("\\s+");
    List<GlobPermission> permissions = Lists.newArrayList();

    for (String line : lines) {
      if (line.isEmpty()) {
        continue;
      }
      String[] parts = line.split(":");
      GlobPermission permission;

      // Example: 'GET,PUT:/users/{id}:id=1,2' splits into three parts, giving methods {GET, PUT}
      // and params id->1, id->2; a path containing ':' would give too many parts.
      if (parts.length == 3) {
        permission = new GlobPermission(readMethods(parts[0]), parts[1], readParams(parts[2]));
      } else if (parts.length == 2) {
        permission = new GlobPermission(readMethods(parts[0]), parts[1]);
      } else {
        throw new IOException("Could not parse permission string: " + line);
      }

      permissions.add(permission);
    }

    return permissions;
  }

  private static Set<HttpMethod> readMethods(String methodString) throws IOException {
    Set<HttpMethod> methodSet = Sets.newHashSet();

    for (String method : methodString.split(",")) {
      // valueOf throws IllegalArgumentException, not IOException, for an unknown or lower-case
      // name such as 'get'.
      methodSet.add(HttpMethod.valueOf(method));
    }

    return methodSet;
  }

  private static Multimap<String, String> readParams(String paramString) throws IOException {
    Multimap<String, String> paramMap = ArrayListMultimap.create();

    for (String paramAndValue : paramString.split(";")) {
      String[] paramAndValueTokens = paramAndValue.split("=");

      // Rejects a pair with no '=', more than one '=' as in 'a=b=c', or an empty value as in 'a=',
      // since split drops the trailing empty token.
      if (paramAndValueTokens.length != 2) {
        throw new IOException("Could not parse permission parameter: " + paramString);
      }

      String[] paramValues = paramAndValueTokens[1].split(",");

      for (String paramValue : paramValues) {
        paramMap.put(paramAndValueTokens[0], paramValue);
      }
    }

    return paramMap;
  }

}
