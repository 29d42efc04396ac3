/*
 * Sets up a FilteringCharacterIterator that skips a fixed set of Arabic characters. Each of the
 * four constructors passes its text, range or source iterator unchanged to the matching superclass
 * constructor. It then registers the same arabicCharsToFilter array through setCharsToFilter, so
 * all skipping behaviour comes from the superclass.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

//----------------------------------------------------------------------------
/**
 * An <code>ArabicCharacterIterator</code> iterates a sequence of Arabic text,
 * leaving out the following Arabic characters: 0640, 064b - 0652.
 * 
 */
public class ArabicCharacterIterator extends FilteringCharacterIterator {
    
    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
}
    

    //------------------------------------------------------------------------
    /**
     * the Arabic characters to filter out
     */
    char [] arabicCharsToFilter = {
            '\u0640', 
            '\u064b', '\u064c', '\u064d', '\u064e', '\u064f', '\u0650', '\u0651', '\u0652'
            };

    //------------------------------------------------------------------------
    public ArabicCharacterIterator(String text ) {
        super(text);
        // This call must come after super(text). Instance field initializers run only once the
        // superclass constructor has returned, so arabicCharsToFilter is still null during
        // super(...) but is set here. The same holds in every constructor below.
        super.setCharsToFilter(arabicCharsToFilter);
    }

    //------------------------------------------------------------------------
    public ArabicCharacterIterator(String text, int len) {
        super(text, len);
        super.setCharsToFilter(arabicCharsToFilter);
    }

    //------------------------------------------------------------------------
    public ArabicCharacterIterator(String text, int start, int end, int pos) {
        super(text, start, end, pos);
        super.setCharsToFilter(arabicCharsToFilter);
    }
    
    //------------------------------------------------------------------------
    public ArabicCharacterIterator(CharacterIterator iter){
        super(iter);
        super.setCharsToFilter(arabicCharsToFilter);
    }

}
