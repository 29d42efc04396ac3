/*
 * Gives each view resource an id, through ResourceImpl, and a settable link to the dictionary
 * whose nodes it indexes.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.SemanticDictionary;

///////////////////////////////////////////////////////////////////////
//
// Umbrella class for resources providing views over a stock of nodes.
//
///////////////////////////////////////////////////////////////////////
public abstract class NodeViewImpl<T> extends ResourceImpl implements
    NodeView<T> {
    
  /**
   * Null until setStock is called; a view that reads its URL or other views through getStock needs
   * it set first.
   */
  private SemanticDictionary<T> stock;

  protected NodeViewImpl(String id) {
    super(id);
  }
  
  public SemanticDictionary<T> getStock() {
    return stock;
  }
  
  public void setStock(SemanticDictionary<T> stock) {
    this.stock = stock;
  }
}
