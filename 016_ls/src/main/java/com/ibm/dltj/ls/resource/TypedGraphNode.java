package com.ibm.dltj.ls.resource;

/**
 * Represents a typed node in graph. Generally, a typed node is specialization
 * of a GraphNode, enhanced with types. It is usually used as
 * a key node in a hash map, or contained in some redundant representation.
 * It defines a basis for an Object Oriented Framework.
 * 
 *
 */
public interface TypedGraphNode extends GraphNode {
	/**
	 * One type string per node, such as an object word or a property word; setType replaces it.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /** 
     * Returns the attached types for the concept. A type can be 
     * an object word (UML noun) or a property word (UML adjective).
     * @return The object type
     */
	String getType();
    
    /**
     * Defines the type object for the concept.
     * @param type
     */
	void setType(String type);
    //----------------------------------------------------------------------
}
