package com.ibm.dltj.ls.resource;

/**
 * Represents a digraph set with structural, calculated
 * properties. The digraph view set is composed of semantic
 * graph view and set view. It is important to indicate which view 
 * is base for representation relationship in this view.
 *
 */
public interface SemanticDigraphViewSet<T> extends SemanticDigraphView<T>, NodeViewSet<T> {
	/**
	 * Combines a digraph view with a set of named views; which view defines the edges must be
	 * stated.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------    
    //----------------------------------------------------------------------
}
