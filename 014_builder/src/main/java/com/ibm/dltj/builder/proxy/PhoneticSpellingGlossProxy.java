/*
 * Adds a phonetic spelling gloss for the current entry from its PhoneticSpelling element, logging
 * and stopping the build when that element is absent.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;

/**
 * The gloss proxy class for phonetic spelling glosses.
 */

public class PhoneticSpellingGlossProxy implements GlossProxy {

    /**
     * Default/no-arg constructor. 
     */

    public PhoneticSpellingGlossProxy() {
        super();
    }

    /**
     * Add the phonetic spelling gloss to the stack entry.
     */

    public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                         final ElementDataProvider glossData)
    throws DLTException, BuildStopException {

        ElementData value = glossData.get("PhoneticSpelling");
        if (value == null) {
            Log.logError("error.misselements", "PhoneticSpellingGloss",
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        // A present but empty element is silently skipped, so no gloss type is registered either.
        if (!value.hasValue()) return;
        
        DictionarySupport dict = support.getDictionarySupport();
        // The type is registered before the gloss is added, on every call that has a value.
        dict.registerGloss(GlossTypes.TYPE_PHONETICSPELLING, PhoneticSpellingGloss.class);

        // The gloss returned by the dictionary, not a locally built object, is what goes onto the
        // stack.
        Gloss result = dict.getDictionary().addPhoneticSpellingGloss(value.getValue(),0);
        stackEntry.add(result);
    }

}
