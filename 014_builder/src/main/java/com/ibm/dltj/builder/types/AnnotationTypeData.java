/*
 * Captures the attributes of one appinfo element: gloss, field, default and the UIMA type system,
 * type and feature. The member type is set later, once the element's schema type is known, and
 * passes on to the UIMA feature. addElementToStack then records the element's text, or the
 * default, on the processing stack.
 */
package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.ProcessingStackEntry;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.codegen.MemberType;
import com.ibm.dltj.builder.uima.UimaFeature;
import com.ibm.dltj.builder.uima.UimaType;
import com.ibm.dltj.builder.uima.UimaTypeSystem;

import org.w3c.dom.Element;

/**
 * This holds the information given by one application information element
 * of an element.
 */
public class AnnotationTypeData
{
	private final String _elName;
	private GlossName _glossName;
	private String _fieldName;
	private final String _defaultValue;
	
	//UIMA
	private final UimaTypeSystem _uimaTypeSystem;
	private UimaType _uimaType;
	private final UimaFeature _uimaFeature;
	
	private MemberType _memType;

	AnnotationTypeData(Element element, String elName) throws BuildStopException
	{
		_elName = elName;
		// An empty or absent gloss or field attribute leaves its field null, whereas default is
		// kept even when empty.
		parseGlossAttribute(element.getAttribute("gloss"));
		parseFieldAttribute(element.getAttribute("field"));
		_defaultValue = element.getAttribute("default");
		_uimaTypeSystem = UimaTypeSystem.getTypeSystem(element);
		_uimaType = UimaType.getType(element);
		_uimaFeature = UimaFeature.getFeature(element);
	}
	
	/**
	 * Set the member type; it is also the range type of the UIMA feature if
	 * there is one.
	 */
	void setMemberType(MemberType memType)
	{
		_memType = memType;
		if(_uimaFeature != null)
			_uimaFeature.setRangeType(memType);
	}
	
	public MemberType getMemberType()
	{
		return _memType;
	}
	
	private void parseGlossAttribute(String value) throws BuildStopException
	{
		if(value == null || value.length() == 0)
			return;
		
		_glossName = new GlossName(value);
	}
	
	private void parseFieldAttribute(String value)
	{
		if(value == null || value.length() == 0)
			return;
		
		_fieldName = value;
	}

	public void addElementToStack(ProcessingStackEntry stackEntry, TypeInfoSupport support)
	{
		StringBuffer buff = support.getCharacters();

		String value;
		if(buff.length() > 0)
		{
			// trimToSize only releases spare capacity; whitespace in the text is kept.
			buff.trimToSize();
			value = buff.toString();
		}
		else
			value = _defaultValue;
		
		if(Log.isTraceEnabled())
			Log.logTrace("trace.stackeldata",
					support.getCurrentElementLocalName(), _fieldName, _glossName);
		
		// The raw _fieldName is passed, so it may be null here, unlike getFieldName, which falls
		// back to the element name.
		stackEntry.add(new ElementData(support.getCurrentElementLocalName(),
				_fieldName, value, _glossName));
	}
	
	public GlossName getGlossName()
	{
		return _glossName;
	}
	
	public void setGlossName(GlossName name)
	{
		_glossName = name;
	}
	
	public String getElName()
	{
		return _elName;
	}
	
	public String getFieldName()
	{
		// For example, an element "word" with no field attribute gives "word".
		return (_fieldName != null) ? _fieldName : _elName;
	}
	
	public UimaFeature getUimaFeature()
	{
		return _uimaFeature;
	}
	
	public UimaType getUimaType()
	{
		return _uimaType;
	}

	public void setUimaType(UimaType type)
	{
		_uimaType = type;
	}

	public UimaTypeSystem getUimaTypeSystem()
	{
		return _uimaTypeSystem;
	}

}
