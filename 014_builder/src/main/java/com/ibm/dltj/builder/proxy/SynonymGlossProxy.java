/*
 * Adds a synonym gloss built from the entry's synonym element to the current stack entry, stopping
 * the build when that element is missing.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.SynonymGloss;

/**
 * The gloss proxy class for synonym glosses.
 *
 */

public class SynonymGlossProxy implements GlossProxy {

    /**
     * No-arg constructor.
     */

    public SynonymGlossProxy() {
        super();
    }
    
    /**
     * Add the glosses to the stack entry.
     */

    public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                         final ElementDataProvider glossData)
    throws DLTException, BuildStopException {
        ElementData value = glossData.get("synonym");
        if (value == null) {
            Log.logError("error.misselements", "SynonymGloss",
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        // A present but empty synonym element adds nothing and registers nothing.
        if (!value.hasValue()) return;
        
        DictionarySupport dict = support.getDictionarySupport();
        // The synonym type is registered before the synonym gloss reaches the dictionary.
        dict.registerGloss(GlossTypes.TYPE_SYNONYM, SynonymGloss.class);

        // Only the dictionary's returned gloss is pushed onto the stack.
        Gloss result = dict.getDictionary().addSynGloss(value.getValue(),0);
        stackEntry.add(result);
    }
}
