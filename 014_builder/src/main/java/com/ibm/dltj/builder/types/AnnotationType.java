/*
 * Defines the fixed set of annotation keywords as singleton constants registered in one
 * KeywordEnum and looked up by XML local name through find. getTypeInfo maps each structural
 * constant to the TypeInfo subclass that handles it and validates its UIMA data before returning
 * it. Comparison, equality and hashing all use the numeric _value, and readResolve keeps
 * deserialized instances identical to the constants, so the == tests here stay valid.
 */
package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.proxy.ProxyFactory;
import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;

import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * The different "languageware:" annotations the XSD support.
 */
public class AnnotationType extends KeywordEnumValue implements Comparable<AnnotationType>
{
	private static final long serialVersionUID = 1L;
	
	private static final KeywordEnum _enum = new KeywordEnum();

	/**
	 * The asterisk cannot occur in an XML name, so find never returns NONE for an element; it
	 * marks an element without annotations.
	 */
	public static final AnnotationType NONE = new AnnotationType("*none");
	
	public static final AnnotationType DICTIONARY = new AnnotationType("dictionary");
	public static final AnnotationType IF = new AnnotationType("if");
	public static final AnnotationType IFNOT = new AnnotationType("ifnot");
	public static final AnnotationType ERROR = new AnnotationType("error");
	public static final AnnotationType DATA = new AnnotationType("data");	
	public static final AnnotationType KEY = new AnnotationType("key");
	public static final AnnotationType REVERSE = new AnnotationType("reverse");
	
	public static final AnnotationType ENTRY_COLLECTION = new AnnotationType("entry_collection");
	public static final AnnotationType ENTRY_GROUP = new AnnotationType("entry_group");
	public static final AnnotationType ENTRY_MEMBER = new AnnotationType("entry_member");
	public static final AnnotationType ENTRY = new AnnotationType("entry");
	
	public static final AnnotationType UIMA_SUBTYPE = new AnnotationType("uima_type");
	
	/**
	 * Holds exactly the nine types that getTypeInfo has a branch for; if, ifnot, error and reverse
	 * are absent.
	 */
	public static AnnotationType[] ORDER = { DICTIONARY, ENTRY_COLLECTION,
			ENTRY_GROUP, ENTRY_MEMBER, ENTRY, KEY, UIMA_SUBTYPE, DATA, NONE };

	private AnnotationType(String name)
	{
		super(name, _enum);
	}
	
	public String getName()
	{
		return _name;
	}
	
	TypeInfo getTypeInfo(XSDElementDeclaration elementDef, AnnotationInfo annotations,
			BuildContext context, ProxyFactory proxyFactory) throws BuildStopException
	{
		TypeInfo result = null;
		// Identity comparison is enough because every instance is one of the constants above.
		if(this == ENTRY)
			result = new EntryTypeInfo(elementDef.getName(), annotations, proxyFactory);
		else if(this == DATA)
			result = new DataTypeInfo(annotations);
		else if(this == KEY)
			result = new KeyTypeInfo(annotations, getTypeDef(elementDef));
		else if(this == ENTRY_MEMBER)
			result = new EntryMemberTypeInfo(elementDef.getName(), annotations, proxyFactory);
		else if(this == ENTRY_COLLECTION)
			result = new EntryCollectionTypeInfo(annotations);
		else if(this == ENTRY_GROUP)
			result = new EntryGroupTypeInfo(annotations);
		else if(this == DICTIONARY)
			result = new DictionaryTypeInfo(annotations, context);
        else if(this == UIMA_SUBTYPE)
        	result = new UimaSubTypeTypeInfo(annotations);
		else if(this == NONE)
			result = new NoneTypeInfo(annotations);
		else
		{
			Log.logError("error.badtypeinfo", getName());
			throw new BuildStopException();
		}

		// Each built TypeInfo checks that its UIMA attributes suit its kind, and a failure stops
		// the build before the result is returned.
		result.validateUimaData();
		return result;
	}
	
	private XSDTypeDefinition getTypeDef(XSDElementDeclaration elementDef)
	{
		XSDTypeDefinition typeDef = elementDef.getTypeDefinition();
		// Falls back to the anonymous type when the element has no named type.
		if(typeDef == null)
			typeDef = elementDef.getAnonymousTypeDefinition();
		return typeDef;
	}
	
	public static AnnotationType find(String name)
	{
		return (AnnotationType) _enum.find(name);
	}
	
	@Override
	public int compareTo(AnnotationType comp)
	{
		// Orders by _value, which also sets the iteration order of the TreeSet and TreeMap keyed
		// on these types.
		return _value - comp._value;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if(obj instanceof AnnotationType)
			result = _value == ((AnnotationType) obj)._value;
		return result;
	}
	
	@Override
	public int hashCode()
	{
		return _value;
	}
	
	private Object readResolve()
	{
		return _enum.get(_value);
	}
	
}
