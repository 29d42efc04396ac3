/*
 * Splits a range of characters into runs whose Unicode general category matches a category mask.
 * Each run of two or more characters is reported to a FragmentConsumer as a start and end offset.
 * open must supply the consumer before extractWordParts is called, and close drops both
 * references.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.icu.lang.UCharacter;

import java.text.CharacterIterator;

/**
 * Helper class to decompose a word into fragments*/
public class ApproximateWordDecomposer {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Software Inc. 2003, 2012.\n\n";
    }


    Dictionary[] dictionaries;

    FragmentConsumer consumer;

    MatchBuffer mb = new MatchBuffer();

    public ApproximateWordDecomposer() {
    }


    /** allocate all resources */
    public void open(Dictionary[] dicts, FragmentConsumer fc) {
        this.dictionaries = dicts;
        consumer = fc;
    }

    /** release resources */
    public void close() {
        this.dictionaries = null;
        this.consumer = null;

    }

    /**
     * @param ci
     * @param start_off
     * @param end_off
     */
    public void extractWordParts(CharacterIterator ci, int start_off,
            int end_off) {
        // The caller's iterator position is saved here and restored at the end, so a scan leaves
        // it where it was.
        int saved_off = ci.getIndex();
        ci.setIndex(start_off);
        // Each pass skips characters outside the alpha mask, then consumes one run inside it,
        // stopping at end_off. For example, in "ab-c" with offsets 0 to 4 the runs are "ab" (0 to
        // 2, reported) and "c" (3 to 4, length 1, dropped).
        while (start_off < end_off) {
            int cat = UCharacter.getType(ci.current());
            while ((0 == (UCharacterCategoryMask.UMASK(cat) & (UCharacterCategoryMask.alpha)))
                    && (start_off < end_off)) {
                start_off++;
                ci.next();
                cat = UCharacter.getType(ci.current());
            }
            int from_off = start_off;

            while ((0 != (UCharacterCategoryMask.UMASK(cat) & (UCharacterCategoryMask.alpha)))
                    && (start_off < end_off)) {
                start_off++;
                ci.next();
                cat = UCharacter.getType(ci.current());
            }
            // only parts longer than one character become fragments
            if ((start_off - from_off) > 1)
                consumer.createFragment(from_off, start_off,
                        201,
                        255);
        }
        ci.setIndex(saved_off);

    }

    /**
     * Runs the same scan with a caller-supplied category mask, and reports fragments with 0
     * instead of 201 as the third argument.
     */
    public void extractWordParts(CharacterIterator ci, int start_off,
            int end_off, int mask) {
        int saved_off = ci.getIndex();
        ci.setIndex(start_off);
        while (start_off < end_off) {
            int cat = UCharacter.getType(ci.current());
            while ((0 == (UCharacterCategoryMask.UMASK(cat) & mask))
                    && (start_off < end_off)) {
                start_off++;
                ci.next();
                cat = UCharacter.getType(ci.current());
            }
            int from_off = start_off;

            while ((0 != (UCharacterCategoryMask.UMASK(cat) & mask))
                    && (start_off < end_off)) {
                start_off++;
                ci.next();
                cat = UCharacter.getType(ci.current());
            }
            // only parts longer than one character become fragments
            if ((start_off - from_off) > 1)
                consumer.createFragment(from_off, start_off, 0, 255);
        }
        ci.setIndex(saved_off);

    }

}
