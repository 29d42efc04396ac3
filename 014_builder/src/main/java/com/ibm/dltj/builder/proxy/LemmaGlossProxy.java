/*
 * Adds a lemma gloss built from the text of the "Lemma" element. If the element is missing, the
 * build stops. If it has no value, nothing is added.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.LemmaGloss;

public class LemmaGlossProxy implements GlossProxy {
	public void addGloss(ProxySupport support, GlossesContainer stackEntry, ElementDataProvider glossData) throws DLTException, BuildStopException {
		ElementData value = glossData.get("Lemma");
		if (value == null) {
			Log.logError("error.misselements", "LemmaGloss", support.getCurrentLineNumber());
			throw new BuildStopException();
		}
		// An element that is present but empty is skipped without an error.
		if (!value.hasValue()) return;
		DictionarySupport dict = support.getDictionarySupport();
		dict.registerGloss(GlossTypes.TYPE_LEMMA, LemmaGloss.class);
		// The dictionary's addLemmaGloss creates the gloss, which is then appended to the
		// container.
		Gloss result = dict.getDictionary().addLemmaGloss(value.getValue());
		stackEntry.add(result);
	}
}
