/*
 * One attribute name with its value escaped once at construction, printed as a space followed by
 * name="value".
 */
package com.ibm.dltj.builder.xml;

import java.io.PrintWriter;

class XmlTagAttribute {

    private final String _name;
    
    private final String _escValue;
       
    private static final char QUOTE = '\"';
    
    private static final String EQUAL_QUOTE = "=\"";    
    
    private static final char SPACE = ' ';    
    
    XmlTagAttribute(String name, String value) {
 
        this._name = name;
        // A null value would be stored as null; XmlTag never passes one, because it skips null
        // values.
        this._escValue = XmlEscapes.escape(value);
    }    
    
    public String getName() {
        return _name;
    }
        
    public String getEscValue() {
        return _escValue;
    }  
    
    void print(PrintWriter buff) {
        buff.print(SPACE);
        buff.print(_name);
        buff.print(EQUAL_QUOTE);
        buff.print(_escValue);
        buff.print(QUOTE);        
    }    
}
