package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeSet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implementation for NodeSet.
 */
class NodeSetImpl<T> extends NodeStockImpl<T> implements NodeSet<T> {
	private IntHash intHash;
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	/*
	 * Constructor.
	 * @param id Identification.
	 */
	public NodeSetImpl(String id) {
		// The default 0xffff gives 65535/7 = 9362, so 12289 buckets.
		this(id, 0xffff);
	}

	/*
	 * Constructor.
	 * @param id Identification.
	 * @param size Hash table size.
	 */
	public NodeSetImpl(String id, int size) {
		super(id);
		intHash = new IntHash(size);
	}

	/*
	 * (non Javadoc)
	 * @see NodeSet
	 */
	@Override
	public NodeReference<T> addNode(T node) {
		// check if the same node is already stored.
		final int hash = node.hashCode();
		// Equal nodes are stored once; the existing reference is returned instead.
		for (int p : intHash.getBucket(hash)) {
			if (p == IntHash.VACANT)
				continue;
			Object existing = array.get(p);
			// A node's hashCode must stay the same while stored, or its bucket is lost.
			if (node == existing || node.equals(existing))
				return new DLTNodeReference<T>(p);
		}
		final NodeReference<T> ref = super.addNode(node);
		// The pointer is known only after the stock adds the node.
		intHash.put(((DLTNodeReference<T>)ref).ptr(), hash);
		return ref;
	}

	/*
	 * (non Javadoc)
	 * @see NodeStock
	 */
	@Override
	protected T removeNode(int pointer) {
		// The stock removes the node first, which supplies the hash used to find its bucket.
		final T node = super.removeNode(pointer);
		if (node == null)
			return null;
		final int hash = node.hashCode();
		final int[] bucket = intHash.getBucket(hash);
		for (int b=0; b<bucket.length; b++) {
			if (bucket[b] == IntHash.VACANT)
				continue;
			if (bucket[b] == pointer) {
				bucket[b] = IntHash.VACANT;
				break;
			}
		}
		return node;
	}

	/*
	 * (no Javadoc)
	 * @see DLTObject
	 */
	@Override
	protected void open(DataInputStream istream) throws IOException {
		super.open(istream);
		// The index is rebuilt from the loaded nodes and sized to the stock length.
		intHash = new IntHash(array.size());
		for (int pointer=0; pointer<array.size(); pointer++) {
			final Object g = array.get(pointer);
			// Empty slots have no entry in the index.
			if (g == null)
				continue;
			intHash.put(pointer, g.hashCode());
		}
	}

	/*
	 * (non Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void clear() {
		super.clear();
		// The index is emptied but keeps its bucket count.
		intHash.clear();
	}
}
