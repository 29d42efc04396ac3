/*
 * Maps each word, built from the first length characters of a CharacterIterator, to an int array
 * of node pointers in a HashMap. Filled pointers sit at the front of each array and VACANT (-1)
 * fills the rest. add skips a pointer that is already listed and grows a full array to the next
 * multiple of four slots. remove shifts later entries left so the filled slots stay contiguous.
 * The iterator stops at the first vacant slot. save writes the word count and then, for each word,
 * the string, its number of non-vacant pointers and those pointers; open reads that layout back.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.MatchNodeSet;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Lexicon view with hash table data structure.
 */
class LexiconHashViewImpl<T> extends NodeViewImpl<T> implements LexiconView<T> {
	private final Map<String, int[]> map = new HashMap<String, int[]>();
	
	private final static int BLOCK_SIZE = 4;
	private final static int VACANT = -1;

	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	public LexiconHashViewImpl(String id) {
		super(id);
	}

	/*
	 * (no Javadoc)
	 * @see LexiconView<T>
	 */
	public void add(CharacterIterator ci, int length, NodeReference<T> node) {
		final String w = gather(ci, length);
		final int ptr = ((DLTNodeReference<T>)node).ptr();
		int[] array = map.get(w);
		if (array == null) {
			array = new int[BLOCK_SIZE];
			// A new word gets the pointer in slot 0, and slots 1 to 3 are VACANT.
			Arrays.fill(array, 1, array.length, VACANT);
			array[0] = ptr;
			map.put(w, array);
			return;
		}
		int index;
		// The scan returns early on a duplicate, so nothing is added; otherwise it stops at the
		// first vacant slot or at the end.
		for (index=0; index<array.length; index++) {
			if (array[index] == ptr) {
				return;
			} else if (array[index] == VACANT) {
				break;
			}
		}
		if (index == array.length) {
			// The new length is the next multiple of BLOCK_SIZE above the current length: a full
			// 4-slot array becomes 8, and a full 3-slot array from open becomes 4.
			final int[] dst = new int[(array.length / BLOCK_SIZE + 1) * BLOCK_SIZE];
			System.arraycopy(array, 0, dst, 0, array.length);
			Arrays.fill(dst, array.length, dst.length, VACANT);
			array = dst;
			// The grown array is a new object, so it has to be stored in the map again.
			map.put(w, array);
		}
		array[index] = ptr;
	}
	
	public boolean remove(CharacterIterator ci, int length, NodeReference<T> node) {
		final String w = gather(ci, length);
		final int[] array = map.get(w);
		if (array == null) return false;
		for (int index=0; index<array.length; index++) {
			if (array[index] == ((DLTNodeReference<T>)node).ptr()) {
				// Later entries shift left and the last slot becomes vacant; removing 7 from
				// [5,7,9,-1] gives [5,9,-1,-1].
				System.arraycopy(array, index+1, array, index, array.length-index-1);
				array[array.length-1] = -1;
				return true;
			}
		}
		return false;
	}

	/*
	 * (no Javadoc)
	 * @see NodeView<T>
	 */
	public void traverse(CharacterIterator citr, MatchNodeSet<T> result) {
		throw new UnsupportedOperationException();
	}

	/*
	 * (no Javadoc)
	 * @see NodeView<T>
	 */
	public NodeReferenceIterator<T> iterator(CharacterIterator citr, int length) {
		final String w = gather(citr, length);
		final int[] array = map.get(w);

		return new DLTNodeReferenceIterator<T>() {
			private int index;

			@Override
			public boolean hasNext() {
				// The iteration ends at the array length or at the first -1; arrays loaded by open
				// have no vacant padding, so only the length check stops them.
				if (array==null || array.length==index || array[index]==-1) return false;
				return true;
			}

			@Override
			public NodeReference<T> next() {
				try {
					return new DLTNodeReference<T>(array[index++]);
				} catch (IndexOutOfBoundsException e) {
					throw new NoSuchElementException();
				}
			}
		};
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
			final int size = istream.readInt();
			for (int s=0; s<size; s++) {
				final String word = istream.readUTF();
				// Each array is sized to exactly the saved count, with no vacant slots; add grows
				// it on the next insert.
				final int[] array = new int[istream.readInt()];
				for (int a=0; a<array.length; a++)
					array[a] = istream.readInt();
				map.put(word, array);
			}
		} finally {
			if (istream != null) istream.close();
		}
	}

	@Override
	public void save() throws IOException {
		DataOutputStream ostream = null;
		try {
			ostream = new DataOutputStream(new BufferedOutputStream(DLTResourceUtility.getOutputStream(getStock().getUrl(), getId())));
			ostream.writeInt(map.size());
			for (Map.Entry<String, int[]> entry : map.entrySet()) {
				final String word = entry.getKey();
				final int[] array = entry.getValue();
				ostream.writeUTF(word);
				int count = 0;
				// Vacant slots are not counted, so the written length matches the pointers that
				// follow it.
				for (int i : array) if(i != VACANT) count++;
				ostream.writeInt(count);
				for (int i : array)
					if(i != VACANT)
						ostream.writeInt(i);
			}
			ostream.flush();
		} finally {
			if (ostream != null) {
				ostream.close();
			}
		}
	}

	@Override
	public void clear() {
		map.clear();
	}
	
	private final static String gather(CharacterIterator citr, int length) {
		// Positions 0 to length-1 are read by absolute index with setIndex, which returns the
		// character at each position, whatever the iterator's starting position was.
		final StringBuffer buf = new StringBuffer(length);
		for (int index=0; index<length; index++)
			buf.append(citr.setIndex(index));
		return buf.toString();
	}
}
