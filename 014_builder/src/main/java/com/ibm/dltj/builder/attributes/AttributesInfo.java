package com.ibm.dltj.builder.attributes;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.types.TypeInfoSupport;

import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.xml.sax.Attributes;

/**
 * Encapsulates all the Application Information pertaining to all
 * the attributes of an element.
 */

public class AttributesInfo {
  
  /** Array of parsed attribtue data */
  private final AttributeInfo[] _attrs;

  /**
   * Process all the attributes for an element.
   * @param typeDef The type definition from the XML Schema
   * @param elName The name of the element
   * @param context Overall build context
   * @throws BuildStopException if a serious parse error was found
   */
  public AttributesInfo (XSDTypeDefinition typeDef, 
                              String elName, BuildContext context) 
    throws BuildStopException {
    
    AttributeInfo[] attrs = null;
  
    if (typeDef instanceof XSDComplexTypeDefinition) {
      attrs = getAttributes((XSDComplexTypeDefinition)typeDef, elName, context);
    }
  
    _attrs = attrs;
    
  }
  
  /**
   * Return the parsed attribute data (if any)
   * @return the attribute data
   */
  public AttributeInfo[] getAttributes () {
    return _attrs;
  }
  
  /**
   * Get a list of attributes and information about them
   * @param complex type complex definition containing attributes
   * @param elName element name that the attributes belong to
   * @param context Overall build context
   * @return Array of attribtue descriptions
   * @throws BuildStopException Problem parsing one attribtues
   */
  private AttributeInfo[] getAttributes (XSDComplexTypeDefinition complex, 
                                         String elName, BuildContext context) throws BuildStopException {
    EList<?> attrList = complex.getAttributeUses();
    if (attrList==null || attrList.size()==0) {
      return null;
    }
    AttributeInfo[] attrs = new AttributeInfo[attrList.size()];
    Iterator<?> iter = attrList.iterator();
    int index=0;
    while (iter.hasNext()) {
      XSDAttributeUse attr = (XSDAttributeUse)iter.next();
      attrs[index] = new AttributeInfo(attr.getAttributeDeclaration(),elName, context);
      index++;
    }
    return attrs;
  }

  /**
   * Process all the application information section for all the
   * attributes of an element.
   * @param support current parse context information
   * @param attributes attribute from the SAX parser
   * @throws BuildStopException if a problem is found with the
   *         attribute that should stop the build.
   */
  public void processAttributes (TypeInfoSupport support, Attributes attributes)
    throws BuildStopException {

    if (_attrs == null) {
      return;
    }
    
    for (int index=0; index<_attrs.length; ++index) {
      AttributeInfo attrInfo = _attrs[index];
      attrInfo.addToStack(support,attributes);
    }
    
  }

}
