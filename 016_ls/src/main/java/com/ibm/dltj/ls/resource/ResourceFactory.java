package com.ibm.dltj.ls.resource;

/**
 * Defines a generic object factory.
 * 
 *
 */
public interface ResourceFactory<T> {
	/**
	 * Kind strings below name the structure requested from createStock or createView. Each dotted
	 * name refines the family of its prefix, so "lexicon.trie" is a lexicon. toString should emit
	 * only what is needed to recreate a resource.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------    
    // public summary names for the types
    static final String RESOURCE = "resource";
    
    /**
     * Stock kinds, passed to createStock.
     */
    static final String STOCK = "stock";
    static final String STOCK_SET = "stock.set";
    static final String STOCK_BAG  = "stock.bag";
    
    /**
     * Lexicon view kinds, passed to createView.
     */
    static final String LEXICON = "lexicon";
    static final String LEXICON_TRIE  = "lexicon.trie";
    static final String LEXICON_HASH = "lexicon.hash";
    
    static final String SEMANTIC = "semantic";
    static final String SEMANTIC_TREE = "semantic.tree";
    static final String SEMANTIC_GRAPH = "semantic.graph";
    static final String SEMANTIC_DIGRAPH = "semantic.digraph";
    static final String SEMANTIC_SET = "semantic.set";
    static final String SEMANTIC_DIGRAPH_REVERSE = "semantic.digraph.reverse";
    
    /**
     * Id view kinds. The bidi kind also maps references back to ids, as IDStringBidiView does.
     */
    static final String ID = "id";
    static final String ID_STRING = "id.string";
    static final String ID_STRING_BIDI = "id.string.bidi";
    //----------------------------------------------------------------------
	// Stock Factory
	
	/**
	 * Returns a stock of generic elements.
	 * 
	 * <P>Used to represents the following structures: <br>
	 * <ul>
	 * <li>lists (unordered collection of identifiable objects)</li>
	 * <li>bags (lists without replication)</li>
	 * <li>sets (ordered list with distance value)</li>
	 * </ul>
	 * 
	 * @see {@link com.ibm.dltj.ls.resource.NodeStock}
	 * 
	 * @param kind
	 * @param def The default value of the data structure.
	 * @return A stock
	 */
	NodeStock<T> createStock(final String kind, final String def);

	// View Factory
	/**
	 * Returns a view. A view is a map between a base structure and a qualified object.
	 * A view is a representation of an alternative index to a stock object.
	 * 
	 * <P>Used to represents the following structures: <br>
	 * <ul>
	 * <li>semantic trees (ordered collection of objects, each has single parent, except for root)</li>
	 * <li>semantic graphs (unordered collection of objects, each has at least one parent)</li>
	 * <li>semantic digraps (unordered collection of objects, each may have at least one parent and
	 * one child)</li>
	 * <li>semantic graphs (ordered collection of related objects)</li>
	 * <li>id map (map from identifiers to objects)</li>
	 * <li>lexicon trie (map from string to objectd in a trie)</li>  
	 * </ul>
	 * 
	 * @see {@link com.ibm.dltj.ls.resource.NodeView}
	 * 
	 * @param kind
	 * @param def The default value of the data structure.
	 * @return A view object.
	 */
	NodeView<T> createView(final String kind, final String def);
    
    /**
     * Serializes a resource to a string representation. This method should return
     * the minimal number of arguments to allow a correct restart of the resource.
     * @param obj The object to be literalized.
     * @return A string representation of the object.
     */
    String toString(final Resource obj);
    
	//----------------------------------------------------------------------
}
