package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.token.TokenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TokenInterpreterPenn implements TokenInterpreter<Tag> {
    /**
     * Exact-text lookup for tokens that are neither alphabetic nor numeric. Keys are Strings, so a
     * hit needs the word to be an equal String, which holds when subSequence returns a String, as
     * it does for String and StringBuilder.
     */
    private final Map<CharSequence, PennTag> symbols = new HashMap<CharSequence, PennTag>();
    private final CompoundTagFactory<PennTag> cFactory = CompoundTagFactory.newInstance(PennTag.class);
    /**
     * Built once and returned for every capitalized token ending in s, so all callers share this
     * instance.
     */
    private final Tag NNPScTag = cFactory.create(PennTag.NNP, PennTag.NNPS);

    /**
     * Determination for matching of {@link PennTag#NNPS}
     * 
     * <p><b>NOTE:</b></p>This is a very simple means of determining the plural NNP by simply
     *  looking at the last character. <it>Currently</it> it is sufficient to support the Penn tag set
     *  in English.
     * 
     * @param in the buffer text
     * @param end the end position of the token
     * @return {@code true} if the last character in the token is 's' or 'S'.
     */
    private boolean matchesNNPS(CharSequence in, int end) {
        // Guards charAt(end - 1). Only the last character counts, so "Smiths" and "SMITHS" both
        // match.
        if (end <= 0) {
            return false;
        }
        char node = in.charAt(end - 1);
        return node == 's' | node == 'S';
    }

    
    /**
     * Determination for matching of {@link PennTag#NNS}, as well as that {@code end} is 
     * greater than {@code 1}.
     * 
     * <p><b>NOTE:</b></p>This is a very simple means of determining the plural NNS by simply
     *  looking at the last two characters. <it>Currently</it> it is sufficient to support the Penn tag set
     *  in English.
     *  
     * @param in the buffer text
     * @param end the end position of the token
     * @return {@code true} if the last character in the token is 's' and the one before is not.
     */
    private boolean matchesNNS(CharSequence in, int end) {
        // Needs two characters before end. Only a lowercase s that is not doubled counts: "cats"
        // matches, but "glass" and "CATS" do not.
        if (end <= 1) {
            return false;
        }
        char node = in.charAt(end - 1);
        return node == 's' && in.charAt(end - 2) != 's';
    }

    /**
     * Constructor for the {@code TokenInterpreterPenn} class.
     */
    public TokenInterpreterPenn() {
        super();

        // Runs of up to three identical marks are listed one by one; "...." or "?!" find no entry
        // and fall through to PUNCT or UNKNOWN.
        symbols.put(".", PennTag.EOS);
        symbols.put("..", PennTag.EOS);
        symbols.put("...", PennTag.EOS);

        symbols.put("!", PennTag.EOS);
        symbols.put("!!", PennTag.EOS);
        symbols.put("!!!", PennTag.EOS);

        symbols.put("?", PennTag.EOS);
        symbols.put("??", PennTag.EOS);
        symbols.put("???", PennTag.EOS);

        symbols.put(",", PennTag.COMMA);
        symbols.put(",,", PennTag.COMMA);
        symbols.put(",,,", PennTag.COMMA);

        symbols.put("(", PennTag.LPAREN);
        symbols.put("[", PennTag.LPAREN);
        symbols.put("{", PennTag.LPAREN);
        symbols.put("<", PennTag.LPAREN);
        
        symbols.put(")", PennTag.RPAREN);
        symbols.put("]", PennTag.RPAREN);
        symbols.put("}", PennTag.RPAREN);
        symbols.put(">", PennTag.RPAREN);

        symbols.put("`", PennTag.QUOTE);
        symbols.put("``", PennTag.QUOTE);
        symbols.put("'", PennTag.QUOTE);
        symbols.put("''", PennTag.QUOTE);
        symbols.put("\u2019", PennTag.QUOTE);
        symbols.put("\u2019\u2019", PennTag.QUOTE);
        symbols.put("\"", PennTag.QUOTE);

        symbols.put("#", PennTag.SYM);
        symbols.put("$", PennTag.DOLLAR);
    }

    /**
     * {@inheritDoc}
     */
    public Tag toTag(CharSequence in, int start, int end) {
        final TokenType t0 = TokenType.valueOf(in, start, end);
        final CharSequence word = in.subSequence(start, end);

        // Alphabetic is tested first, so case subtypes are consulted only for alphabetic tokens.
        if (t0.isSubType(TokenType.Alphabetic)) {
            if (t0.isSubType(TokenType.UppercaseAlphabetic) || t0.isSubType(TokenType.TitlecaseAlphabetic)) {

                // A capitalized token ending in s gets the shared NNP/NNPS compound, not NNPS
                // alone.
                if (matchesNNPS(in, end)) {

                    return NNPScTag;
                }
                return PennTag.NNP;
            } else if (matchesNNS(in, end)) {

                return PennTag.NNS;
            }
            return PennTag.NN;
        } else if (t0.isSubType(TokenType.Numeric)) {

            return PennTag.CD;
        } else {
            // The table is checked before Punctuation, so "(" gets LPAREN, not PUNCT.
            PennTag tag = symbols.get(word);
            if (tag != null) {

                return tag;
            } else if (t0.isSubType(TokenType.Punctuation)) {

                return PennTag.PUNCT;
            }
        }
        return PennTag.UNKNOWN;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("incomplete-switch")
    public Tag toTag(CharSequence in, int start, int end, int type, int ident, int[] flags, int n, boolean dict) {
        List<PennTag> set;
        PennTag lemma;

        switch (type) {
        case 0:
        case 3:

            // Flags are matched by exact value, not by bit, so 0x00410000 (0x00400000 plus the
            // 0x00010000 bit) needs its own case. n must lie between 0 and flags.length; a
            // negative n makes this ArrayList constructor throw.
            set = new ArrayList<PennTag>(n);
            boolean p = false;
            
            for (int ix = 0; ix < n; ix += 1) {
                switch (flags[ix]) {
                case 0x00010000:
                    // proper noun marker
                    p = true;
                    break;
                case 0x00400000:
                    set.add(PennTag.NNS);
                    break;
                case 0x00410000:
                    set.add(PennTag.NNPS);
                    break;
                case 0x00800000:
                    set.add(PennTag.NN);
                    break;
                case 0x00810000:
                    set.add(PennTag.NNP);
                    break;
                default:
                    // do nothing.
                    break;
                }
            }
            
            // With no matching flag, the suffix test decides and the proper-noun marker refines
            // it: "dogs" with the marker gives NNPS, without it NNS.
            if (set.isEmpty()) {

                if (matchesNNS(in, end)) {
                    lemma = (p) ? PennTag.NNPS : PennTag.NNS;
                } else {
                    lemma = (p) ? PennTag.NNP : PennTag.NN;
                }
                return lemma;
            } else {
                // Each matched flag adds one entry, in flag order.
                return cFactory.create(set);
            }

        case 1:
            // a possessive marker makes a possessive pronoun
            for (int ix = 0; ix < n; ix += 1) {
                // Unlike the other cases, this is a bit test, so any flag with 0x00040000 set
                // gives PRP$.
                if ((flags[ix] & 0x00040000) != 0) {
                    return PennTag.PRP$;
                }
            }
            return PennTag.PRP;

        case 2:
            set = new ArrayList<PennTag>(n);
            
            for (int ix = 0; ix < n; ix += 1) {
                final int iix = ix;
                // The decimal -2147483648 below is 0x80000000, the value with only the top bit
                // set.
                switch (flags[iix]) {
                
                // INFINITIVE:
                case -2147483648:
                case 0x41400000:
                case 0x42400000:
                case 0x43400000:
                    set.add(PennTag.VB);
                    break;
                    
                // 3SgPres:
                case 0x01800000:
                case 0x41800000:
                    set.add(PennTag.VBZ);
                    break;
                    
                // PASTPART
                case 0x08000000:
                    set.add(PennTag.VBN);
                    break;
                    
                // GERUND:
                case 0x10000000:
                    set.add(PennTag.VBG);
                    break;
                
                // PAST: 
                case 0x21400000:
                case 0x21800000:
                case 0x22400000:
                case 0x22800000:
                case 0x24400000:
                case 0x24800000:
                    set.add(PennTag.VBD);
                    break;
                    
                // SgPres:
                case 0x42800000:
                case 0x43800000:
                    set.add(PennTag.VBP);
                    break;

                default:   
                }
            }
            
            if (set.isEmpty()) {
                CharSequence seq = in.subSequence(start, end);
                
                // Tested only when no verb flag matched, and case-sensitive. String.equals is true
                // only when seq is itself a String.
                if ("ca".equals(seq)) {

                    // ca "can" is tagged as a modal-aux
                    return PennTag.MD;
                } else if ("wo".equals(seq)) {

                    // wo is tagged as a modal-aux
                    return PennTag.MD;
                }
                return PennTag.VB;
            } else {
                return cFactory.create(set);
            }

        case 4:

            set = new ArrayList<PennTag>(n);
            for (int i = 0; i < n; i++) {
                final int ii = i;
                switch (flags[ii]) {
                // The same three values pick adjective degrees here and adverb degrees in case 5.
                case 0x00080000: //524288:   
                    set.add(PennTag.JJS);
                    break;
                case 0x00100000: //1048576:  
                    set.add(PennTag.JJR);
                    break;
                case 0x00200000: //2097152:
                    set.add(PennTag.JJ);
                    break;
                default:
                    break;
                }
            }

            // Without degree flags an adjective is JJ; case 5 likewise falls back to RB.
            if (set.isEmpty()) {
                return PennTag.JJ;
            } else {
                return cFactory.create(set);
            }

        case 5:
            set = new ArrayList<PennTag>(n);
            for (int ix = 0; ix < n; ix++) {
                final int iix = ix;
                switch (flags[iix]) {
                case 0x00080000: //524288: 
                    set.add(PennTag.RBS);
                    break;
                case 0x00100000: //1048576:  
                    set.add(PennTag.RBR);
                    break;
                case 0x00200000: //2097152:
                    set.add(PennTag.RB);
                    break;
                default:
                    break;
                }
            }
            if (set.isEmpty()) {
                return PennTag.RB;
            } else {
                return cFactory.create(set);
            }

        case 6:

            return PennTag.IN;

        case 7:

            return PennTag.UH;

        case 8:

            // the conjunction "that" is tagged as a preposition
            if ("that".equals(in.subSequence(start, end))) {

                return PennTag.IN;
            }

            return PennTag.CC;

        case 9:

            return PennTag.DT;

        case 10:

            return PennTag.QT;
        }

        // Types outside 0..10 give UNKNOWN.
        return PennTag.UNKNOWN;
    }

    /**
     * Returns the copyright.
     * @return the copyright.
     */
    static String getCopyright() {

        return TokenInterpreter.COPYRIGHT;
    }
}
