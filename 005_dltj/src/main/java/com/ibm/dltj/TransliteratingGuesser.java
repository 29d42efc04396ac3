/*
 * Transliterates text with an ICU Transliterator chosen for a locale and treats any changed result
 * as a guessed word form. guessingLookup copies the character range to a string, asks
 * guess(String) for a form, looks that form up through the analyzer's dictionaries and adapts the
 * lemmas of any hits to it.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.ICUTransliteratorFactory;
import com.ibm.dltj.util.Guesser;
import com.ibm.dltj.util.GuesserUtil;
import com.ibm.icu.text.Transliterator;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class TransliteratingGuesser extends Guesser{

    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
    }

    private final UniLexAnalyzer analyzer;
    /**
     * May be null if the factory gives no transliterator for the locale; each guess then returns
     * null.
     */
    private final Transliterator translitetator;

    public TransliteratingGuesser(final UniLexAnalyzer ulan, final ULocale locale) throws DLTException {
        analyzer = ulan;
        translitetator = new ICUTransliteratorFactory().getTransliterator(locale);
    }


    /**
     * Like the other constructor, except that the factory is built from the given file name.
     */
    public TransliteratingGuesser(final UniLexAnalyzer ulan, final ULocale locale, final String fileName) throws DLTException {
    	this.analyzer = ulan;
        translitetator = new ICUTransliteratorFactory(fileName).getTransliterator(locale);
    }



    /* (non-Javadoc)
     * @see com.ibm.dltj.util.Guesser#guess(java.lang.String)
     */
    @Override
    public String guess( final String input ){
        if (translitetator == null){
            return null;
        }
        final String out = translitetator.transliterate(input);
        // Unchanged output counts as no guess, so null is returned instead of the input; for
        // example, "abc" transliterated to "abc" yields null.
        if(!input.equals(out)){
            return out;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.util.Guesser#guess(java.text.CharacterIterator, int, int)
     */
    @Override
    public String guess( final CharacterIterator ci, final int start, final int end ){
        // The buffer is presized to end - start characters before the range is copied in.
        final StringBuffer sbuf = new StringBuffer( end - start );
        UniLexAnalyzer.memcpy( sbuf, ci , start , end );
        return guess( sbuf.toString() );
    }
    /* (non-Javadoc)
     * @see com.ibm.dltj.util.Guesser#guessingLookup(java.text.CharacterIterator, int, int)
     */
    @Override
    public GlossCollection guessingLookup( final CharacterIterator ci, final int start, final int end ) {
        final String guess = guess( ci, start , end );
        // With no guess, no dictionary lookup is made.
        if( guess == null ) return null;

        GlossCollection mset = analyzer.dictLookupWord( new StringCharacterIterator(guess), guess.length() );

        // adapt the lemmas to the guessed form
        if( mset != null ) {
            mset = GuesserUtil.adaptLemmaForGuess( guess, mset );
        }
        return mset;
    }

    @Override
    public int getType() {
        return 2;
    }
}
