/*
 * Adds a settable importance to the id-only node, starting at 0.0. The binary form appends the
 * importance as a double after the parent's id, so load and save must keep that order. clear
 * resets both fields.
 */
package com.ibm.dltj.ls.resource.impl;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class GraphNodeImpl extends GraphNodeAltImpl {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

    protected double importance;

	public GraphNodeImpl() { }

	/**
	 * Creates a new <code>GraphNodeImpl</code> with the given identifier. 
	 * <code>id</code> must be non-null.
	 */
	public GraphNodeImpl(String id) {
		super(id);
	}

	public boolean hasImportance() {
		// Unlike the parent, this node stores its own importance.
		return true;
	}

	public double getImportance() {
		return importance;
	}

	public void setImportance(double importance) {
		this.importance = importance;
	}

	public void clear() {
		super.clear();
		importance = 0.0;
	}
 	
	public void load(DataInput istream) throws IOException
	{
		super.load(istream);
		importance = istream.readDouble();
	}

	public void save(DataOutput ostream) throws IOException
	{
		super.save(ostream);
		ostream.writeDouble(importance);
	}
}
