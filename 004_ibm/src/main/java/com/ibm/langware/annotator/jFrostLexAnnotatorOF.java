package com.ibm.langware.annotator;

import com.ibm.dltj.uima_annotator.Analyzer;
import com.ibm.dltj.uima_annotator.lex_analysis.es.LexicalAnalyzerOF;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * UIMA Lexical Analysis Annotator using the OF analyzer.
 * 
 * (Loads "LexicalAnalyzerOF"; everything else is inherited from jFrostLexAnnotator.)
 * 
 */
public class jFrostLexAnnotatorOF extends jFrostLexAnnotator {
    public static String getCopyright() {
        return "\n\n(C) Copyright Northwind Labs 2003, 2010.\n\n";
    }

    /** Method uses the OF version of the Lexical Analyzer
     * @param aContext
     * @return analyzer
     * @throws ResourceInitializationException
     */
    @Override
    protected Analyzer getNewAnalyzerInstance(UimaContext aContext) throws ResourceInitializationException {
        // A new analyzer is built on every call, and the context is passed through unchanged so
        // the OF analyzer sees this annotator's configuration.
        return (new LexicalAnalyzerOF(aContext));
    }
}
