package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.NodeBag;

/**
 * Node stock implementation for NodeBag.
 */
class NodeBagImpl<T> extends NodeStockImpl<T> implements NodeBag<T> {
	
	static String getCopyright() { return "\n\n(C) Copyright Sample Works Ltd. 2003, 2008.\n\n"; }

	/*
	 * Constructor.
	 * @param id Identification.
	 */
	public NodeBagImpl(String id) {
		// Has no state of its own; all behaviour comes from NodeStockImpl.
		super(id);
	}
}
