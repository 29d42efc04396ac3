/*
 * Creates a Japanese morph gloss from the JKOM, JPOS and PhraseStart elements, plus an optional
 * dividable flag, and appends the dictionary's result to the container. The package-private names
 * are also read by JaGramSetGlossProxy, which takes the same fields, including ExtraCost and
 * PenaltyCost, from the stored morph data.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.JaMorphGloss;

/**
 * Proxy for {@link JaMorphGloss}.
 * @see JaMorphGloss
 */
public class JaMorphGlossProxy implements GlossProxy {
	/**
	 * These names are shared with JaGramSetGlossProxy, so renaming one changes what both classes
	 * read.
	 */
	static final String PARAM_PHRASE_START = "PhraseStart";
	static final String PARAM_JPOS = "JPOS";
	static final String PARAM_JKOM = "JKOM";
	private static final String PARAM_DIVIDABLE = "dividable";
    static final String PARAM_EXTRA_COST = "ExtraCost";
    static final String PARAM_PENALTY_COST = "PenaltyCost";

	public void addGloss(ProxySupport support, GlossesContainer stackEntry, ElementDataProvider glossData) throws DLTException, BuildStopException {
		ElementData jkom = glossData.get(PARAM_JKOM);
		ElementData jpos = glossData.get(PARAM_JPOS);
		ElementData phraseStart = glossData.get(PARAM_PHRASE_START);
        ElementData dividableEl = glossData.get(PARAM_DIVIDABLE);
        // Only the three core elements are required, and dividable may be absent.
        if (jkom == null || jpos == null || phraseStart == null) {
			Log.logError("error.misselements", "JaMorphGloss", support.getCurrentLineNumber());
			throw new BuildStopException();
        }
        
        // An absent or empty dividable element counts as false.
        boolean dividable = (dividableEl != null ? dividableEl.getBoolValue(false) : false);
        
        DictionarySupport dict = support.getDictionarySupport();
        dict.registerGloss(GlossTypes.TYPE_JAMORPH, JaMorphGloss.class);
        // The dictionary's addJAMorphGloss builds the gloss. The integer defaults are 0, and
        // phrase start defaults to false.
        Gloss result = dict.getDictionary().addJAMorphGloss(jkom.getIntValue(0),
        													jpos.getIntValue(0),
        													phraseStart.getBoolValue(false),
                                                            dividable);
        stackEntry.add(result);
	}
}
