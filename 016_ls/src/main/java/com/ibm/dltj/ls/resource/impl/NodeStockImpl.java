/*
 * Keeps nodes in a growable list where each node's index is its reference, reusing freed slots,
 * and reads or writes the whole list as one binary stream at the stock's URL. addNode fills the
 * lowest free slot found from vacantIndex, and removeNode nulls a slot and pulls vacantIndex back,
 * so references already handed out keep pointing at the same slot. save writes a class-name table
 * and then one record per slot up to the last occupied one, and open reads that same layout back,
 * replacing all current contents. The iterators walk the list in index order, skipping free slots.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.NodeFilter;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.NodeStock;
import com.ibm.dltj.ls.resource.Streamable;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class NodeStockImpl<T> extends ResourceImpl implements NodeStock<T> {
   
  /**
   * Location that open and save pass, with the id, to DLTResourceUtility to get their streams;
   * null until setUrl is called.
   */
  protected URL url;
  /**
   * Slot list; an index into it is the pointer inside a DLTNodeReference, and a null element marks
   * a free slot.
   */
  protected ArrayList<T> array = new ArrayList<T>();
  /**
   * Count of non-null slots, which is less than array.size() after removals.
   */
  private int size;
  /**
   * Lowest index that may be free: every slot below it is occupied, so addNode starts its scan
   * here.
   */
  private int vacantIndex;
   
  // the capacity of the underlying array is grown in multiples of this
  private static final int BLOCK_SIZE = 512;

  static String getCopyright() {
    return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2008.\n\n";
  }

  protected NodeStockImpl(String id) {
    super(id);
  }

  public int size() {
    return size;
  }

  public URL getUrl() {
    return url;
  }

  public void setUrl(URL url) {
    this.url = url;
  }

  /**
   * Example: with slots [a, null, c] and vacantIndex 0, the scan stops at 1, the node goes into
   * slot 1 and vacantIndex becomes 2; the next add skips slot 2 and appends at 3.
   */
  public NodeReference<T> addNode(T node) {
    while (vacantIndex < array.size() && array.get(vacantIndex) != null) {
      vacantIndex++;
    }
    int ptr = vacantIndex++;
    if(ptr == array.size()){
      // Raises capacity to the next multiple of BLOCK_SIZE above the current size, e.g. size 600
      // gives (600/512+1)*512 = 1024, so appends reallocate in blocks.
      array.ensureCapacity((array.size()/BLOCK_SIZE + 1) * BLOCK_SIZE);
      array.add(node);
    }else{
      array.set(ptr, node);
    }
    size++;
    return new DLTNodeReference<T>(ptr);
  }

  public T getNode(NodeReference<T> reference) {
    // The reference must be a DLTNodeReference; any other implementation causes a
    // ClassCastException.
    return getNode(((DLTNodeReference<T>) reference).ptr());
  }
  
  protected T getNode(int pointer) {
    // Out-of-range pointers and free slots both yield null.
    if(pointer < 0 || pointer >= array.size())return null;
    return array.get(pointer);
  }

  public T removeNode(NodeReference<T> reference) {
    return removeNode(((DLTNodeReference<T>) reference).ptr());
  }
  
  protected T removeNode(int pointer) {
    if(pointer < 0 || pointer >= array.size())return null;
    T node = array.get(pointer);
    // Removing an already free slot returns null and leaves size unchanged.
    if(node == null)return null;
    array.set(pointer, null);
    size--;
    // Pulls the scan start back so addNode reuses this slot before any higher one.
    if(vacantIndex > pointer) vacantIndex = pointer;
    return node;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void open() throws IOException {
    // The list is cleared only after the class table is read, so a failure there keeps the current
    // nodes, while a later failure leaves just the slots read so far; the stream is closed either
    // way.
    DataInputStream istream = null;
    try {
      istream = new DataInputStream(new BufferedInputStream(
          DLTResourceUtility.getInputStream(url, getId())));
      open(istream);
    } finally {
      if (istream != null)
        istream.close();
    }
  }

  @SuppressWarnings("unchecked")
  protected void open(DataInputStream istream) throws IOException {
    // Expects the layout written by save(DataOutputStream): a class count and that many class
    // names, a slot count, then per slot either -1 for a free slot or a class index followed by
    // the node data.
    int clsSize = istream.readInt();
    List<Class<? extends T>> clsList = new ArrayList<Class<? extends T>>();
    // Classes are resolved with the thread's context class loader, and an unknown name becomes an
    // IOException.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    for (int c = 0; c < clsSize; ++c) {
      String cname = istream.readUTF();
      Class<? extends T> cls;
      try {
        cls = (Class<? extends T>) loader.loadClass(cname);
      } catch (ClassNotFoundException e) {
        throw new IOException(e.toString());
      }
      clsList.add(cls);
    }
    int capacity = istream.readInt();
    array.clear();
    size = 0;
    vacantIndex = 0;
    array.ensureCapacity(capacity);
    for (int s = 0; s < capacity; ++s) {
      int clsId = istream.readInt();
      if (clsId == -1) {
        array.add(null);
      } else {
        // clsId indexes the class table read above; a value outside it throws
        // IndexOutOfBoundsException.
        Class<? extends T> clazz = clsList.get(clsId);
        T node = null;
        // Streamable classes need an accessible no-argument constructor and read their own fields;
        // other classes are read as a length-prefixed, gzip-compressed XMLDecoder document.
        if (Streamable.class.isAssignableFrom(clazz)) {
          try {
            node = clazz.newInstance();
          } catch (IllegalAccessException e) {
            throw new IOException(e.toString());
          } catch (InstantiationException e) {
            throw new IOException(e.toString());
          }
          ((Streamable) node).load(istream);
        } else {
          byte[] b = new byte[istream.readInt()];
          istream.readFully(b);
          XMLDecoder decoder = new XMLDecoder(new GZIPInputStream(
              new ByteArrayInputStream(b)));
          node = (T) decoder.readObject();
          decoder.close();
        }
        array.add(node);
        size++;
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void save() throws IOException {
    DataOutputStream ostream = null;
    try {
      ostream = new DataOutputStream(new BufferedOutputStream(DLTResourceUtility
          .getOutputStream(url, getId())));
      save(ostream);
      ostream.flush();
    } finally {
      if (ostream != null) {
        ostream.close();
      }
    }
  }

  @SuppressWarnings("unchecked")
  protected void save(DataOutputStream ostream) throws IOException {
    // Trailing free slots are not written: for slots [a, null, b, null, null] capacity ends as 3,
    // so open restores three slots; an empty or all-free list writes zero slots.
    int capacity = array.size() - 1;
    for(; capacity >= 0 && array.get(capacity) == null; --capacity);
    capacity++;
    // Numbers each distinct runtime class in first-seen order; that index is what each slot record
    // stores instead of the class name.
    Map<Class, Integer> cls2id = new HashMap<Class, Integer>();
    List<Class> clsList = new ArrayList<Class>();
    for (int s = 0; s < capacity; ++s) {
      T node = array.get(s);
      if (node == null)
        continue;
      Class cls = node.getClass();
      Integer cid = cls2id.get(cls);
      if (cid == null) {
        cid = cls2id.size();
        cls2id.put(cls, cid);
        clsList.add(cls);
      }
    }
    ostream.writeInt(clsList.size());
    for (int c = 0; c < clsList.size(); ++c) {
      Class clazz = clsList.get(c);
      ostream.writeUTF(clazz.getName());
    }
    ostream.writeInt(capacity);
    for (int s = 0; s < capacity; ++s) {
      T node = array.get(s);
      if (node == null)
        ostream.writeInt(-1);
      else {
        Class clazz = node.getClass();
        Integer clsId = cls2id.get(clazz);
        ostream.writeInt(clsId);
        // Must match the branch in open: Streamable nodes write themselves, others are written as
        // XML, gzip-compressed in memory so the byte length can be written before the bytes.
        if (node instanceof Streamable)
          ((Streamable) node).save(ostream);
        else {
          ByteArrayOutputStream bstream = new ByteArrayOutputStream();
          GZIPOutputStream gstream = new GZIPOutputStream(bstream);
          XMLEncoder encoder = new XMLEncoder(gstream);
          encoder.writeObject(node);
          encoder.close();
          gstream.finish();
          bstream.flush();
          ostream.writeInt(bstream.size());
          ostream.write(bstream.toByteArray());
        }
      }
    }
  }

  @Override
  public void close() {
    // Closing discards all nodes without saving; call save first to keep them.
    clear();
  }

  @Override
  public void clear() {
    array.clear();
    size = 0;
    vacantIndex = 0;
  }
  
  @SuppressWarnings("unchecked")
  public IDStringView<T> buildIDView() {
    // Builds a fresh index named after this stock's id plus "#ID", mapping each GraphNode's id to
    // its slot; nodes that are not GraphNodes are left out.
    IDStringView<T> idView = new IDStringViewImpl<T>(new StringBuffer(getId())
        .append("#ID").toString());
    for (int s = 0; s < array.size(); ++s) {
      Object node = array.get(s);
      if (node == null)
        continue;
      if (node instanceof GraphNode) {
        idView.add(((GraphNode) node).getId(), new DLTNodeReference(s));
      }
    }
    return idView;
  }
  
  public NodeReferenceIterator<T> iterator() {    
    // hasNext scans ahead without moving ptr; next advances ptr to the next occupied slot, and
    // running past the end surfaces as NoSuchElementException.
    NodeReferenceIterator<T> itr = new DLTNodeReferenceIterator<T>(){
      private int ptr = -1;
      public boolean hasNext() {        
        for (int i = ptr+1; i < array.size(); i++) {
          if(array.get(i) != null)
            return true;
        }
        return false;
      }
      public NodeReference<T> next() {        
        try {
          while(array.get(++ptr) == null);
          return new DLTNodeReference<T>(ptr);
        }catch (IndexOutOfBoundsException e) {
          throw new NoSuchElementException();
        }        
      }
    };    
    return itr;
  }
  
  public NodeReferenceIterator<T> iterator(final NodeFilter<T> filter) {
    // The filter is called with a reference to each occupied slot; hasNext and next each apply it,
    // so calling both evaluates the filter twice for the same slot.
    NodeReferenceIterator<T> itr = new DLTNodeReferenceIterator<T>(){
      private int ptr = -1;
      public boolean hasNext() {        
        for (int i = ptr+1; i < array.size(); i++) {
          T element = array.get(i);
          if(element != null){
            NodeReference<T> ref = new DLTNodeReference<T>(i);
            if(filter.accept(ref))
              return true;
          }          
        }
        return false;
      }
      public NodeReference<T> next() {        
        NodeReference<T> ref;
        for(ptr++; ptr < array.size(); ptr++) {
          T element = array.get(ptr);
          if(element != null) {
            ref = new DLTNodeReference<T>(ptr);
            if(filter.accept(ref))
              return ref;
          }
        }      
        throw new NoSuchElementException();
      }
    };    
    return itr;
  }
}
