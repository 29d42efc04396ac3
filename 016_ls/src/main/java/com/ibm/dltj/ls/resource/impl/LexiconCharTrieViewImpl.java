/*
 * Maps character sequences to node pointers held in a CharTrie and hands them back as
 * DLTNodeReference objects. add and remove unwrap each reference to its int pointer before calling
 * the trie. iterator looks up the key's trie node and walks that node's row of the trie's gtable.
 * traverse attaches this view's stock to the result and then matches across the whole text. open
 * and save stream the trie to and from the location given by the stock's URL and this view's id.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.MatchNodeSet;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.NodeStock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.NoSuchElementException;

/**
 * Lexicon view with character trie data structure.
 */
class LexiconCharTrieViewImpl<T> extends NodeViewImpl<T> implements LexiconView<T> {
	private final CharTrie trie = new CharTrie();
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	public LexiconCharTrieViewImpl(String id) {
		super(id);
	}

	/*
	 * (no Javadoc)
	 * @see LexiconView<T>
	 */
	public void add(CharacterIterator ci, int length, NodeReference<T> node) {
		// Only the int pointer goes into the trie, so the reference must be a DLTNodeReference or
		// the cast fails.
		trie.add(ci, length, ((DLTNodeReference<T>)node).ptr());
	}
	public boolean remove(CharacterIterator ci, int length, NodeReference<T> node) {
		// A negative result from the trie means nothing was removed; zero or more counts as
		// success.
		if (trie.remove(ci, length, ((DLTNodeReference<T>)node).ptr()) >= 0)
			return true;
		return false;
	}

	/*
	 * (no Javadoc)
	 * @see NodeView<T>
	 */
	public NodeReferenceIterator<T> iterator(CharacterIterator ci, int length) {
		final int node = trie.get(ci, length);
		// Integer.MIN_VALUE marks a key absent from the trie; the row is then null and the
		// iterator yields nothing.
		final int[] nodes = (node == Integer.MIN_VALUE) ? null : trie.gtable[node];

		return new DLTNodeReferenceIterator<T>() {
			private int index;

			@Override
			public boolean hasNext() {
				// No more elements when the key was missing or the index has passed the end of the
				// row.
				if (nodes==null || index<0 || index>=nodes.length) {
					return false;
				}
				return true;
			}

			@Override
			public NodeReference<T> next() {
				// A null row or a run past the end of the row surfaces as NoSuchElementException.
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

	public void traverse(CharacterIterator ci, MatchNodeSet<T> result) {
		// The stock is set on the result before matching, so it is already in place while the trie
		// fills the result.
		result.setStock((NodeStock)getStock());
		// The match runs up to the iterator's end index, so it covers the whole text rather than a
		// fixed length.
		trie.traverse(ci, ci.getEndIndex(), result);
	}

	/*
	 * (no Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void open() throws IOException {
		DataInputStream istream = null;
		try {
			istream = new DataInputStream(new BufferedInputStream(DLTResourceUtility.getInputStream(getStock().getUrl(), getId())));
			trie.load(istream);
		} finally {
			// The stream is closed in finally, so it is released even when loading fails.
			if (istream != null) istream.close();
		}
	}

	@Override
	public void save() throws IOException {
		DataOutputStream ostream = null;
		try {
			ostream = new DataOutputStream(new BufferedOutputStream(DLTResourceUtility.getOutputStream(getStock().getUrl(), getId())));
			trie.save(ostream);
			ostream.flush();
		} finally {
			if (ostream != null) {
				ostream.close();
			}
		}
	}

	@Override
	public void clear() {
		trie.clear();
	}
}
