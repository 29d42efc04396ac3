/*
 * Turns a gloss's "value" element into an Arabic transform-code gloss for the current surface
 * form. The value is taken as the lemma, the inherited code logic compares surface form and lemma,
 * registers the resulting codes and selects one, and the gloss the dictionary returns is added to
 * the entry.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.ArabicTransformCodeGloss;
import com.ibm.dltj.gloss.LemmaTransformCodeGloss;

import java.util.Collection;

public class ArabicTransformCodeGlossProxy extends LemmaTransformCodeGlossProxy {

	public void addGloss(ProxySupport support, GlossesContainer stackEntry,
			ElementDataProvider glossData) throws DLTException, BuildStopException {
		
		ElementData value = glossData.get("value");
		// A missing element stops the build, while a present element without a value is skipped
		// below and adds no gloss.
		if (value == null) {
			Log.logError("error.misselements", "ArabicTransformCodeGloss",
					support.getCurrentLineNumber());
			throw new BuildStopException();
		}

		if (!value.hasValue()) return;
		
		DictionarySupport dict = support.getDictionarySupport();
		
		final String lemma = value.getValue();
		final String sf = support.getCurrentSurfaceForm();
		final Collection<LemmaTransformCodeGloss.Code> codes = LemmaTransformCodeGloss.getCodes(sf, lemma);
		registerCodes(codes);
		
		final String code = selectCode(codes);
		Gloss gloss = new ArabicTransformCodeGloss(code);
		
		// The instance the dictionary returns, not the locally built one, is what gets added to
		// the entry.
		gloss = dict.addGloss(gloss);
		
		stackEntry.add(gloss);
	}
	
}
