package com.ibm.dltj.crf.feature.handler;

import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.FeatureValueClassifier;

import java.util.regex.Matcher;

/**
 * A handler that returns original text by default but also identifies numbers, symbols
 * and values of custom feature classifier.
 */
class SurfaceTextHandler implements FeatureHandler {

    /** Feature classifier. */
    protected final FeatureValueClassifier _classifier;

    /** Numeric pattern matcher. */
    protected final Matcher _numeric;

    /** Symbol pattern matcher. */
    protected final Matcher _symbol;

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }
    
    /**
     * Create an instance of this class.
     * 
     * @param dict dictionary object
     */
    public SurfaceTextHandler(CRFDictionary dict) {
        // A dictionary is required. A null dictionary throws IllegalArgumentException.
        if (dict == null)
            throw new IllegalArgumentException();
        _classifier = dict.getFeatureValueClassifier();
        // The numeric and symbol matchers exist only when there is no classifier. Each matcher is
        // reset on every call, so one instance holds mutable state shared between calls.
        _numeric = _classifier == null && dict.getNumericPattern() != null ? dict.getNumericPattern().matcher("") : null;
        _symbol = _classifier == null && dict.getSymbolPattern() != null ? dict.getSymbolPattern().matcher("") : null;
    }

    @Override
    public CharSequence getFeature(CharSequence text) {
        if (_classifier != null) {
            // a feature classifier exists
            char ch = (char) _classifier.valueOf(text, 0, text.length());
            // A classifier value of 0 means no class. The text is then returned unchanged, and the
            // numeric and symbol checks never run.
            if (ch > 0)
                return String.valueOf(ch);
        } else if (_numeric != null && _numeric.reset(text).matches()) {
            // text is a numeric
            return "__num__";
        } else if (_symbol != null && _symbol.reset(text).matches()) {
            // text is a symbol
            return "__sym__";
        }
        // else the original text
        return text;
    }

}
