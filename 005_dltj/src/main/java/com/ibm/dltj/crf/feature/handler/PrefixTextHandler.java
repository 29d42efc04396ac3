package com.ibm.dltj.crf.feature.handler;

import com.ibm.dltj.crf.CRFDictionary;

/**
 * A handler that only keep prefixes.
 */
final class PrefixTextHandler extends AffixTextHandler {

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
    public PrefixTextHandler(CRFDictionary dict, int length) {
        super(dict, length);
    }

    @Override
    protected final CharSequence getAffix(CharSequence text) {
        // Only tokens longer than twice the length are cut. With length 3, "abcdefg" (7) gives
        // "abc", while "abcdef" (6) is returned whole.
        if (text.length() > _length * 2)
            return text.subSequence(0, _length);
        return text;
    }

}
