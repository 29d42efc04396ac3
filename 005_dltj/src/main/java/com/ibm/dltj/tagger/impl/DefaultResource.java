package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base for resources whose id also serves as the file path used by open and save.
 */
public abstract class DefaultResource 
    implements Resource, Streamable {
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";  //$NON-NLS-1$
  }

  protected final String id;
  
  protected static final String ENCODING = "utf-8"; //$NON-NLS-1$
  protected static final int BOM = 0xFEFF;
  
  /**
   * Create a tag based resource.
   * @param id the resource identifier.
   */
  public DefaultResource(String id) {
    super();
    this.id = id;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.Resource#getId()
   */
  public String getId() {
    return id;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.Resource#open()
   */
  public void open() 
      throws IOException {
    String id = this.id;

    // A relative id resolves against the working directory.
    File file = new File(id);
    if (!file.exists()) {
      // A missing file is not an error. The resource is left as it is.
      return;
    }           

    DataInputStream dis = null;
    try {
      dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      load(dis);
    } finally {
      if (dis != null) {
        dis.close();
      }
    }
  }

  /**
   * Load the resource from an input stream.
   * @param dis input stream.  
   */
  public abstract void load(DataInputStream dis)
      throws IOException; 

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.Resource#save()
   */
  public void save() 
      throws IOException {
    DataOutputStream dos = null;
    try {
      String id = this.id;
      File file = new File(id);  
      // Creates or overwrites the file. Its parent directory must already exist.
      dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
      save(dos);
      // Closing flushes first; its errors are thrown here.
      dos.close();
      dos = null;
    } finally {
      if (dos != null) {
        try {
          // save(dos) threw: closing still flushes the buffered bytes to the file, and a close
          // error gives way to the one save threw.
          dos.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Save the resource to an output stream.
   * @param dos output stream.  
   */
  public abstract void save(DataOutputStream dos)
      throws IOException; 
  
}
