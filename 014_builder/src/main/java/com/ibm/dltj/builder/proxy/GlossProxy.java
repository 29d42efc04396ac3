/*
 * Contract for turning one gloss's element data into a dictionary gloss that is added to a
 * container.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;

import org.xml.sax.SAXException;

public interface GlossProxy {
	public void addGloss(ProxySupport support, GlossesContainer stackEntry,
			ElementDataProvider glossData) throws DLTException, SAXException;

}
