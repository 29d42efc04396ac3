/*
 * Turns a "weight" element into an integer gloss obtained from the dictionary. addGloss appends
 * the gloss to a container. processGlossContainer first collects a container's ElementData entries
 * into a GlossData and returns the gloss. A missing weight element stops the build, while a weight
 * element without a value yields no gloss at all.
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
import com.ibm.dltj.builder.types.GlossData;
import com.ibm.dltj.gloss.IntegerGloss;

/**
 * Proxy for {@link IntegerGloss}.
 * @see IntegerGloss
 */
public class IntegerGlossProxy implements GlossProxy, ContainerGlossProxy {
	public void addGloss(ProxySupport support, GlossesContainer stackEntry, ElementDataProvider glossData) throws DLTException, BuildStopException {
		Gloss result = buildGloss(support, glossData);
		// The result is null when the weight has no value, so nothing is appended in that case.
		if (result != null) stackEntry.add(result);
	}

	private Gloss buildGloss(ProxySupport support, ElementDataProvider glossData) throws DLTException, BuildStopException {
		ElementData value = glossData.get("weight");
		// Absence of the element is an error, but an element that is present and empty is skipped
		// silently below.
		if (value == null) {
			Log.logError("error.misselements", "IntegerGloss", support.getCurrentLineNumber());
			throw new BuildStopException();
		}
		if (!value.hasValue()) return null;
		
		DictionarySupport dict = support.getDictionarySupport();
		dict.registerGloss(GlossTypes.TYPE_INTEGER, IntegerGloss.class);
		// The dictionary's addIntegerGloss creates the gloss, with 0 as the read default for the
		// weight.
		return dict.getDictionary().addIntegerGloss(value.getIntValue(0));
	}

	public Object processGlossContainer(ProxySupport support, GlossesContainer container) throws BuildStopException, DLTException {
		GlossData glossData = buildGlossData(container, support);
		if (glossData == null) return null;
		return buildGloss(support, glossData);
	}
	
	private GlossData buildGlossData(GlossesContainer container, ProxySupport support) throws BuildStopException {
		// A null container returns null, which processGlossContainer passes on unchanged.
		if (container == null) return null;
		GlossData glossData = new GlossData();
		for (Object entry : container) {
			// Key entries carry no gloss data and are skipped. Any entry that is neither a key nor
			// an element aborts the build.
			if (entry instanceof KeyData) continue;
			if (entry instanceof ElementData) {
				ElementData el = (ElementData)entry;
				glossData.add(el);
			}
			else {
				Log.logError("error.stacknotel", entry.toString(), getClass().getName(), support.getCurrentLineNumber());
				throw new BuildStopException();
			}
		}
		return glossData;
	}
	
}
