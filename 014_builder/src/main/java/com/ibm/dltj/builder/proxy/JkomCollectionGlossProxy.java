/*
 * Wraps the glosses gathered in a container into one JKOM-based collection gloss. addToContents
 * walks the container in order. It collects gloss entries, lets an element entry supply the JKOM
 * code, ignores key entries and aborts on anything else. When no gloss is found, null is returned
 * and no collection is created.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.gloss.JkomCollectionGloss;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxy for {@link JkomCollectionGloss}.
 * @see JkomCollectionGloss
 */
public class JkomCollectionGlossProxy implements ContainerGlossProxy {
	public Object processGlossContainer(ProxySupport support, GlossesContainer container) throws DLTException, BuildStopException {
		List<Gloss> contents = new ArrayList<Gloss>();
		// A one-slot array lets the helper hand the JKOM code back. It stays 0 when no element
		// sets it, and the last element seen wins.
		int[] jkom = new int[1];
		addToContents(container, contents, jkom, support);
		// An empty container, or a null one, yields null.
		if (contents.isEmpty()) return null;
		Gloss[] elements = new Gloss[contents.size()];
		contents.toArray(elements);
		contents.clear();
		DictionarySupport dict = support.getDictionarySupport();
		dict.registerGloss(GlossTypes.TYPE_JKOMCOL, JkomCollectionGloss.class);
		return dict.getDictionary().addJkomBasedCollectionGls(jkom[0], elements, 0);
	}

	/**
	 * A null container leaves both the contents and the JKOM code untouched.
	 */
	private void addToContents(GlossesContainer stackEntry, List<Gloss> contents, int[] jkom, ProxySupport support) throws BuildStopException {
		if (stackEntry == null) return;
		for (Object entry : stackEntry) {
			if (entry instanceof KeyData) continue;
			if (entry instanceof ElementData) {
				jkom[0] = getJKOM((ElementData)entry, support);
			}
			else if (entry instanceof Gloss) {
				contents.add((Gloss)entry);
			}
			else {
				Log.logError("error.stacknotgloss", entry.toString(), getClass().getName(), support.getCurrentLineNumber());
				throw new BuildStopException();
			}
		}
	}

	/**
	 * An element without a value yields 0 whatever its field name. An element with a value must be
	 * named JKOM, otherwise the build stops.
	 */
	private int getJKOM(ElementData element, ProxySupport support) throws BuildStopException {
		if (!element.hasValue()) return 0;
		if (!"JKOM".equals(element.getFieldName())) {
			Log.logError("error.nojkom", element.toString(), support.getCurrentLineNumber());
			throw new BuildStopException();
		}
		return element.getIntValue(0);
	}
}
