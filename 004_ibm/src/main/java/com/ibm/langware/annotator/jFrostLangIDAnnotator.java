/*
 * Makes the shared annotator base run a LangIDAnalyzer built from the UIMA context. The base's
 * initialize calls getNewAnalyzerInstance once and forwards each later annotator call to the
 * analyzer it returns.
 */
package com.ibm.langware.annotator;

import com.ibm.dltj.uima_annotator.Analyzer;
import com.ibm.dltj.uima_annotator.implBase.jFrostAnnotator_ImplBase;
import com.ibm.dltj.uima_annotator.langid.LangIDAnalyzer;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * UIMA Language Identification Annotator: runs the LangIDAnalyzer.
 */
public class jFrostLangIDAnnotator extends jFrostAnnotator_ImplBase {

    public jFrostLangIDAnnotator() {
        super();
    }

    @Override
    protected Analyzer getNewAnalyzerInstance(UimaContext aContext) throws ResourceInitializationException {
        return new LangIDAnalyzer(aContext);
    }
}
