/*
 * Tags tokens by mapping. Opening opens the dictionary and takes its tag-map.lst resource as the
 * interpreter. process then asks that interpreter for a tag for each token, from the token's text
 * and gloss. The interpreter can also be replaced through setFeature with the interpreter key, and
 * open itself uses that key to publish it.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.interpreter.Interpreter;

import java.io.IOException;
import java.net.URL;

class MappingBasedTagger<G,T>
    extends AbstractTagger<G, T> {

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";  //$NON-NLS-1$
  }
  
  /**
   * Set by open or setFeature and cleared by close; process needs it to be non-null.
   */
  protected Interpreter<G, T> interpreter;

  protected static final String ENCODING = "utf-8"; //$NON-NLS-1$

  protected MappingBasedTagger() {
    super();
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.impl.AbstractTagger#open(java.net.URL, int)
   */
  @Override
  protected void open(URL url, int features) 
      throws IOException {
    super.open(url,features);

    // open lexicon

    dictionary.open();

    // open tag map

    interpreter = (Interpreter<G, T>)dictionary.getResource("tag-map.lst"); //$NON-NLS-1$
    // A dictionary without tag-map.lst fails the open with IOException instead of leaving process
    // without an interpreter.
    if (interpreter == null) {
      throw new IOException(
          Messages.format("error.io.resource.missing", "tag-map.lst", this.url)); //$NON-NLS-1$ //$NON-NLS-2$
    }
    setFeature("com.ibm.dltj.tagger.properties.mapping-based.interpreter",interpreter); //$NON-NLS-1$
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.impl.AbstractTagger#save()
   */
  @Override
  public void save()
      throws IOException {
    super.save();
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.impl.AbstractTagger#clear()
   */
  @Override
  public void clear() {
    super.clear();
  }

  
  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.impl.AbstractTagger#close()
   */
  @Override
  public void close() 
      throws IOException {
    super.close();
    // Cleared after super.close, so process would fail until the tagger is opened again.
    interpreter = null;
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.feature.Featurable#setFeature(java.lang.String, java.lang.Object)
   */
  @Override
  public <V> void setFeature(String key, V value) {
    super.setFeature(key, value);
    // The superclass stores the value too; this field is the copy process reads.
    if (key.equals("com.ibm.dltj.tagger.properties.mapping-based.interpreter")) { //$NON-NLS-1$
      this.interpreter = (Interpreter<G, T>)value;
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.tagger.Tagger#process()
   */
  @Override
  public void process() 
      throws DLTException {

    // size bounds the tokens processed; a null from the interpreter leaves that token's existing
    // tag unchanged.
    for (int i = 0; i < size; i++) {
      T label = interpreter.toTag(text(i), gloss[i]);
      if (label != null) {
        tag[i] = label;
      }
    }
    
  }

}
