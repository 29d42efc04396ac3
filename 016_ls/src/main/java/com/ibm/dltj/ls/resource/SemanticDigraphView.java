package com.ibm.dltj.ls.resource;

import java.util.List;

/**
 * Represents a digraph with structural, calculated
 * properties. The digraph is composed of semantic
 * nodes and its structure immutable. This view is
 * dynamic and allows the extension of nodes and
 * relationship between the objects in its underlying
 * stock (graph). The representation and organization 
 * of the graph are dependent of the implementation.
 * 
 * This view allows the creation of hierarchies between
 * objects. There are two types of representation. A semantic
 * graph is a free-dimensional graph where every node is 
 * connected to another one. A semantic digraph is a structure
 * by which there is a directed acyclic graph from the root 
 * node to some node, except for the root node (the external node).
 * 
 * 
 *
 */
public interface SemanticDigraphView<T> extends SemanticView<T> {
	/**
	 * Edges are directed from src to dst. addEdge changes nothing when the edge already exists or
	 * either node is missing. removeEdge returns false when there is no edge, so repeating either
	 * call is harmless. A node links to itself only when that edge is added explicitly.
	 * iterator(key) and degree cover both directions, while the in and out variants cover one
	 * each. A source heads at least one edge and a sink tails at least one. reverse(String) is
	 * undefined when the id does not match the naming convention.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Defines the relationship between two nodes in the stock. No change is made
     * if the arc already exists between or if any of the objects do not exist.
     * @param src
     * @param dst
     * @see #hasEdge
     * @see #removeEdge
     */
	 void addEdge(NodeReference<T> src, NodeReference<T> dst);
    
    /**
     * Removes the relationship between two nodes in the stock. No change is made
     * if the arc does not exist between the two objects.
     * @param src
     * @param dst
     * @return <b>true</b> if the arc has been removed.
     * @see #addEdge
     * @see #hasEdge
     */
     boolean removeEdge(NodeReference<T> src, NodeReference<T> dst);
    
    /**
     * Checks if there is a relationship defined between the two nodes. Identical
     * nodes only generate arc if there is explicitly declared.
     * @param src
     * @param dst
     * @return <b>true</b> if there is an existing relationship between src and dst.
     * @see #addEdge
     * @see #removeEdge
     */
     boolean hasEdge(NodeReference<T> src, NodeReference<T> dst);
    
    /**
     * The object is the head anchor of any relationship.
     * @param key The key id.
     * @return {@code true} if the object is the head of any relationship.
     */
     boolean isSource(NodeReference<T> key);
    
    /**
     * The object is the tail anchor of any relationship.
     * @param key The key id.
     * @return {@code true} if the object is the tail of any relationship.
     */
     boolean isSink(NodeReference<T> key);
    
    /** 
     * Returns the sources of all the digraph.
     * @return List
     */
     List<NodeReference<T>> findSources();
    
    /**
     * Returns the sinks of all the digraph.
     * @return List
     */
     List<NodeReference<T>> findSinks();
    
    /**
     * Returns an iterator to traverse all possible nodes forward or backward related to the
     * current one.
     * @param key
     * @return Iterator
     */
     NodeReferenceIterator<T> iterator(NodeReference<T> key);
    
    /**
     * Returns an iterator to traverse all possible nodes backwards (previous) related to the
     * current one.
     * @param key
     * @return Iterator
     */
     NodeReferenceIterator<T> inIterator(NodeReference<T> key);

    /**
     * Returns an iterator to traverse all possible nodes forward (next) related to the
     * current one.
     * @param key
     * @return Iterator
     */
     NodeReferenceIterator<T> outIterator(NodeReference<T> key);
    
    /**
     * Returns the number of nodes related to this one (both ways).
     * @param key
     * @return the number of edges.
     */
     int degree(NodeReference<T> key);
    
    /**
     * Returns the number of nodes backward related to the current one.
     * @param key
     * @return the number of backward edges.
     */
     int inDegree(NodeReference<T> key);

    /**
     * Returns the number of nodes forward related to the current one.
     * @param key
     * @return the number of forward edges.
     */
     int outDegree(NodeReference<T> key);
    
    /**
     * Returns a view for reverse links.
     * @return The analog view of the current graph, but linked in reverse order.
     */
     SemanticDigraphView<T> reverse();
    
    /**
     * Returns a view for reverse links. If cannot match the convention, result is undefined.
     * @param id
     * @return The analog view of the current graph, but linked in reverse order.
     */
     SemanticDigraphView<T> reverse(String id);
    
    //----------------------------------------------------------------------
}
