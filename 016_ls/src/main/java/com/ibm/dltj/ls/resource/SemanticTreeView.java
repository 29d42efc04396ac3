package com.ibm.dltj.ls.resource;

/**
 * Represents a tree structure with calculated properties.
 * A tree is a hierarchical structure, so any concept
 * can have a parent, but not all must have children. A 
 * tree has a special node that is a root. All nodes
 * must be admissible by this root. There are no loops
 * in a tree. A important tree has a specific implied
 * order so that siblings must have an order.
 * 
 * Implementation of this object is a semantic tree, or
 * forest, properly implemented. A possible implementation
 * is the UNL directional concepts. A forest is a direct
 * acyclic graph from the root node to any other node
 * where each node has no more than one parent and one
 * child, except for the root that is the anchor. 
 * 
 * @see {@link com.ibm.dltj.ls.resource.GraphNode} 
 * 
 *
 */
public interface SemanticTreeView<T> extends SemanticDigraphView<T> {
	/**
	 * addParent(node, parent) and addChild(node, child) create the same kind of parent-to-child
	 * link from opposite ends, and removeParent and removeChild undo them. Every parent is an
	 * ancestor and every child a descendant, but not the reverse. Siblings share a parent and have
	 * an order, and the preceding and following checks and iterators follow that order. Every
	 * iterator returns nodes from oldest to newest. root(node) returns the root reached from a
	 * node, while root() returns the tree's own root. depth and numChildren are per node. validate
	 * returns true only when there is no loop. getParent returns null for an invalid child.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    //----------------------------------------------------------------------
    /**
     * Establishes a parent -> child relationship though reverse edges.
     * @param node
     * @param parent
     * @see {@link #addChild}
     */
	 void addParent(NodeReference<T> node, NodeReference<T> parent);
    
    /**
     * Establishes a parent -> child relationship though foward edges.
     * @param node
     * @param child
     * @see {@link #addParent}
     */
     void addChild(NodeReference<T> node, NodeReference<T> child);
    
    /**
     * Removes a parent -> child relationship though reverse edges.
     * @param node
     * @param parent
     * @see {@link #addParent}
     */
     boolean removeParent(NodeReference<T> node, NodeReference<T> parent);
    
    /**
     * Removes a parent -> child relationship though foward edges.
     * @param node
     * @param child
     * @see {@link #addChild}
     */
     boolean removeChild(NodeReference<T> node, NodeReference<T> child);
    
    /**
     * Checks if a given node has another node as ancestor.
     * @param node The node object.
     * @param ancestor The node that may be the ancestor of the current node.
     * @return {@code true} if "ancestor" is an ancestor of node.
     */
     boolean isAncestor(NodeReference<T> node, NodeReference<T> ancestor);
    
    /**
     * Checks if a given node has another node as descendant.
     * @param node The node object.
     * @param descendant The node that may be the descendant of the current node.
     * @return {@code true} if "descendant" is an descendant of node.
     */
     boolean isDescendant(NodeReference<T> node, NodeReference<T> descendant);
    
    /** 
     * Checks if a given node has a parent.
     * @param node
     * @return {@code true} if node has at least one parent
     */
     boolean hasParent(NodeReference<T> node);
    
    /** 
     * Checks if a given node has a child.
     * @param node
     * @return {@code true} if node has at least one child
     */
     boolean hasChild(NodeReference<T> node);
    
    /**
     * Checks if a given node is parent of player node. Every
     * parent must be ancestor, but not every ancestor is parent.
     * @param node The node object.
     * @param parent The node that may be the parent of the current node.
     * @return {@code true} if "parent" is parent of node.
     */
     boolean isParent(NodeReference<T> node, NodeReference<T> parent);
    
    /**
     * Checks if a given node is child of player node. Every
     * child must be descendant, but not every ancestor is parent. A node
     * with multiple parents can have multiple children.
     * @param node The node object.
     * @param child The node that may be the child of the current node.
     * @return {@code true} if "child" is child of node.
     */
     boolean isChild(NodeReference<T> node, NodeReference<T> child);
    
    /**
     * Checks if a given node has a preceding sibling
     * @param node
     * @return {@code true} if node has at least one previous sibling
     */
     boolean hasPrecedingSibling(NodeReference<T> node);
        
    /**
     * Checks if a given node has a following sibling
     * @param node
     * @return {@code true} if node has at least one next sibling
     */
     boolean hasFollowingSibling(NodeReference<T> node);
    
    /**
     * Tells if a given node is previous sibling of the node. It must have same parent to be a sibling.
     * @param node The node object.
     * @param sibling The node that may be sibling of the current node.
     * @return {@code true} if "sibling" is a preceding sibling of node.
     */
     boolean isPrecedingSibling(NodeReference<T> node, NodeReference<T> sibling);
    
    /**
     * Tells if a given node is next sibling of the node. It must have same parent to be a sibling.
     * A following sibling must be next in an ordering siblings.
     * @param node The node object.
     * @param sibling The node that may be sibling of the current node.
     * @return {@code true} if "sibling" is a following sibling of node.
     */
     boolean isFollowingSibling(NodeReference<T> node, NodeReference<T> sibling);
    
    //----------------------------------------------------------------------

    /**
     * Returns an iterator on all ancestors. The nodes are returned from oldest
     * to newest.
     * @param node
     * @return an ancestor iterator
     */
     NodeReferenceIterator<T> ancestorIterator(NodeReference<T> node);

    /**
     * Returns an iterator on all descendants. The nodes are returned from oldest
     * to newest.
     * @param node
     * @return an iterator
     */
     NodeReferenceIterator<T> descendantPreOrderIterator(NodeReference<T> node);

    /**
     * Returns an iterator on all descendants. The nodes are returned from oldest
     * to newest.
     * @param node
     * @return an iterator
     */
     NodeReferenceIterator<T> descendantPostOrderIterator(NodeReference<T> node);

    /**
     * Returns an iterator on all descendants. The nodes are returned from oldest
     * to newest.
     * @param node
     * @return an iterator
     */
     NodeReferenceIterator<T> descendantLevelOrderIterator(NodeReference<T> node);

    /**
     * Returns an iterator on all parents. The nodes are returned from oldest
     * to newest. 
     * @param node
     * @return an iterator
     */
     NodeReferenceIterator<T> parentIterator(NodeReference<T> node);
    
    /**
     * Returns an iterator on all children. The nodes are returned from oldest
     * to newest.
     * @param node
     * @return an iterator
     */
     NodeReferenceIterator<T> childIterator(NodeReference<T> node);
    
    /**
     * Returns an iterator on all preceding siblings. The nodes are returned from oldest
     * to newest.
     * @param node
     * @return an iterator
     */
     NodeReferenceIterator<T> precedingSiblingIterator(NodeReference<T> node);
    
    /**
     * Returns an iterator on all following siblings. The nodes are returned from oldest
     * to newest. A sibling must have same parents and higher or lower rank, 
     * respectively upto the sibling rank of use.
     * @param node
     * @return an iterator
     */
     NodeReferenceIterator<T> followingSiblingIterator(NodeReference<T> node);
    
    //----------------------------------------------------------------------

    /** 
     * This is a tree so every node has a root
     * @return The root node
     */
     NodeReference<T> root(NodeReference<T> node);

    /**
     * Returns the root node of this tree
     * @return The root node
     */
     NodeReference<T> root();
    
    /** 
     * This is a tree so every node has a depth
     * @param node The node object.
     * @return The node depth in the tree
     */
     int depth(NodeReference<T> node);
    
    /**
     * Returns the number of children of all nodes.
     * @param node The node.
     * @return The number of children.
     */
     int numChildren(NodeReference<T> node);
    
    /**
     * Is there loop in this tree?
     * @return {@code true} if there is no loop
     */
     boolean validate();
    
    /**
     * This is a tree, so the connection between two notes may be a plain link.
     * @param child The child node.
     * @return The parent node. If the child is invalid, returns {@code null}.
     */
     NodeReference<T> getParent(NodeReference<T> child);
}
