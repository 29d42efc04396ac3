package com.ibm.dltj.ls.resource.impl;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Simple node which holds names, linked arcs and an importance. The first name becomes a label.
 */
public class NamedGraphNodeImpl extends NamedGraphNodeAltImpl {
	/*
	 * Importance of the node.
	 */
	protected double importance;
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	/**
	 * Default constructor.
	 */
	public NamedGraphNodeImpl() {
	}

	/**
	 * Constructor with an identification.
	 * @param id Identification.
	 */
	public NamedGraphNodeImpl(String id) {
		super(id);
	}

	/*
	 * (non Javadoc)
	 * @see WeightedNode
	 */
	@Override
	public boolean hasImportance() {
		// This node always carries an importance value.
		return true;
	}
	@Override
	public double getImportance() {
		return importance;
	}
	@Override
	public void setImportance(double importance) {
		this.importance = importance;
	}

	/*
	 * (non Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void clear() {
		super.clear();
		// Importance goes back to 0 together with the named-node data.
		importance = 0;
	}

	/*
	 * (non Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void load(DataInput istream) throws IOException {
		super.load(istream);
		// Importance follows the named-node data and must be read in the order save writes it.
		importance = istream.readDouble();
	}

	/*
	 * (non Javadoc)
	 * @see DLTObject
	 */
	@Override
	public void save(DataOutput ostream) throws IOException {
		super.save(ostream);
		ostream.writeDouble(importance);
	}
}
