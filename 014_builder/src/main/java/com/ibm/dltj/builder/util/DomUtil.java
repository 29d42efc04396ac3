/*
 * Static DOM helpers: one strips all children from a node, the other reads the text of its first
 * child.
 */
package com.ibm.dltj.builder.util;

public class DomUtil {
	
    private DomUtil() {}

    public static void removeChildren(org.w3c.dom.Node node) {
    	
        if (node==null)
            return;
        
        org.w3c.dom.Node child;
        
        while (true) {
        	child = node.getFirstChild();
        	
            if (child==null)
                break;
            
            node.removeChild(child);
        }
    }

    public static String getTextValue(org.w3c.dom.Node node) {
    	
        if (node==null)
            return null;
        
        // Merging adjacent text nodes first means the first child holds the whole leading run of
        // text, not just one piece.
        node.normalize();
        
        org.w3c.dom.Node child = node.getFirstChild();
        
        if (child!=null && child instanceof org.w3c.dom.Text)
            return child.getNodeValue();
        
        return null;        
    }
}
