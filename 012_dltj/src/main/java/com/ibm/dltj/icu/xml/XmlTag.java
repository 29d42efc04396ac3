/*
 * Builds an XML element from a name and an ordered list of attributes and writes it to a
 * PrintWriter. print writes one complete element, while printOpen and printClose write the start
 * and end tags apart so callers can put nested content between them. Attribute values are escaped
 * by XmlTagAttribute, but the name and any text value are written as given.
 */
package com.ibm.dltj.icu.xml;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// An XML tag helper class.  Makes it easy to create, edit,
// and save XML tags.

public
class
XmlTag
{
    public
    XmlTag(String aName)
    {
        this._name = aName;
    }

    /**
     * Drops every attribute but keeps the name, so the same tag can be refilled and printed again.
     */
    public void
    reset()
    {
        _attributes = null;
    }

    public String
    getName()
    {
        return _name;
    }

    public void
    addAttribute(String aName, String aValue)
    {
        addAttribute(aName, aValue, false);
    }

    public void
    addAttribute(String aName, int aValue)
    {
        addAttribute(aName, Integer.toString(aValue), false);
    }

    public void
    addAttribute(String aName, boolean aValue)
    {
        addAttribute(aName, Boolean.toString(aValue), false);
    }

    public void
    addAttribute(String  aName, 
                 String  aValue,
                 boolean aAllowEmpty)
    {
        // A null value is always skipped, and an empty value is skipped unless aAllowEmpty is
        // true, which the shorter overloads never pass.
        if (aValue != null) {
            if (aAllowEmpty || aValue.length() > 0) {
                addAttribute(new XmlTagAttribute(aName, aValue));
            }
        }
    }

    private void
    addAttribute(XmlTagAttribute aAttribute)
    {
        // The list is created on first use, so a tag with no attributes keeps null here;
        // attributes print in the order added, and repeated names are not checked.
        if (_attributes == null) {
            _attributes = new LinkedList();
        }
        _attributes.add(aAttribute);
    }

    public void
    print(String aValue, PrintWriter aOut)
    {
        printAll(aValue, aOut);
    }

    public void
    print(PrintWriter aOut)
    {
        printAll(null, aOut);
    }

    public void
    printOpen(PrintWriter aOut)
    {
        aOut.print(TAG_OPEN);
        aOut.print(_name);
        printAttributes(aOut);
        aOut.print(TAG_CLOSE);
    }

    public void
    printClose(PrintWriter aOut)
    {
        aOut.print(TAG_OPEN);
        aOut.print(TAG_END);
        aOut.print(_name);
        aOut.print(TAG_CLOSE);
    }

    private void
    printAll(String     aValue,
             PrintWriter aOut)
    {
        aOut.print(TAG_OPEN);
        aOut.print(_name);
        printAttributes(aOut);
        // With no value the tag closes itself, as in <a x="1"/>; otherwise it prints <a
        // x="1">value</a>, and an empty string still takes this second form.
        if (aValue == null) {
            aOut.print(TAG_END);
            aOut.print(TAG_CLOSE);
        } else {
            aOut.print(TAG_CLOSE);
            aOut.print(aValue);
            aOut.print(TAG_OPEN);
            aOut.print(TAG_END);
            aOut.print(_name);
            aOut.print(TAG_CLOSE);
        }
    }

    private void
    printAttributes(PrintWriter aOut)
    {
        if (_attributes != null) {
            Iterator i = _attributes.iterator();
            while (i.hasNext()) {
                XmlTagAttribute attr = (XmlTagAttribute) i.next();
                attr.print(aOut);
            }
        }
    }

    static final String getCopyright() { return "\n\n(C) Copyright Example Corp. 2006, 2007.\n\n"; }

    private final String     _name;
    private List _attributes = null;

    private static final char TAG_OPEN  = '<';
    private static final char TAG_END   = '/';
    private static final char TAG_CLOSE = '>';
}
