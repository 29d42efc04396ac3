package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.Resource;

/**
 * Placeholder resource that only holds an id and a feature name. All
 * operations do nothing.
 */
class ResourceProxy implements Resource {
  final String id;
  final String feature;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2008.\n\n";
  }

  public ResourceProxy(String id, String feature) {
    this.id = id;
    this.feature = feature;
  }

  public String getId() {
    return id;
  }

  public void open() {
    // do nothing
  }

  public void save() {
    // do nothing
  }

  public void close() {
    // do nothing
  }

  public void clear() {
    // do nothing
  }
}
