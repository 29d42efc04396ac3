package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/////////////////////////////////////////////////////////////////
//
// Reverse View for Semantic Digraph
//
/////////////////////////////////////////////////////////////////
/**
 * <p>
 * Reverse views do not maintain data of their own, but are backed by a forward
 * view. When the reverse view is serialized, only the ID of the forward view is
 * written. When it is opened, the forward view is looked up by that ID in the
 * stock.
 * </p>
 * 
 * <p>
 * clear() acts directly on the underlying forward view.
 * </p>
 */
class SemanticDigraphReverseViewImpl<T> extends NodeViewImpl<T> implements
    SemanticDigraphView<T> {
  
  private SemanticDigraphView<T> forward;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2008.\n\n";
  }

  public SemanticDigraphReverseViewImpl(String id) {
    this(id, null);
  }
  
  SemanticDigraphReverseViewImpl(String alias, SemanticDigraphView<T> forward) {
    super(alias);
    this.forward = forward;
  }

  SemanticDigraphReverseViewImpl(SemanticDigraphView<T> forward) {
    this(new StringBuffer(forward.getId()).append("#reverse").toString(),
        forward);
  }

  public void addEdge(NodeReference<T> source, NodeReference<T> destination) {
    // switch source and destination
    forward.addEdge(destination, source);
  }

  public boolean removeEdge(NodeReference<T> source, NodeReference<T> destination) {
    return forward.removeEdge(destination, source);
  }

  public boolean hasEdge(NodeReference<T> source, NodeReference<T> destination) {
    return forward.hasEdge(destination, source);
  }

  public boolean contains(NodeReference<T> pointer) {
    // nodes are not known, since edges are exclusively maintained by the forwardView
    return forward.contains(pointer);
  }

  public boolean isSink(NodeReference<T> pointer) {
    // switch sink and source
    return forward.isSource(pointer);
  }

  public boolean isSource(NodeReference<T> pointer) {
    // switch sink and source
    return forward.isSink(pointer);
  }

  public List<NodeReference<T>> findSinks() {
    // switch sink and source
    return forward.findSources();
  }

  public List<NodeReference<T>> findSources() {
    // switch sink and source
    return forward.findSinks();
  }

  public NodeReferenceIterator<T> iterator(NodeReference<T> pointer) {
    return forward.iterator(pointer);
  }

  public NodeReferenceIterator<T> inIterator(NodeReference<T> pointer) {
    // switch sink and source
    return forward.outIterator(pointer);
  }

  public NodeReferenceIterator<T> outIterator(NodeReference<T> pointer) {
    // switch sink and source
    return forward.inIterator(pointer);
  }

  public int degree(NodeReference<T> pointer) {
    return forward.degree(pointer);
  }

  public int inDegree(NodeReference<T> pointer) {
    // switch sink and source
    return forward.outDegree(pointer);
  }

  public int outDegree(NodeReference<T> pointer) {
    // switch sink and source
    return forward.inDegree(pointer);
  }

  @Override
  public void open() throws IOException {
    DataInputStream istream = null;
    try {
      istream = new DataInputStream(new BufferedInputStream(
          DLTResourceUtility.getInputStream(getStock().getUrl(), getId())));
      String forwardId = istream.readUTF();
      forward = (SemanticDigraphView<T>) getStock().getView(
          forwardId);
    } finally {
      if (istream != null)
        istream.close();
    }
  }

  @Override
  public void save() throws IOException {
    DataOutputStream ostream = null;
    try {
      ostream = new DataOutputStream(new BufferedOutputStream(DLTResourceUtility
          .getOutputStream(getStock().getUrl(), getId())));
      ostream.writeUTF(forward.getId());
      ostream.flush();
    } finally {
      if (ostream != null) {
        ostream.close();
      }
    }
  }

  @Override
  public void clear() {
    forward.clear();
  }

  public SemanticDigraphView<T> reverse() {
    return forward;
  }

  public SemanticDigraphView<T> reverse(String alias) {
    return new SemanticDigraphReverseViewImpl<T>(alias, this);
  }
}
