package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.CharacterFilterSpecification;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * This class validates suggestions.  The
 * main operation of the session is the validation of the text provided in
 * the input as legal morphological analysis for one or more of the
 * dictionaries specified when the session was opened.
 *
 */
public class SuggestionValidator extends SpellCheckerSession implements ISuggestionValidator {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
    }

    /**
     * One stream is reused for every call, and isValidSuggestion is not synchronized. Concurrent
     * calls share validSuggestion.
     */
    ValidatorParsingStream ps = new ValidatorParsingStream();




    /**
     * Instance of a session object.
     * Sets up the dictionaries and the session.
     */
    public SuggestionValidator(final Dictionary[] ds, final String locale) throws DLTException {
        // The two-argument super leaves addenda and ignored null. The locale string becomes the
        // session name.
        super(ds, locale);

    }

    /**
     * Decide if a word is (or if it is constructed only from) words in the
     * dictionaries of this session.
     *
     * @param text input text, as a String
     * @return true if input text contains only words in the session or is a compound constructed considering its decompositions.
     * @throws DLTException
     */
    @Override
    public boolean isValidSuggestion( final String text ) throws DLTException {
        return isValidSuggestion( new StringCharacterIterator( text ));
    }

    /**
     * Decide if a word is (or if it is constructed only from) words in the
     * dictionaries of this session.
     *
     * @param ici input text, as an iterator
     * @return true if input text contains only words in the session or is a compound constructed considering its decompositions.
     * @throws DLTException
     */
    @Override
    public boolean isValidSuggestion( final CharacterIterator ici ) throws DLTException {
        // This must be reset because the stream is reused. Any failing token clears it for the
        // rest of the text.
        ps.validSuggestion = true;
        super.processText( ici, ps );
        return ps.validSuggestion;
    }

    @Override
    public int getCaseHandlingMethod() {
        return uan.morphoSyntax.getCaseHandlingMethod();
    }

    @Override
    public CharacterFilterSpecification getCharacterFilter() {
        return uan;
    }


        /**
         * The result starts true, and any token can only turn it false. Once it is false, it stays
         * false until the next call.
         */
        private static class ValidatorParsingStream implements ParsingStream {
        public boolean validSuggestion=true;

        private UniLexAnalyzer analyzer;
        private boolean isCompoundGroup = false;
        @Override
        public void reset(final UniLexAnalyzer tokenGenerator) {
            analyzer = tokenGenerator;
            isCompoundGroup = false;
            if( checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu ) {
                analyzer.decompFlags |= 1;
            }
        }

        @Override
        public void close() {
            analyzer = null;
        }



        private boolean checkBOFA_FLAG_ALONE = false;

        public void setCheckBOFA_FLAG_ALONE(boolean checkBOFA_FLAG_ALONE) {
            this.checkBOFA_FLAG_ALONE = checkBOFA_FLAG_ALONE;

            // turn this on if necessary, but don't turn it off by setting it to false
            if( this.checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu ) {
                analyzer.decompFlags |= 1;
            }
        }



        @Override
        public void createStd(final int handle, final int start,
                final int end, final GlossCollection mset) {
            if(validSuggestion==false){
                return;
            }
            // A null gloss collection leaves the current result unchanged, so it does not
            // invalidate the text.
            if (mset == null) {
                return;
            }
            FeatureSetGloss mf = null;
            for( final Gloss gl : mset){
                // Only glosses of types 1, 15 and 17 are allowed. Any other type invalidates the
                // whole text. Type 1 is assumed to be a MidGloss.
                if( gl.getType() == GlossTypes.TYPE_MORPH){
                    mf = ((MidGloss)gl).getFeatureGloss();
                } else if( gl.getType() == GlossTypes.TYPE_FEATURESET) {
                    mf = (FeatureSetGloss)gl;
                } else if( gl.getType() == GlossTypes.TYPE_TCR){
                    // skip
                }
                else{
                    validSuggestion = false;
                    return;
                }

                if( mf != null ) {
                    // Every feature set seen must carry both 206 and 207.
                    if(    !mf.is(206)) {
                        validSuggestion = false;
                        return;
                    }
                    if(    !mf.is(207)) {
                        validSuggestion = false;
                        return;
                    }
                }
            }
            // A token whose glosses are all type 17 leaves mf null and is invalid.
            validSuggestion = mf != null;
        }

        @Override
        public void createBreakpoint(final int handle, final int start,
                final int end) {
            return;

        }


        @Override
        public void createPunctuation(final int handle, final int start,
                        final int end, final int punctClass) {
            // Punctuation is treated as unknown, so any punctuation makes the suggestion invalid.
            createUnknown(handle, start, end, 1);
            return;

        }



        @Override
        public int startGroup(final int handle, final int start,
                final int type) {
            if( type == 1 )
            {
                isCompoundGroup = true;
            }
            return 0;
        }

        @Override
        public void closeGroup(int groupType) {
            isCompoundGroup = false;
        }



        @Override
        public void fork() {
            return;

        }

        @Override
        public void addToFork() {
            return;

        }



        @Override
        public void mergeRoutes(int leadRoute) {
            return;

        }



        @Override
        public void createUnknown(final int handle, final int start,
                        final int end, final int tokenClass) {
            validSuggestion = false;
        }

        private boolean checkIsFirstWord = false;
        public void setCheckIsFirstWord(boolean checkIsFirstWord) {
            this.checkIsFirstWord = checkIsFirstWord;
        }
    }

}
