/*
 * Handles elements annotated as a UIMA subtype, which are never dictionary entries. Like the none
 * type, element start runs the shared attribute handling and element end processes only data-gloss
 * containment. Validation differs: a UIMA type may be set on this annotation, and
 * NestedElementInfo.findUimaTypeForElement reads it first, before the entry or entry-member
 * annotations.
 */
package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * UIMA subtype info.
 */
public class UimaSubTypeTypeInfo
    extends BaseTypeInfo
    implements TypeInfo {
  /**
   * Constructor.
   * 
   * @param annotations annotation info
   */
    UimaSubTypeTypeInfo(final AnnotationInfo annotations) {
      super(annotations, annotations.getTypeData(
                           AnnotationType.UIMA_SUBTYPE));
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
      // Missing type data leaves nothing to check.
      if (_typeData == null) {
          return;
      }
      
      // A type system is rejected, and so is a feature below, but a UIMA type is not checked,
      // because a subtype is expected to name one.
      if (_typeData.getUimaTypeSystem() != null) {
        Log.logError("error.uimatypesyspos"); //$NON-NLS-1$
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
            Log.logTrace("trace.uimastart"); //$NON-NLS-1$
        }
        // Attributes go through the same base-class path as for the none type.
        processAttributes(support, attributes);
    }

    /** 
     * {@inheritDoc}
     */
    public void endElement(final TypeInfoSupport support)
        throws SAXException {
        if (Log.isTraceEnabled()) {
            Log.logTrace("trace.uimaend"); //$NON-NLS-1$
        }
        
        // No key or gloss data is built from this element's characters at end.
        processDataGlossContainment(support);
    }
    
    /** 
     * {@inheritDoc}
     */
    public String toString() {
      return AnnotationType.UIMA_SUBTYPE.toString();
    }
}
