package com.ibm.dltj.ls.resource;

/**
 * Represents a graph structure with calculated properties.
 * A graph is a semantic structure in which a concept is
 * related to other concept, and there is no restriction
 * if there are no loops. This view is aware of each
 * property inherent to graph structures, and there is no 
 * restriction to its format. It can be applied to the UML
 * lexicon or to a fixed set of concepts, if the nodes
 * have an importance member.
 * 
 * Implementation of this object is a semantic graph so UML or
 * general.
 * 
 * @see {@link com.ibm.dltj.ls.resource.GraphNode}
 * @see {@link com.ibm.dltj.ls.resource.SemanticView}
 * 
 *
 */
public interface SemanticGraphView<T> extends SemanticDigraphView<T>  {   
	/**
	 * Adds no members; unlike a tree, a graph may contain loops.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------    
}
