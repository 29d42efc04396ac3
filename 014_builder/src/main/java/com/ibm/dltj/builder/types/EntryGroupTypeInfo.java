package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStack;
import com.ibm.dltj.builder.ProcessingStackEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link TypeInfo} for ENTRY_GROUP elements.
 */
class EntryGroupTypeInfo extends BaseTypeInfo implements TypeInfo {

  /**
   * Create an EntryGroupTypeInfo object.
   * 
   * @param annInfo
   */
  EntryGroupTypeInfo(AnnotationInfo annInfo) {
    super(annInfo, annInfo.getTypeData(AnnotationType.ENTRY_GROUP));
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
    // An entry group accepts none of the three UIMA settings, the same rule as for entry
    // collections.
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
    // A GROUP entry marks this level, so members and entries nested inside can tell a group apart
    // from a plain data level.
    if (Log.isTraceEnabled())
      Log.logTrace("trace.entrygroupstart"); //$NON-NLS-1$

    // Prepare the stack dictionary entry, entry member or group creation.
    // The associated Stack Entry should contain gloss data for this dictionary element.
    typeSupport.getStack().prepareStack(ProcessingStackEntry.EntryType.GROUP);

    // This will parse the attributes on this element and add them to the current stack entry.
    processAttributes(typeSupport, atts);
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#endElement(com.ibm.dltj.builder.types.TypeInfoSupport)
   */
  public void endElement(TypeInfoSupport typeSupport) throws SAXException {
    // The group's DATA items must be bound while its entry is still the tail. The ordering below
    // relies on that.
    if (Log.isTraceEnabled())
      Log.logTrace("trace.entrygroupend"); //$NON-NLS-1$

    // do this for groups as well -- if there is a 'data' item, bind it to the group. 
    processDataGlossContainment(typeSupport);
    // remove the entry stack tail item for this group -- anything remaining would be orphaned.
    ProcessingStack stack = typeSupport.getStack();
    // Unlike DATA, this step does not copy the group entry's contents into the parent entry.
    stack.removeStackTail();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return AnnotationType.ENTRY_GROUP.toString();
  }

}
