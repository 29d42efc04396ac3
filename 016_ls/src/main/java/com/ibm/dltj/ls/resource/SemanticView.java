package com.ibm.dltj.ls.resource;

/**
 * Represents a structural view with calculated properties.
 * This interface holds basic relationship between the
 * root view and calculable propeties by the view.
 * 
 *
 */
public interface SemanticView<T> extends NodeView<T> {
	/**
	 * A node can belong to the stock without belonging to this view.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------    
    /**
     * Returns true if the element is defined in the view.
     * @param node
     * @return True if node is found in the view.
     */
	boolean contains(NodeReference<T> node);
}
