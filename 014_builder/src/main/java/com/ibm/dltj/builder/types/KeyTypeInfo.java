package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.KeyData;

import org.eclipse.xsd.XSDTypeDefinition;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Key type info.<br>
 * <br>
 * If a key does not have complex content, the entire character data
 * of the key is added as a single key entry. Complex keys are not
 * handled at end element.
 */
class KeyTypeInfo extends BaseTypeInfo implements TypeInfo {
    /** true if key is complex */
    private final boolean _complexContent;
    
    /**
     * Constructor.
     * 
     * @param annotations
     *            annotation info
     * @param typeDef
     *            type definition of the key element
     */
    KeyTypeInfo(AnnotationInfo annotations,
                XSDTypeDefinition typeDef) {
        super(annotations, annotations.getTypeData(
                                       AnnotationType.KEY));
        // Fixed once from the schema type; endElement uses it to decide whether the whole
        // character data becomes one key entry.
        _complexContent = AnnotationParser.isComplexContent(
                                             typeDef);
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
    // A key element may carry no UIMA type system, type or feature; the first one found is logged
    // and stops the build.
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
    public void startElement(TypeInfoSupport support,
                             Attributes attributes) {
    }

    /** 
     * {@inheritDoc}
     */
    public void endElement(TypeInfoSupport support)
        throws SAXException {
        // setup data gloss containment
        processDataGlossContainment(support);

        // Data gloss containment is set up above this return, so complex keys get it too; only the
        // key entry is skipped.
        if (_complexContent) {
            // complex keys are not added here
            return;
        }
        // not complex, ie, simple, so we just
        // add the whole key
        StringBuffer buff = support.getCharacters();
        // Empty character data adds no key entry at all.
        if (buff.length() > 0) {
          // release unused capacity
          buff.trimToSize();
          // The key entry goes on the tail entry of the processing stack, the entry of the element
          // being closed or its owner.
          support.getStack().getStackTail().add(
              new KeyData(buff.toString()));
        }
    }

    /** 
     * {@inheritDoc}
     */
    public String toString() {
        return AnnotationType.KEY.toString();
    }
}
