package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticGraphView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This is the implementation of a view onto a
 * {@link com.ibm.dltj.ls.resource.NodeStock}.
 * 
 * <p>
 * This implementation stores the adjacency cross-map in a simple
 * array.
 */

/* package */class SemanticGraphViewImpl<T>
        extends NodeViewImpl<T>
        implements SemanticGraphView<T> {
    /**
     * Each edge is stored in both endpoints' adjacency arrays, so the graph is undirected and in,
     * out and plain adjacency all read the same array. The outer index is the node pointer.
     */
    private int[][] links;

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Works 2003, 2008.\n\n";
    }

    /**
     * Creates a new view. The view will represent material that has not yet
     * been loaded.
     * 
     * @param id
     *            is the id of the view material to create.
     */
    public SemanticGraphViewImpl( String id ) {
        super(id);
        // Starts empty rather than null so that range checks and growth in addEdge work before any
        // load.
        links = new int[0][];
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        // Reset to an empty array, not null, so that every length-based range check stays valid.
        links = new int[0][];
    }

    /** {@inheritDoc} */
    @Override
    public void open() throws IOException {
        DataInputStream istream = null;
        try {
            istream =
                    new DataInputStream(new BufferedInputStream(DLTResourceUtility
                            .getInputStream(getStock().getUrl(), getId())));
            // The stream holds a node count followed by that many adjacency records, read in
            // pointer order.
            links = new int[istream.readInt()][];
            for( int s = 0; s < links.length; s ++ ) {
                links[s] = AdjacencyList.loadAdjacency(istream);
            }
        } finally {
            if( istream != null ) {
                istream.close();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void save() throws IOException {
        DataOutputStream ostream = null;
        try {
            ostream =
                    new DataOutputStream(new BufferedOutputStream(DLTResourceUtility
                            .getOutputStream(getStock().getUrl(), getId())));
            // Writes the same layout open reads: a count, then one adjacency per slot from index
            // 0.
            int length = AdjacencyList.length(links);
            ostream.writeInt(length);
            for( int i = 0; i < length; i ++ ) {
                AdjacencyList.saveAdjacency(ostream, links[i]);
            }
        } finally {
            if( ostream != null ) {
                try {
                    ostream.flush();
                } finally {
                    ostream.close();
                }
            }
        }
    }

    /** {@inheritDoc} */
    public void addEdge( NodeReference<T> source, NodeReference<T> destination ) {
        this.addEdge(((DLTNodeReference<T>) source).ptr(), ((DLTNodeReference<T>) destination).ptr());
    }

    /**
     * Add a link to the cross-map for this view.
     * 
     * @param source
     *            is the pointer for the source of the edge.
     * @param destination
     *            is the pointer for the destination of the edge.
     */
    void addEdge( int source, int destination ) {
        // Both endpoints must fit before either list is touched. For example, with 0 slots,
        // addEdge(3, 10) asks resize for 10 + 256 = 266 slots, so later small additions avoid
        // regrowing.
        int reqSize = Math.max(source, destination);
        if( reqSize >= links.length ) {
            int links_length = links.length;
            links = AdjacencyList.resize(links, reqSize + 256);
            // New slots are filled with EMPTY so that the lookups and iterators below never see a
            // null list for a grown slot.
            Arrays.fill(links, links_length, links.length, AdjacencyList.EMPTY);
        }
        // The edge is recorded in both directions. hasEdge and removeEdge only report an edge when
        // both entries are present.
        links[source] = AdjacencyList.addAdjacency(links[source], destination);
        links[destination] =
                AdjacencyList.addAdjacency(links[destination], source);
    }

    /** {@inheritDoc} */
    public boolean removeEdge( NodeReference<T> source,
            NodeReference<T> destination ) {
        return this.removeEdge(((DLTNodeReference<T>) source).ptr(), ((DLTNodeReference<T>) destination).ptr());
    }

    /**
     * Returns false, and changes nothing, for negative or out-of-range pointers.
     */
    boolean removeEdge( int source, int destination ) {
        if( source < 0 || destination < 0 ) {
            return false;
        }
        int reqSize = Math.max(source, destination);
        if( reqSize >= links.length ) {
            return false;
        }
        // Both directions are checked before any removal, so a one-sided entry is never half
        // removed here.
        if( !AdjacencyList.hasAdjacency(links[source], destination) ) {
            return false;
        }
        if( !AdjacencyList.hasAdjacency(links[destination], source) ) {
            return false;
        }
        if( !AdjacencyList.removeAdjacency(links[source], destination) ||
                !AdjacencyList.removeAdjacency(links[destination], source) ) {
            // TODO possible corruption!
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    public boolean hasEdge( NodeReference<T> source, NodeReference<T> destination ) {
        return hasEdge(((DLTNodeReference<T>) source).ptr(), ((DLTNodeReference<T>) destination).ptr());
    }

    /**
     * Check to see if the specified relationship exists in this view.
     * 
     * @param source
     *            is the pointer of the source node.
     * @param destination
     *            is the pointer of the destination node.
     * @return <code>true</code> if the relationship exists and <code>false</code>
     *         otherwise.
     */
    boolean hasEdge( int source, int destination ) {
        // Out-of-range pointers are not an error here. They simply have no edges.
        if( source < 0 || source >= links.length ) {
            return false;
        }
        if( destination < 0 || destination >= links.length ) {
            return false;
        }
        // An edge counts only when each endpoint lists the other.
        if( !AdjacencyList.hasAdjacency(links[source], destination) ||
                !AdjacencyList.hasAdjacency(links[destination], source) ) {
            // TODO possible corruption
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    public boolean contains( NodeReference<T> pointer ) {
        return contains(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Check to see if the node specified is in this view.
     * 
     * @param pointer
     *            is the pointer of the node
     * @return <code>true</code> if the node is in the view
     */
    boolean contains( int pointer ) {
        // A node is in the view only if it has at least one adjacency. An isolated node reports
        // false even when its slot exists.
        if( pointer < 0 || pointer >= links.length ||
                !AdjacencyList.hasAdjacency(links[pointer]) ) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    public boolean isSink( NodeReference<T> pointer ) {
        return isSink(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Does this node have no out edges.
     * 
     * @param pointer
     *            is the pointer of the node to check.
     * @return <code>true</code> if the node does not contain out edges
     *         <code>false</code> if then node does contain out edges.
     */
    boolean isSink( int pointer ) {
        // Pointers outside the array have no edges, so they count as sinks.
        if( pointer < 0 || pointer >= links.length ) {
            return true;
        }
        return !AdjacencyList.hasAdjacency(links[pointer]);
    }

    /** {@inheritDoc} */
    public boolean isSource( NodeReference<T> pointer ) {
        return isSource(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Does this node have no in edges.
     * 
     * @param pointer
     *            is the pointer of the node to check.
     * @return <code>true</code> if the node does not contain in edges
     *         <code>false</code> if then node does contain in edges.
     */
    boolean isSource( int pointer ) {
        // For undirected case these are the same!
        if( pointer < 0 || pointer >= links.length ) {
            // Same test as isSink, because in and out edges are the same set.
            return true;
        }
        return !AdjacencyList.hasAdjacency(links[pointer]);
    }

    /** {@inheritDoc} */
    public List<NodeReference<T>> findSinks() {
        // Always empty.
        return Collections.<NodeReference<T>> emptyList();
    }

    /** {@inheritDoc} */
    public List<NodeReference<T>> findSources() {
        // Always empty.
        return Collections.<NodeReference<T>> emptyList();
    }

    /** {@inheritDoc} */
    public NodeReferenceIterator<T> iterator( NodeReference<T> pointer ) {
        return iterator(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Iterate over the nodes adjacent to this node.
     * 
     * @param pointer
     *            is the pointer of the node to iterate around.
     * @return an iterator over nodes adjacent to the specified node.
     */
    NodeReferenceIterator<T> iterator( final int pointer ) {
        // A pointer past the end iterates over nothing.
        final int[] nodes =
                pointer >= links.length ? AdjacencyList.EMPTY : links[pointer];
        return new DLTNodeReferenceIterator<T>() {
            private int index;

            /** {@inheritDoc} */
            @Override
            public boolean hasNext() {
                // A -1 entry marks the end of the used part of an adjacency array. Anything after
                // it is ignored.
                return index < nodes.length && nodes[index] != -1;
            }

            /** {@inheritDoc} */
            @Override
            public NodeReference<T> next() {
                // Reading past the array is turned into NoSuchElementException, as the Iterator
                // contract requires.
                try {
                    return new DLTNodeReference<T>(nodes[index++]);
                } catch( NullPointerException e ) {
                    throw new NoSuchElementException();
                } catch( IndexOutOfBoundsException e ) {
                    throw new NoSuchElementException();
                }
            }
        };
    }

    /** {@inheritDoc} */
    public NodeReferenceIterator<T> inIterator( NodeReference<T> pointer ) {
        return inIterator(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Iterate over the nodes that are connected to this node.
     * 
     * @param pointer
     *            is the pointer of the node to iterate around.
     * @return an iterator over nodes connected to the specified node.
     */
    NodeReferenceIterator<T> inIterator( final int pointer ) {
        // Undirected storage makes in-neighbours and out-neighbours the same list.
        return iterator(pointer);
    }

    /** {@inheritDoc} */
    public NodeReferenceIterator<T> outIterator( NodeReference<T> pointer ) {
        return outIterator(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Iterate over the nodes that are connected to this node.
     * 
     * @param pointer
     *            is the pointer of the node to iterate around.
     * @return an iterator over nodes connected to the specified node.
     */
    NodeReferenceIterator<T> outIterator( final int pointer ) {
        // Undirected storage makes in-neighbours and out-neighbours the same list.
        return iterator(pointer);
    }

    /** {@inheritDoc} */
    public int degree( NodeReference<T> pointer ) {
        return this.degree(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Count how many nodes are adjacent to the specified node.
     * 
     * @param pointer
     *            is the pointer of the node to check.
     * @return the number of nodes adjacent to the specified node.
     */
    int degree( int pointer ) {
        // Like inDegree and outDegree, a pointer outside the array has no edges.
        if( pointer < 0 || pointer >= links.length ) {
            return 0;
        }
        return AdjacencyList.degree(links[pointer]);
    }

    /** {@inheritDoc} */
    public int inDegree( NodeReference<T> pointer ) {
        return this.inDegree(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Count how many nodes are adjacent to the specified node.
     * 
     * @param pointer
     *            is the pointer of the node to check.
     * @return the number of nodes adjacent to the specified node.
     */
    int inDegree( int pointer ) {
        if( pointer < 0 || pointer >= links.length ) {
            return 0;
        }
        return AdjacencyList.degree(links[pointer]);
    }

    /** {@inheritDoc} */
    public int outDegree( NodeReference<T> pointer ) {
        return this.outDegree(((DLTNodeReference<T>) pointer).ptr());
    }

    /**
     * Count how many nodes are adjacent to the specified node.
     * 
     * @param pointer
     *            is the pointer of the node to check.
     * @return the number of nodes adjacent to the specified node.
     */
    int outDegree( int pointer ) {
        if( pointer < 0 || pointer >= links.length ) {
            return 0;
        }
        return AdjacencyList.degree(links[pointer]);
    }

    /**
     * Return this view, which already has the semantic digraph property.
     * 
     * @return a view of the digraph with the semantic digraph property.
     */
    public SemanticDigraphView<T> reverse() {
        // An undirected graph is its own reverse, so no new view is needed.
        return this;
    }

    /**
     * Generate a new view with the semantic digraph property.
     * 
     * @param alias
     *            is the identifier for the view material.
     * @return a view of the digraph with the semantic digraph property.
     */
    public SemanticDigraphView<T> reverse( String alias ) {
        // Unlike reverse(), this builds a separate view under the given alias, backed by this one.
        return new SemanticDigraphReverseViewImpl<T>(alias, this);
    }
}
