/*
 * Base for feature extractors that turn a token's textual feature value into an integer id.
 * Subclasses supply evaluate for a token given either by index or by TokenInfo, together with the
 * sentence and a position. getValue passes that text through the optional FeatureHandler and then
 * through the FeatureMapping, while getValueString stops after the handler. compile builds a UIMA
 * FeaturePath for a type, and BuiltInFunction lists path strings that name built-in functions.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.FeatureMapping;
import com.ibm.dltj.crf.feature.handler.FeatureHandler;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.langware.annotator.Copyright;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.FeaturePath;
import org.apache.uima.cas.Type;

@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
abstract class CASFeaturePath {
	/**
	 * Maps feature strings to integer ids; the constructor asserts it is not null.
	 */
	protected final FeatureMapping _mapping;
    protected final FeatureHandler _handler;
    /**
     * Copied from the mapping at construction, so a later change to the mapping's editability is
     * not seen by this object.
     */
    protected final boolean _isEditable;
    
    protected CASFeaturePath(final FeatureMapping mapping, final FeatureHandler handler) {
        assert( mapping != null );
        _mapping = mapping;
        _handler = handler;
        _isEditable = mapping.isEditable();
    }

    public int getValue(final int ti, final String sentence, final int pos) throws DLTException {
        CharSequence value = evaluate(ti, sentence, pos);
        // A null handler means the evaluated text is used unchanged.
        if (_handler != null) {
            value = _handler.getFeature(value);
        }
        // An editable mapping adds the value, so a string not seen before is given an id;
        // otherwise the value is only looked up.
        if (_isEditable) {
            return _mapping.addFeature(value);
        } else {
            return _mapping.getFeature(value);
        }
    }

    /**
     * Same steps as the index form, for a token given as a TokenInfo.
     */
    public int getValue(final TokenInfo ti, final String sentence, final int pos) throws DLTException {
        CharSequence value = evaluate(ti, sentence, pos);
        if (_handler != null) {
            value = _handler.getFeature(value);
        }
        if (_isEditable) {
            return _mapping.addFeature(value);
        } else {
            return _mapping.getFeature(value);
        }
    }

    /**
     * Returns the handler-processed text without mapping it to an id, so this call never touches
     * the mapping.
     */
    public final CharSequence getValueString(final int tokenIndex, final String sentence, final int pos) throws DLTException {
        CharSequence value = evaluate(tokenIndex, sentence, pos);
        if (_handler != null) {
            value = _handler.getFeature(value);
        }
        return value;  
    }

    public final CharSequence getValueString(final TokenInfo ti, final String sentence, final int pos) throws DLTException {
        CharSequence value = evaluate(ti, sentence, pos);
        if (_handler != null) {
            value = _handler.getFeature(value);
        }
        return value; 
    }
    
    /**
     * Return the textual value of the feature for the specified token.
     * 
     * @param ti
     *            Token information.
     * @return token value.
     */
    protected abstract CharSequence evaluate(final TokenInfo ti, final String sentence, final int pos) throws DLTException;
    

    /**
     * Return the textual value of the feature at the specified token index.
     * 
     * @param tokenIndex
     *            Token index.
     * @return token value.
     */
    protected abstract CharSequence evaluate(final int tokenIndex, final String sentence, final int pos) throws DLTException;

    /**
     * Compiles a {@link FeaturePath} in the specified {@link CAS} for a {@link Type}.
     *
     * Returns null for an empty or invalid path.
     */
    protected static final FeaturePath compile(final CAS aCas, final Type aType, final String fpath) {
        assert(aCas != null);
        assert (aType != null);

	    // A null or empty path returns null before any FeaturePath is created.
	    if( fpath == null || fpath.length() == 0 )
	        return null;

        try {
            final FeaturePath path = aCas.createFeaturePath();
            // initialize parses the path string and typeInit checks it against aType; either can
            // throw CASException, which the catch turns into a null result.
            path.initialize(fpath);
            path.typeInit(aType);
	        return path;
	    } catch (final CASException ex) {
	        return null;   // invalid path
	    }
    }
    
    /**
     * Path strings for built-in functions; most take the "/:name()" form, while POS_TAG is a bare
     * name.
     */
    interface BuiltInFunction {
        String TYPE_NAME = "/:typeName()";
        String COVERED_TEXT = "/:coveredText()";
        String COVERED_TYPE = "/:coveredType()";
        String POS_CODE32 = "/:posCode32()";
        String GRAMMAR_CODE32 = "/:grammarCode32()";
        String POS_CODE64 = "/:posCode64()";
        String GRAMMAR_CODE64 = "/:grammarCode64()";
        String POS_TAG = "posTag";
        String PART_OF_SPEECH = "/:partOfSpeech()";
        String FROST_MORPH_BIT_MASKS = "/:frost_morphBitMasks()";
        String IS_CONNECTED_TO_PREVIOUS = "/:isConnectedToPrevious()";
    }
}
