package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributesInfo;
import com.ibm.dltj.builder.codegen.MemberType;
import com.ibm.dltj.builder.uima.UimaType;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDConstants;
import org.w3c.dom.Element;

/**
 * This holds information about the annotations that occur in an element, its
 * type, and the attributes of the element.
 */
public class AnnotationInfo extends AnnotationParser
{
	/**
	 * One data object per annotation type. A later appinfo of the same type replaces the earlier
	 * one, so base-type appinfo overrides the element's own appinfo.
	 */
	private final Map<AnnotationType,AnnotationTypeData> _typeData
			= new TreeMap<AnnotationType,AnnotationTypeData>();
	private AttributesInfo _attrInfo;
	private boolean _complexContent;

	public Set<AnnotationType> getAnnotationTypes()
	{
		// This is the live set, not a copy.
		return _types;
	}
	
	/**
	 * @param type The annotation type the data is keyed on.
	 **/
	public AnnotationTypeData getTypeData(AnnotationType type)
	{
		return _typeData.get(type);
	}
	
	/**
	 * @return Whether the element's type has "complexContent".
	 */
	public boolean isComplexContent()
	{
		return _complexContent;
	}
	
	public AttributesInfo getAttributes()
	{
		return _attrInfo;
	}
	
	/**
	 * Parse everything about the element (type and attributes).
	 */
	public void parseAll(XSDElementDeclaration elementDef, BuildContext context)
		throws BuildStopException
	{
		parse(elementDef, context, false);
	}
	
	/**
	 * Parse just the type data about the element, not its attributes.
	 */
	public void parseTypeOnly(XSDElementDeclaration elementDef, BuildContext context)
		throws BuildStopException
	{
		parse(elementDef, context, true);
	}
	
	/**
	 * Parse just the type data for the named type. This does not parse the
	 * element's attributes!
	 */
	public void parseTypeOnly(XSDTypeDefinition typeDef, String elName,
			BuildContext context) throws BuildStopException
	{
		// Unlike parse, this path sets no member types and leaves the attributes info unset.
		_complexContent = isComplexContent(typeDef);
		parseTypeDef(typeDef, elName, context);
	}
	
	private void parse(XSDElementDeclaration elementDef, BuildContext context,
			boolean typeOnly)
		throws BuildStopException
	{
		String elName = elementDef.getName();
		// The element's own appinfo is read before its type chain, so same-type data from the type
		// chain replaces it.
		parseAnnotation(elementDef.getAnnotation(), elName, context);
		
		XSDTypeDefinition typeDef = elementDef.getTypeDefinition();
		if(typeDef == null)
			typeDef = elementDef.getAnonymousTypeDefinition();
		_complexContent = isComplexContent(typeDef);
		parseTypeDef(typeDef, elName, context);
		// The member type is only computed when some appinfo data exists, so elements without
		// annotations never reach the namespace check in getElementType.
		if(!_typeData.isEmpty())
		{
			MemberType memType = getElementType(elementDef);
			setMemberType(memType);
		}
		
		// With typeOnly, _attrInfo stays null and getAttributes returns null.
		if(typeOnly)
			return;
		
		_attrInfo = new AttributesInfo(typeDef, elName, context);
	}
	
	/**
	 * Set the member type for each appinfo group.
	 */
	private void setMemberType(MemberType memType)
	{
		for(AnnotationTypeData typeData : _typeData.values())
			typeData.setMemberType(memType);
	}

	private void parseTypeDef(XSDTypeDefinition typedef, String elName,
			BuildContext context)
		throws BuildStopException
	{
		/*
		 The type definition derives from a chain of base types up to the
		 URType. The appinfo must be picked up from all levels.
		 */
		while(typedef != null && !XSDConstants.isURType(typedef))
		{
			parseAnnotation(typedef.getAnnotation(), elName, context);
			typedef = typedef.getBaseType();
		}
	}
	
	/**
	 * This is called for every found application information element. This
	 * simply loads any information in to the _typeData variable as a new
	 * AnnotationTypeData object. This also takes care of converting any UimaType
	 * tags.
	 */
	@Override
	protected void parseAnnotationElement(AnnotationType type, Element element,
			String elName, BuildContext context)
		throws BuildStopException
	{
		AnnotationTypeData typeData = new AnnotationTypeData(element, elName);
		_typeData.put(type, typeData);
		// For uima_type, the type read from the element replaces whatever the AnnotationTypeData
		// constructor set.
		if(type == AnnotationType.UIMA_SUBTYPE)
		{
			UimaType uimaType = UimaType.getTypeFromElement(element);
			typeData.setUimaType(uimaType);
		}
	}
	
	/**
	 * Determine the type that represents the element. This returns a
	 * MemberType value which represents the type of element.
	 */
	private static MemberType getElementType(XSDElementDeclaration elDecl)
			throws BuildStopException
	{
		XSDTypeDefinition typeDef = elDecl.getTypeDefinition();
		// Walks up to the first built-in XML Schema type; for example, a type restricting xs:int
		// ends at "int", which is then looked up as a member type.
		while(typeDef != null && !XSDConstants.isURType(typeDef)
				&& !XSDConstants.SCHEMA_FOR_SCHEMA_URI_2001.equals(
						typeDef.getTargetNamespace()))
			typeDef = typeDef.getBaseType();
		
		// A chain that ends without a type gives a null member type, not an error.
		if(typeDef == null)
			return null;
		if(!XSDConstants.SCHEMA_FOR_SCHEMA_URI_2001.equals(typeDef.getTargetNamespace()))
		{
			String elName = elDecl.getName();
			Log.logError("error.badtypens", typeDef.getTargetNamespace(), elName, elName);
			throw new BuildStopException();
		}
		
		String typeName = typeDef.getName();
		return MemberType.find(typeName);
	}
	
}
