/*
 * A graph node that carries only a string id. Its importance is fixed at 1.0 and cannot be set.
 * The binary form is just the id written with writeUTF, which load reads back.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.GraphNode;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.DecimalFormat;

public class GraphNodeAltImpl implements GraphNode {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	protected String id;

	public GraphNodeAltImpl() { }

	/**
	 * Creates a new <code>GraphNodeAltImpl</code> with the given identifier. 
	 * <code>id</code> must be non-null.
	 */
	public GraphNodeAltImpl(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean hasImportance() {
		return false;
	}

	public double getImportance() {
		// The float literal widens to exactly 1.0.
		return 1.0f;
	}

	public void setImportance(double importance) {
		// Importance cannot be changed on this node; every call throws.
		throw new UnsupportedOperationException();
	}

	public void clear() {
		id = null;
	}
 	
	public void load(DataInput istream) throws IOException
	{
		id = istream.readUTF();
	}

	public void save(DataOutput ostream) throws IOException
	{
		ostream.writeUTF(id);
	}


 	public String toString() {
		StringBuffer buf = new StringBuffer(16);
		DecimalFormat format = new DecimalFormat("0.###");			
		// Prints "(id,importance)" with up to three decimals and no trailing zeros: id "a" gives
		// "(a,1)", and a subclass importance of 0.25 gives "(a,0.25)".
		buf.append("(").append(getId()).append(",").append(format.format(getImportance())).append(")");
		return buf.toString();
	}
}
