/*
 * Adds reverse lookup to the string-id view, from a node reference back to its key, by reading the
 * array slot at the reference's index.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.IDStringBidiView;
import com.ibm.dltj.ls.resource.NodeReference;

class IDStringBidiViewImpl<T> extends IDStringViewImpl<T> implements IDStringBidiView<T> {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	public IDStringBidiViewImpl(String id) {
		super(id);
	}

	public IDStringBidiViewImpl(String id, int size) {
		super(id, size);
	}

	public String get(NodeReference<T> node) {
		int ptr = ((DLTNodeReference)node).ptr();
		// An index outside the array or an empty slot gives null; reference 5 in a 512-slot array
		// returns array[5].
		return (ptr >= 0 && ptr < array.length) ? array[ptr] : null;
	}
}
