package com.ibm.dltj.builder.attributes;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.types.GlossName;

import java.util.Arrays;

/**
 * A piece of element data from an XML input file.
 * Note - the field and element name are both stored, even though in
 * almost all cases, they're the same.  The only exceptions are
 * needed to handle the fact that this is XML (e.g. it's legal to
 * have an attribute name "class" on an element, but "class" is
 * a reserved keyword in Java).
 */
public class ElementData implements Comparable {

  /** Name of the element */
  protected final String _elName;

  /** Value of the attribute */
  protected final String _value;
  
  /** Gloss name for the value (if any) */
  protected final GlossName _glossName;
  
  /** Field name where the attribute values is stored */
  protected final String _fieldName;
  
  /** Table for converting hex strings in bytes */
  private static final int[] HEX_VALUE = new int[65535];
  
  static {
    Arrays.fill(HEX_VALUE,0);
    HEX_VALUE['0'] = 0;
    HEX_VALUE['1'] = 1;
    HEX_VALUE['2'] = 2;
    HEX_VALUE['3'] = 3;
    HEX_VALUE['4'] = 4;
    HEX_VALUE['5'] = 5;
    HEX_VALUE['6'] = 6;
    HEX_VALUE['7'] = 7;
    HEX_VALUE['8'] = 8;
    HEX_VALUE['9'] = 9;
    HEX_VALUE['A'] = 10;
    HEX_VALUE['B'] = 11;
    HEX_VALUE['C'] = 12;
    HEX_VALUE['D'] = 13;
    HEX_VALUE['E'] = 14;
    HEX_VALUE['F'] = 15;
    HEX_VALUE['a'] = 10;
    HEX_VALUE['b'] = 11;
    HEX_VALUE['c'] = 12;
    HEX_VALUE['d'] = 13;
    HEX_VALUE['e'] = 14;
    HEX_VALUE['f'] = 15;
  }

  /**
   * Construct a attribute data
   * @param elName element name
   * @param fieldName field name
   * @param value value for the attribute
   * @param glossName gloss item specified
   */
  public ElementData (String elName, String fieldName, String value, GlossName glossName) {
    _elName = elName;
    _fieldName = fieldName;
    _value = value;
    _glossName = glossName;
  }
  
  /**
   * Return the name of the field that the attribute is contained
   * in.
   * @return the field that the attribute belongs in
   */
  public String getFieldName () {
    return (_fieldName!=null) ? _fieldName : _elName;
  }
  
  /**
   * Return the name of the set command that can be used to
   * set the field
   * @return the name to be used for a set call
   */
  public String getSetName () {
    
    String fieldName = getFieldName();
    StringBuilder buff = new StringBuilder("set".length()+fieldName.length());
    buff.append("set");
    buff.append(Character.toUpperCase(fieldName.charAt(0)));
    buff.append(fieldName.substring(1));
    return buff.toString();
  }
  
  /**
   * Return if the attribute has a value or not
   * @return true if the attribute has/had a value
   */
  public boolean hasValue () {
    return (_value != null);
  }
  
  /**
   * Return the value for the attribute
   * @return the value or null if one wasn't specified
   */
  public String getValue () {
    return _value;
  }
  

  /**
   * Get the value (if supplied) or the default supplied.
   * @param defValue default value to use if none is specified
   * @return the value, or the default if none was specified
   */
  public String getValue (String defValue) {
    if (_value == null) {
      return defValue;
    }
    return _value;
  }
  

  /**
   * Get the value as an int (if supplied) or the default supplied.
   * @param defValue default value to use if none is specified
   * @return the parsed value, or the default if none was specified
   * @throws BuildStopException - Application information parse error
   */
  public int getIntValue (int defValue) throws BuildStopException {
    if (_value == null) {
      return defValue;
    }
    try {
      return Integer.parseInt(_value);
    }
    catch (NumberFormatException ex) {
      Log.logError("error.numformat", _value, _elName, _fieldName);
      throw new BuildStopException();
    }

  }

  /**
   * Get the value as a short (if supplied) or the default supplied.
   * @param defValue default value to use if none is specified
   * @return the parsed value, or the default if none was specified
   * @throws BuildStopException - Application information parse error
   */
  public short getShortValue (short defValue) throws BuildStopException {
    if (_value == null) {
      return defValue;
    }
    try {
      return Short.parseShort(_value);
    }
    catch (NumberFormatException ex) {
      Log.logError("error.numformat", _value, _elName, _fieldName);
      throw new BuildStopException();
    }

  }

  /**
   * Get the value as a long (if supplied) or the default supplied.
   * @param defValue default value to use if none is specified
   * @return the parsed value, or the default if none was specified
   * @throws BuildStopException - Application information parse error
   */
  public long getLongValue (long defValue) throws BuildStopException {
    if (_value == null) {
      return defValue;
    }
    try {
      return Long.parseLong(_value);
    }
    catch (NumberFormatException ex) {
      Log.logError("error.numformat", _value, _elName, _fieldName);
      throw new BuildStopException();
    }

  }

  /**
   * Get the value as a hex-encoded byte (if supplied) or the default supplied.
   * @param defValue default value to use if none is specified
   * @return the parsed value, or the default if none was specified
   * @throws BuildStopException - Application information parse error
   */
  public byte getByteValue (byte defValue) throws BuildStopException {
    if (_value == null) {
      return defValue;
    }
    try {
      int byteValue = Integer.parseInt(_value, 16);
      if (byteValue < Byte.MIN_VALUE || byteValue > 0xFF) {
        throw new NumberFormatException(_value);
      }
      return (byte) byteValue;
    }
    catch (NumberFormatException ex) {
      Log.logError("error.numformat", _value, _elName, _fieldName);
      throw new BuildStopException();
    }

  }

  public boolean getBoolValue (boolean defaultValue) {
    if (_value == null) {
      return defaultValue;
    }
    
    return (_value.equals("1") || _value.equals("true"));
  }
  
  /**
   * Return the attribute as a byte array (e.g. hex-encoded)
   * @return the byte array 
   */
  public byte[] getByteArrayValue () {
    byte[] result = new byte[_value.length()/2];
    int valueIndex = 0;
    int resultIndex = 0;
    while (valueIndex < _value.length()) {
      int nibble1 = HEX_VALUE[_value.charAt(valueIndex)];
      int nibble2 =  HEX_VALUE[_value.charAt(valueIndex+1)];
      result[resultIndex] = (byte)((nibble1<<4)|nibble2);
      valueIndex+=2;
      resultIndex++;
    }

    return result;
  }

  /**
   * Gets the element name
   * @return the element name
   */
  public String getElementName () {
    return _elName;
  }

  /**
   * Gets the gloss name for this value (if any)
   * @return the gloss name (or null)
   */
  public GlossName getGlossName() {
    return _glossName;
  }
  
  /**
   * Converts to string, mostly for development and debug purposes
   * @return the string
   */
  @Override
  public String toString () {
    return _elName + '/' + _fieldName + '/' + _glossName + '/' + _value;
  }

  @Override
  public int hashCode () {
    return _elName.hashCode()+_fieldName.hashCode()+_value.hashCode();
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public boolean equals (Object comp) {
    if (!(comp instanceof ElementData)) {
      return false;
    }
    return (compareTo(comp)==0);
  }

  @SuppressWarnings("unchecked")
  @Override
  public int compareTo (Object o) {
    ElementData comp = ((ElementData)o);
    int result = _elName.compareTo(comp._elName);
    if (result != 0) {
      return result;
    }

    result = _fieldName.compareTo(comp._fieldName);
    if (result != 0) {
      return result;
    }

    return _value.compareTo(comp._value);
  }

}
