package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;

import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Main info on nested elements.
 */
public interface TypeInfo {
  /**
   * Handle start element.
   * 
   * @param support support interface with context info
   * @param attributes SAX attributes
   * @throws SAXException on error
   */
  public abstract void startElement(TypeInfoSupport support,
                                    Attributes attributes)
      throws SAXException;
    
  /**
   * Handle end element.
   * 
   * @param support support interface with context info
   * @throws SAXException on error
   */
  public abstract void endElement(TypeInfoSupport support)
      throws SAXException;

  /**
   * Returns true if this is a dictionary entry.
   * @return true if dictionary entry 
   */
  public abstract boolean isDictionaryEntry();

  /**
   * Validate the uima data of this type.
   * 
   * @throws BuildStopException if a error is detected 
   */
  public abstract void validateUimaData()
      throws BuildStopException;

  /**
   * Set multi-gloss data container entry.
   * 
   * @param set
   *            set of gloss names which have data as part of key
   */
  public abstract void setMultipleDataGlossContainerSet(Set<GlossName> set);

  /**
   * Return our type data.
   * @return type data
   */
  public abstract AnnotationTypeData getTypeData();
}
