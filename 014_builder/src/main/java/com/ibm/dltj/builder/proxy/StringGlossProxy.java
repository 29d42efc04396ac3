/*
 * Adds a string gloss built from the element's value field to the current stack entry, stopping
 * the build when the field is missing.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.StringGloss;

/**
 * The gloss proxy class for string glosses.
 *
 */

public class StringGlossProxy implements GlossProxy {

    /**
     * No-arg constructor.
     */

    public StringGlossProxy() {
        super();
    }

    public void addGloss(final ProxySupport support, final GlossesContainer stackEntry,
                         final ElementDataProvider glossData)
    throws DLTException, BuildStopException {

        ElementData value = glossData.get("value");
        if (value == null) {
            Log.logError("error.misselements", "StringGlossProxy",
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        // An empty value is skipped without error and leaves nothing registered.
        if (!value.hasValue()) return;
        
        DictionarySupport dict = support.getDictionarySupport();
        // Registration happens on each call that has a value, before the dictionary adds the
        // gloss.
        dict.registerGloss(GlossTypes.TYPE_STRING, StringGloss.class);

        // The gloss returned by the dictionary is what lands on the stack.
        Gloss result = dict.getDictionary().addStringGloss(value.getValue(),0);
        stackEntry.add(result);
    }
}
