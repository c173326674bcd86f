/*
 * Describes an allowed access: a set of HTTP methods, a glob path, and named parameter values that
 * fill the path's {name} captures. The constructor copies methods and params into Guava immutable
 * collections, so instances do not change after they are built. The Builder gathers the same three
 * parts in mutable collections before it builds. Value-based equals and hashCode let permissions
 * serve as map keys, as in RegexpAuthorizer's compile cache.
 */
package com.ixsadex.apollo.security;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.HashSet;
import java.util.Set;

public class GlobPermission {

  /**
   * Repeated addParam calls with one key keep every value; each build call copies the current
   * state into a new, separate permission.
   */
  public static class Builder {

    private final Set<HttpMethod> methods;
    private String path;
    private final Multimap<String, String> params;

    public Builder() {
      methods = new HashSet<>();
      params = ArrayListMultimap.create();
    }

    public Builder addMethod(HttpMethod method) {
      methods.add(method);
      return this;
    }

    public Builder setPath(String path) {
      this.path = path;
      return this;
    }

    public Builder addParam(String key, String value) {
      params.put(key, value);
      return this;
    }

    public GlobPermission build() {
      // Only the path is required here; an empty method set passes, though
      // GlobPermissionSerializer later rejects it.
      if (path == null) { throw new IllegalStateException("Must set a path for GlobPermission"); }
      return new GlobPermission(methods, path, params);
    }

  }

  /**
   * Shared unmodifiable empty multimap, used both when no params are given and when params is
   * null.
   */
  public static final Multimap<String,String> EMPTY_PARAMS = Multimaps.unmodifiableMultimap(ArrayListMultimap
                                                                                              .<String, String>create());

  protected final Set<HttpMethod> methods;
  protected final String path;
  protected final Multimap<String,String> params;

  public GlobPermission(Set<HttpMethod> methods, String path) {
    this(methods, path, EMPTY_PARAMS);
  }

  public GlobPermission(Set<HttpMethod> methods, String path, Multimap<String, String> params) {
    this.methods = ImmutableSet.copyOf(methods);
    this.path = path;

    // Normalising null to EMPTY_PARAMS means getParams never returns null.
    if (params == null) {
      this.params = EMPTY_PARAMS;
    } else {
      this.params = ImmutableMultimap.copyOf(params);
    }
  }

  public Set<HttpMethod> getMethods() {
    return methods;
  }

  public String getPath() {
    return path;
  }

  public Multimap<String, String> getParams() {
    return params;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means a CompiledGlobPermission never equals a plain GlobPermission with
    // the same fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    GlobPermission that = (GlobPermission)o;

    if (!methods.equals(that.methods)) {
      return false;
    }
    if (!params.equals(that.params)) {
      return false;
    }
    if (!path.equals(that.path)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, keeping cache lookups consistent.
    int result = methods.hashCode();
    result = 31 * result + path.hashCode();
    result = 31 * result + params.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "GlobPermission{" +
           "methods=" + methods +
           ", path='" + path + '\'' +
           ", params=" + params +
           '}';
  }
}
