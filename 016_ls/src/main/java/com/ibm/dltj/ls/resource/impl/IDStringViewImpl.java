/*
 * Maps string keys to node references and back. Array slot i holds the key for reference i, and
 * IntHash files each index under its key's hashCode, so get scans a single bucket and confirms
 * matches against the array. A slot takes at most one key, and add refuses an occupied slot. open
 * and save use the view's own file, found through the stock's URL and the view id. The file holds
 * an int slot count, then for each slot an int length and that many chars, or -1 for an empty
 * slot.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.NodeReference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class IDStringViewImpl<T> extends NodeViewImpl<T> implements IDStringView<T> {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	/**
	 * Grows in blocks of BLOCK_SIZE; a null slot means no key for that reference.
	 */
	protected String[] array; {
		array = new String[0];	// initialize to empty
	}

	protected final IntHash intHash;

	protected static final int BLOCK_SIZE = 512;
	protected static final int INVALID = -1;

	public IDStringViewImpl(String id) {
		// The default size is passed unchanged to IntHash.
		this(id, 65535);
	}

	public IDStringViewImpl(String id, int size) {
		super(id);
		intHash = new IntHash(size);
	}

	public boolean add(String key, NodeReference<T> node) {
		final int hash = key.hashCode();
		final int ptr = ((DLTNodeReference<T>)node).ptr();
		// define idempotent inverse relation
		ensureCapacity(ptr);
		// An occupied slot is left alone and false is returned, even when it already holds this
		// key, so repeated adds are harmless. The same key may still sit in other slots; get
		// returns whichever its bucket lists first.
		if(array[ptr] == null) {
			// the array index is the node reference; the hash maps the key to that index
			array[ptr] = key;
			intHash.put(ptr, hash);
			return true;
		}
		return false;
	}

	// both the key and the node reference must match for the entry to be removed
	public boolean remove(String key, NodeReference<T> node) {
		final int hash = key.hashCode();
		final int ptr = ((DLTNodeReference<T>)node).ptr();
		// An index outside the array can hold no key.
		if(ptr < 0 || array.length <= ptr) {		// check range
			return false;
		}
		if(key.equals(array[ptr])) {		// check match
			array[ptr] = null;				// nullify
			intHash.remove(ptr, hash);
			return true;
		}
		return false;
	}

	public NodeReference<T> get(String key) {
		final int hash = key.hashCode();
		// Keys with the same hash share a bucket, so each index is confirmed with equals on the
		// stored key; INVALID entries are unused bucket positions.
		final int[] bucket = intHash.getBucket(hash);
		for(int p : bucket) {
			if(p == INVALID) {
				continue;
			}
			if(key.equals(array[p])) {
				return new DLTNodeReference<T>(p);
			}
		}
		return null;
	}

	public boolean contains(String key) {
		final int hash = key.hashCode();
		final int[] bucket = intHash.getBucket(hash);
		for(int p : bucket) {
			if(p == INVALID) {
				continue;
			}
			if(key.equals(array[p])) {
				return true;
			}
		}
		return false;
	}

	@Override public void open() throws IOException {
		DataInputStream istream = null;
		try {
			istream = new DataInputStream(new BufferedInputStream(DLTResourceUtility.getInputStream(getStock().getUrl(), getId())));
			final int size = istream.readInt();
			// The array is grown so that indexes 0 to size-1 fit before any slot is filled.
			ensureCapacity(size);
	
			StringBuffer buf = new StringBuffer();
			for(int p = 0;  p < size;  p++) {
				int length = istream.readInt();
				// A length of INVALID marks a slot saved empty; it stays null and is not hashed.
				if(length != INVALID) {

buf.delete(0, buf.length());
for(int i = 0; i < length; i++) {
	buf.append(istream.readChar());
}
String key = buf.toString();

					array[p] = key;
					intHash.put(p, key.hashCode());
				}
			}
		} finally {
			if(istream != null) {
				istream.close();
			}
		}
	}

	@Override public void save() throws IOException {
		DataOutputStream ostream = null;
		try {
			ostream = new DataOutputStream(new BufferedOutputStream(DLTResourceUtility.getOutputStream(getStock().getUrl(), getId())));
			// The count is the full array length, padding included, so open rebuilds the same
			// slots.
			ostream.writeInt(array.length);
			for(String key : array) {
				if(key != null) {

ostream.writeInt(key.length());
for(int i = 0; i < key.length(); i++) {
	ostream.writeChar(key.charAt(i));
}

				} else {
					ostream.writeInt(INVALID);
				}
			}
			ostream.flush();
		} finally {
			if(ostream != null) {
				ostream.close();
			}
		}
	}

	@Override public void clear() {
  		// Resets to the empty array that the field started with.
  		array = new String[0];
		intHash.clear();
	}

	protected void ensureCapacity(final int size) {
		if(array.length <= size) {
			// The new length rounds size + 1 up to a whole block: size 100 gives 512, and size 512
			// gives 1024, so index size always fits. The array never shrinks.
			final String[] newArray = new String[((size/BLOCK_SIZE)+1) * BLOCK_SIZE];
			System.arraycopy(array, 0, newArray, 0, array.length);
			array = newArray;
		}
	}
}
