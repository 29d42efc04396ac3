/*
 * Builds a Korean morph gloss from the KMorph, KPOS and PhraseStart elements, plus an optional
 * dividable flag. It constructs the gloss object itself, passes it to the dictionary and appends
 * the returned gloss. The package-private names are also read by JaGramSetGlossProxy when it
 * derives gram sets from Korean morph data.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.KoMorphGloss;

/**
 * Proxy for {@link KoMorphGloss}.
 * @see KoMorphGloss
 */
public class KoMorphGlossProxy implements GlossProxy {
	static final String PARAM_PHRASE_START = "PhraseStart";
	static final String PARAM_KPOS = "KPOS";
	static final String PARAM_KMORPH = "KMorph";
	private static final String PARAM_DIVIDABLE = "dividable";
    static final String PARAM_EXTRA_COST = "ExtraCost";
    static final String PARAM_PENALTY_COST = "PenaltyCost";

	public void addGloss(ProxySupport support, GlossesContainer stackEntry, ElementDataProvider glossData) throws DLTException, BuildStopException {
		ElementData morph = glossData.get(PARAM_KMORPH);
		ElementData pos = glossData.get(PARAM_KPOS);
		ElementData phraseStart = glossData.get(PARAM_PHRASE_START);
        ElementData dividableEl = glossData.get(PARAM_DIVIDABLE);
        // Only the three core elements are required, and dividable may be absent.
        if (morph == null || pos == null || phraseStart == null) {
			Log.logError("error.misselements", "KoMorphGloss", support.getCurrentLineNumber());
			throw new BuildStopException();
        }
        
        // An absent or empty dividable element counts as false.
        boolean dividable = (dividableEl != null ? dividableEl.getBoolValue(false) : false);
        
        DictionarySupport dict = support.getDictionarySupport();
		// The class is registered under the numeric type code 30 before the gloss is added.
		dict.registerGloss(30, KoMorphGloss.class);
        // Integer fields default to 0 and phrase start defaults to false. The dictionary's
        // returned gloss, not the new object, is appended.
        Gloss result = dict.addGloss(new KoMorphGloss(morph.getIntValue(0),
							        		pos.getIntValue(0),
							        		phraseStart.getBoolValue(false),
                                            dividable));
        stackEntry.add(result);
	}
}
