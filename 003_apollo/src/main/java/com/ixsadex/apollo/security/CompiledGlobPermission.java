/*
 * Pairs a glob permission with a regular expression built once from its path and params, so
 * requests can be tested without re-reading the glob. compile copies a plain permission's fields
 * into the private constructor, which asks the shared GlobPattern for the regex string.
 */
package com.ixsadex.apollo.security;

import com.google.common.collect.Multimap;

import java.util.Set;
import java.util.regex.Pattern;

public class CompiledGlobPermission extends GlobPermission {

  private static final GlobPattern patternCompiler = new GlobPattern();

  private final Pattern pattern;

  private CompiledGlobPermission(Set<HttpMethod> methods, String path, Multimap<String, String> params) {
    super(methods, path, params);

    // A malformed glob throws PatternSyntaxException here, so compile fails instead of returning a
    // permission.
    pattern = Pattern.compile(patternCompiler.buildPatternString(path, params));
  }

  public static CompiledGlobPermission compile(GlobPermission permission) {
    return new CompiledGlobPermission(permission.getMethods(), permission.getPath(), permission.getParams());
  }

  public boolean matches(HttpAccessRequest accessRequest) {
    // Strip trailing slashes so we can access '/xyz' permissions as '/xyz/' and vice-versa
    String strippedPath = accessRequest.getPath().replaceAll("/+$", "");
    return getMethods().contains(accessRequest.getMethod()) &&
           pattern.matcher(strippedPath).matches();
  }

  @Override
  public String toString() {
    return "CompiledGlobPermission{" +
           "methods=" + methods +
           ", path='" + path + '\'' +
           ", params=" + params +
           ", pattern='" + pattern.pattern() + '\'' +
           '}';
  }
}
