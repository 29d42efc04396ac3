package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A lemma gloss whose value is an encoded grammar for transforming from an input word to a lemma.
 *
 * The coding scheme:
 * ! = copy this input character to the output.
 * ~ = do not copy this input character to the output, just increment forward in the input.
 * ^ = do not copy the input characters preceding the coded part of the word.
 * Any other character is appended to the output.
 */

public class LemmaTransformCodeGloss extends AbstractCharVectorGloss implements LemmaGenerator.ForLemma {

    static String copyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
    }

    /**
     * Only ! and ~ consume an input character; ^ and literal characters consume none. Example:
     * code ~u! on ran steps back two chars, keeps the prefix r, skips a, appends u and copies n,
     * giving run.
     */
    private static final char CODE_ACCEPT = '!';
    private static final char CODE_DELETE = '~';
    private static final char CODE_DELETE_ALL = '^';


    public LemmaTransformCodeGloss() {
    }

    public LemmaTransformCodeGloss(final String code) {
        super(code);
    }

    /**
     * Modify a character iterator as appropriate for a generator instance.
     * Subclasses that need to modify the character iterator before processing can override this method.
     * @param source A character iterator containing the characters of a source word.
     */
    protected CharacterIterator getAppropriateCharacterIterator(final CharacterIterator source) {
        return source;
    }

    /**
     * The word from beginIndex to endIndex must hold at least as many characters as the code has !
     * and ~, since the walk back starts at endIndex.
     */
    @Override
    public void appendLemma(final CharacterIterator source, int beginIndex, int endIndex, final StringBuilder resultBuffer) {
        final CharacterIterator ci = getAppropriateCharacterIterator(source);

        // Saved so the iterator is handed back where the caller left it.
        int startingIndex = ci.getIndex();

        ci.setIndex(endIndex);

        boolean hasNonDelimiter = true;

        // Step back over the input characters consumed by the code
        for (int p = value.length() - 1; p >= 0; p--) {
            switch (value.charAt(p)) {
                case CODE_ACCEPT:
                case CODE_DELETE:
                    ci.previous();
                    break;
                case CODE_DELETE_ALL:
                    // ^ consumes no input, so it does not step back; it only drops the prefix.
                    // With ^go, went yields go.
                    hasNonDelimiter = false;
                    break;
            }
        }

        // Unless the code contains a delete-all operator, copy the unchanged prefix
        if (hasNonDelimiter)
            Utils.makeString(resultBuffer, ci, beginIndex, ci.getIndex());

        // The character under the iterator is the next one a ! copies. Literals leave it in place.
        char saveChar = ci.current();

        for (int p = 0; p < value.length(); p++) {
            switch (value.charAt(p)) {
                case CODE_ACCEPT:
                    resultBuffer.append(saveChar);
                    saveChar = ci.next();
                    break;
                case CODE_DELETE_ALL:
                    break;
                case CODE_DELETE:
                    saveChar = ci.next();
                    break;
                default:
                    resultBuffer.append(value.charAt(p));
                    break;
            }
        }

        // The results of the lemma are in the supplied results buffer
        // Move the CharacterIterator back to its original location
        
        ci.setIndex(startingIndex);
    }

    @Override
    public void getLemma(final CharacterIterator input, int beginIndex, int endIndex, final StringBuilder result) {
        result.setLength(0);
        appendLemma(input, beginIndex, endIndex, result);
    }

    /**
     * Unlike the StringBuilder overload, this one appends without clearing result.
     */
    @Override
    public void getLemma(final CharacterIterator input, int beginIndex, int endIndex, final StringBuffer result) {
        final StringBuilder sb = new StringBuilder();
        appendLemma(input, beginIndex, endIndex, sb);
        result.append(sb);
    }

    @Override
    public String getLemma(final CharacterIterator input, int beginIndex, int endIndex) {
        final StringBuilder sb = new StringBuilder();
        appendLemma(input, beginIndex, endIndex, sb);
        return sb.toString();
    }

    @Override
    public int getType() {
        return TYPE_LEMMA_TC;
    }

    @Override
    public void read(final DataInputStream dis, int glossLen) throws IOException {
        super.read_(dis, glossLen);
    }

    @Override
    public void write(final DataOutputStream dos, final GlossMapper gmap) throws IOException, DLTException {
        super.write_(dos, gmap);
    }

    /**
     * A word must hold at least as many characters as the code has ! and ~.
     */
    @Override
    public int getMinSourceLength() {
        int count = 0;
        for (int p = 0; p < value.length(); p++) {
            final char op = value.charAt(p);
            if (op == CODE_ACCEPT || op == CODE_DELETE)
                count++;
        }
        return count;
    }

    @Override
    public String toString() {
        return "TransformCode(" + value + ")";
    }

    @Override
    public int hashCode() {
        return this.hashCode_();
    }

    @Override
    public boolean equals(final Object rhs) {
        return (rhs instanceof LemmaTransformCodeGloss) && super.equals(rhs);
    }

    /**
     * A transformation code built for a source/target word pair.
     */
    public static class Code {

        private final String _code;

        Code(String code) {
            _code = code;
        }

        /**
         * Return the coded lemma in its encoded form.
         */
        public String getCode() {
            return _code;
        }

        /**
         * An approximate measure of the amount of information added to the source word.
         * @return Ten times the number of characters inserted.
         */
        public int insertedChars() {
            // Example: ~u! adds one literal, giving 10. A code made only of !, ~ and ^ gives 0.
            final int codeLength = _code.length();
            if (codeLength == 0)
                return 0;
            int result = 0;
            for (int inputCharIndex = 0; inputCharIndex < codeLength; inputCharIndex++) {
                final char op = _code.charAt(inputCharIndex);
                if (op != CODE_ACCEPT && op != CODE_DELETE && op != CODE_DELETE_ALL) {
                    result += 10;
                }
            }
            return result;
        }
    }

    /**
     * Calculate the transcoding properties of a given source word and a target root.
     *
     * This method builds and returns a collection of plausible Code instances.
     * 
     * @param inflected A word in inflected form.
     * @param root The lexical root form of the word
     * @return A collection of potential coded grammars for the given source/target pair
     */
    public static Collection<Code> getCodes(final String inflected, final String root) {
        // -1 sets no limit on the common-substring length. isRoot true lets a leading deletion be
        // a single ^.
        return buildCode(inflected, root, true, -1);
    }

    private static Collection<Code> buildCode(final String source, final String target, final boolean isRoot, final int minLength) {
        final Collection<Code> coded = new ArrayList<Code>(100);

        // Recursive prefix calls pass the parent's commonLen as minLength, so each level only uses
        // strictly shorter common runs.
        final int commonLen = findLongestSubstring(source, target);
        if (commonLen != 0 && (minLength == -1 || commonLen < minLength)) {
            // Try every position of a common substring of length commonLen in the target and the source.
            for (int si = 0; si + commonLen < target.length() + 1; si++) {
                for (int sj = 0; sj + commonLen < source.length() + 1; sj++) {
                    // indexOf jumps to the next occurrence and the loop's sj++ moves past it, so
                    // each occurrence is visited once.
                    sj = source.indexOf(target.substring(si, si + commonLen), sj);
                    if (sj < 0) {
                        break;
                    }

                    // Capture pre-positioned substrings from the source and target words
                    final String sprefix = target.substring(0, si);

                    Collection<Code> prefixes;
                    // Only when both sides have a prefix is it encoded recursively. Otherwise the
                    // source prefix is deleted and the target prefix is written literally.
                    if (sj > 0 && si > 0) {
                        prefixes = buildCode(source.substring(0, sj), sprefix, isRoot, commonLen);
                    }
                    else {
                        final StringBuilder sb = new StringBuilder();
                        if (sj > 0)
                            addDeletes(sb, sj, isRoot);
                        sb.append(sprefix);

                        prefixes = new ArrayList<Code>(1);
                        prefixes.add(new Code(sb.toString()));
                    }

                    // Capture post-positioned substrings from the source and target words
                    final String ssuffix = target.substring(si + commonLen);
                    Collection<Code> suffixes;

                    final int sidelen = source.length() - sj - commonLen;
                    if (sidelen > 0 && target.length() - si - commonLen > 0) {
                        // Suffixes always use per-character ~ deletes. appendLemma steps back once
                        // per ~ to find where the coded tail starts, and a ^ would not be counted.
                        suffixes = buildCode(source.substring(sj + commonLen), ssuffix, false, -1);
                    }
                    else {
                        final StringBuilder sb = new StringBuilder();
                        addDeletes(sb, sidelen, false);
                        sb.append(ssuffix);

                        suffixes = new ArrayList<Code>(1);
                        suffixes.add(new Code(sb.toString()));
                    }

                    // For all (prefix, suffix) pairs, construct a transcoding sequence that copies
                    // the common substring between them.
                    for (final Code pfx : prefixes) {
                        for (final Code sfx : suffixes) {
                            final StringBuffer sb1 = new StringBuffer(pfx.getCode());
                            // When the run starts both words, no ! is emitted, because appendLemma
                            // already copies it as part of the unchanged prefix. cats to cat
                            // yields ~.
                            if ((0 < sj) | (0 < si)) {
                                for (int numDeletes = commonLen; numDeletes > 0; numDeletes--) {
                                    sb1.append(CODE_ACCEPT);
                                }
                            }
                            sb1.append(sfx.getCode());
                            coded.add(new Code(sb1.toString()));
                        }
                    }
                }
            }
        }

        // The whole-word replacement is always added, so the collection is never empty. For a root
        // it is ^ followed by the target.
        final StringBuilder sb = new StringBuilder();
        addDeletes(sb, source.length(), isRoot);
        sb.append(target);
        coded.add(new Code(sb.toString()));

        return coded;
    }

    // Append delete characters to a StringBuilder: a single delete-all for a root, otherwise one delete per character.
    private static void addDeletes(final StringBuilder target, final int count, final boolean isRoot) {
        // count is ignored for a root: one ^ drops the entire prefix.
        if (isRoot) {
            target.append(CODE_DELETE_ALL);
        }
        else {
            for (int i = count; i > 0; i--) {
                target.append(CODE_DELETE);
            }
        }
    }

    /**
     * Return the length of the longest common substring.
     */
    private static int findLongestSubstring(final String source, final String target) {
        // Find the longest common substring
        int commonLen = 0;

        // Each pass searches only for a match one longer than the best so far. Empty input on
        // either side returns 0; running and run give 3.
        for (int si = 0; si + commonLen < target.length(); si++) {
            int sj = 0;
            for (; sj + commonLen < source.length() && si + commonLen < target.length(); sj++) {
                sj = source.indexOf(target.substring(si, si + commonLen + 1), sj);
                if (sj < 0) {
                    break;
                }
                for (; si + commonLen + 1 < target.length() && sj + commonLen + 1 < source.length(); commonLen++)  {
                    if (source.charAt(sj + commonLen + 1) != target.charAt(si + commonLen + 1)) {
                        break;
                    }
                }
                commonLen++;
            }
        }
        return commonLen;
    }
}
