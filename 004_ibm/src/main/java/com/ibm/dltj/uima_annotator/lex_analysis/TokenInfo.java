package com.ibm.dltj.uima_annotator.lex_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.util.ArrayUtils;
import com.ibm.dltj.util.ListBase;
import com.ibm.dltj.util.PooledListHandler;
import com.ibm.dltj.util.StringBufferCharacterIterator;
import com.ibm.langware.annotator.Copyright;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;

/**
 * Collection of information about a token that may be annotated.
 *
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public final class TokenInfo extends PooledListHandler<TokenInfo.LemmaEntry,TokenInfo> {
    /** Policy on what to do with the entries when there are more gloss
     * entries than can be committed. */
    public enum RetainmentPolicy implements Comparator<LemmaEntry> {
        /** Save the highest-ranked entry. */
        BEST_ONLY {
            @Override
            public void apply(TokenInfo instance) {
                // Requires at least one gathered entry. This policy never sorts, so compare is not
                // used by apply.
                assert  instance.size() >= 1;

                instance.clear();
                instance.commitItem();
            }
            @Override
            public int compare(LemmaEntry gle1, LemmaEntry gle2) {
                // This will just keep the best item, the one that was first
                // inserted into the list (i.e., the one pointed to by the
                // PooledListHandler's size).
                assert false;
                // Reached only with assertions disabled, where every pair counts as equal.
                return 0;
            }
        },

        /** Keep POS and unique spellings. */
        UNIQUE_LEMMA_STRING_AND_POS() {
            @Override
            public void apply(TokenInfo instance) {
                // The policy itself is passed as the comparator that decides which entries count
                // as duplicates.
                instance.removeDuplicates(this);
            }
            @Override
            public int compare(LemmaEntry gle1, LemmaEntry gle2) {
                final int result;

                // Orders by numeric part of speech first, so two entries with the same spelling
                // but different POS both stay distinct.
                if (gle1.pos != gle2.pos) {
                    result = gle1.pos - gle2.pos;
                } else {
                    final String spelling1 = gle1.getLemmaString();
                    final String spelling2 = gle2.getLemmaString();

                    if (spelling1 == null) {
                        // A null spelling sorts after any non-null spelling, and two nulls compare
                        // equal.
                        result = spelling2 == null ? 0 : 1;
                    } else if (spelling2 == null) {
                        result = -1;
                    } else {
                        result = spelling1.compareTo(spelling2);
                    }
                }
                return result;
            }
        },

        /** Only keep unique spellings. */
        UNIQUE_LEMMA_STRING() {
            @Override
            public void apply(TokenInfo instance) {
                instance.removeDuplicates(this);
            }
            @Override
            public int compare(LemmaEntry gle1, LemmaEntry gle2) {
                final int result;

                // Part of speech is ignored here, so entries with the same spelling count as equal
                // whatever their POS.
                final String spelling1 = gle1.getLemmaString();
                final String spelling2 = gle2.getLemmaString();

                if (spelling1 == null) {
                    // Same null rule as UNIQUE_LEMMA_STRING_AND_POS: null sorts last.
                    result = spelling2 == null ? 0 : 1;
                } else if (spelling2 == null) {
                    result = -1;
                } else {
                    result = spelling1.compareTo(spelling2);
                }
                return result;
            }
        };

        /** Apply the retainment policy. */
        public abstract void apply(TokenInfo tokenInfo);
    }

    /** Tokens may be decomposed. */
    public static enum BasicType {
        /** Token type is unknown */
        UNKNOWN(false, true),
        /**
         * Declaration order matters. promote falls back to the higher ordinal, so moving a
         * constant changes which type wins.
         */
        PUNCTUATION(false, true),
        MWU(true, false) { @Override
            void performAnnotation(AnnotationsCreator ac, TokenInfo tii)
                throws AnalysisEngineProcessException {
                // Stores the new annotation address on the token, replacing the 0 left by reset.
                tii.addr = ac.createNewMWUAnnotation(tii);
            }
        },
        /**
         * Keeps whatever addr the token already has.
         */
        MWU_ANNOTATED(true, false) { @Override
            void performAnnotation(AnnotationsCreator ac, TokenInfo tii)
                throws AnalysisEngineProcessException {
                // already annotated; nothing to do.
            }
        },
        STD_GENERIC(false, true),
        /** The token is itself a standard (dictionary) entry. */
        STD(true, true),
        COMPOUND(false, true) { @Override
            void performAnnotation(AnnotationsCreator ac, TokenInfo tii)
                throws AnalysisEngineProcessException {
                // The flag follows isDictMatch: false here, true for COMPOUND_MATCHED.
                tii.addr = ac.createNewCompoundAnnotation(tii, false);
            }
        },
        COMPOUND_MATCHED(true, true) { @Override
            void performAnnotation(AnnotationsCreator ac, TokenInfo tii)
                throws AnalysisEngineProcessException {
                tii.addr = ac.createNewCompoundAnnotation(tii, true);
            }
        };

        /** Indicates whether some part of the original form is retained. */
        final boolean isDictMatch;

        /** Indicates whether the token is to be tagged. */
        public final boolean isTagged;

        /** Constructor */
        BasicType(boolean isDictMatch, boolean isTagged) {
            this.isDictMatch = isDictMatch;
            this.isTagged = isTagged;
        }

        /**
         * A very simple heuristic for how to accommodate for a variety of results.
         * @param bt The description to adapt to.
         * @return Description that handles other description.
         */
        public BasicType promote(BasicType bt) {
            final BasicType result;

            // Checked first, so a COMPOUND meeting MWU, MWU_ANNOTATED, STD or COMPOUND_MATCHED
            // yields COMPOUND_MATCHED. For example, COMPOUND.promote(STD) and
            // MWU.promote(COMPOUND) both give COMPOUND_MATCHED.
            if ((this == COMPOUND && bt.isDictMatch)
                    || (bt == COMPOUND && this.isDictMatch)) {
                result = COMPOUND_MATCHED;
            } else if (this == MWU ^ bt == MWU) {
                // Exactly one side is MWU, e.g. MWU.promote(PUNCTUATION) gives STD. MWU with MWU
                // falls through to the default and stays MWU.
                result = STD;
            } else {
                // default heuristic: pick maximum ordinal value
                result = bt.ordinal() > this.ordinal() ? bt : this;
            }

            return result;
        }

        /** Performs the UIMA annotations on behalf of this basic type. */
        void performAnnotation(AnnotationsCreator ac, TokenInfo tii)
            throws AnalysisEngineProcessException {
            // this applies to: STD, STD_GENERIC, PUNCTUATION, UNKNOWN
            tii.addr = ac.createNewTokenAnnotation(tii, ac.isInCompound());
        }
    };

    /** Basic type on which analysis on this token is performed. */
    public BasicType type;

    /**
     * Word class of the token; when tokens are accommodated, the larger
     * value is kept.
     */
    public int wclass;

    /** Indicates whether this token has been skipped. */
    public boolean skipped = false;

    /** Start of the token.  */
    public int begin;

    /** End of the token.  */
    public int end;

    /** address of the token; valid token addresses start at 1 */
    public int addr;

    /** Set the values on this item */
    public void reset(int begin, int end,
                      int initialWClass, BasicType type) {
        this.type  = type;
        this.begin = begin;
        this.end   = end;
        this.wclass = initialWClass;
        // 0 marks no annotation yet, since valid addresses start at 1.
        this.addr  = 0;

        // Drops lemma entries left from the previous use of this instance.
        this.clear();

        this.skipped = false;
    }

    /** Adjust the values of this to accommodate for some other token. */
    public void accommodate(int other_wclass, BasicType other_type) {
        // All three branches of promote are symmetric, so the order in which tokens are
        // accommodated does not change the resulting type.
        type = type.promote(other_type);

        // Example: wclass 3 accommodating 5 becomes 5, and accommodating 2 stays 3.
        wclass = Math.max(wclass, other_wclass);
    }

    /** An empty token; its first lemma entry is the list's spare. */
    public TokenInfo() {
        super(new LemmaEntry());
    }

    @Override
    public TokenInfo createNew() {
        return new TokenInfo();
    }

    @Override
    public String toString() {
        return type + super.toString();
    }

    /** Entry for the gloss's particulars for the token. */
    public static final class LemmaEntry extends ListBase<LemmaEntry> {
        /** Tag to resolve POS names from IDs. */
        public Object tag;

        /** Best spelling of the lemma */
        private String lemmaString;

        /** Base string for the lemmas */
        public String surfaceString;
        /** Lemma gloss that generated the list */
        public LemmaGenerator lemmaGloss;
        /** Part-of-speech, numeric code */
        public int pos;
        /** Is the entry a stopword? */
        public int stop;
        /** Lemma constrains entry */
        public int constraints;
        /** Array of morhpological bitmask fields */
        public int[] morphBitMaskArray = ArrayUtils.EMPTY_INT_ARRAY;
        /** Extended POS */
        public int extPos;
        /** Japanese particle start */
        public int jpStart;
        /** JKom */
        public int jkom;
        /** Address of the annotation referencing this lemma entry. */
        public int annoReference;

        /** The FS referencing this lemma entry.  We maintain a single
         * instance of the entry in this structure because it can be
         * referenced by two different constructs in the CAS (an FSArray and
         * a 'lemma' feature).
         */
        int fsReference;

        /** Empty entry so that we can populate the list */
        public LemmaEntry() {
            // do nothing
        }

        /** Copy constructor */
        public LemmaEntry(LemmaEntry orig) {
            // tag and annoReference are not copied, so the copy starts with null and 0 for them.
            this.lemmaString = orig.lemmaString;
            this.lemmaGloss = orig.lemmaGloss;
            this.surfaceString = orig.surfaceString;
            this.pos = orig.pos;
            this.stop = orig.stop;
            this.constraints = orig.constraints;
            // Shares the same array, which keeps equals true between copy and original, because
            // equals compares this field by reference.
            this.morphBitMaskArray = orig.morphBitMaskArray;
            this.extPos = orig.extPos;
            this.jpStart = orig.jpStart;
            this.jkom = orig.jkom;
            this.fsReference = orig.fsReference;
        }

        public void reset() {
            this.lemmaString = null;
            this.lemmaGloss = null;
            this.surfaceString = null;
            this.pos = 0;
            this.stop = 0;
            this.constraints = 0;
            // The shared empty array rather than null, as in a fresh entry.
            this.morphBitMaskArray = ArrayUtils.EMPTY_INT_ARRAY;
            this.extPos = 0;
            this.jpStart = 0;
            this.jkom = 0;
            this.fsReference = 0;
            this.annoReference = 0;
            this.tag = null;
        }

        @Override
        public LemmaEntry createNew() {
            return new LemmaEntry();
        }

        public String getLemmaString() {
            // Computed once and cached. Later changes to surfaceString or lemmaGloss are not seen
            // until reset or setLemmaString.
            if (lemmaString == null) {
                if (lemmaGloss != null) {
                    // A gloss failure is swallowed and falls back to surfaceString below.
                    try {
                        lemmaString = lemmaGloss.getLemma(
                            new StringBufferCharacterIterator(surfaceString),
                            0,
                            surfaceString.length());
                    } catch (DLTException e) {
                        // do nothing; bad gloss data.
                    }
                }
                // An empty lemma counts as none. If surfaceString is also null, the result is null
                // and the lookup runs again on the next call.
                if (lemmaString == null || lemmaString.length() == 0) {
                    lemmaString = surfaceString;
                }
            }
            return lemmaString;
        }

        public void setLemmaString(String str) {
            this.lemmaString = str;
        }

        @Override
        public int hashCode() {
            // lemmaString, tag, fsReference and annoReference do not contribute to the hash.
            final int prime = 31;
            int result = 1;
            result = prime * result + pos;
            result = prime * result + stop;
            result = prime * result + constraints;
            result = prime
                        * result
                        + ((surfaceString == null) ? 0 : surfaceString.hashCode());
            result = prime * result + ((lemmaGloss == null) ? 0 : lemmaGloss.hashCode());
            result = prime * result + Arrays.hashCode(morphBitMaskArray);
            result = prime * result + extPos;
            result = prime * result + jkom;
            result = prime * result + jpStart;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            LemmaEntry other = (LemmaEntry) obj;
            if (pos != other.pos) return false;
            if (stop != other.stop) return false;
            if (constraints != other.constraints) return false;
            // Lemma strings are compared only when the glosses differ. Entries sharing one gloss
            // instance are not checked on their lemma strings. The check may compute and cache the
            // lemma string on both entries.
            if (lemmaGloss != other.lemmaGloss) {
                final String str1 = this.getLemmaString();
                final String str2 = other.getLemmaString();

                if (str1 == null) {
                    if (str2 != null) return false;
                } else if (! str1.equals(str2)) {
                    return false;
                }
            }
            // Reference comparison: arrays with the same contents in different instances make the
            // entries unequal.
            if (morphBitMaskArray != other.morphBitMaskArray) return false;
            if (surfaceString == null) {
                if (other.surfaceString != null) return false;
            } else if (!surfaceString.equals(other.surfaceString)) {
                return false;
            }
            if (extPos != other.extPos) return false;
            if (jkom != other.jkom) return false;
            if (jpStart != other.jpStart) return false;
            return true;
        }

        @Override
        public String toString() {
            // Reads the field rather than getLemmaString, so it prints null before the lemma is
            // computed and never triggers a gloss lookup.
            return lemmaString + "(" + tag + ")";
        }
    }
}
