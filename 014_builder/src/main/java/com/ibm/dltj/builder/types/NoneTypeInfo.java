/*
 * Handles elements annotated with the none type, which are never dictionary entries. At element
 * start the shared base-class attribute handling runs, and at element end only data-gloss
 * containment is processed. No character data is stored for these elements. Validation rejects
 * every UIMA setting on this type's data.
 */
package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Type info for elements with the <em>none</em> annotation type.
 */
public class NoneTypeInfo
    extends BaseTypeInfo
    implements TypeInfo {
  /**
   * Constructor.
   * 
   * @param annotations annotation info
   */
  NoneTypeInfo(final AnnotationInfo annotations) {
    super(annotations, 
        annotations.getTypeData(AnnotationType.NONE));  
  }

  /** 
   * {@inheritDoc}
   */
  public boolean isDictionaryEntry() {
    return false;
}

  /** 
   * {@inheritDoc}
   */
  public void validateUimaData()
      throws BuildStopException {
    // Missing type data means there is nothing to check, so validation passes.
    if (_typeData == null) {
      return;
    }
    
    // A UIMA type system, type or feature is each an error here; the first one found is logged and
    // stops the build.
    if (_typeData.getUimaTypeSystem() != null) {
      Log.logError("error.uimatypesyspos"); //$NON-NLS-1$
      throw new BuildStopException();
    }
    if (_typeData.getUimaType() != null) {
      Log.logError("error.uimatypepos"); //$NON-NLS-1$
      throw new BuildStopException();
    }
    if (_typeData.getUimaFeature() != null) {
      Log.logError("error.uimafeaturepos"); //$NON-NLS-1$
      throw new BuildStopException();
    }
  }  

  /** 
   * {@inheritDoc}
   */
  public void startElement(final TypeInfoSupport support,
                           final Attributes attributes)
      throws BuildStopException {
    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.nonestart"); //$NON-NLS-1$
    }
    // Attribute processing is inherited from BaseTypeInfo.
    processAttributes(support, attributes);
  }

  /** 
   * {@inheritDoc}
   */
  public void endElement(final TypeInfoSupport support)
      throws SAXException {
    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.noneend"); //$NON-NLS-1$
    }
    
    // Unlike a simple key, no accumulated character data is added to the stack at end.
    processDataGlossContainment(support);
  }
  
  /** 
   * {@inheritDoc}
   */
  public String toString() {
    return AnnotationType.NONE.toString();
  }

}
