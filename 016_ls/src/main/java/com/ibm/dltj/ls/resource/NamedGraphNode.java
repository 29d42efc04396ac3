package com.ibm.dltj.ls.resource;

/**
 * Represents a named node in graph. Generally, a named node is specialization
 * of a GraphNode, enhanced with tagging. It is usually used as
 * a key node in a hash map, or contained in some redundant representation.
 * A name is a word sequence (a label to the whole object) that is 
 * equivalent to this node. A label is the name that can be used for
 * reference. The same node can have multiple names associated with it, 
 * but only one label that distinctly identifies the node.
 * 
 *
 */
public interface NamedGraphNode extends GraphNode {
	/**
	 * A node may have many names but only one label. SemanticProcessorImpl reports the label as
	 * the display name and gives nodes of other types a null name.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Returns a list of names for the concept
     * @return A list of names
     */
	String[] getNames();
    
    /**
     * Assigns n equivalent name for the concept.
     * @param name the name
     */
	void addName(String name);
    
    /**
     * Removes a name from the current node.
     * @param name
     */
    void removeName(String name);
    
    /**
     * Returns the associated label for the concept. A label is a very simple name
     * that distinctly identifies this reference.
     * @return The associated label.
     */
	String getLabel();
    
    /**
     * Sets a label to the concept. It is supposed that this label is unique to this reference.
     * @param label
     */
	void setLabel(String label);
    //----------------------------------------------------------------------
}
