/*
 * Adds a language-name gloss built from the text of the "language" element. If the element is
 * missing, the build stops. If it has no value, nothing is added.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.LangNameGloss;

public class LangNameGlossProxy implements GlossProxy {
	public void addGloss(ProxySupport support, GlossesContainer stackEntry, ElementDataProvider glossData) throws DLTException, BuildStopException {
		ElementData name = glossData.get("language");
		if (name == null) {
			Log.logError("error.misselements", "LangNameGloss", support.getCurrentLineNumber());
			throw new BuildStopException();
		}
		// An element that is present but empty is skipped without an error.
		if (!name.hasValue()) return;
		DictionarySupport dict = support.getDictionarySupport();
		dict.registerGloss(GlossTypes.TYPE_LANGNAME, LangNameGloss.class);
		// The dictionary's addLanguageGloss creates the gloss, which is then appended to the
		// container.
		Gloss result = dict.getDictionary().addLanguageGloss(name.getValue(), 0);
		stackEntry.add(result);
	}
}
