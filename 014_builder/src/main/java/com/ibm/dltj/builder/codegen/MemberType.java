/*
 * A fixed set of member types, each found by keyword through a shared KeywordEnum registry. Every
 * constant carries the Java wrapper type name, a source expression for its default value, a source
 * expression that converts a String variable named value into that type, and a UIMA type name.
 * Extra keywords are registered with the same constant, such as unsignedShort for INTEGER.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.builder.uima.UimaConstants;
import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;

public class MemberType extends KeywordEnumValue
    implements Comparable<MemberType>, UimaConstants
{
    private static final long serialVersionUID = 1L;

    /**
     * Must be declared before the constants: static fields initialize in textual order, and each
     * constant's constructor registers with _enum.
     */
    private static final KeywordEnum _enum = new KeywordEnum();
    
    /**
     * STRING's conversion is just value, so the string is used as is; all of its many extra
     * keywords are registered for this one constant.
     */
    public static final MemberType STRING     = new MemberType("string", "String", "\"\"",
                                                               "value", "uima.cas.String",
                                                               new String[] { "anyURI", "token", "NMTOKEN",
                                                                              "NMTOKENS", "integer", "date",
                                                                              "dateTime", "decimal", "hexBinary",
                                                                              "ID", "IDREF", "IDREFS", "language",
                                                                              "Name", "NCName", "negativeInteger",
                                                                              "nonNegativeInteger", "nonPositiveInteger",
                                                                              "normalizedString", "positiveInteger",
                                                                              "time", "unsignedLong" });
    public static final MemberType BOOLEAN    = new MemberType("boolean", "Boolean", "Boolean.FALSE",
                                                               "Boolean.valueOf(value)", "uima.cas.Integer");
    public static final MemberType BYTE       = new MemberType("byte", "Byte", "new Byte((byte)0)",
                                                               "Byte.valueOf(value)", "uima.cas.Integer");
    public static final MemberType INTEGER    = new MemberType("int", "Integer", "new Integer(0)",
                                                               "Integer.valueOf(value)", "uima.cas.Integer",
                                                               new String[] { "unsignedShort" });
    /**
     * LONG, DOUBLE and FLOAT map to uima.cas.String, while BOOLEAN, BYTE, INTEGER and SHORT map to
     * uima.cas.Integer.
     */
    public static final MemberType LONG       = new MemberType("long", "Long", "new Long(0)",
                                                               "Long.valueOf(value)", "uima.cas.String",
                                                               new String[] { "unsignedInt" });
    public static final MemberType SHORT      = new MemberType("short", "Short", "new Short((short)0)",
                                                               "Short.valueOf(value)", "uima.cas.Integer",
                                                               new String[] { "unsignedByte" });
    public static final MemberType DOUBLE     = new MemberType("double", "Double", "new Double(0.0)",
                                                               "Double.valueOf(value)", "uima.cas.String");
    public static final MemberType FLOAT      = new MemberType("float", "Float", "new Float(0.0)",
                                                               "Float.valueOf(value)", "uima.cas.String");

    private final String _javaType;
    private final String _defaultString;
    /**
     * Source expression over a variable named value, e.g. Integer.valueOf(value) for INTEGER.
     */
    private final String _conversion;
    private final String _uimaType;
            
    private MemberType(String name, String javaType, String defValue, String conversion, String uimaType)
    {
        // Constants without extra keywords pass null for extraNames.
        this(name, javaType, defValue, conversion, uimaType, null);
    }
    
    private MemberType(String name, String javaType, String defValue, String conversion, String uimaType,
                       String[] extraNames)
    {
        super(name, _enum);
        _javaType = javaType;
        _defaultString = defValue;
        _conversion = conversion;
        _uimaType = uimaType;
        _enum.addExtraKeys(extraNames, this);
    }
    
    /**
     * The cast holds because _enum is private and only MemberType instances are registered with
     * it.
     */
    public static MemberType find(String name)
    {
        return (MemberType)_enum.find(name);
    }

    public String getJavaType()
    {
        return _javaType;
    }
    
    public String getUimaType()
    {
    	return _uimaType;
    }
    
    public String getDefaultString()
    {
        return _defaultString;
    }
    
    public String getConversion()
    {
        return _conversion;
    }
    
    @Override
    public int compareTo(MemberType comp)
    {
        // Orders by the inherited _value; equals and hashCode use the same field, so all three
        // agree.
        return _value - comp._value;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (obj instanceof MemberType)
        {
            result = (this._value == ((MemberType)obj)._value); 
        }
        return result;
    }
    
    @Override
    public int hashCode()
    {
        return _value;
    }
    
    //
    // Serialization overrides
    //
    
    private Object readResolve()
    {
        // Swaps a deserialized copy for the instance the registry holds under the same _value, so
        // each constant stays unique after deserialization.
        return _enum.get(_value);
    }    
}
