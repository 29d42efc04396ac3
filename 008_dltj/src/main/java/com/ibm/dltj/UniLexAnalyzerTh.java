package com.ibm.dltj;

import com.ibm.icu.util.ULocale;

/**
 * The analyzer {@link UniLexAnalyzer#getUniLexAnalyzer(ULocale)} gives for Thai. Thai writes no
 * spaces between words, so the words come from the break rules of the Thai locale and the
 * dictionaries, as the generic analyzer finds them.
 */
class UniLexAnalyzerTh extends UniLexAnalyzerEu {

    UniLexAnalyzerTh(ULocale locale) {
        super(locale);
    }
}
