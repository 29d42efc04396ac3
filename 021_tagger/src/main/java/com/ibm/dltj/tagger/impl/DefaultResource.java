package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Default implementation of the {@link Resource} interface.
 */
public abstract class DefaultResource implements Resource, Streamable {
  /**
   * The identifier for the resource.
   */
  protected final String id;

  protected static final String ENCODING = "utf-8";
  protected static final int BOM = 0xFEFF;

  /**
   * Constructor
   * @param id the identifier.
   */
  public DefaultResource(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * Loads the resource from the file named by the identifier, if that file exists.
   */
  public void open() throws IOException {
    String url = id;
    File file = new File(url);
    // A missing file is not an error: nothing is loaded, no exception is raised, and the table map
    // stays unset.
    if (!file.exists()) {
      return;
    }

    DataInputStream istream = null;
    try {
      istream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      load(istream);
    } finally {
      // The stream is closed whether load completes or throws.
      if (istream != null) {
        istream.close();
      }
    }
  }

  /**
   * Loads the resource from the given stream
   * @param istream the input stream.
   * @throws IOException if there is a problem reading the stream.
   */
  public abstract void load(DataInputStream istream)
  throws IOException;
}
