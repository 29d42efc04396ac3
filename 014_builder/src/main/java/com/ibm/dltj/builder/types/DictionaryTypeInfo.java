package com.ibm.dltj.builder.types;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link TypeInfo} for DICTIONARY elements.
 */
class DictionaryTypeInfo extends BaseTypeInfo implements TypeInfo {

  private final BuildContext _context;

  /**
   * Create a DictionaryTypeInfo object.
   * 
   * @param annInfo
   * @param context
   */
  DictionaryTypeInfo(AnnotationInfo annInfo, BuildContext context) {
    super(annInfo, annInfo.getTypeData(AnnotationType.DICTIONARY));
    _context = context;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#isDictionaryEntry()
   */
  public boolean isDictionaryEntry() {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#validateUimaData()
   */
  public void validateUimaData() throws BuildStopException {
    // A DICTIONARY element may carry a UIMA type system, but a UIMA type or UIMA feature stops the
    // build.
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
    try {
      // Record the optional copyright and version attributes, then
      // open up the dictionary in the dictionary service.
      String serviceAtt = atts.getValue("copyright"); //$NON-NLS-1$
      if (serviceAtt != null) {
        _context.setCopyright(serviceAtt);
      }
      serviceAtt = atts.getValue("version"); //$NON-NLS-1$
      if (serviceAtt != null) {
        _context.setVersion(serviceAtt);
      }
      typeSupport.getDictionarySupport().openDictionary();
    } catch (DLTException e) {
      Log.logError("error.dlt", e.getMessage(), typeSupport.getCurrentLineNumber()); //$NON-NLS-1$
      throw new BuildStopException();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.dltj.builder.types.TypeInfo#endElement(com.ibm.dltj.builder.types.TypeInfoSupport)
   */
  public void endElement(TypeInfoSupport typeSupport) {
    // nothing to do
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return AnnotationType.DICTIONARY.toString();
  }

}
