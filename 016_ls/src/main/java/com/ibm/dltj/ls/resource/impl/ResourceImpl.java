/*
 * Base resource holding a fixed id, with open, save and clear doing nothing and close calling
 * clear, so overriding clear also changes close.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.Resource;

import java.io.IOException;

public abstract class ResourceImpl implements
    Resource {
  
  private final String resourceId;
    
  protected ResourceImpl(String id) {
    resourceId = id;
  }

  public String getId() {
    return resourceId;
  }

  public void clear() {}
  
  public void close() throws IOException {
    clear();
  }
  
  public void open() throws IOException {
    
  }

  public void save() throws IOException {
    
  }
}
