package com.ixsadex.apollo.common.models;

/**
 * What a service publishes about itself in service discovery: its name, API version and the base
 * URI of its resources.
 */
public class ResourceDescriptor {
  public String name;
  public String version;
  public String uri;

  public ResourceDescriptor() {
  }

  public ResourceDescriptor(String name, String version, String uri) {
    this.name = name;
    this.version = version;
    this.uri = uri;
  }
}
