package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.gloss.ZhLemmaGloss;

/**
 * A proxy class for the "lemmaGloss" element.
 * This proxy class constructs a {@link ZhLemmaGloss} object.
 */
public class ZhLemmaGlossProxy implements GlossProxy
{
    
    /**
     * process a "lemmaGloss" element.
     * The "lemmaGloss" element contains a "Lemma" attribute, which defines the
     * lemma for this gloss's surface form.
     * 
     * @param support   the (whole) builder support provided by the wizard
     * @param stackEntry    the 'holder' for this gloss
     * @param glossData the 'near-convenience' gloss data for this gloss
     * 
     * @throws DLTException     if there's an unexpected DLT error
     * @throws BuildStopException   to cause the whole build process to stop
     */
    @Override
    public void addGloss(ProxySupport support, 
                         GlossesContainer stackEntry,
                         ElementDataProvider glossData)
        throws DLTException, BuildStopException
    {
        // The attribute is named "Lemma" with a capital L. If it is missing, the build stops; if
        // it is present but empty, the entry simply gets no gloss.
        ElementData lemma = glossData.get("Lemma");
        
        if (lemma == null)
        {
            Log.logError("error.misselements", "LemmaGloss",
                         support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        
        if (!lemma.hasValue())
            return;
        
        // construct the new logical Gloss
        DictionarySupport ds = support.getDictionarySupport();
        String lemma_string = lemma.getValue();
        String sf = support.getCurrentSurfaceForm();
        // The stored code is computed from both the current surface form and the lemma, not from
        // the lemma text alone. It must therefore be built while this entry's surface form is
        // current.
        String lemma_code = ZhLemmaGloss.getCode(sf, lemma_string);
        // The gloss returned by the dictionary, not the one constructed here, is the one placed in
        // the container.
        Gloss result = ds.addGloss(new ZhLemmaGloss(lemma_code));
        
        stackEntry.add(result);
    }

}
