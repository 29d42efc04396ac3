/*
 * Korean variant of the Japanese analyzer. It reuses the reserved-word setup, the state trellis
 * and annotation merging. Instead of normalizing during lookup, it reads text through an NFKD
 * decomposing iterator, and it inserts every match directly with no compound forking. The caller's
 * own iterator is kept aside, so getSourceText returns the undecomposed text while analysis runs
 * on the decomposed one. Reserved glosses are split by phrase start using the Korean morphology
 * gloss.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.KoMorphGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.TrellisPayload;
import com.ibm.dltj.util.DecomposingCharacterIterator;
import com.ibm.dltj.util.DecomposingCharacterIterator.Form;
import com.ibm.dltj.util.Utils;
import com.ibm.dltj.util.Utils.ObjectPair;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.HashSet;

final class UniLexAnalyzerKo extends UniLexAnalyzerJa {

    /**
     * Set by doTextProcessing to the iterator the caller passed in, before any wrapping.
     */
    private CharacterIterator originalIterator;

    /**
     * @deprecated Use {@link #UniLexAnalyzerKo(ULocale)} instead.
     */
    @Deprecated
    UniLexAnalyzerKo(final String loc) throws DLTException {
        this(new ULocale(loc));
    }

    UniLexAnalyzerKo(final ULocale locale) throws DLTException {
        // The protected constructor sets none of these fields, so they are created here.
        // decomposer stays null because the overridden processGloss methods never reach
        // decomposeWord, its only user.
        super(locale, null);
        trellis = new StateTrellisImpl();
        annoDictSet = new HashSet<Dictionary>();
        decomposer = null;
    }


    @Override
    public CharacterIterator getSourceText() {
        // Returned as a clone, so callers cannot move the stored iterator's position.
        return (originalIterator == null) ? null : (CharacterIterator) originalIterator.clone();
    }


    DecomposingCharacterIterator getDecomposedSourceText() {
        return (characterIterator == null) ? null : (DecomposingCharacterIterator) characterIterator.clone();
    }


    @Override
    protected int rawLookup(final CharacterIterator itr, final MultiNet fsa, final MatchBuffer results) {
        // No normalization here; when doProcessText installs the decomposing iterator, the text is
        // already NFKD.
        return fsa.traverse(itr, results);
    }


    @Override
    protected ParsingStream doTextProcessing(final CharacterIterator itr, final ParsingStream ps) throws DLTException {
        originalIterator = itr;
        return super.doTextProcessing(itr, ps);
    }


    @Override
    protected ParsingStream doProcessText(final CharacterIterator itr) throws DLTException {
        if ( reserved.isEmpty() ) {
            throw new DLTException(Messages.getString("invalid.dict.trellis")); //$NON-NLS-1$
        }
        // The decomposing iterator and the inflection stream are installed together on the first
        // call, and the instanceof check stops later calls from repeating it. An iterator that is
        // already decomposing is used as is.
        if ( !(m_pLPS instanceof InflectionParsingStreamKo) && !hasDwbreakFlag() ) {
            if (!(itr instanceof DecomposingCharacterIterator) ) {
                characterIterator = new DecomposingCharacterIterator(itr, Form.NFKD);
            }
            m_pLPS = new InflectionParsingStreamKo(m_pLPS);
            m_pLPS.reset(this);
        }
        return super.doProcessText(itr);
    }


    @Override
    protected void addRegExpEntry(final int start, final int end) {
        final GlossCollection gc = morphoSyntax.getBreakRulesCollection();
        // A PADDING break-rule token is dropped while the trellis is empty, so padding never
        // starts a trellis. Otherwise the first entry initializes the trellis at start.
        if (trellis.isEmpty()) {
            TokenClassGloss tkg = (TokenClassGloss) gc.first();
            if (tkg != null && tkg.getTrellisPayload() == TrellisPayload.PADDING) {
                return;
            }
            trellis.init(start);
        }
        trellis.addElement(start, end, gc);
    }


    @Override
    protected int stepForward(final int startIndex, final int endIndex, final TokenClassGloss tkg) {
        // Classes 303 and 400 advance one character, any other class jumps to endIndex, and an
        // empty or inverted span advances one. Example: start 5, end 9 gives 6 for class 303 and 9
        // otherwise; start 9, end 9 gives 10.
        final int nextIndex = startIndex+1;
        if (startIndex >= endIndex) {
            return nextIndex;
        }
        switch (tkg.getBestClass()) {
            case 303:
            case 400:
                return nextIndex;
        }
       return endIndex;
    }


    @Override
    protected void processGloss(final int start, final int end, final Gloss gloss) {
        // No compound forking: every dictionary match goes straight into the trellis, with
        // annotation merging enabled.
        insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
    }


    @Override
    protected void processGloss(final int start, final int end, final TokenClassGloss tkg, final Object payload) {
        // Goes through the four-argument insertTokenClassGloss, so the inherited handling of class
        // 384 applies.
        insertTokenClassGloss(start, end, tkg, payload);
    }


    @Override
    protected boolean isNounWord(final Gloss gloss)
    {
        if (gloss instanceof MidGloss)
        {
            final KoMorphGloss kGloss =
                ((MidGloss) gloss).getGloss(KoMorphGloss.class);
            return kGloss != null && kGloss.isNoun();
        }
        return false;
    }


    /**
     * Same split as the Japanese version, keyed on the Korean morphology gloss's phrase start.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected ObjectPair<GlossCollection, Boolean>[] prepareReservedGloss(final GlossCollection gc)
    {
        if (gc == null)
        {
            return null;
        }
        final GlossCollection zeroGloss = new GlossCollection();
        final GlossCollection oneGloss = new GlossCollection();

        for (final Gloss g : gc)
        {
            if (g instanceof MidGloss)
            {
                final KoMorphGloss kmGloss =
                    ((MidGloss) g).getGloss(KoMorphGloss.class);
                if (kmGloss == null) {
                    // no morphology gloss: keep the whole collection
                    final ObjectPair<GlossCollection,Boolean> pair =
                        new Utils.ObjectPair<GlossCollection,Boolean>(gc,Boolean.FALSE);
                    return new ObjectPair[] {pair};
                }
                else if (kmGloss.getPhraseStart() == 1)
                {
                    oneGloss.add(g);
                    continue;
                }
            }
            zeroGloss.add(g);
        }
        return new ObjectPair[] {
            new Utils.ObjectPair<GlossCollection,Boolean>(zeroGloss,Boolean.FALSE),
            new Utils.ObjectPair<GlossCollection,Boolean>(oneGloss,Boolean.TRUE)
        };
    }

}
