/*
 * Makes the shared annotator base run a LexicalAnalyzer built from the UIMA context. The base's
 * initialize obtains it once through getNewAnalyzerInstance and then forwards processing,
 * reconfiguration and destruction to it.
 */
package com.ibm.langware.annotator;

import com.ibm.dltj.uima_annotator.Analyzer;
import com.ibm.dltj.uima_annotator.implBase.jFrostAnnotator_ImplBase;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzer;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * UIMA Lexical Analysis Annotator: runs the LexicalAnalyzer.
 */
public class jFrostLexAnnotator extends jFrostAnnotator_ImplBase {

    public jFrostLexAnnotator() {
        super();
    }

    @Override
    protected Analyzer getNewAnalyzerInstance(UimaContext aContext) throws ResourceInitializationException {
        return new LexicalAnalyzer(aContext);
    }
}
