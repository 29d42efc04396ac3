package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStack;
import com.ibm.dltj.builder.ProcessingStackEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link TypeInfo} for DATA_CONTENT elements.
 */
class DataTypeInfo extends BaseTypeInfo implements TypeInfo {

  /**
   * Create a DataTypeInfo object.
   * 
   * @param annInfo
   */
  DataTypeInfo(AnnotationInfo annInfo) {
    // DATA elements take their settings from the DATA annotation type data held in the
    // AnnotationInfo.
    super(annInfo, annInfo.getTypeData(AnnotationType.DATA));
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#isDictionaryEntry()
   */
  public boolean isDictionaryEntry() {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#validateUimaData()
   */
  public void validateUimaData() throws BuildStopException {
    // A DATA element may not name a UIMA type system or a UIMA type. Either one logs an error and
    // stops the build. A UIMA feature is not checked here.
    if (_typeData.getUimaTypeSystem() != null) {
      Log.logError("error.uimatypesyspos"); //$NON-NLS-1$
      throw new BuildStopException();
    }
    if (_typeData.getUimaType() != null) {
      Log.logError("error.uimatypepos"); //$NON-NLS-1$
      throw new BuildStopException();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#startElement(com.ibm.dltj.builder.types.TypeInfoSupport,
   * org.xml.sax.Attributes)
   */
  public void startElement(TypeInfoSupport typeSupport, Attributes atts) throws SAXException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.datastart"); //$NON-NLS-1$

    // prepare the stack for new data
    typeSupport.getStack().prepareStack(ProcessingStackEntry.EntryType.NORMAL);

    // This runs after prepareStack, so the new NORMAL entry is the stack tail while the attributes
    // are processed.
    processAttributes(typeSupport, atts);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#endElement(com.ibm.dltj.builder.types.TypeInfoSupport)
   */
  public void endElement(TypeInfoSupport typeSupport) throws SAXException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.dataend"); //$NON-NLS-1$

    // On entry the DATA element's own entry is the tail, and its parent's entry must lie directly
    // below it.
    ProcessingStack stack = typeSupport.getStack();

    // If we don't have complex content, then the text between
    // the <D> </D> tags is interpreted as data content.
    if (!_annotations.isComplexContent()) {
      // Simple text content is attached to the DATA entry itself, before the gloss containment
      // step reads it.
      _typeData.addElementToStack(stack.getStackTail(), typeSupport);
    }

    // do this to put any gloss items in scope for the given entry
    processDataGlossContainment(typeSupport);

    // remove the 'D' data element from the stack
    ProcessingStackEntry content = stack.removeStackTail();

    // transfer the data prepared above to the caller's parent data.
    stack.getStackTail().addAll(content);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return AnnotationType.DATA.toString();
  }
}
