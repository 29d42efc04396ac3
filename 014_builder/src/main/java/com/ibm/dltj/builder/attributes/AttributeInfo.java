package com.ibm.dltj.builder.attributes;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStackEntry;
import com.ibm.dltj.builder.codegen.MemberType;
import com.ibm.dltj.builder.types.AnnotationParser;
import com.ibm.dltj.builder.types.AnnotationType;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.types.TypeInfoSupport;
import com.ibm.dltj.builder.uima.UimaFeature;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * Application information pertaining to an Attribute.
 * 
 * Mostly, the information in this class relates to a kluge of XML Schema
 * to tell us the names of fields to be set when this attribute is
 * encountered.
 * 
 * When an attribute is encountered, a record of its value is put on
 * the processing stack for each annotation type (data, key, reverse)
 * declared for it.
 */
public class AttributeInfo extends AnnotationParser {
  
  /** Name of the attribute */
  private final String _name;

  /** Name of the owning element */
  private final String _elName;
  
  /** Java type of the attribute */
  private final MemberType _memType;
  
  /** Field name that stores the attribute */
  private String _fieldName;
  
  /** Gloss-name of the field (if any) */
  private GlossName _glossName;
  
  /** Default value, if none was found in the data */
  private String _defaultValue;

  /** UIMA feature description (if any) */
  private UimaFeature _uimaFeature;

  /**
   * Constructor - load all the relevant info about an attribute
   * @param attrDecl The declaration of the attribute (from XML Schema)
   * @param elName Name of the owning element
   * @throws BuildStopException parse error was found on the input
   */
  public AttributeInfo (XSDAttributeDeclaration attrDecl, String elName,
                        BuildContext context) throws BuildStopException {
    _name = attrDecl.getName();
    _elName = elName;
    _memType = getAttrType(attrDecl);

    processDataAttributeDecl(attrDecl, context);
    
    if (_uimaFeature != null) {
      _uimaFeature.setRangeType(_memType);
    }
    
    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.attrtype", new Object[] {_types.toString(), _name, elName });
    }
  }
  
  /**
   * Process the data attribution declaration.
   * @param attrDecl The attribute declaration to be parsed
   * @throws BuildStopException parse error was found on the in
   */
  private void processDataAttributeDecl(XSDAttributeDeclaration attrDecl, BuildContext context) 
  throws BuildStopException {
    parseAnnotation(attrDecl.getAnnotation(), _elName, context);
  }
  

  /**
   * Parse the content of one "appinfo" elements.
   * @param type Current annotation type we're operating on
   * @param element The element to parse
   * @param elName Name of the element where this information came from
   * @throws BuildStopException parse error was found on the input 
   */
  @Override
  protected void parseAnnotationElement (AnnotationType type, Element element, 
                              String elName, BuildContext context) 
  throws BuildStopException {
    if (type == AnnotationType.DATA) {
      parseDataElement(element);
    }
    else if (type == AnnotationType.KEY) {
      if (Log.isTraceEnabled()) {
        Log.logTrace("trace.entrykey", _name, elName);
      }
    }
    else if (type == AnnotationType.REVERSE) {
      if (Log.isTraceEnabled()) {
        Log.logTrace("trace.reverse", _name, elName);
      }
    }
    else {
      Log.logError("error.badattrappinfo", type.getName());
      throw new BuildStopException();
    }
  }

  /**
   * Parse the content of <app:data>.
   * @param element The app:data element to parse
   * @throws BuildStopException parse error was found on the input 
   */
  private void parseDataElement(Element element) throws BuildStopException {
    _fieldName = element.getAttribute("field");
    if (_fieldName==null || _fieldName.length()==0) {
      _fieldName = element.getAttribute("flag");
    }
    if (_fieldName!=null && _fieldName.length()==0) {
      _fieldName = null;
    }
    
    String glossName =element.getAttribute("gloss");
    if (glossName != null && glossName.length() > 0) {
      _glossName = new GlossName(glossName);
    }
    else {
      _glossName = null;
    }
    
    _defaultValue = element.getAttribute("default");
    if (_defaultValue!=null && _defaultValue.length()==0) {
      _defaultValue = null;
    }
    
    _uimaFeature = UimaFeature.getFeature(element);
  }

  /**
   * Add an entry to the stack object for the attribute's value
   * 
   * @param support TypeInfoSupport with the current stack
   * @param attributes Attributes from the SAX parser
   * @throws BuildStopException was a parse error encountered
   */
  void addToStack (TypeInfoSupport support, Attributes attributes) throws BuildStopException {
    if (hasAnnotationType(AnnotationType.DATA)) {
      String value = attributes.getValue(_name);
      if (value == null) {
        value = _defaultValue; 
      }
      if (Log.isTraceEnabled()) {
        Log.logTrace("trace.stackattrdata", support.getCurrentElementLocalName(), getFieldName(), _glossName);
      }
      ProcessingStackEntry stack = support.getStack().getStackTail();
      stack.add(new AttributeData(support.getCurrentElementLocalName(), 
                                  getFieldName(), value, _glossName));
    }
    
    if (hasAnnotationType(AnnotationType.KEY)) {
      String value = attributes.getValue(_name);
      if (Log.isTraceEnabled()) {
        Log.logTrace("trace.stackkeydata", value);
      }
      ProcessingStackEntry stack = support.getStack().getStackTail();
      stack.add(new KeyData (value));
    }
    
    if (hasAnnotationType(AnnotationType.REVERSE)) {
      String value = attributes.getValue(_name);
      if (Log.isTraceEnabled()) {
        Log.logTrace("trace.stackrevdata", value);
      }
      ProcessingStackEntry stack = support.getStack().getStackTail();
      stack.add(new ReverseData (value));
    }
  }

  /**
   * Get the name of the attribute this info is for
   * @return the attribute's name
   */
  public String getName() {
    return _name;
  }

  /**
   * Get the name of the element the attribute belongs to 
   * @return the element's name
   */
  public String getElName() {
    return _elName;
  }
  
  /**
   * Get the name of the field to use for the data
   * @return the field's name (may be same as attribute)
   */
  public String getFieldName() {
    return (_fieldName!=null) ? _fieldName : _name;
  }

  /**
   * Get the Java data type contained in the attribute (if any)
   * @return the Java data type
   */
  public MemberType getMemberType() {
    return _memType;
  }
  
  /**
   * Get the gloss-field name for the attribute (if any)
   * @return the associated field (if any)
   */
  public GlossName getGlossName() {
    return _glossName;
  }
  
  /**
   * @return the UimaFeature
   */
  public UimaFeature getUimaFeature() {
    return _uimaFeature;
  }
  
  /**
   * Get the Java type for the attribute
   * @param attrDecl The attribute declaration
   * @return the Java type
   * @throws BuildStopException parse error was found on the input 
   */
  private MemberType getAttrType (XSDAttributeDeclaration attrDecl) throws BuildStopException {
    XSDTypeDefinition typeDefinition;
  
    // Walk up the base types until a built-in XML Schema type is reached
    for (typeDefinition = attrDecl.getTypeDefinition(); 
        (typeDefinition!=null) && !XSDConstants.isURType(typeDefinition) 
          && !"http://www.w3.org/2001/XMLSchema".equals(typeDefinition.getTargetNamespace());
        typeDefinition = typeDefinition.getBaseType()) {
    }
    if (typeDefinition == null) {
      return null;
    }
    
    if (!"http://www.w3.org/2001/XMLSchema".equals(typeDefinition.getTargetNamespace())) {
      Log.logError("error.badtypens", typeDefinition.getTargetNamespace(),this.getName(), getElName());
      throw new BuildStopException();
    }
    
    String typeName = typeDefinition.getName();
    MemberType result = MemberType.find(typeName);
    if (result == null) {
      Log.logError("error.badxsdtype", typeName, this.getName(), getElName());
      throw new BuildStopException();
    }
    return result;

  }
  
}
