package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link TypeInfo} for ENTRYCOLLECTION elements.
 */
class EntryCollectionTypeInfo extends BaseTypeInfo implements TypeInfo {

  /**
   * Create an EntryCollectionTypeInfo object.
   * 
   * @param annInfo
   */
  EntryCollectionTypeInfo(AnnotationInfo annInfo) {
    super(annInfo, annInfo.getTypeData(AnnotationType.ENTRY_COLLECTION));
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
    // An entry collection accepts none of the three UIMA settings. The first one found is the one
    // reported.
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

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#startElement(com.ibm.dltj.builder.types.TypeInfoSupport,
   * org.xml.sax.Attributes)
   */
  public void startElement(TypeInfoSupport typeSupport, Attributes atts) throws SAXException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.entrycollstart"); //$NON-NLS-1$

    // Stack processing is set so that it examines _all_ the stack
    // entries that are created from hereon, rather than just the most
    // recent one as with other dictionary elements. So it is critical
    // to remove the entry collection (and any groups) before exiting.
    // This is done on the matching end tag.
    typeSupport.getStack().resetStack(true);

    // The stack was reset in collection mode above, so anything stacked from here on is kept for
    // processEntryCollection.
    processAttributes(typeSupport, atts);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#endElement(com.ibm.dltj.builder.types.TypeInfoSupport)
   */
  public void endElement(TypeInfoSupport typeSupport) throws SAXException {
    if (Log.isTraceEnabled())
      Log.logTrace("trace.entrycollend"); //$NON-NLS-1$

    // The tail is the collection's own entry, and it is removed before processEntryCollection
    // runs. processEntryCollection must consume every other entry. Any leftover entry means the
    // stack was unbalanced, and the build stops.
    ProcessingStack stack = typeSupport.getStack();

    // remove the EC element from the stack
    stack.removeStackTail();

    // do the processing of all the stack entries
    stack.processEntryCollection(typeSupport);

    // make sure our stack is empty after all this.
    if (!stack.isStackEmpty()) {
      Log.logError("bad.stacknotempty", typeSupport.getCurrentLineNumber()); //$NON-NLS-1$
      throw new BuildStopException();
    }
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return AnnotationType.ENTRY_COLLECTION.toString();
  }

}
