/*
 * Maps each kind of trellis state to a reserved dictionary word, an alternative word, an optional
 * flag and, for some kinds, a custom normalization. Every constant supplies its own reserved word.
 * The other three methods have defaults that only some constants override, so callers can ask any
 * constant the same questions without checking its kind.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.HanNormalizer;

import java.text.CharacterIterator;

public enum TrellisPayload {
    UNKNOWN {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHIGO__";
        }
    },

    NUMBER {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
        }

        @Override
        public String normalizeWithPrefix(HanNormalizer normalizer, CharacterIterator it,
                int startOffset, int endOffset) {
            // Unlike the two date kinds, this calls the normalizer's plain normalize rather than
            // normalizeWithPrefix. Apart from that, the three overrides differ only in their last
            // argument (1, 2 or 3).
            return normalizer.normalize(it, startOffset, endOffset, 1);
        }
    },

    ALNUM_DATE {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
        }

        @Override
        public String normalizeWithPrefix(HanNormalizer normalizer, CharacterIterator it,
                int startOffset, int endOffset) {
            return normalizer.normalizeWithPrefix(it, startOffset, endOffset, 2);
        }
    },

    HAN_DATE {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
        }

        @Override
        public String normalizeWithPrefix(HanNormalizer normalizer, CharacterIterator it,
                int startOffset, int endOffset) {
            return normalizer.normalizeWithPrefix(it, startOffset, endOffset, 3);
        }
    },

    /**
     * Shares the reserved word of NUMBER but keeps the default normalizeWithPrefix, so it yields
     * null.
     */
    NUMBER_NON_NORM {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
        }
    },

    UNKNOWN_PROPER_NOUN {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHI_KOYUU_MEISHI__";
        }
    },

    PROPER_NOUN {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHIGO__";
        }

        // Only PROPER_NOUN gives an alternative that differs from its reserved word; it reuses the
        // word of UNKNOWN_PROPER_NOUN.
        @Override
        public String toAlternative() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHI_KOYUU_MEISHI__";
        }
    },

    // Padding state has isOptional() true.
    PADDING {
        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_7_JAPANESE_PADDING__";
        }
    },

    // Last Epsilon has NOT isOptional() true.
    LAST_EPSILON {
        @Override
        public boolean isOptional() {
            return false;
        }

        @Override
        public String toReservedWord() {
            return "__IBM_LANGUAGEWARE_5_JAPANESE_LAST_EPSILON__";
        }
    };

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n";
    }

    /**
     * Default true; LAST_EPSILON is the only constant that overrides it to false.
     */
    public boolean isOptional() {
        return true;
    }

    public abstract String toReservedWord();

    /**
     * Defaults to the reserved word, so for every constant but PROPER_NOUN the two lookups agree.
     */
    public String toAlternative() {
        return toReservedWord();
    }

    // return null if it does not support totally new normalization regardless
    // of the original.
    public String normalizeWithPrefix(HanNormalizer normalizer, CharacterIterator it,
            int startOffset, int endOffset) {
        return null;
    }

}
