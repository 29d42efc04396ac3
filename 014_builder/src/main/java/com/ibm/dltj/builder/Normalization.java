/*
 * Maps a keyword such as "nfc" to a text normalization strategy held as a provider. Each constant
 * registers itself in the shared _enum while it is constructed. normalize hands the string to that
 * provider, which returns it unchanged, runs ICU's Normalizer in a fixed mode, or drops characters
 * found in a fixed set. find, equals, hashCode and readResolve all work through the name or
 * integer value held by the enum base class, so lookups and deserialized copies resolve to the
 * registered constants.
 */
package com.ibm.dltj.builder;

import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;
import com.ibm.icu.text.Normalizer;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Enum class for Normalization type: e.g. NFC, NFKD, etc.
 * 
 */
public class Normalization extends KeywordEnumValue {

    private static final long serialVersionUID = 1L;

    /**
     * Must stay above the constants: static fields initialize in textual order, so each
     * constructor below would otherwise pass a null registry to super.
     */
    static final KeywordEnum _enum = new KeywordEnum();
    public static final Normalization NONE = new Normalization("none", new NullProvider());
    public static final Normalization NFC = new Normalization("nfc", new ICUProvider(Normalizer.NFC));
    public static final Normalization NFD = new Normalization("nfd", new ICUProvider(Normalizer.NFD));
    public static final Normalization NFKC = new Normalization("nfkc", new ICUProvider(Normalizer.NFKC));
    public static final Normalization NFKD = new Normalization("nfkd", new ICUProvider(Normalizer.NFKD));
    public static final Normalization FCD = new Normalization("fcd", new ICUProvider(Normalizer.FCD));

    // follows whatever ICU uses as its default normalization mode
    public static final Normalization DEFAULT = new Normalization("default", new ICUProvider(Normalizer.DEFAULT));

    /** Remove Arabic tatweel and diacritics. */
    public static final Normalization ARABIC = new Normalization("arabic", new ArabicProvider());

    private final NormalizationProvider _provider;

    private Normalization(String name, NormalizationProvider provider) {
        super(name, _enum);
        _provider = provider;
    }

    public String normalize(String source) {
        return _provider.normalize(source);
    }

    /**
     * Given a string, find the corresponding Normalization enum value.
     * 
     * @return Normalization
     */
    public static Normalization find(String name) {
        // Lowercases first because the constants register lowercase names, so "NFKC" and "nfkc"
        // find the same value; a null name throws NullPointerException.
        return (Normalization) _enum.find(name.toLowerCase());
    }

    public String getName() {
        return _name;
    }

    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof Normalization) {
            // Compares only the integer value assigned by the enum base, not names or providers,
            // which keeps it consistent with hashCode below.
            result = _value == ((Normalization) obj)._value;
        }

        return result;
    }

    public int hashCode() {
        return _value;
    }

    // when objects are deserialized, resolve to the canonical instance
    private Object readResolve() {
        // Swaps a deserialized copy for the registered instance with the same value.
        return _enum.get(_value);
    }

    /**
     * Normalization.AntAttribute - enum attribute values for Ant interface
     */
    public static class AntAttribute extends EnumeratedAttribute {
        public String[] getValues() {
            // Ant accepts only the names registered in _enum, so every constant above is a legal
            // attribute value.
            return _enum.getNames();
        }
    }

    private interface NormalizationProvider {
        String normalize(String source);
    }

    private static class NullProvider implements NormalizationProvider {
        NullProvider() {
        }

        public String normalize(String source) {
            return source;
        }
    }

    private static class ICUProvider implements NormalizationProvider {
        private final Normalizer.Mode _mode;

        ICUProvider(Normalizer.Mode mode) {
            _mode = mode;
        }

        public String normalize(String source) {
            return Normalizer.normalize(source, _mode);
        }
    }

    /**
     * Filter out any characters in the input passed to normalize.
     */
    private static class FilterProvider implements NormalizationProvider {
        private final String _filter;

        FilterProvider(String filter) {
            _filter = filter;
        }

        public String normalize(String source) {
            final int sourceLen = source.length();

            StringBuffer buff = new StringBuffer(sourceLen);
            // Walks char by char and keeps each one absent from _filter; for filter "ab" and
            // source "cabd" the result is "cd". An empty source gives an empty string.
            for (int chIndex = 0; chIndex < sourceLen; ++chIndex) {
                char ch = source.charAt(chIndex);
                if (_filter.indexOf(ch) < 0) {
                    buff.append(ch);
                }
            }

            return buff.toString();
        }
    }

    private static class ArabicProvider extends FilterProvider {

        private static final String FILTER = "\u0640\u064B\u064C\u064D\u064E\u064F\u0650\u0651\u0652";

        ArabicProvider() {
            super(FILTER);
        }
    }
}
