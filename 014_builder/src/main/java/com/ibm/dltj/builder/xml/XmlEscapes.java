/*
 * Replaces the four XML special characters less-than, greater-than, double quote and ampersand
 * with their entity references, and copies all other characters unchanged.
 */
package com.ibm.dltj.builder.xml;

/**
 * XML escaping
 */
public class XmlEscapes {

    private final static String XML_ESCAPE_CHARS = "<>\"&";
    /**
     * Entries match XML_ESCAPE_CHARS by index, so the two must change together.
     */
    private final static String[] XML_REPLACEMENTS = new String[] {"&lt;", "&gt;", "&quot;", "&amp;"};

    private XmlEscapes() {}

    /**
     * For example, a<b&c becomes a&lt;b&amp;c. Each character is handled once, so &lt; becomes
     * &amp;lt;. Null returns null.
     */
    public static String escape(String value) {
    	
    	int escapeIndex;
    	
        char c;
        
        if (value==null)
            return null;
        
        final int len = value.length();
        
        final StringBuilder sb = new StringBuilder(len);
        
        for (int i=0; i<len; i++) {
            
        	c = value.charAt(i);
            
            // indexOf picks the replacement; -1 means the character is copied as is.
            escapeIndex = XML_ESCAPE_CHARS.indexOf(c);
            
            if (escapeIndex<0)
            	
                sb.append(c);
                
            else
                sb.append(XML_REPLACEMENTS[escapeIndex]);
        }
        
        return sb.toString();
    }
}
