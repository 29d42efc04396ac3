package com.ibm.dltj.ls.resource;

/**
 * Represents a node in graph.
 * 
 * <P>This node can be linked to other nodes, so it is a member of the semantic graph.
 * Each node is sequentially numbered (for cardinal referencing) and also tagged with
 * an external identifier. The external identifier is an open string, but
 * usually it is a URI.
 * 
 *
 */
public interface GraphNode extends Streamable {
	/**
	 * Each node has a sequential number for cardinal referencing and an external id string.
	 * getImportance is meaningful only while hasImportance returns true, and setImportance expects
	 * a positive value.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Returns the identifier.
     * @return The identifier.
     */
	String getId();
    
    /**
     * Returns the importance measure for this node. The object must use some external
     * metric to identify this value. In a dictionary, it can be the topological relevance
     * of the current node is a node in a graph.
     * @return the importance of this node within its graph.
     */
	double getImportance();
    
    /**
     * Sets the identifier.
     * @param id
     */
	void setId(String id);
    
    /**
     * Sets the importance measure for this node. It can any positive real value
     * that represents the relevance of this node in a graph, based on some
     * external criteria. In a dictionary, it can be the topological relevance
     * of the current node is a node in a graph.
     * @param node
     */
	void setImportance(double node);
    
    /** 
     * Identifies if this graph has a valid measure for importance.
     * @return {@code true} if an importance value has been set.
     */
	boolean hasImportance();
    //----------------------------------------------------------------------
}
