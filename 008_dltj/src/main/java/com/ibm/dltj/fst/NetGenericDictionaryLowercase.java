package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.netgeneric.NetGenericReadOnly;

import java.text.CharacterIterator;

/**
 * This class provides basic functionality for a dictionary consisting of
 * lowercase-only glosses. This class relies on a CharacterMapLowercase for
 * accepting mixed and upper-case strings as well.
 */
public class NetGenericDictionaryLowercase extends NetGenericDictionary {
    static String copyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n";
    }

    /**
     * Static so the no-argument constructor can call it inside super(...), before the instance
     * exists.
     */
    public static CharacterMap createCharacterMap() {
        return new CharacterMapLowercase(4, 3);
    }

    public NetGenericDictionaryLowercase() throws DLTException {
        super(new GlossCollectionHandler(null), createCharacterMap());
    }

    public NetGenericDictionaryLowercase(
            GlossCollectionHandler glossCollectionHandler, CharacterMap charMap)
            throws DLTException {
        super(glossCollectionHandler, charMap);
        // Sanity check ...
        assert(charMap instanceof CharacterMapLowercase);
    }

    public NetGenericDictionaryLowercase(int overbuildFactor,
                                         GlossCollectionHandler glossCollectionHandler,
                                         CharacterMap charMap)
            throws DLTException {
        super(overbuildFactor, glossCollectionHandler, charMap);
        // Sanity check ...
        assert(charMap instanceof CharacterMapLowercase);
    }

    /**
     * Look up a key in the body of the dictionary. The first
     * {@code nodeCount} transitions are taken from {@code text}; after them,
     * one more transition using the key terminator is performed.
     *
     * @param text A {@link CharacterIterator} containing the key value to match
     * in the dictionary.
     * @param nodeCount The number of transitions to make before attempting the
     * key terminator. This is the length of the key.
     * @param glossFilterOption The set of rules to apply to the glosses found.
     * @param glossApplyOption The case state that the key must match to
     * produce a match.
     *
     * @return A <code>GlossCollection</code> containing the glosses associated
     * with this key, or null if no matching gloss is found.
     */
    public GlossCollection get(CharacterIterator text,
                               int nodeCount,
                               int glossFilterOption,
                               int glossApplyOption) {
        // An empty net returns before text is read, so the iterator position is unchanged.
        if (net.isEmpty() == true) {
            return (null);
        }

        final int inputStartIndex = text.getIndex();
        // Computed before the loop counts nodeCount down; e.g. start 10 and nodeCount 4 give 14,
        // the index just past the key.
        final int inputEndIndex = inputStartIndex + nodeCount;
        // The map is indexed by raw char values, including CharacterIterator.DONE read past the
        // end of text, so it must cover the whole char range.
        final char charMap[] = ((CharacterMapLowercase) char_map).getCharMap();
        int caseState = 1;

        /*
         * Create a new, local NetGenericReadOnly state iterator. This can
         * be used to successively traverse the NET.
         */
        NetGenericReadOnly net_ro_i = net.getReader();

        // Mapped characters hold the transition offset in the low 14 bits and
        // case information above them.
        char c = charMap[text.current()];
        int charOffset = c & 0x3fff;
        int base = net.first_base();

        // Each step is checked before base and caseState change; on a missing transition the
        // method returns null with text left after the characters matched so far.
        while (--nodeCount >= 0) {
            if (net_ro_i.transitionPresent(base, charOffset) == false) {
                return (null);
            }
            // The two bits above the offset drive the case tracker, one step per key character,
            // starting from state 1.
            caseState = CaseGloss.CaseExtractor.takeStepWithOffset(caseState, c
                                                                   >> 14);
            base = net_ro_i.transitionValue(base, charOffset);
            // Reads one character ahead; after the last key character this mapped value is never
            // used as a transition.
            c = charMap[text.next()];
            charOffset = c & 0x3fff;
        }

        // Test for the key terminator transition (3) after the last key character.
        if (net_ro_i.transitionPresent(base, 3) == false) {
            return (null);
        }

        int glossIdx = net_ro_i.transitionValue(base, 3);
        // The terminator's transition value is an index into the gloss table, not a node base.
        GlossCollection gClt = glosses.getGlossByIdx(glossIdx);

        int caseOffset = CaseGloss.CaseExtractor.getCaseMask( caseState );
        // filterByCase may give null (the traverse methods test for it), so a key present in the
        // net can still yield null here.
        gClt = gClt.filterByCase( CaseGloss.applyMethod(caseOffset, glossApplyOption), glossFilterOption, text, inputStartIndex, inputEndIndex);

        return (gClt);
    }

    /**
     * Identify potential keys from the dictionary in the text.
     *
     * @param text A {@link CharacterIterator} containing the text to analyze.
     * @param matchBuffer A {@link MatchBuffer} that will be filled with potential key matches
     *
     * @return The match length reported by the buffer, or -1 if the dictionary is empty.
     */
    public int traverse(CharacterIterator text, MatchBuffer matchBuffer) {
        if (net.isEmpty() == true) {
            return (-1);
        }

        int base = net.first_base();
        int caseState = 1;

        final char charMap[] = ((CharacterMapLowercase) char_map).getCharMap();
        char c = charMap[text.current()];
        int charOffset = c & 0x3fff;

        // Walks as far as the net allows; the iterator ends on the first character without a
        // transition and is not reset.
        while (net.transitionPresent(base, charOffset)) {
            base = net.transitionValue(base, charOffset);

            caseState = CaseGloss.CaseExtractor.takeStepWithOffset(caseState, c
                                                                   >> 14);

            c = charMap[text.next()];
            charOffset = c & 0x3fff;

            // If the path ends at this node, add a match.
            if (net.transitionPresent(base, 3)) {
                // text.getIndex() is already one past the matched character, so it is the
                // exclusive end of this key; every prefix that is a key is added, shortest first.
                matchBuffer.add(text.getIndex(),
                                getGlossByNode(base),
                                CaseGloss.CaseExtractor.getCaseMask(caseState));
            }
        }

        // pushMatch runs only for a positive length; -1 is kept for an empty dictionary.
        int pathLength = matchBuffer.matchLength();
        if (pathLength > 0) {
            matchBuffer.pushMatch();
        }

        return (pathLength);
    }

    /**
     * Identify potential keys from the dictionary in the text that meet the
     * filter conditions provided in the call. All glosses from potential
     * matches that cannot satisfy {@code glossFilterOption} and
     * {@code glossApplyOption} are removed from possible key matches. If no
     * glosses remain after filtering, then no match is made.
     *
     * @param text A {@link CharacterIterator} containing the text to analyze.
     * @param matchBuffer A {@link MatchBuffer} that will be filled with potential key matches
     * @param glossFilterOption The set of rules to apply to the glosses found.
     * @param glossApplyOption The case state that a matched string must meet
     * to produce a match.
     *
     * @return The match length reported by the buffer, or -1 if the dictionary is empty.
     */
    public int traverse(CharacterIterator text,
                        MatchBuffer matchBuffer,
                        int glossFilterOption,
                        int glossApplyOption) {
        if (net.isEmpty() == true) {
            return (-1);
        }

        // Captured before any advance so filterByCase sees the span from the start of the
        // candidate key.
        final int inputStartIndex = text.getIndex();

        int base = net.first_base();

        int caseState = 1;
        final char charMap[] = ((CharacterMapLowercase) char_map).getCharMap();
        char c = charMap[text.current()];
        int charOffset = c & 0x3fff;

        while (net.transitionPresent(base, charOffset)) {
            base = net.transitionValue(base, charOffset);

            caseState = CaseGloss.CaseExtractor.takeStepWithOffset(caseState, c
                                                                   >> 14);

            c = charMap[text.next()];
            charOffset = c & 0x3fff;

            if (net.transitionPresent(base, 3)) {
                int caseOffset = CaseGloss.CaseExtractor.getCaseMask(caseState);

                final int inputEndIndex = text.getIndex();

                // Add here ...
                GlossCollection gClt = getGlossByNode(base);

                gClt = gClt.filterByCase( CaseGloss.applyMethod(caseOffset, glossApplyOption), glossFilterOption, text, inputStartIndex, inputEndIndex);

                // A prefix whose glosses all fail the case filter is left out, but the walk goes
                // on to longer keys.
                if (gClt != null) {
                    matchBuffer.add(inputEndIndex, gClt, caseOffset);
                }
            }
        }

        int pathLength = matchBuffer.matchLength();
        if (pathLength > 0) {
            matchBuffer.pushMatch();
        }

        return (pathLength);
    }

    /**
     * Forward scan for matching glosses which also meet
     * {@code glossFilterOption} and {@code glossApplyOption} filter conditions.
     * Only the longest match is added to the buffer.
     *
     * @return Whether a match was found.
     */
    public boolean traverseLongest(CharacterIterator text,
                                   MatchBuffer matchBuffer,
                                   int glossFilterOption,
                                   int glossApplyOption) {
        if (net.isEmpty() == true) {
            return (false);
        }

        // 0 means no match: a match end is always greater than the start index, which is not
        // negative, so it cannot be 0.
        int maxIndex = 0;
        GlossCollection gClt = null;
        int maxCaseOffset = -1;

        int base = net.first_base();

        final char charMap[] = ((CharacterMapLowercase) char_map).getCharMap();
        int caseState = 1;
        final int inputStartIndex = text.getIndex();

        /*
         * Create a new, local NetGenericReadOnly state iterator. This can
         * be used to successively traverse the NET.
         */
        NetGenericReadOnly net_ro_i = net.getReader();

        char c = charMap[text.current()];
        int charOffset = c & 0x3fff;

        while (net_ro_i.transitionPresent(base, charOffset)) {
            base = net_ro_i.transitionValue(base, charOffset);

            caseState = CaseGloss.CaseExtractor.takeStepWithOffset(caseState, c
                                                                   >> 14);

            c = charMap[text.next()];
            charOffset = c & 0x3fff;

            // Check if we have a match at this point in the path.
            if (net_ro_i.transitionPresent(base, 3)) {
                final int caseOffset = CaseGloss.CaseExtractor.getCaseMask(caseState);

                final int inputEndIndex = text.getIndex();

                GlossCollection gClt2 = getGlossByNode(base);
                gClt2 = gClt2.filterByCase( CaseGloss.applyMethod(caseOffset, glossApplyOption), glossFilterOption, text, inputStartIndex, inputEndIndex);

                // A later, longer match overwrites earlier ones, so only the longest one that
                // passed the filter survives.
                if (gClt2 != null) {
                    maxIndex = inputEndIndex;
                    gClt = gClt2;
                    maxCaseOffset = caseOffset;
                }
            }
        }

        // Add the longest match to the MatchBuffer.
        if (maxIndex != 0) {
            // Only this single entry is recorded, through addMax.
            matchBuffer.addMax(maxIndex, gClt, maxCaseOffset);
            matchBuffer.pushMatch();
        }

        return (maxIndex != 0);
    }
}
