/*
 * Builds one XML element with a name and optional attributes and prints it to a PrintWriter. It
 * can print the element whole, either as an empty tag or wrapped around a body, or as separate
 * open and close tags so other output can go between them. Attributes print in the order they were
 * added, and reset clears them so the same tag can be reused for another element.
 */
package com.ibm.dltj.builder.xml;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class XmlTag {
	
    private final String _name;

    /**
     * Created on the first add; null means there are no attributes.
     */
    private List<XmlTagAttribute> _attributes = null;

    private static final char TAG_OPEN = '<';
    
    private static final char TAG_END = '/';
    
    private static final char TAG_CLOSE = '>';
    
    public XmlTag(String name) {
    	
        _name = name;        
    }
    
    public void reset() {
    	
        if (this._attributes!=null)        	
            this._attributes = null;
    }
    
    public String getName() {
        return _name;
    }       
    
    public void addAttribute(String name, String value) {
    	
        addAttribute(name, value, false);
    }
    
    public void addAttribute(String name, int value) {
    	
        addAttribute(name, Integer.toString(value), false);
    }

    public void addAttribute(String name, boolean value) {
    	
        addAttribute(name, Boolean.toString(value), false);
    }    
    
    public void addAttribute(String name, String value, boolean allowEmpty) {

        // A null value adds nothing, and an empty one is added only when allowEmpty is true, so
        // the public overloads drop empty strings.
        if (value==null)
            return;
        
        if (allowEmpty || value.length()>0)
            addAttribute(new XmlTagAttribute(name, value));
    }        

    private void addAttribute(XmlTagAttribute attr) {
    	
        if (this._attributes == null)        	
            this._attributes = new ArrayList<XmlTagAttribute>();
        
        this._attributes.add(attr);
    }
    
    public void print(String body, PrintWriter buff) {
        printAll(body, buff);
    }

    public void print(PrintWriter buff) {
        printAll(null, buff);
    }
    
    /**
     * Pair this with printClose to wrap content written in between.
     */
    public void printOpen(PrintWriter buff) {
        buff.print(TAG_OPEN);
        buff.print(_name);
        
        printAttributes(buff);
        
        buff.print(TAG_CLOSE);
    }

    public void printClose(PrintWriter buff) {
        buff.print(TAG_OPEN);
        buff.print(TAG_END);
        buff.print(_name);
        buff.print(TAG_CLOSE);
    }
    
    private void printAll(String body, PrintWriter buff) {
    	
        buff.print(TAG_OPEN);
        buff.print(_name);
        
        printAttributes(buff);
        
        // Example: tag w with attribute id 3 prints <w id="3"/> with no body and <w id="3">x</w>
        // with body x; the body is written as given, not escaped.
        if (body==null) {

            buff.print(TAG_END);
            buff.print(TAG_CLOSE);
            
        } else {
        	
            buff.print(TAG_CLOSE);        	
            buff.print(body);          
            buff.print(TAG_OPEN);
            buff.print(TAG_END);
            buff.print(_name);
            buff.print(TAG_CLOSE);            
        }
        
    }

    private void printAttributes(PrintWriter buff) {
    	
        if (this._attributes!=null) {
            for (XmlTagAttribute attr : _attributes) {
            	attr.print(buff);
            }            
        }
    }
}
