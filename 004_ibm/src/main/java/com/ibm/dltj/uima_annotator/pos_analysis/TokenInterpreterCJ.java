/*
 * Tags Japanese and Chinese tokens. A token with no lemma entries is tagged from its span alone;
 * otherwise only the first lemma entry is used. The tag is stored on that entry so
 * ProcessingUnit.findLemmaEntry can match it later.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.tagger.interpreter.TokenInterpreterType;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;

class TokenInterpreterCJ extends TokenInterpreter<String> {

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Acme Software 2003, 2010." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    TokenInterpreterCJ(TokenInterpreterType tt) {
        super(tt);
    }

    @Override
    public String toTag(CharSequence text, int begin, int end, TokenInfo info, boolean isEmpty) {
        assert text != null;

        if (info.isEmpty()) {
            return interpreter.toTag(text, begin, end);
        }

        TokenInfo.LemmaEntry e = info.getFirst();
        String tag = interpreter.toTag(text, begin, end, e.pos, e.extPos, e.morphBitMaskArray, e.morphBitMaskArray.length, isEmpty);
        e.tag = tag;
        return tag;
    }

}
