/*
 * Base for adapters that turn a token's text span and lemma entries into a tag. Each wraps a
 * library interpreter of the given type, which subclasses call; units obtain an adapter from
 * TokenInterpreterFactory by language code.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.tagger.interpreter.TokenInterpreterType;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;

abstract class TokenInterpreter<T> {

    protected final com.ibm.dltj.tagger.interpreter.TokenInterpreter<T> interpreter;

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Acme Software 2003, 2010." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected TokenInterpreter(TokenInterpreterType tt) {
        interpreter = com.ibm.dltj.tagger.interpreter.TokenInterpreterFactory.newInstance()
                .createInterpreter(tt);
    }

    public abstract T toTag(CharSequence text, int begin, int end, TokenInfo info,
            boolean isEmpty);
    
}
