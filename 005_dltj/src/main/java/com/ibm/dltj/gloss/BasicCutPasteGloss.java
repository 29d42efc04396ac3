package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;
import com.ibm.dltj.util.CharacterMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * This gloss represents the operations of "cut k chars;
 * case conversion to one of lower, upper or capitalize;
 * and then paste these chars".
 */
public abstract class BasicCutPasteGloss extends AbstractCharVectorGloss implements LemmaGenerator {
    /**
     * Count of chars removed from the end of the converted input. It is stored as a short, so
     * larger values passed to the constructors are truncated.
     */
    private short cut;
    /**
     * One of the DLT_CASE_CONV_* values. write keeps only two bits for it, so it must stay within
     * 0 to 3.
     */
    private byte conv;
    private byte options;
    private Converter converter = null; // set by the constructors or by setConverter()

    static String copyright() { return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n"; }

    /** No conversion, lemma does not change as a function of the query (result may still be shorter).
     *  options:  n/a
     */
    public static final byte DLT_CASE_CONV_NOCONV     = 0;
    
    /** Query string is converted to lower case as a function of the lemma.
     *  options:  DLT_FUZZY_CASE_SS_IS_ONE_CHAR
     *            DLT_FUZZY_CASE_FIRST_CHAR_ONLY
     */
    public static final byte DLT_CASE_CONV_TOLOWER    = 1;
    
    /** Query string is converted to upper case as a function of the lemma.
     *  options:  DLT_FUZZY_CASE_SS_IS_ONE_CHAR
     *            DLT_FUZZY_CASE_FIRST_CHAR_ONLY
     */
    public static final byte DLT_CASE_CONV_TOUPPER    = 2;
    
    /** Query string is converted to the capitalized case as a function of the lemma.
     *  options:  DLT_FUZZY_CASE_SS_IS_ONE_CHAR
     *            DLT_FUZZY_CASE_FIRST_CHAR_ONLY
     */
    public static final byte DLT_CASE_CONV_CAPITALIZE = 3;
    
    // options: meaning
    /** If this bit is set, a 'SS' sequence and ß, LATIN SMALL LETTER SHARP S,
     *  are treated as one character by the case conversions. */
    public static final byte DLT_FUZZY_CASE_SS_IS_ONE_CHAR = 0x01;
    /** If this bit is set, only the first char of the query string is touched. */
    public static final byte DLT_FUZZY_CASE_FIRST_CHAR_ONLY= 0x02;
    /** Bits to store Greek conversion mode */
    static final byte DLT_FUZZY_CASE_GREEK      = 0x20;
    static final byte DLT_FUZZY_CASE_GREEK_MASK = 0x1C;

    /**
     * Order matters. calcBestMethod keeps the earliest converter among equally good ones, the
     * no-arg constructor relies on NoConvConverter being last, and setConverter reuses these
     * shared instances for matching (conv, flags) pairs.
     */
    private static final Converter[] CONV_METHODS = {
        new ToLowerConverter(),
        new CapitalizeConverter(),
        new ToUpperConverter(),
        new ToLowerConverterOpt(DLT_FUZZY_CASE_SS_IS_ONE_CHAR),
        new CapitalizeConverterOpt(DLT_FUZZY_CASE_SS_IS_ONE_CHAR),
        new ToUpperConverterOpt(DLT_FUZZY_CASE_SS_IS_ONE_CHAR),
        new NoConvConverter()
    };
    
    BasicCutPasteGloss() {
        this.cut = 0;
        this.conv = DLT_CASE_CONV_NOCONV;
        this.options = 0;
        // Relies on NoConvConverter being the last entry of CONV_METHODS.
        this.converter = CONV_METHODS[CONV_METHODS.length - 1];
    }
    
    /**
     * Creates a glossary entry that will generate an output word equal to <code>output</code> 
     * from a word equal to <code>input</code>.
     * <p>
     * @param input the input word whose best cut, conv, value params we'll estimate.
     * @param output the output word whose best value the glossary entry will try to produce.
     */
    BasicCutPasteGloss(String input, String output) {
        calcBestMethod(input, output);
    }

    /**
     * Sets cut, conv, options and value so that this gloss generates <code>output</code> 
     * from <code>input</code> as closely as possible.
     * <p>
     * @param input the input word whose best cut, conv, value params we'll estimate.
     * @param output the output word whose best value the glossary entry will try to produce.
     */
    protected void calcBestMethod(String input, String output) {
        Converter bestConverter = CONV_METHODS[0];
        // Starts below any reachable prefix length, so the first converter is accepted even when
        // nothing matches.
        int madeLemmaLen = -1;
        int bestDifferentPosition = -1;
        
        int minLen = Math.min(input.length(), output.length());

        /* See what it would take to go from the input word to the output one. */
        CharacterIterator inIt = new StringCharacterIterator(input);
        StringBuilder madeLemma = new StringBuilder();
        
        /* Find a conversion method that will get closest to the output str */
        for (int i = 0; i < CONV_METHODS.length; i++) {
            Converter convMethod = CONV_METHODS[i];
            int differentPosition;
            // Each converter starts from the beginning of the input, since the previous one left
            // the iterator advanced.
            inIt.setIndex(0);
            
            madeLemma.setLength(0);
            try {
                // The whole input is converted with no cut, so its common prefix with the output
                // can be measured.
                convMethod.process(inIt, inIt.getEndIndex(), 0, madeLemma);
            }
            catch (DLTException e) {
                // specified length is within base string, cannot be a bad range exception
                assert false;
            }
            
            differentPosition = findDifferentPosition(output, madeLemma);
            
            // Strict comparison: on a tie the earlier entry of CONV_METHODS is kept.
            if (bestDifferentPosition < differentPosition) {
                bestConverter = convMethod;
                madeLemmaLen = madeLemma.length();
                bestDifferentPosition = differentPosition;
            }
            
            /* note if you find a perfect match, break */
            if (differentPosition == minLen) {
                break;
            }
        }
        this.conv = bestConverter.getConv();
        this.options = bestConverter.getFlags();
        // The gloss pastes whatever of the output follows the common prefix. Example: input
        // "mice", output "mouse": lowercasing gives "mice", which shares "m", so value is "ouse".
        this.value = output.substring(bestDifferentPosition).intern();
        this.converter = bestConverter;
        
        // Cut drops the converted chars after the common prefix: "mice" has 4 and the prefix 1, so
        // cut is 3, and applying the gloss gives "m" + "ouse".
        this.cut = (short)(madeLemmaLen - bestDifferentPosition);
    }
    
    /**
     * @param value the string appended after the cut
     * @param cut the number of chars cut from the converted input
     * @param conv the case conversion type
     * @param options the case conversion flags
     */
    BasicCutPasteGloss(String value, int cut, byte conv, byte options) {
        // Interned so glosses with equal values share one String instance.
        this.value = value.intern();
        this.cut = (short)cut;
        this.conv = conv;
        this.options = options;
        this.setConverter();
    }
    
    /**
     * Shared table entries are reused when conv and options match one exactly. Other combinations,
     * such as DLT_FUZZY_CASE_FIRST_CHAR_ONLY, get a new converter on each call.
     */
    void setConverter() {
        for (int i = 0; i < CONV_METHODS.length; i++) {
            if ((CONV_METHODS[i].getConv() == conv) && (CONV_METHODS[i].getFlags() == options)) {
                converter = CONV_METHODS[i];
                return;
            }
        }

        switch (conv) {
        // NOCONV ignores options, so any nonzero options value with NOCONV ends up here.
        case DLT_CASE_CONV_NOCONV:      converter = new NoConvConverter(); break;
        case DLT_CASE_CONV_TOLOWER:     converter = new ToLowerConverterOpt(options); break;
        case DLT_CASE_CONV_CAPITALIZE:  converter = new CapitalizeConverterOpt(options); break;
        case DLT_CASE_CONV_TOUPPER:     converter = new ToUpperConverterOpt(options); break;
        // With assertions disabled, an unknown conv leaves the current converter in place.
        default:  assert false; break; // unknown conv option value
        }
    }

    // returns the first different character position,
    // or the length of the shorter sequence if one is a prefix of the other
    private static int findDifferentPosition(CharSequence a, CharSequence b) {
        int minLen = Math.min(a.length(), b.length());

        int j = 0;
        for (; j < minLen; j++) {
            if (a.charAt(j) != b.charAt(j)) {
                break;
            }
        }

        // Example: "walk" and "walked" give 4; "mouse" and "mice" give 1.
        return j;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public void read(DataInputStream di, int dataLen) throws IOException {
        // The serialization index and the data length that write puts first.
        di.readInt();
        dataLen = di.readInt();
        rtData = di.readInt();
        short conv = di.readShort();
        // conv sits in the top 2 bits. Masking with 0xFFFF before the unsigned shift stops the
        // short's sign bit from spreading, so the result is 0 to 3.
        this.conv = (byte)((conv & 0xFFFF) >>> 14);
        // options is the low 8 bits of the same short.
        this.options = (byte)(conv & 0xFF);
        // The cut short follows the conv/options short, matching the order in write.
        this.cut  = di.readShort();

        // don't forget the 2 shorts we've read for conv/cut
        dataLen -= 2;
        // After the subtraction, dataLen is the number of value chars, one short each, matching
        // the value.length() + 2 written by write.
        StringBuffer valueBuffer = new StringBuffer(dataLen);
        for (int j = 0; j < dataLen; j++) {
            short s = di.readShort(); 
            valueBuffer.append((char)s);
        }
        value = valueBuffer.toString().intern();
        // Rebuild the converter from the fields just read.
        setConverter();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream)
     */
    public void write(DataOutputStream out, GlossMapper glossMapper) throws IOException, DLTException {
        // Write 4 byte output gloss number.
        out.writeInt(glossMapper.getGlossIndex(this)); 
        // Write 4 byte data length.
        out.writeInt(value.length() + 2); 
        // Write 4 byte rt data.
        out.writeInt(rtData);
        // Write 2 byte conv/options and 2 byte cut
        short scut = 0;
        short sconv = 0;  // conv is in the upper 2 bits
        // scut carries conv in bits 14-15 and options in the low bits, and sconv carries cut.
        // Example: conv 1 with options 1 gives 0x4001.
        scut = (short)(scut | (((short)(conv & 0xFFFF)) << 14));
        scut = (short)(scut | options);
        sconv = cut; 
        // conv/options first, then cut, as read expects.
        out.writeShort(scut);
        out.writeShort(sconv);
        // write value one char at a time
        for (int  j = 0; j < value.length(); j++) {
            // Each char is written as one 2-byte unit, which read turns back into a char.
            out.writeShort(value.charAt(j)); 
        }
    }

    
    /**
     * Appends <code>length</code> chars starting with (and 
     * including) the current position of the iterator to the 
     * given <code>StringBuilder</code>. The iterator is advanced.
     * 
     * @param sb The string to which we append the copied data.
     * @param ci A character iterator positioned at the beginning of 
     *     what we want copied.
     * @param length the number of characters to copy
     */
    static void memcpy(StringBuilder sb, CharacterIterator ci, int length) {
        // The caller must ensure length chars remain: past the end, next() returns
        // CharacterIterator.DONE, which would be appended too. The iterator ends length positions
        // further on.
        char ch = ci.current();
        while (length > 0) {
            sb.append(ch);
            ch = ci.next();
            length--;
        }
    }

    // ----

    /*
     * Converts <code>length</code> chars from the current position of <code>ci</code>,
     * cuts <code>cut</code> chars from the result and appends the value.
     */
    private void apply(CharacterIterator ci, int length, StringBuilder sb) throws DLTException {
        // Rejects negative lengths and ranges past the end of the iterator, so converters never
        // read beyond it.
        if ((length < 0) || (ci.getEndIndex() < ci.getIndex() + length)) {
            throw new DLTException(Messages.getString("error.wordboundary"));
        }

        // The converter is rebuilt from conv and options on every call, so it follows fields
        // changed after construction.
        setConverter();
        this.converter.process(ci, length, this.cut, sb);
        
        // value is pasted after the cut and is never cut itself.
        sb.append(value);
    }

    /**
     * Appends the upper case conversion of the input chars.
     * 
     * @param ci the ci that's positioned and what we're gonna use as the input.
     * @param length how many chars in 'ci' we're gonna try this on.
     * @param sb the StringBuilder we append all the generated output to.
     * @param options the case conversion flags
     */
    static void applyToUpper(CharacterIterator ci, int length, StringBuilder sb, byte options) {
        // With the flag, ß becomes "SS", so the output can grow by one char per ß. The optioned
        // converters therefore cut after converting.
        boolean fuzzyConv = (options & DLT_FUZZY_CASE_SS_IS_ONE_CHAR) == DLT_FUZZY_CASE_SS_IS_ONE_CHAR;
        if (length <= 0) {
            return;
        }
        // The do-while converts the first char unconditionally, so it is counted up front.
        length--;

        char ch = ci.current();
        do {
            switch (ch) {
            case 'ß':
                if (fuzzyConv) {
                    sb.append('S');
                    // Appending 'S' here and 'S' again below turns ß into "SS".
                    ch = 'S';
                    break;
                }
                // fall through to use 'toUpperCase' if it's not 'fuzzy'
            default:
                // Without the flag ß stays ß, since Character.toUpperCase(char) has no one-char
                // uppercase for it.
                ch = Character.toUpperCase(ch);
                break;
            }

            sb.append(ch);
            ch = ci.next();

        } while (!((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) == DLT_FUZZY_CASE_FIRST_CHAR_ONLY) && 
            (length-- > 0));

        // length is still positive only when DLT_FUZZY_CASE_FIRST_CHAR_ONLY ended the loop after
        // the first char; otherwise the final decrement left it at -1.
        if (length > 0) {
            /* copy the remaining chars unchanged */
            memcpy(sb, ci, length);
        }
    }

    /**
     * Appends the lower case conversion of the input chars.
     * 
     * @param ci the ci that's positioned and what we're gonna use as the input.
     * @param length how many chars in 'ci' we're gonna try this on.
     * @param sb the StringBuilder we append all the generated output to.
     * @param options the case conversion flags
     */
    static void applyToLower(CharacterIterator ci, int length, StringBuilder sb, byte options) {
        // With the flag, "SS" becomes one ß, so the output can be shorter than the input.
        boolean sShortcut = (options & DLT_FUZZY_CASE_SS_IS_ONE_CHAR) == DLT_FUZZY_CASE_SS_IS_ONE_CHAR;

        if (length <= 0) {
            return;
        }
        length--;

        char ch = ci.current();
        do {
            char ch2;
            switch (ch) {
            case 'S':
                // 'SS' becomes ß, LATIN SMALL LETTER SHARP S
                if (sShortcut && (length > 0)) {
                    length--;
                    ch2 = ci.next();
                    if ((ch2) == 'S') {
                        ch2 = 'ß';
                        break;
                    }
                    else {
                        // Not a pair: the first 'S' becomes 's', and the following char is
                        // appended below, lowered unless only the first char is touched.
                        sb.append('s');
                        if ((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) != DLT_FUZZY_CASE_FIRST_CHAR_ONLY) {
                            ch2 = CharacterMapper.toLowerCase(ch2);
                        }
                    }
                    break;
                }
                // not fuzzy: use the default toLowerCase

            default:
                ch2 = CharacterMapper.toLowerCase(ch);
                break;
            }
            sb.append(ch2);
            ch = ci.next();

            // With DLT_FUZZY_CASE_FIRST_CHAR_ONLY, only the first char or "SS" pair is converted,
            // and the rest is copied below.
            if ((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) == DLT_FUZZY_CASE_FIRST_CHAR_ONLY) {
                break;
            }
        } while (length-- > 0);

        // Positive only after the break above.
        if (length > 0) {
            /* copy the remaining chars unchanged */
            memcpy(sb, ci, length);
        }
    }

    /**
     * Appends the input chars with the first one converted to lower case.
     * 
     * @param ci the ci that's positioned and what we're gonna use as the input.
     * @param length how many chars in 'ci' we're gonna try this on.
     * @param sb the StringBuilder we append all the generated output to.
     */
    private static void applyLowerFirstOnly(CharacterIterator ci, int length, StringBuilder sb) {
       if (length < 1) {
            return;
        }
        sb.append(CharacterMapper.toLowerCase(ci.current()));
        length--;
        for (; length > 0; length--) {
            sb.append(ci.next());
        }
    }

    /**
     * Appends the upper case conversion of the input chars.
     * 
     * @param ci the ci that's positioned and what we're gonna use as the input.
     * @param length how many chars in 'ci' we're gonna try this on.
     * @param sb the StringBuilder we append all the generated output to.
     */
    static void applyUpperOnly(CharacterIterator ci, int length, StringBuilder sb) {
        // Plain per-char uppercasing with no ß handling.
        char ch = ci.current();
        while (length > 0) {
            sb.append(Character.toUpperCase(ch));
            ch = ci.next();
            length--;
        }
    }

    /**
     * Appends the input chars with the first one converted to upper case.
     * 
     * @param ci the ci that's positioned and what we're gonna use as the input.
     * @param length how many chars in 'ci' we're gonna try this on.
     * @param sb the StringBuilder we append all the generated output to.
     */
    private static void applyUpperFirstOnly(CharacterIterator ci, int length, StringBuilder sb) {
       if (length < 1) {
            return;
        }
        sb.append(Character.toUpperCase(ci.current()));
        length--;
        for (; length > 0; length--) {
            sb.append(ci.next());
        }
    }

    /**
     * Appends the capitalized conversion of the input chars.
     * 
     * @param ci the ci that's positioned and what we're gonna use as the input.
     * @param length how many chars in 'ci' we're gonna try this on.
     * @param sb the StringBuilder we append all the generated output to.
     * @param options the case conversion flags
     */
    static void applyCapitalize(CharacterIterator ci, int length, StringBuilder sb, byte options) {
        // With the flag, a leading "SS" is written as one 'S' and a leading ß as "SS". The rest is
        // lowered, or copied unchanged with DLT_FUZZY_CASE_FIRST_CHAR_ONLY.
        boolean onlyOneSharpCapital = (options & DLT_FUZZY_CASE_SS_IS_ONE_CHAR) == DLT_FUZZY_CASE_SS_IS_ONE_CHAR;

        if (length <= 0) {
            return;
        }
        length--;

        char ch = ci.current();
        switch (ch) {
        case 'S':
            if (onlyOneSharpCapital && (length > 0)) {
                // a leading 'SS' is treated as one char
                length--;
                ch = ci.next();
                if (ch == 'S') {
                    break;
                }
                else {
                    // Not a pair: the 'S' is kept, and the following char is appended below,
                    // lowered unless only the first char is touched.
                    sb.append('S');
                    if ((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) != DLT_FUZZY_CASE_FIRST_CHAR_ONLY) {
                        ch = CharacterMapper.toLowerCase(ch);
                    }
                }
            }
            break;
        case 'ß':
            if (onlyOneSharpCapital) {
                sb.append('S');
                ch = 'S';
                break;
            }
            // it was not onlyOneSharpCapital so fall through to the standard uppercasing
        default:
            ch = Character.toUpperCase(ch);
            break;
        }

        sb.append(ch);

        // Step past the last char consumed above.
        ci.next();
        if ((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) == DLT_FUZZY_CASE_FIRST_CHAR_ONLY) {
            memcpy(sb, ci, length);
        }
        else {
            // The rest goes through applyToLower with the same options, so an "SS" later in the
            // word can also become ß.
            applyToLower(ci, length, sb, options);
        }
    }
    
    /**
     * Appends the input chars with the first one in upper case and the rest in lower case.
     * 
     * @param ci the ci that's positioned and what we're gonna use as the input.
     * @param length how many chars in 'ci' we're gonna try this on.
     * @param sb the StringBuilder we append all the generated output to.
     */
    static void applyCapitalizeOnly(CharacterIterator ci, int length, StringBuilder sb) {
        if (length <= 0) {
            return;
        }
        length--;

        sb.append(Character.toUpperCase(ci.current()));
        ci.next();
        CharacterMapper.toLowerCaseStr(sb, ci, length);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Append the lemma this gloss generates from <code>input</code>
     * into <code>buffer</code>.
     * 
     * @param buffer the <code>StringBuilder</code> into which to append this Lemma; existing content is kept.
     */
    public void appendLemma(CharacterIterator input, int start, int end, StringBuilder buffer)
           throws DLTException {
        // The caller's iterator position is restored on normal return only; if apply throws, the
        // index stays moved.
        int oriIdx = input.getIndex();
        input.setIndex(start);
        this.apply(input, end - start, buffer);
        input.setIndex(oriIdx);
    }

    /**
     * Fill <code>buffer</code> with the same stuff that 
     * <code>getLemma(...)</code> would give a String result of. 
     * The <code>buffer</code>'s existing content is discarded.
     * 
     * @param input the character sequence whose substring we're
     *        converting to its base form.
     * @param buffer where we put the converted token string.
     */
    public void getLemma (CharacterIterator input, int start, int end, StringBuilder buffer)
           throws DLTException {
        // Clears the buffer first, unlike the StringBuffer overload, which appends.
        buffer.setLength(0);
        this.appendLemma(input, start, end, buffer);
    }

    /** Appends the base form of the substring of <code>input</code> from start to end
     *  to <code>buffer</code>.
     * @param input the character sequence whose substring we're converting to its base form.
     * @param start starting offset of the subsequence of input
     * @param end exclusive end offset of the subsequence of input
     * @param buffer the buffer receiving the base form of the input subsequence.
     */
    public void getLemma (CharacterIterator input, int start, int end, StringBuffer buffer)
            throws DLTException {
        // Built separately and appended, so the buffer's existing content is kept.
        StringBuilder s = new StringBuilder(); 
        this.appendLemma(input, start, end, s);
        buffer.append(s);
    }

    /**
     * Generate a String lemma from the substring of <code>input</code> from start to end.
     */
    public String getLemma(CharacterIterator input, int start, int end) throws DLTException {
        StringBuilder s = new StringBuilder();
        appendLemma(input, start, end, s);
        return s.toString();
    }

    /**
     * Generates the lemma of the given word.
     * 
     * @param word the word to convert
     * @return the lemma generated from 'word'
     */
    public String toString(String word) throws DLTException {
        StringBuilder s = new StringBuilder();
        appendLemma(new StringCharacterIterator(word), 0, word.length(), s);
        return s.toString();
    }

    /**
     * @param word a String that we want to know what its root form is.
     * @return A new String containing the root/lemma form of this word.
     * @throws DLTException
     * @deprecated
     */
    @Deprecated
    public String getLemma(String word) throws DLTException {
        return getLemma(new StringCharacterIterator(word), 0, word.length());
    }

    ///////////////////////////////////////////////////////////////////////////

    // ----
    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.AbstractCharVectorGloss#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!super.equals(obj) || !(obj instanceof BasicCutPasteGloss)) {
            return false;
        }
        BasicCutPasteGloss that = (BasicCutPasteGloss)obj;
        // Compares the same four fields that hashCode combines, so equal glosses hash alike.
        return (that.value.equals(value)) &&
            (that.cut == cut) &&
            (that.conv == conv) &&
            (that.options == options);
        }

    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.AbstractCharVectorGloss#compareTo(com.ibm.dltj.Gloss)
     */
    public int compareTo(Gloss x) {
        int baseResult = super.compareTo(x);
        if (baseResult != 0) {
            return baseResult;
        }
        // A gloss of another type that ties in the base comparison compares as equal here.
        if (x instanceof BasicCutPasteGloss) {
            BasicCutPasteGloss a = (BasicCutPasteGloss)x;
        
            int cutDif = cut - a.cut;
            if (cutDif != 0) {
                return cutDif;
            }
            int convDif = conv - a.conv;
            if (convDif != 0) {
                return convDif;
            }
            int opDif = options - a.options;
            if (opDif != 0) {
                return opDif;
            }
        }
        return 0;
    }
    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.AbstractCharVectorGloss#hashCode()
     */
    public int hashCode() {
        return (cut + (conv<<3) + (options<<5)) ^ value.hashCode();
    }

    public String toString() {
        // Initial capacity of 9 for the three numbers, plus the length of
        // the value String.
        StringBuilder e = new StringBuilder(9 + value.length() + 1);
        // Format is @cut conv options +"value", for example @3 1 0 +"ouse".
        e.append('@').append(cut);
        e.append(' ').append(conv);
        e.append(' ').append(options);
        e.append(" +\"").append(value).append('"');
        e.trimToSize();
        return e.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.LemmaGenerator#getMinSourceLength()
     */
    public int getMinSourceLength() {
        // Plain converters need at least cut input chars; the optioned ones check the converted
        // length instead.
        return cut;
    }
    
    // ----
    public byte getConv() { return this.conv; }
    public short getCut() { return this.cut; }
    public byte getOptions() { return this.options; }

    ////////////////////////////////////////////////////
    
    private interface Converter {
        /*
         * Converts the characters in the input.
         * 
         * @param in the input to be converted
         * @param inputLength input's length
         * @param cutK the number of characters to be removed from the end
         *         of the result char sequence
         * @param out StringBuilder that will receive result
         * 
         * @throws DLTException if cutK exceeds the converted length
         */
        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out) throws DLTException;
        
        /*
         * Returns a conversion method type value
         * 
         * @return {@link #DLT_CASE_CONV_NOCONV},
         *         {@link #DLT_CASE_CONV_TOLOWER},
         *         {@link #DLT_CASE_CONV_TOUPPER} or
         *         {@link #DLT_CASE_CONV_CAPITALIZE}
         */
        public byte getConv();
        /*
         * Returns a conversion method flags value
         * 
         * @return a number composed by a combination of following
         *         flags:
         *         <ul>
         *         <li>{@link #DLT_FUZZY_CASE_SS_IS_ONE_CHAR}</li>
         *         <li>{@link #DLT_FUZZY_CASE_FIRST_CHAR_ONLY}</li>
         *         </ul>
         */
        public byte getFlags();
    }
    
    /**
     * Plain converters convert only inputLength - cutK chars. The optioned ones convert everything
     * and then truncate, since SS and ß handling can change the length.
     */
    private static class NoConvConverter implements Converter {
        NoConvConverter() {}
        
        public byte getConv() {
                return DLT_CASE_CONV_NOCONV;
        }
        
        public byte getFlags() {
            return 0;
        }

        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out)
                throws DLTException {
            int len = inputLength - cutK;
            if (len < 0) {
                // Thrown when the input is shorter than the cut.
                throw new DLTException(Messages.getString("error.code"));
            }
            memcpy(out, in, len);
        }
    }
    
    private static class ToLowerConverter implements Converter {
        ToLowerConverter() {}
        
        public byte getConv() {
            return DLT_CASE_CONV_TOLOWER;
        }
        
        public byte getFlags() {
            return 0;
        }

        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out)
                throws DLTException {
            int len = inputLength - cutK;
            if (len < 0) {
                throw new DLTException(Messages.getString("error.code"));
            }
            
            CharacterMapper.toLowerCaseStr(out, in, len);
        }
    }
    
    private static final class ToLowerConverterOpt implements Converter {
        final byte flags;
        ToLowerConverterOpt(byte flags) {
            this.flags = flags;
        }
        
        public byte getConv() {
            return DLT_CASE_CONV_TOLOWER;
        }
        
        public byte getFlags() {
            return flags;
        }

        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out)
                throws DLTException {
            int oldLen = out.length();
            applyToLower(in, inputLength, out, flags);
            int newLen = out.length();
            int len = newLen - oldLen - cutK;
            if (len < 0) {
                throw new DLTException(Messages.getString("error.code"));
            }
            // Drops cutK chars from this call's output only, leaving earlier content of out
            // intact.
            out.setLength(oldLen + len);
        }
    }
    
    private static class ToUpperConverter implements Converter {
        ToUpperConverter() {}
        
        public byte getConv() {
            return DLT_CASE_CONV_TOUPPER;
        }
        
        public byte getFlags() {
            return 0;
        }

        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out)
                throws DLTException {
            int len = inputLength - cutK;
            if (len < 0) {
                throw new DLTException(Messages.getString("error.code"));
            }
            applyUpperOnly(in, len, out);
        }
    }
    
    private static class ToUpperConverterOpt implements Converter {
        final byte flags;
        ToUpperConverterOpt(byte flags) {
            this.flags = flags;
        }
        
        public byte getConv() {
            return DLT_CASE_CONV_TOUPPER;
        }
        
        public byte getFlags() {
            return flags;
        }

        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out)
                throws DLTException {
            int oldLen = out.length();
            applyToUpper(in, inputLength, out, flags);
            int newLen = out.length();
            int len = newLen - oldLen - cutK;
            if (len < 0) {
                throw new DLTException(Messages.getString("error.code"));
            }
            out.setLength(oldLen + len);
        }
    }
    
    private static class CapitalizeConverter implements Converter {
        CapitalizeConverter() {}
        
        public byte getConv() {
            return DLT_CASE_CONV_CAPITALIZE;
        }
        
        public byte getFlags() {
            return 0;
        }

        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out)
                throws DLTException {
            int len = inputLength - cutK;
            if (len < 0) {
                throw new DLTException(Messages.getString("error.code"));
            }
            
            applyCapitalizeOnly(in, len, out);
        }
    }
    
    private static class CapitalizeConverterOpt implements Converter {
        final byte flags;
        CapitalizeConverterOpt(byte flags) {
            this.flags = flags;
        }
        
        public byte getConv() {
            return DLT_CASE_CONV_CAPITALIZE;
        }
        
        public byte getFlags() {
            return flags;
        }

        public void process(CharacterIterator in, int inputLength, int cutK, StringBuilder out)
                throws DLTException {
            int oldLen = out.length();
            applyCapitalize(in, inputLength, out, flags);
            int newLen = out.length();
            int len = newLen - oldLen - cutK;
            if (len < 0) {
                throw new DLTException(Messages.getString("error.code"));
            }
            out.setLength(oldLen + len);
        }
    }


}
