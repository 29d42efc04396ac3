/*
 * Builds annotator processing failures whose message is looked up under messageKey in the named
 * resource bundle and filled in with the arguments, optionally keeping the exception that caused
 * the failure.
 */
package com.ibm.langware.annotator;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;

/**
 * Processing exception of the annotators, with its message in a named bundle.
 */
public class jFrostAEProcessException extends AnalysisEngineProcessException {

    private static final long serialVersionUID = 1L;

    public jFrostAEProcessException(String resourceBundleName, String messageKey, Object[] arguments) {
        super(resourceBundleName, messageKey, arguments);
    }

    public jFrostAEProcessException(String resourceBundleName, String messageKey, Object[] arguments,
            Throwable cause) {
        super(resourceBundleName, messageKey, arguments, cause);
    }
}
