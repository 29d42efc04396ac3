/*
 * Builds the tag for the non-CJK languages. A token with no lemma entries gets a span-only tag, a
 * single entry gets its own tag, and several entries get a compound tag that combines per-entry
 * tags.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.tagger.feature.CompoundTag;
import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.tagger.interpreter.TokenInterpreterType;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;

class TokenInterpreterDefault extends TokenInterpreter<Tag> {

    protected final CompoundTagFactory<?>                  cFactory;

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Acme Software 2003, 2010." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    TokenInterpreterDefault(TokenInterpreterType tt, CompoundTagFactory<?> cFactory) {
        super(tt);
        this.cFactory = cFactory;
    }

    @Override
    public Tag toTag(CharSequence text, int begin, int end, TokenInfo info, boolean isEmpty) {
        assert text != null;

        if (info.isEmpty()) {
            return interpreter.toTag(text, begin, end);
        }

        if (info.size() == 1) {
            TokenInfo.LemmaEntry e = info.getFirst();
            return interpreter.toTag(text, begin, end, e.pos, e.extPos, e.morphBitMaskArray, e.morphBitMaskArray.length, isEmpty);
        }

        // With several entries, entries with a non-zero annotation reference are preferred; all
        // entries are used only if none of those adds to the compound. Each per-entry tag is
        // stored on its entry for the later matching in ProcessingUnit.findLemmaEntry.
        CompoundTag tag = cFactory.create();

        for (TokenInfo.LemmaEntry e : info) {
            // Look only at lemma entries with an annotation reference
            if (e.annoReference != 0) {
                Tag t = interpreter.toTag(text, begin, end, e.pos, e.extPos, e.morphBitMaskArray, e.morphBitMaskArray.length, isEmpty);
                e.tag = t;
                tag.add(t);
            }
        }
        
        // For example, three entries of which only one has an annotation reference yield a
        // compound of that one entry's tag.
        if (!tag.isEmpty()) return tag;
        
        for (TokenInfo.LemmaEntry e : info) {
            Tag t = interpreter.toTag(text, begin, end, e.pos, e.extPos, e.morphBitMaskArray, e.morphBitMaskArray.length, isEmpty);
            e.tag = t;
            tag.add(t);
        }

        // Null is returned only when even the full pass left the compound empty;
        // RuleBasedProcessingUnit then substitutes the unknown tag.
        if (tag.isEmpty()) return null;

        return tag;
    }
    
}
