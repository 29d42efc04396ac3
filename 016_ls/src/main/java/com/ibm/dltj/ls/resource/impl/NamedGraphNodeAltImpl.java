package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NamedGraphNode;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Simple node which holds names and linked arcs. The first name becomes a label.
 */
public class NamedGraphNodeAltImpl extends GraphNodeAltImpl implements NamedGraphNode {
	/*
	 * Names(labels) of the node.
	 */
	private String[] names = new String[0];

	/**
	 * Returned by findName when the name is absent.
	 */
	private static final int NONAME	= -1;
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	/**
	 * Default constructor.
	 */
	public NamedGraphNodeAltImpl() {
	}

	/**
	 * Constructor with an identification.
	 * @param id Identification.
	 */
	public NamedGraphNodeAltImpl(String id) {
		super(id);
	}

	/*
	 * (non Javadoc)
	 * @see NamedGraphNode
	 */
	public String[] getNames() {
		// Returns the internal array itself; changes made by the caller change the node.
		return names;
	}
	
	public void addName(String name) {
		// A name already present is ignored.
		int index = findName(name);
		if (index != NONAME) return;
		// the name count is saved as a byte
		if (names.length >= Byte.MAX_VALUE) {
	        throw new ArrayStoreException(Messages.getString("error.array.maxsize"));
		}
		String[] newnames = new String[names.length + 1];
		System.arraycopy(names, 0, newnames, 0, names.length);
		names = newnames;
		// Appending leaves the label unchanged unless there were no names.
		names[names.length-1] = name;
	}

	/*
	 * (non Javadoc)
	 * @see NamedGraphNode
	 */
	public void removeName(String name) {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non Javadoc)
	 * @see Label
	 */
	public void setLabel(String label) {
		int index = findName(label);
		// A new label is placed at index 0 and the other names move back by one.
		if (index == NONAME) {
			if (names.length >= Byte.MAX_VALUE) {
		        throw new ArrayStoreException(Messages.getString("error.array.maxsize"));
			}
			String[] newnames = new String[names.length + 1];
			System.arraycopy(names, 0, newnames, 1, names.length);
			names = newnames;
			names[0] = label;
		} else if (index > 0) {
			// swap
			String temp = names[index];
			names[index] = names[0];
			names[0] = temp;
		}
	}

	/*
	 * (non Javadoc)
	 * @see Label
	 */
	public String getLabel() {
		if (names.length == 0) return null;
		return names[0];
	}

	/*
	 * Finds a name and returns the index
	 */
	private int findName(String name) {
		for (int i=0; i<names.length; i++) {
			// The name must not be null.
			if (name.equals(names[i])) return i;
		}
		return NONAME;
	}

	/*
	 * (non Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void clear() {
		super.clear();
		names = new String[0];
	}

	/*
	 * (non Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void load(DataInput istream) throws IOException {
		super.load(istream);
		// Read order must match save: base node data, one-byte count, then each name.
		byte len = istream.readByte();
		if (len > 0) {
			names = new String[len];
			for (int i=0; i<len; i++) {
				names[i] = istream.readUTF();
			}
		}
	}

	/*
	 * (non Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void save(DataOutput ostream) throws IOException {
		super.save(ostream);
		// Writes the low byte of the length; the 127 cap keeps it in range.
		ostream.writeByte(names.length);
		if (names.length > 0) {
			for (int i=0; i<names.length; i++) {
				ostream.writeUTF(names[i]);
			}
		}
	}
}
