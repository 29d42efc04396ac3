/*
 * Combines several named digraph views from the stock into one view. The parallel lists types and
 * views hold the member names and views. open reads a count and that many names, then looks each
 * name up in the stock; save writes only the count and the names. Edge and containment queries
 * succeed if any member view agrees, sink and source tests need all of them, degrees are summed,
 * and iterators walk the member views in list order. Adding or removing edges through the set is
 * not supported.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticDigraphViewSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class SemanticDigraphViewSetImpl<T> extends NodeViewImpl<T> implements SemanticDigraphViewSet<T> {
	
	static String getCopyright() {
		return
		"\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
	}
	
	/**
	 * Kept in step with views: the name at index i belongs to the view at index i, so every add
	 * and remove touches both lists.
	 */
	ArrayList<String> types;
	ArrayList<SemanticDigraphView<T>> views;
	
	/**
	 * constructor
	 * @param id the view id
	 */
	public SemanticDigraphViewSetImpl(String id) {
		super(id);
		types = new ArrayList<String>();
		views = new ArrayList<SemanticDigraphView<T>>();
	}
	
	public void clear() {
		types.clear();
		views.clear();
	}
	
	@SuppressWarnings("unchecked")
	public void open()
	throws IOException {
		DataInputStream	istream	= null;
		try {
			istream = new DataInputStream(new BufferedInputStream(DLTResourceUtility.getInputStream(getStock().getUrl(), getId())));
			
			// Stream layout is an int count followed by that many UTF names, the same layout that
			// save writes.
			int size = istream.readInt();
			types.ensureCapacity(size);
			views.ensureCapacity(size);
			
			for(int i=0; i<size; ++i)
				types.add(istream.readUTF());
			
			// All names are read before any is resolved; a name that the stock cannot find, or
			// that is not a digraph view, ends the load with an IOException.
			for(int i=0; i<size; ++i) {
				NodeView<T>	view = getStock().getView(types.get(i));
				if(view == null)
					throw new IOException();
				else if(view instanceof SemanticDigraphView<?>)
					views.add((SemanticDigraphView<T>)view);
				else
					throw new IOException();
			}
		}
		finally
		{
			// After a failed resolve, types can hold more names than views; trimming types to
			// views.size() keeps the pairing. Example: three names are read and the second fails,
			// so views holds 1 and types is cut from 3 to 1. On success both sizes match and
			// nothing is removed.
			types.subList(views.size(), types.size()).clear();
			if(istream != null)
				istream.close();
		}
	}
	
	public void save()
	throws IOException {
		DataOutputStream ostream = null;
		try {
			ostream	= new DataOutputStream(new BufferedOutputStream(DLTResourceUtility.getOutputStream(getStock().getUrl(), getId())));
			
			// The member views' own edges are not written here; open rebuilds the list by looking
			// each name up again.
			int size = types.size();
			ostream.writeInt(size);
			
			for(int i=0; i<size; ++i)
				ostream.writeUTF(types.get(i));
			ostream.flush();
		}
		finally
		{
			if(ostream != null) {
				ostream.close();
			}
		}
	}
	
	/**
	 * A missing name throws NoSuchElementException and a view that is not a digraph throws
	 * UnsupportedOperationException; a name already present is added a second time.
	 */
	@SuppressWarnings("unchecked")
	public void addView(String type) {
		NodeView<T> view = getStock().getView(type);
		if(view == null)
			throw new NoSuchElementException();
		else if(view instanceof SemanticDigraphView<?>) {
			types.add(type);
			views.add((SemanticDigraphView<T>)view);
		}
		else
			throw new UnsupportedOperationException();
	}
	
	/**
	 * Names are checked and added one at a time, so a failure on the third name leaves the first
	 * two already added.
	 */
	public void addView(String[] _types) {
		for(String _type : _types) {
			@SuppressWarnings("unchecked")
			NodeView<T> _view = getStock().getView(_type);
			if(_view == null)
				throw new NoSuchElementException();
			else if(_view instanceof SemanticDigraphView<?>) {
				types.add(_type);
				views.add((SemanticDigraphView<T>)_view);
			}
			else
				throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * With duplicate names, the first match is returned.
	 */
	public NodeView<T> getView(String type) {
		for(int i=0; i<types.size(); ++i)
			if(types.get(i).equals(type))
				return views.get(i);
		throw new NoSuchElementException(Messages.getString("error.view.name", type));
	}
	
	/**
	 * Only the first occurrence is removed.
	 */
	public void removeView(String type) {
		for(int i=0; i<types.size(); ++i)
			if(types.get(i).equals(type)) {
				types.remove(i);
				views.remove(i);
				return;
			}
		throw new NoSuchElementException();
	}
	
	/**
	 * Stops at the first missing name; removals made before it stay in place.
	 */
	public void removeView(String[] _types) {
		for(String _type : _types)
			removeView(_type);
	}
	
	public boolean hasView(String type) {
		for(int i=0; i<types.size(); ++i)
			if(types.get(i).equals(type))
				return true;
		return false;
	}
	
	/**
	 * An empty array gives true.
	 */
	public boolean hasView(String[] _types) {
		for(String _type : _types)
			if(!hasView(_type))
				return false;
		return true;
	}
	
	/**
	 * Edges can only be changed through the member views themselves.
	 */
	@SuppressWarnings("unchecked")
	public void addEdge(NodeReference<T> source, NodeReference<T> destination) {
		throw new UnsupportedOperationException();
	}
	
	@SuppressWarnings("unchecked")
	public boolean removeEdge(NodeReference<T> source, NodeReference<T> destination) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * True if any member view has the edge; a set with no views gives false.
	 */
	@SuppressWarnings("unchecked")
	public boolean hasEdge(NodeReference<T> source, NodeReference<T> destination) {
		for(int i=0; i<types.size(); ++i)
			if(views.get(i).hasEdge(source, destination))
				return true;
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public boolean contains(NodeReference<T> pointer) {
		for(int i=0; i<types.size(); ++i)
			if(views.get(i).contains(pointer))
				return true;
		return false;
	}
	
	/**
	 * A sink here must be a sink in every member view, so a set with no views reports every
	 * pointer as a sink.
	 */
	@SuppressWarnings("unchecked")
	public boolean isSink(NodeReference<T> pointer) {
		for(int i=0; i<types.size(); ++i)
			if(!views.get(i).isSink(pointer))
				return false;
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public boolean isSource(NodeReference<T> pointer) {
		for(int i=0; i<types.size(); ++i)
			if(!views.get(i).isSource(pointer))
				return false;
		return true;
	}
	
	/**
	 * Builds the union of each view's sinks, then drops any node that has an out-edge in some
	 * view. Example: A is a sink in view 1 but has an out-edge in view 2, so it is removed. The
	 * list order follows the HashSet, not the view order.
	 */
	@SuppressWarnings("unchecked")
	public List<NodeReference<T>> findSinks() {
		// intersection of results for all views
		Set<NodeReference<T>> set = new HashSet<NodeReference<T>>();
		
		for(SemanticDigraphView<T> view : views)
			set.addAll(view.findSinks());
		
		List<NodeReference<T>> toRemove = new ArrayList<NodeReference<T>>();
		for(NodeReference<T> ref : set)
			for(SemanticDigraphView<T> view : views)
				if(view.isSink(ref) == false) {
					toRemove.add(ref);
					break;
				}
		
		for(NodeReference<T> ref : toRemove)
			set.remove(ref);
		
		return new ArrayList<NodeReference<T>>(set);
	}
	
	/**
	 * Same union-then-filter as findSinks, using isSource.
	 */
	@SuppressWarnings("unchecked")
	public List<NodeReference<T>> findSources() {
		// intersection of results for all views
		Set<NodeReference<T>> set = new HashSet<NodeReference<T>>();
		
		for(SemanticDigraphView<T> view : views)
			set.addAll(view.findSources());
		
		List<NodeReference<T>> toRemove = new ArrayList<NodeReference<T>>();
		for(NodeReference<T> ref : set)
			for(SemanticDigraphView<T> view : views)
				if(view.isSource(ref) == false) {
					toRemove.add(ref);
					break;
				}
		
		for(NodeReference<T> ref : toRemove)
			set.remove(ref);
		
		return new ArrayList<NodeReference<T>>(set);
	}
	
	/**
	 * index starts at 0 and itr is created lazily on the first hasNext. The while loop skips
	 * member views with no neighbours but stops at the last view. Example: with three views, where
	 * view 0 is empty and view 1 has two neighbours, hasNext moves index to 1 and returns true.
	 */
	public NodeReferenceIterator<T> iterator(final NodeReference<T> pointer) {
		return new DLTNodeReferenceIterator<T>() {
			private int index;
			private NodeReferenceIterator<T>	itr;

			public boolean hasNext() {
				
				if(index < 0 || index >= types.size())
					return false;

				if(itr == null)
					itr = views.get(index).iterator(pointer);

				// move on to the next view once the current one is exhausted
				while(index < types.size()-1 && !itr.hasNext())
					itr = views.get(++index).iterator(pointer);

				return itr.hasNext();
			}
			
			// hasNext runs first so that itr exists and points at a non-empty view; on a fresh
			// iterator, itr would otherwise still be null.
			public NodeReference<T> next() {
				if(hasNext())
					return itr.next();
				else
					throw new NoSuchElementException();
			}
			
			// After next(), this names the member view that produced the returned reference.
			public String type() {
				return types.get(index);
			}
			
			public int typeIndex() {
				return index;
			}
		};
	}
	
	/**
	 * Same chaining as iterator, but over each view's in-neighbours.
	 */
	public NodeReferenceIterator<T> inIterator(final NodeReference<T> pointer) {
		return new DLTNodeReferenceIterator<T>() {
			private int index;
			private NodeReferenceIterator<T> itr;

			public boolean hasNext() {
				if(index < 0 || index >= types.size())
					return false;

				if(itr == null)
					itr = views.get(index).inIterator(pointer);

				while(index < types.size()-1 && !itr.hasNext())
					itr = views.get(++index).inIterator(pointer);

				return itr.hasNext();
			}
			public NodeReference<T> next() {
				if(hasNext())
					return itr.next();
				else
					throw new NoSuchElementException();
			}

			public String type() {
				return types.get(index);
			}

			public int typeIndex() {
				return index;
			}
		};
	}
	
	/**
	 * Same chaining as iterator, but over each view's out-neighbours.
	 */
	public NodeReferenceIterator<T> outIterator(final NodeReference<T> pointer) {
		return new DLTNodeReferenceIterator<T>() {
			private int index;
			private NodeReferenceIterator<T> itr;
			public boolean hasNext() {

				if(index < 0 || index >= types.size())
					return false;

				if(itr == null)
					itr = views.get(index).outIterator(pointer);

				while(index < types.size()-1 && !itr.hasNext())
					itr = views.get(++index).outIterator(pointer);

				return itr.hasNext();
			}

			public NodeReference<T> next() {
				if(hasNext())
					return itr.next();
				else
					throw new NoSuchElementException();
			}

			public String type() {
				return types.get(index);
			}

			public int typeIndex() {
				return index;
			}
		};
	}
	
	/**
	 * A node with edges in several views adds its degree once per view.
	 */
	public int degree(NodeReference<T> pointer) {
		int num = 0;
		for(int i=0; i<types.size(); ++i)
			num += views.get(i).degree(pointer);
		return num;
	}
	
	public int inDegree(NodeReference<T> pointer) {
		int num = 0;
		for(int i=0; i<types.size(); ++i)
			num += views.get(i).inDegree(pointer);
		return num;
	}
	
	public int outDegree(NodeReference<T> pointer) {
		int num = 0;
		for(int i=0; i<types.size(); ++i)
			num += views.get(i).outDegree(pointer);
		return num;
	}
	
	/**
	 * Returns a reverse view that wraps this whole set.
	 */
	public SemanticDigraphView<T> reverse() {
		return new SemanticDigraphReverseViewImpl<T>(this);
	}
	
	public SemanticDigraphView<T> reverse(String alias) {
		return new SemanticDigraphReverseViewImpl<T>(alias, this);
	}
}
