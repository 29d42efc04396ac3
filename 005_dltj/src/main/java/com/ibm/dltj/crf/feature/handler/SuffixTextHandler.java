package com.ibm.dltj.crf.feature.handler;

import com.ibm.dltj.crf.CRFDictionary;

/**
 * A handler that only keep suffix.
 */
final class SuffixTextHandler extends AffixTextHandler {

    /** Copyright string. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    }

    /**
     * Create an instance of this class.
     * 
     * @param dict dictionary object
     * @param length affix length
     */
    public SuffixTextHandler(CRFDictionary dict, int length) {
        super(dict, length);
    }

    @Override
    protected final CharSequence getAffix(CharSequence text) {
        // The same rule as for prefixes, but the last _length characters are kept. With length 2,
        // "walking" gives "ng", and "walk" (4) is returned unchanged.
        if (text.length() > _length * 2)
            return text.subSequence(text.length() - _length, text.length());
        return text;
    }

}
