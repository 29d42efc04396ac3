/*
 * Turns a character stream into parsing-stream tokens by feeding runs of ordinary characters into
 * a trellis and flushing it when a separator, punctuation mark, line end or the end of text is
 * reached. doProcessText classifies each character by its Unicode type. For a trellis run, it adds
 * two kinds of edge at each position: one per dictionary match found through the subclass's
 * rawLookup, and one for the break iterator's token labelled with its rule status. It then
 * advances with the subclass's stepForward, and the subclass's doProcessTrellis turns the
 * collected edges into output. addDictEntry and decomposeHyphenWord work on the shared
 * characterIterator and dictPos, and both restore the indexes they change.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.RegExpGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.util.ArrayResize;
import com.ibm.dltj.util.factory.ObjectFactory;
import com.ibm.dltj.util.factory.WeakRefCachedObjectFactory;
import com.ibm.icu.lang.UCharacter;

import java.text.CharacterIterator;

/**
 * UniLexAnalyzerTrellis is a base class for analyzers that use
 * a Trellis structure for dynamic programming.
 */
abstract class UniLexAnalyzerTrellis
extends UniLexAnalyzer {

    /**
     * States of the doProcessText loop: S_HAVE means c and cc already hold the current character,
     * S_AWAIT means it must first be read from the iterator, S_READY_FOR_TRELLIS feeds characters
     * into the trellis, and S_END stops the loop.
     */
    private static final int S_AWAIT                  = 0x01;
    private static final int S_HAVE                   = 0x02;
    private static final int S_READY_FOR_TRELLIS      = 0x03;
    private static final int S_END                    = 0xff;


    /**
     * Dictionary lookup position
     */
    protected DictLookupPos dictPos = new DictLookupPos();

    /**
     * <CODE>Trellis</CODE> instance.
     */
    protected Trellis trellis;

    /**
     * Holds one RegExpGloss per break-iterator rule status, indexed by that status and created on
     * first use, so tokens of the same type share one gloss object; addRegExpEntry grows the array
     * when a larger status appears.
     */
    private RegExpGloss[] regexps = new RegExpGloss[1024];

    /**
     * Wraps a single Gloss in a one-element GlossCollection when an instance is requested;
     * subclasses use it to turn bare glosses on trellis edges into collections, and close() clears
     * it.
     */
    protected final ObjectFactory gFactory = new WeakRefCachedObjectFactory() {
        protected Object create(Object o){
            Gloss g = (Gloss)o;
            return new GlossCollection(new GlossListElement(g, null));
        }
    };


    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2008.\n\n";
    }


    /**
     * Uses the stem name as the part-of-speech name too.
     */
    protected UniLexAnalyzerTrellis(String stemName) throws DLTException {
        this(stemName, stemName);
    }


    protected UniLexAnalyzerTrellis(String stemName, String posName)
    throws DLTException {
        super(stemName, posName);
    }


    /**
     * Releases the superclass resources first, then empties the trellis (null if a subclass never
     * set one) and the gloss factory.
     */
    public void close() throws DLTException {
        super.close();
        if (trellis != null) {
            trellis.clear();
        }
        gFactory.clear();
    }


    protected GlossCollection dictLookup(CharacterIterator ci,
    int capFlags) throws DLTException {
        // Tries each dictionary in order from the same start position and returns the first
        // non-null collection. The iterator is set back to pos after every lookup, so each
        // dictionary starts at the same character and the caller finds the index unchanged.
        // Returns null when no dictionary has the word or there are no dictionaries.
        int pos = ci.getIndex();
        // Return the result of the first dictionary that has the word
        for (int d = 0; d < morphoSyntax.dictionaries.length; ++d) {
            GlossCollection gc = morphoSyntax.dictionaries[d]
                .lookupWord(ci, capFlags);
            ci.setIndex(pos);   // reset the position after the lookup
            if (gc != null) {
                return gc;
            }
        }
        return null;
    }


    /**
     * Collects raw FSA matches into morphoSyntax.matches, starting at dictionary pos.dictIdx, and
     * returns how many matches this call added, measured by the growth of mb.mpos; addDictEntry
     * passes morphoSyntax.matches as mb, so both are one buffer. Under cmPolicy 1 it stops after
     * the first dictionary whose rawLookup returns a positive count, otherwise it consults every
     * remaining dictionary; pos.dictIdx ends just past the last one consulted.
     */
    private int dictLookup(CharacterIterator ci, DictLookupPos pos,
    MatchBuffer mb) {
        int pos0 = ci.getIndex();
        int mpos0 = mb.mpos;
        while (pos.dictIdx < morphoSyntax.dictionaries.length) {
            int rc = rawLookup(ci, morphoSyntax.dictionaries[pos.dictIdx].fsa,
                morphoSyntax.matches);
            ci.setIndex(pos0);   // required to reset index after dictionary use
            // Under policy 1 the first matching dictionary ends the lookup
            if (rc > 0 && morphoSyntax.cmPolicy == 1) {
                ++pos.dictIdx;
                break;
            }
            ++pos.dictIdx;
        }
        return mb.mpos - mpos0;
    }


    abstract protected int rawLookup(CharacterIterator ci, MultiNet fsa, MatchBuffer mb);


    /**
     * Adds one trellis edge from pos for each dictionary match found there, ending at the match's
     * end index and carrying its GlossCollection. The buffer is cleared and the search restarted
     * at dictionary 0 so matches from an earlier position are not reused; the shared iterator
     * index is restored at the end.
     */
    private void addDictEntry(int pos) {
        int tpos = characterIterator.getIndex();
        characterIterator.setIndex(pos);
        dictPos.dictIdx = 0;
        morphoSyntax.matches.clear();
        int n = dictLookup(characterIterator, dictPos, morphoSyntax.matches);
        for (int x = 0; x < n; ++x) {
            int endPos = morphoSyntax.matches.index[x];
            GlossCollection g = (GlossCollection)morphoSyntax.matches.gloss[x];
            trellis.addElement(pos, endPos, g);
        }
        characterIterator.setIndex(tpos);
    }


    /**
     * Adds an edge for a break-iterator token labelled with its rule status. When type is beyond
     * the cache, the array grows to the next multiple of 128 above it: type 1030 gives inc 8 and a
     * new length of 1152, so index 1030 fits.
     */
    private void addRegExpEntry(int startPos, int endPos, int type)
    {
        if (regexps.length <= type) {
            int inc = type / 128;
            int newLen = (inc + 1) * 128;
            regexps = (RegExpGloss[])ArrayResize.resize(regexps, newLen);
        }
        RegExpGloss g = regexps[type];
        if (g == null) {
            g = regexps[type] = new RegExpGloss(type);
        }
        trellis.addElement(startPos, endPos, g);
    }


    /**
     * Whitespace, line ends, paragraph separators and other punctuation flush the trellis with
     * doProcessTrellis and are handled directly, while every other character, including an
     * unassigned one that is not the end marker, switches to the trellis state. Returns m_pLPS,
     * the parsing stream built up during the scan.
     */
    protected ParsingStream doProcessText(CharacterIterator ci)
    throws DLTException {
        breakIterator.setText(ci);
        int next = 0;
        int pos = ci.getIndex();
        char c = ci.current();
        int cc = UCharacter.getType(c);
        // The first character is already in c and cc, so the loop starts in S_HAVE instead of
        // reading it again.
        int state = S_HAVE;
        for(;;) {
            switch (state) {
                case S_READY_FOR_TRELLIS:
                    state = S_AWAIT;
                    // An empty trellis is anchored at the first character of the run; a non-empty
                    // one keeps its origin and the new edges extend it.
                    if (trellis.isEmpty()) {
                        pos = ci.getIndex();
                        trellis.init(pos);   // resets the Trellis to the current position
                    }
                    // Dictionary edges and one break-iterator edge are added at each position
                    // before it advances by stepForward; the loop repeats while
                    // trellis.isAmbiguous reports the new index as ambiguous.
                    for (;;) {
                        pos = ci.getIndex();
                        addDictEntry(pos);
                        next = breakIterator.next();
                        int type = breakIterator.getRuleStatus();
                        addRegExpEntry(pos, next, type);
                        // breakIterator was given ci through setText, so next() may have moved it;
                        // the index goes back to pos for stepForward and is then set to the
                        // position it returns.
                        ci.setIndex(pos);
                        pos = stepForward(pos, next, type);
                        ci.setIndex(pos);
                        if (!trellis.isAmbiguous(ci.getIndex())) {
                            break;
                        }
                    }
                    // Returns to S_AWAIT so the character at the new position is classified.
                    continue;

                case S_AWAIT:
                    c = ci.current();
                    cc = UCharacter.getType(c);
                // S_AWAIT falls through here after reading the character; state is reset to
                // S_AWAIT so each case below that continues reads a new character on the next
                // pass.
                case S_HAVE:
                    state = S_AWAIT;
                    switch (cc) {
                        case UCharacter.UNASSIGNED:
                            // CharacterIterator.DONE is U+FFFF, which has the unassigned type, so
                            // end of text is detected here: the trellis is flushed and the loop
                            // ends.
                            if (c == CharacterIterator.DONE)
                            {
                                // end-of-text
                                doProcessTrellis();
                                state = S_END;
                                continue;
                            }
                            state = S_READY_FOR_TRELLIS;
                            continue;

                        // A space separator ends any pending run: the trellis is flushed and the
                        // space skipped.
                        case UCharacter.SPACE_SEPARATOR:
                            doProcessTrellis();
                            ci.next();
                            continue;

                        // Control characters other than CR and LF (a tab, for example) and format
                        // characters flush the trellis and are skipped; CR and LF fall into the
                        // line-end case below.
                        case UCharacter.CONTROL:
                        case UCharacter.FORMAT:
                            doProcessTrellis();
                            if (c == '\r' || c == '\n') {
                                // falls through to LINE_SEPARATOR
                            }
                            else {
                                ci.next();
                                continue;
                            }
                        // Consumes a line end together with following tabs, spaces and repeats of
                        // the same line-end character, and only the first repeat marks a paragraph
                        // at its index. For CR LF CR LF, the first LF is skipped as part of CR LF,
                        // the second CR marks the paragraph and the last LF is skipped. The loop
                        // stops on the first other character, left current for S_AWAIT.
                        case UCharacter.LINE_SEPARATOR:
                            {
                                doProcessTrellis();
                                char lineEnd = c;
                                boolean firstRepeat = true;
                                for (;;) {
                                    c = ci.next();
                                    // CR LF counts as a single line end
                                    if (lineEnd == '\r' && c == '\n') {
                                        continue;
                                    }
                                    // a repeated line end marks a paragraph
                                    if (firstRepeat && c == lineEnd) {
                                        markParagraph(ci.getIndex());
                                        firstRepeat = false;
                                        continue;
                                    }
                                    if (c != lineEnd && c != '\t' && c != ' ') {
                                        break;
                                    }
                                }
                                // Reaching DONE ends the loop here with no further flush, since
                                // the trellis was flushed when the line end was seen.
                                if (c == CharacterIterator.DONE) {
                                    state = S_END;
                                }
                                continue;
                            }

                        // Paragraph markers...
                        case UCharacter.PARAGRAPH_SEPARATOR:
                            {
                                doProcessTrellis();
                                // The paragraph is marked at the separator's own index and the
                                // separator is skipped.
                                pos = ci.getIndex();
                                markParagraph(pos);
                                ci.next();
                                continue;
                            }

                        case UCharacter.OTHER_PUNCTUATION:
                            {
                                doProcessTrellis();
                                pos = ci.getIndex();
                                // Emits a one-character punctuation token from pos to pos+1 after
                                // the pending trellis content.
                                insertPunctuation(pos, pos+1, 65535, c);
                                ci.next();
                                continue;
                            }

                        default:
                            // any other character goes into the trellis
                            state = S_READY_FOR_TRELLIS;
                            continue;
                    }

                // Breaking out of the switch reaches the outer break, which leaves the loop; the
                // other cases use continue to stay inside it.
                case S_END:
                    break;
            }
            break;
        }
        return m_pLPS;
    }


    /**
     * Return true if the hyphen decomposition has to be switched off.
     */
    protected boolean hasDecompHyphenOffFlag() {
        // Bit value 2 of hints switches hyphen decomposition off.
        return (hints & 2) == 2;
    }


    /**
     * Only the hyphen word categories are tested as hyphen words;
     * any other category is never a hyphen word.
     */
    protected boolean isHyphenWord(int startPos, int endPos, int expCls) {
        switch(expCls) {
            case 201:
            case 202:
            case 203:
                return super.isHyphenWord(startPos, endPos, expCls);
            default:
                return false;
        }
    }


    /**
     * Splits a hyphenated token at every '-'. Each segment before a hyphen is looked up and
     * inserted as a parsed gloss, or as an unknown word of class expCls when no dictionary has it,
     * and each hyphen becomes a one-character punctuation token. For "ab-cd" spanning 0 to 5, the
     * hyphen at 2 yields segment 0..2, punctuation 2..3 and, after the loop, segment 3..5. The
     * iterator and dictionary indexes are restored and 1 is always returned.
     */
    protected int decomposeHyphenWord(int startPos, int endPos, int expCls)
    throws DLTException {
        int origPos = characterIterator.getIndex();
        int origDict = dictPos.dictIdx;
        int testPos = startPos;
        for (int i = startPos; i < endPos; ++i) {
            char c = characterIterator.setIndex(i);
            switch(c) {
                case '-':
                    characterIterator.setIndex(testPos);
                    dictPos.dictIdx = 0;
                    GlossCollection gc = dictLookup(characterIterator, i-testPos);
                    if (gc != null) {
                        insertParsedGloss(testPos, i, gc);
                    }
                    else {
                        insertUnknownWord(testPos, i, expCls);
                    }
                    insertPunctuation(i, i+1, 65535, c);
                    testPos = i+1;
                    break;
                default:
                    break;
            }
        }
        // A trailing hyphen leaves testPos equal to endPos, so no empty final segment is looked
        // up.
        if (testPos < endPos) {
            characterIterator.setIndex(testPos);
            dictPos.dictIdx = 0;
            GlossCollection gc = dictLookup(characterIterator, endPos-testPos);
            if (gc != null) {
                insertParsedGloss(testPos, endPos, gc);
            }
            else {
                insertUnknownWord(testPos, endPos, expCls);
            }
        }
        characterIterator.setIndex(origPos);
        dictPos.dictIdx = origDict;
        return 1; // Parsing of hyphen words complete.
    }


    // ********** Abstract trellis handling methods starts here **********************

    // **********************************************************************
    // Abstract method: <CODE>doProcessTrellis</CODE>
    // **********************************************************************

    /**
     * Process the trellis paths sequence.
     * This method is called whenever the contents of the trellis
     * have to be emitted before other tokens or at the end of the text.
     */
    protected abstract void doProcessTrellis() throws DLTException;


    /**
     * Compute next character iterator position
     */
    protected abstract int stepForward(int pos, int next, int type);


    /**
     * Extract first GlossCollection from a list of Trellis Elements.
     */
    protected GlossCollection getFirstGlossCollection(Object[] a) {
        // Scans in array order; returns null when no element is a GlossCollection, including for
        // an empty array.
        for (int i=0; i<a.length; ++i) {
            if (a[i] instanceof GlossCollection) {
                return (GlossCollection)a[i];
            }
        }
        return null;
    }
}
