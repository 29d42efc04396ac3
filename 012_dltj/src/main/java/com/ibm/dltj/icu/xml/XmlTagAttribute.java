/*
 * Holds one attribute name with its value escaped once at construction, and prints it as a leading
 * space followed by name="value", the form XmlTag places after its element name.
 */
package com.ibm.dltj.icu.xml;

import java.io.PrintWriter;

/**
 * XML tag attributes.
 */
class
XmlTagAttribute
{
    XmlTagAttribute(String aName, String aValue)
    {
        this._name = aName;
        // A null value stays null here and would print as the text null.
        this._escValue = XmlEscapes.escape(aValue);
    }

    public String
    getName()
    {
        return _name;
    }

    public String
    getEscValue()
    {
        return _escValue;
    }

    void
    print(PrintWriter aOut)
    {
        aOut.print(SPACE);
        aOut.print(_name);
        aOut.print(EQUAL_QUOTE);
        aOut.print(_escValue);
        aOut.print(QUOTE);
    }

    static final String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    private final String     _name;
    private final String     _escValue;

    private static final char   QUOTE = '"';
    private static final String EQUAL_QUOTE = "=\"";
    private static final char   SPACE = ' ';
}
