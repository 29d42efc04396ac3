package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Directed graph stored as two adjacency tables indexed by node pointer. out[s] lists the
 * destinations of s, and in[d] lists the sources of d. Every edge is recorded in both, and the
 * lookups below treat an edge as present only when both tables agree.
 */
class SemanticDigraphViewImpl<T> extends NodeViewImpl<T> implements SemanticDigraphView<T> {

	static String getCopyright() {
		return
		"\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
	}

	private int[][] in;					// in links
	private int[][] out;				// out links

	/**
	 * Constructor
	 * @param id the view id
	 */
	public SemanticDigraphViewImpl(String id) {
		super(id);
		in = new int[0][];
		out = new int[0][];
	}

	public void clear() {
		in = new int[0][];
		out = new int[0][];
	}

	public void open()
	throws IOException {
		DataInputStream istream = null;
		try {
			istream = new DataInputStream(new BufferedInputStream(DLTResourceUtility.getInputStream(getStock().getUrl(), getId())));

			in = new int[istream.readInt()][];
			for(int i=0; i<in.length; ++i)
				in[i] = AdjacencyList.loadAdjacency(istream);

			out = new int[istream.readInt()][];
			for(int i=0; i<out.length; ++i)
				out[i] = AdjacencyList.loadAdjacency(istream);

		} finally {
			if(istream != null)
				istream.close();
		}
	}

	public void save()
	throws IOException {
		DataOutputStream ostream = null;
		try {
			ostream = new DataOutputStream(new BufferedOutputStream(DLTResourceUtility.getOutputStream(getStock().getUrl(), getId())));

			// The count written comes from AdjacencyList.length, not from the array length, and
			// open reads back exactly that many lists.
			int in_length = AdjacencyList.length(in);
			ostream.writeInt(in_length);
			for(int i=0; i<in_length; ++i)
				AdjacencyList.saveAdjacency(ostream, in[i]);

			int out_length = AdjacencyList.length(out);
			ostream.writeInt(out_length);
			for(int i=0; i<out_length; ++i)
				AdjacencyList.saveAdjacency(ostream, out[i]);
			ostream.flush();

		}
		finally {
			if(ostream != null) {
				ostream.close();
			}
		}
	}

	// add an edge
	@SuppressWarnings("unchecked")
	public void addEdge(NodeReference<T> source, NodeReference<T> destination) {
		// The public wrappers cast to DLTNodeReference, so any other NodeReference class fails
		// with ClassCastException.
		addEdge(((DLTNodeReference)source).ptr(), ((DLTNodeReference)destination).ptr());
	}

	// add an edge
	void addEdge(int source, int destination) {

		// add out edge for the source node
		if(source >= out.length) {
			// Pointers must be non-negative. A negative source or destination is not range checked
			// here and fails on the array access.
			int out_length = out.length;
			// The table grows with 256 spare slots past the needed index, so nearby pointers do
			// not resize it again. With empty tables, addEdge(5, 9) asks for 261 out slots and 265
			// in slots.
			out = AdjacencyList.resize(out, source + 256);
			// Slots added by the resize are set to EMPTY, so every index below the length holds a
			// list.
			Arrays.fill(out, out_length, out.length, AdjacencyList.EMPTY);
		}
		out[source] = AdjacencyList.addAdjacency(out[source], destination);

		// add in edge for the destination node
		if(destination >= in.length) {
			int in_length = in.length;
			in = AdjacencyList.resize(in, destination + 256);
			Arrays.fill(in, in_length, in.length, AdjacencyList.EMPTY);
		}
		in[destination] = AdjacencyList.addAdjacency(in[destination], source);
	}

	// remove an edge
	@SuppressWarnings("unchecked")
	public boolean removeEdge(NodeReference<T> source, NodeReference<T> destination) {
		return removeEdge(((DLTNodeReference)source).ptr(), ((DLTNodeReference)destination).ptr());
	}

	// remove an edge
	boolean removeEdge(int source, int destination) {

		// check source
		if(source < 0 || source >= out.length) {
			return false;
		}

		// check edge exists in out list
		if(!AdjacencyList.hasAdjacency(out[source], destination)) {
			return false;
		}

		// check destination
		if(destination < 0 || destination >= in.length) {
			return false;
		}

		// check edge exists in the in list
		if(!AdjacencyList.hasAdjacency(in[destination], source)) {
			return false;
		}

		// remove edge from the 'out' adjacency list
		if(!AdjacencyList.removeAdjacency(out[source], destination)) {
			return false;
		}

		// remove edge from the 'in' adjacency list
		if(!AdjacencyList.removeAdjacency(in[destination], source)) {
			return false;
		}

		// the edge has been removed
		return true;
	}

	//
	// has edge?
	//

	@SuppressWarnings("unchecked")
	public boolean hasEdge(NodeReference<T> source, NodeReference<T> destination) {
		return hasEdge(((DLTNodeReference)source).ptr(), ((DLTNodeReference)destination).ptr());
	}

	boolean hasEdge(int source, int destination) {

		// check source
		if(source < 0 || source >= out.length)
			return false;

		// check destination
		if(destination < 0 || destination >= in.length)
			return false;

		// does the out list have the edge?
		if(!AdjacencyList.hasAdjacency(out[source], destination))
			return false;

		// does the in list have the edge?
		if(!AdjacencyList.hasAdjacency(in[destination], source))
			return false;

		// the out and in lists have the edge
		return true;
	}

	//
	// contains?
	//

	@SuppressWarnings("unchecked")
	public boolean contains(NodeReference<T> pointer) {
		return contains(((DLTNodeReference)pointer).ptr());
	}

	/**
	 * A node counts as contained only while its in or out list has an adjacency. Indices that were
	 * never linked are not contained.
	 */
	boolean contains(int pointer) {

		// does the pointer have any adjacencies in the in list?
		if(pointer >= 0 && pointer < in.length && AdjacencyList.hasAdjacency(in[pointer]))
			return true;

		// does the pointer have any adjacencies in the out list?
		if(pointer >= 0 && pointer < out.length && AdjacencyList.hasAdjacency(out[pointer]))
			return true;

		// this pointer isn't adjacent to anything
		return false;
	}

	//
	// is sink?
	//

	@SuppressWarnings("unchecked")
	public boolean isSink(NodeReference<T> pointer) {
		return isSink(((DLTNodeReference)pointer).ptr());
	}

	/**
	 * Pointers outside the table, negative ones included, count as sinks. This is why the sink
	 * listing filters with contains first.
	 */
	boolean isSink(int pointer) {

		// a pointer in range is a sink if its out list is empty
		if(pointer >= 0 && pointer < out.length)
			return !AdjacencyList.hasAdjacency(out[pointer]);

		// out of range, so the pointer has no out edges and is a sink
		return true;
	}

	//
	// is source?
	//

	@SuppressWarnings("unchecked")
	public boolean isSource(NodeReference<T> pointer) {
		return isSource(((DLTNodeReference)pointer).ptr());
	}

	boolean isSource(int pointer) {

		// a pointer in range is a source if its in list is empty
		if(pointer >= 0 && pointer < in.length)
			return !AdjacencyList.hasAdjacency(in[pointer]);

		// out of range, so the pointer has no in edges and is a source
		return true;
	}

	public List<NodeReference<T>> findSinks() {
		List<NodeReference<T>> list = new ArrayList<NodeReference<T>>();
		int maxIndex = Math.max(in.length, out.length);

		for(int i = 0; i < maxIndex; i++) {
			// contains drops indices with no edges, which isSink would otherwise report as sinks.
			// The scan runs to the longer table because in and out grow separately.
			if(contains(i) && isSink(i)) {
				list.add(new DLTNodeReference<T>(i));
			}
		}

		return list;
	}

	public List<NodeReference<T>> findSources() {
		List<NodeReference<T>> list = new ArrayList<NodeReference<T>>();
		int maxIndex = Math.max(in.length, out.length);

		for(int i = 0; i < maxIndex; i++) {
			if(contains(i) && isSource(i)) {
				list.add(new DLTNodeReference<T>(i));
			}
		}

		return list;
	}

	//
	// degree(s)
	//

	@SuppressWarnings("unchecked")
	public int degree(NodeReference<T> pointer) {
		return degree(((DLTNodeReference)pointer).ptr());
	}

	/**
	 * A self-loop adds to both the in and the out degree, so addEdge(3, 3) gives degree(3) == 2.
	 */
	int degree(int ptr) {
		return inDegree(ptr) + outDegree(ptr);
	}

	@SuppressWarnings("unchecked")
	public int inDegree(NodeReference<T> pointer) {
		return inDegree(((DLTNodeReference)pointer).ptr());
	}

	int inDegree(int pointer) {
		if(pointer >= 0 && pointer < in.length)
			return AdjacencyList.degree(in[pointer]);
		else
			return 0;
	}

	@SuppressWarnings("unchecked")
	public int outDegree(NodeReference<T> pointer) {
		return outDegree(((DLTNodeReference)pointer).ptr());
	}

	int outDegree(int pointer) {
		if(pointer >= 0 && pointer < out.length)
			return AdjacencyList.degree(out[pointer]);
		else
			return 0;
	}

	//
	// adjacent pointer iterators
	//

	@SuppressWarnings("unchecked")
	public NodeReferenceIterator<T> inIterator(NodeReference<T> pointer) {
		return inIterator(((DLTNodeReference)pointer).ptr());
	}

	@SuppressWarnings("unchecked")
	NodeReferenceIterator<T> inIterator(int pointer) {
		int[] parents = (pointer >= 0 && pointer < in.length) ? in[pointer] : AdjacencyList.EMPTY;
		return siblingIterator(parents);
	}

	@SuppressWarnings("unchecked")
	public NodeReferenceIterator<T> outIterator(NodeReference<T> pointer) {
		return outIterator(((DLTNodeReference)pointer).ptr());
	}

	@SuppressWarnings("unchecked")
	NodeReferenceIterator<T> outIterator(int pointer) {
		int[] children = (pointer >= 0 && pointer < out.length) ? out[pointer] : AdjacencyList.EMPTY;
		return siblingIterator(children);
	}

	// an iterator containing both adjacent in and out pointers to the given pointer
	@SuppressWarnings("unchecked")
	public NodeReferenceIterator<T> iterator(NodeReference<T> pointer) {
		return iterator(((DLTNodeReference)pointer).ptr());
	}

	/**
	 * Yields all in-neighbours first, then all out-neighbours. With edges a->b and b->a, iterating
	 * a returns b twice.
	 */
	NodeReferenceIterator<T> iterator(final int pointer) {

		return new DLTNodeReferenceIterator<T>() {
			@SuppressWarnings("unchecked")
			private final NodeReferenceIterator<T>
			inItr, outItr;

			{
				inItr = inIterator(pointer);
				outItr = outIterator(pointer);
			}

			public boolean hasNext() {
				return inItr.hasNext() || outItr.hasNext();
			}

			@SuppressWarnings("unchecked")
			public NodeReference<T> next() {
				if(inItr.hasNext())
					return inItr.next();
				if(outItr.hasNext())
					return outItr.next();
				throw new NoSuchElementException();
			}
		};
	}

	@SuppressWarnings("unchecked")
	private NodeReferenceIterator<T> siblingIterator(final int nodes[]) {

		// Walks the list from index 0 and stops at its end or at the first -1. next() turns a null
		// list, or reading past the end, into NoSuchElementException.
		return new DLTNodeReferenceIterator<T>() {
			private int index;
		
			public boolean hasNext() {
				// -1 marks the end of the used part of the list
				return index < nodes.length && nodes[index] != -1;
			}
	
			@SuppressWarnings("unchecked")
			public NodeReference<T> next() {
				try {
					return new DLTNodeReference<T>(nodes[index++]);
				} catch (NullPointerException e) {
					throw new NoSuchElementException();
				} catch (IndexOutOfBoundsException e) {
					throw new NoSuchElementException();
				}
			}
		};
	}

	public SemanticDigraphView<T> reverse() {
		return new SemanticDigraphReverseViewImpl<T>(this);
	}

	public SemanticDigraphView<T> reverse(String alias){
		return new SemanticDigraphReverseViewImpl<T>(alias, this);
	}
}
