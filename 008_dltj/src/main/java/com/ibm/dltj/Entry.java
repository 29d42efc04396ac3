package com.ibm.dltj;

import com.ibm.dltj.gloss.AbstractCharVectorGloss;
import com.ibm.dltj.gloss.AbstractGlossVectorGloss;
import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.JkomCollectionGloss;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.PcodeGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.gloss.PosCollectionGloss;
import com.ibm.dltj.gloss.SynonymGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.gloss.UserDefinedDefaultGloss;
import com.ibm.dltj.gloss.ZhCposGloss;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * The execution state and data of a single gloss entry.
 */
@Deprecated
public class Entry {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n";
    }

    /**
     * A fresh entry holds the shared empty collection and no current gloss, so valid() is false
     * until set() is called.
     */
    GlossCollection collection = emptyCollection;
    int index = 0;
    Gloss current = null;
    /**
     * One instance is shared by every Entry; changing it through any entry would affect all of
     * them.
     */
    static GlossCollection emptyCollection = new GlossCollection();

    public Entry() {}

    /**
     * Used to build an Entry from the output from Dictionary.lookup().
     * @param collection The gloss collection to use
     */
    public Entry(GlossCollection collection) {
        this.collection = collection;
        index = 0;
        // Unlike set(), there is no null or empty check here; the collection's own get(0) decides
        // what happens on empty input.
        current = collection.get(0);
    }

    /**
     * Set the underlying gloss collection
     * @param collection the GlossCollection
     */
    public final void set(GlossCollection collection) {
        this.collection = collection;
        index = 0;
        // Null and empty collections both leave the entry positioned past the end.
        if(collection==null || collection.isEmpty()) {
            current = null;
        } else {
            current = collection.get(0);
        }
    }

    /**
     * reset the entry back to its beginning state.
     */
    public void reset() {
        // index is not reset. With current null, valid() stays false until set() repositions the
        // entry.
        collection = emptyCollection;
        current = null;
    }

    /**
     * return the Determiner bit from the FeatureSetGloss
     * @return 0 if no such bit, nonzero if exists
     * @throws DLTException if the gloss being pointed at doesn't resolve to a FeatureSetGloss
     * */
    public final int getDT() throws DLTException {
        FeatureSetGloss g;
        // The assignment inside the condition runs only for a MidGloss, because of
        // short-circuiting. A MidGloss without a feature gloss falls through to the direct type
        // check, so g is always assigned before use.
        if (!(current instanceof MidGloss) || (g = ((MidGloss)current).getFeatureGloss()) == null) {
            if (current instanceof FeatureSetGloss) {
                g = (FeatureSetGloss) current;
            } else {
                throw new DLTException(Messages.getString("invalid.gloss"));
            }
        }

        return g.is(201) ? 1 : 0;
    }

    /**
     * return the Grammar String (64 bits) mask for the given category.
     * @param c Grammar String category.  ("S<c>01234567")
     * @throws DLTException if the current gloss does not resolve to a GrammarGloss
     */
    public final long getGrammar(int c) throws DLTException {
        GrammarGloss g;
        if (!(current instanceof MidGloss) || (g = ((MidGloss)current).getGrammarGloss()) == null) {
            if (current instanceof GrammarGloss) {
                g = (GrammarGloss) current;
            } else {
                throw new DLTException(Messages.getString("invalid.gloss"));
            }
        }
        // c indexes the mask array directly. Its valid range is 0 to getGrammarN() - 1; outside
        // that, an ArrayIndexOutOfBoundsException is thrown, not a DLTException.
        return g.mask[c];
    }

    /**
     * return the number of Grammar Strings stored in this Entry
     * @return number of Grammar Strings, 0 if the current gloss holds none
     */
    public final int getGrammarN() throws DLTException {
        GrammarGloss g;
        if (!(current instanceof MidGloss) || (g = ((MidGloss)current).getGrammarGloss()) == null) {
            // Unlike getGrammar, an unsupported gloss type yields 0 here rather than an exception.
            return (current instanceof GrammarGloss) ? ((GrammarGloss)current).mask.length : 0;
        }
        return g.mask.length;
    }

    /**
     * Return the 32-bit JKOM string blob stored
     * @return the JKOM string blob
     */
    public final int getJKOM() throws DLTException {
        JaMorphGloss j;
        if (!(current instanceof MidGloss) || (j = ((MidGloss)current).getGloss(JaMorphGloss.class)) == null) {
            if (current instanceof JaMorphGloss) {
                j = (JaMorphGloss)current;
            } else if (current instanceof JkomCollectionGloss) {
                JkomCollectionGloss c = (JkomCollectionGloss)current;
                return c.getJKOM();
            } else {
                return 0;
            }
        }
        return j.getJKOM();
    }

    /**
     * Return the Japanese major POS code.
     *
     * @return the POS, 0 if not available
     */
    public final int getJPOS() throws DLTException {
        JaMorphGloss j;
        if (!(current instanceof MidGloss) || (j = ((MidGloss)current).getGloss(JaMorphGloss.class)) == null) {
            if (current instanceof JaMorphGloss) {
                j = (JaMorphGloss)current;
            } else {
                return 0;
            }
        }
        return j.getJPOS();
    }

    /**
     * Return the Japanese JPSTART start phrase+entry POS codes.
     *
     * @return phrase start code
     */
    public final int getJPSTART() throws DLTException {
        JaMorphGloss j;
        if (!(current instanceof MidGloss) || (j = ((MidGloss)current).getGloss(JaMorphGloss.class)) == null) {
            if (current instanceof JaMorphGloss) {
                j = (JaMorphGloss)current;
            } else {
                return 0;
            }
        }
        return j.getPhraseStart();
    }

    /**
     * return a language that this entry resides in.
     * @return the language of this entry
     * @throws DLTException if the gloss type can't supply a language
     */
    public final String getLanguage() throws DLTException {
        LangNameGloss l;

        // A gloss vector without a LangNameGloss falls through to the direct type checks below.
        if (current instanceof AbstractGlossVectorGloss && (l = ((AbstractGlossVectorGloss)current).getGloss(LangNameGloss.class)) != null) {
            return l.value;
        } else if(current instanceof LangNameGloss) {
            return ((LangNameGloss)current).value;
        } else if(current instanceof CatNameGloss) {
            return ((CatNameGloss)current).value;
        } else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
    }

    /**
     * return the lemma based on the buffer provided
     * @param ci The character iterator on which to apply the FST traversal
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return The lemma, or "" if the current gloss has no lemma generator
     * @throws DLTException if C(i) fails to match the lemma
     * */
    public final String getLemma(CharacterIterator ci, int wbIndex, int wbEnd) throws DLTException {
        LemmaGenerator g;
        if (current instanceof MidGloss && (g = ((MidGloss)current).getLemmaGloss()) != null) {
            return g.getLemma(ci, wbIndex, wbEnd);
        }
        // The marker interface is tested but the call goes through LemmaGenerator, so any gloss
        // implementing ForLemma must also be a LemmaGenerator or this cast fails.
        if (current instanceof LemmaGenerator.ForLemma) {
            return ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd);
        }
        // With no generator the result is "", whereas the StringBuilder overload falls back to the
        // segment text.
        return "";
    }

    /**
     * return the lemma based on the buffer provided
     * @param sb buffer the lemma is appended to
     * @param ci CharacterIterator to work from
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return the buffer; holds the segment itself if the current gloss has no lemma generator
     */
    public final StringBuilder getLemma(StringBuilder sb, CharacterIterator ci, int wbIndex, int wbEnd)
    throws DLTException {
        LemmaGenerator g;

        if (current instanceof MidGloss && (g = ((MidGloss)current).getLemmaGloss()) != null) {
            g.getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        if (current instanceof LemmaGenerator.ForLemma) {
            ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        // The fallback appends the segment text to sb, per the method contract.
        Utils.makeString(sb,ci,wbIndex,wbEnd);
        return sb;
    }

    /** @deprecated See CharacterIterator variants
     * return the lemma based on the buffer provided
     * @param txt From where to extract the lemma
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return The string if C(i) matches the lemma
     * @throws DLTException if C(i) fails to match the Lemma
     * */
    @Deprecated public final String getLemma(String txt, int wbIndex, int wbEnd) throws DLTException {
        // The iterator starts at index 0; the generator is handed wbIndex and wbEnd explicitly.
        CharacterIterator ci = new StringCharacterIterator(txt);
        LemmaGenerator g;
        if (current instanceof MidGloss && (g = ((MidGloss)current).getLemmaGloss()) != null) {
            return g.getLemma(ci, wbIndex, wbEnd);
        }
        if (current instanceof LemmaGenerator.ForLemma) {
            return ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd);
        }
        // This fallback returns the raw segment, with wbEnd exclusive; indices outside txt throw
        // StringIndexOutOfBoundsException.
        return txt.substring(wbIndex,wbEnd);
    }

    /**
     * @deprecated See CharacterIterator variants
     * Return the generated string (or throw an exception if not a lemma entry)
     * @param sb buffer the lemma is appended to
     * @param txt From where to extract the lemma
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return The string if C(i) matches the lemma
     * @throws DLTException if the current gloss does not resolve to a lemma generator
     * or the iterator fails to match
     * */
    @Deprecated public final StringBuilder getLemma(StringBuilder sb, String txt, int wbIndex, int wbEnd)
    throws DLTException{
        CharacterIterator ci = new StringCharacterIterator(txt);
        LemmaGenerator g;

        if (current instanceof MidGloss && (g = ((MidGloss)current).getLemmaGloss()) != null) {
            g.getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        if (current instanceof LemmaGenerator.ForLemma) {
            ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        // Unlike the CharacterIterator overload, a missing generator throws instead of copying the
        // segment.
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * return the BOFA flags of the current gloss
     * @return the BOFA flags
     * */
    public final int getMT() throws DLTException {
        FeatureSetGloss g;
        // A TCRGloss also supplies BOFA flags, unlike getSW and getDT.
        if (current instanceof MidGloss && (g = ((MidGloss)current).getFeatureGloss()) != null) {
            return g.getBOFA();
        } else if (current instanceof FeatureSetGloss) {
            return ((FeatureSetGloss)current).getBOFA();
        } else if (current instanceof TCRGloss) {
            return ((TCRGloss)current).getBOFA();
        } else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
    }

    /**
     * return the POS for this gloss entry
     * @return the POS code
     */
    public final int getPOS() throws DLTException {
        if (current instanceof MidGloss) {
            FeatureSetGloss f = ((MidGloss)current).getFeatureGloss();
            if (f != null) {
                return f.getPOS();
            }
            // A MidGloss with no feature gloss never throws here. Its POS comes from the CPOS
            // mapping, and that gets 0 when no ZhCposGloss is present.
            return ZhCposGloss.getPOSbyCPOS(getCposFromZhMidGloss((MidGloss)current));
        }
        if (current instanceof FeatureSetGloss) {
            return ((FeatureSetGloss)current).getPOS();
        }
        if (current instanceof PosCollectionGloss) {
            return ((PosCollectionGloss)current).getPOS();
        }
        /* Unrecognized top gloss type */
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * return the StopWord bit from the FeatureSetGloss
     * @return 0 if no such bit, !=0 if exists
     * */
    public final int getSW() throws DLTException {
        FeatureSetGloss g;
        if (current instanceof MidGloss && (g = ((MidGloss)current).getFeatureGloss()) != null) {
            // There is no TCRGloss fallback here; only feature sets answer the stop-word key.
            return g.is(200) ? 1 : 0;
        } else if (current instanceof FeatureSetGloss) {
            return ((FeatureSetGloss)current).is(200) ? 1 : 0;
        } else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
    }


    /**
     * Return the number of synonyms this entry holds
     * @return 0 if none exist
     */
    public final int getSynCount() throws DLTException {
        int j=0;

        AbstractGlossVectorGloss g = null;
        if (current instanceof MidGloss) {
            g = ((MidGloss)current).getGloss(AbstractGlossVectorGloss.class);
        } else if (current instanceof AbstractGlossVectorGloss) {
            g = (AbstractGlossVectorGloss)current;
        } else {
            return 0;
        }
        if (g == null) {
            return 0;
        }
        for (int i=0;i<g.element.length;++i) {
            Gloss n = g.element[i];
            // This filter must stay the same as the one in getSynonym, since getSynCount is the
            // valid bound for its index.
            if (n instanceof SynonymGloss || n instanceof PhoneticSpellingGloss) {
                ++j;
            }
        }
        return j;
    }

    /**
     * Return the nth synonym stored in this gloss.
     * @param SynNum ordinal number of synonym to retrieve (from 0 to synCount)
     * @return The synonym
     * @throws DLTException if SynNum < 0 or SynNum >= synCount, or if the current gloss doesn't support synonyms.
     */
    public final String getSynonym(int SynNum) throws DLTException {
        int j=0;

        AbstractGlossVectorGloss g;
        if(current instanceof MidGloss) {
            // getGloss may find no vector in a MidGloss; that null is caught below.
            g = ((MidGloss)current).getGloss(AbstractGlossVectorGloss.class);
        } else if (current instanceof AbstractGlossVectorGloss) {
            g =(AbstractGlossVectorGloss)current;
        } else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
        if (g == null) {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
        for (int i=0;i<g.element.length;++i) {
            Gloss n = g.element[i];
            // Synonyms and phonetic spellings share one numbering, in element order. For example,
            // elements [Synonym, Other, Phonetic] give Phonetic the number 1.
            if (n instanceof SynonymGloss || n instanceof PhoneticSpellingGloss) {
                if (SynNum == j) {
                    // Both counted gloss types are read as AbstractCharVectorGloss, so each must
                    // extend it.
                    return ((AbstractCharVectorGloss)n).value;
                }
                ++j;
            }
        }
        // Reached for a negative SynNum or one at or past the count, because no element's number
        // ever matches.
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /** return the gloss type */
    public final int getType() throws DLTException {
        // current is null once the entry is past the end, so check valid() before calling this.
        return current.getType();
    }

    /**
     * return the CPOS for this gloss entry, if it exists.
     * @return 0 if none exists
     */
    public final int getCPOS() throws DLTException {
        if (current instanceof MidGloss) {
            // Only a MidGloss carries a CPOS here; a MidGloss without one yields 0.
            return getCposFromZhMidGloss((MidGloss)current);
        }
        /* Unrecognized top gloss type */
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    public static int getCposFromZhMidGloss(MidGloss midgloss) {
        ZhCposGloss zcg = midgloss.getGloss(ZhCposGloss.class);
        if(zcg != null) {
            // Only the first CPOS value is returned.
            return zcg.value[0];
        }
        return 0;
    }

    /**
     * return the category name for this gloss entry.
     * @return categoryName as String, "" if not defined
     */
    public final String getCatName() throws DLTException {
        CatNameGloss j;
        if (current instanceof MidGloss && (j = ((MidGloss)current).getGloss(CatNameGloss.class)) != null) {
            return j.value;
        } else if (current instanceof CatNameGloss) {
            return ((CatNameGloss)current).value;
        } else {
            // A missing category name yields "" rather than an exception.
            return "";
        }
    }

    /**
     * return the stem based on the buffer provided
     * @param ci The iterator to work from
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return The string if C(i) matches the stem
     * @throws DLTException if C(i) fails to match the stem
     * */
    public final String getStem(CharacterIterator ci, int wbIndex, int wbEnd) throws DLTException {
        LemmaGenerator g;
        if (current instanceof MidGloss && (g = ((MidGloss)current).getStemGloss()) != null) {
            return g.getLemma(ci, wbIndex, wbEnd);
        }
        // As with the lemma marker, anything implementing ForStem must also be a LemmaGenerator
        // for the cast to hold.
        if (current instanceof LemmaGenerator.ForStem) {
            return ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd);
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * Return the generated string (or throw an exception if not a stem entry)
     * @param sb buffer the stem is appended to
     * @param ci The iterator to work from
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return The string if C(i) matches the stem
     * @throws DLTException if C(i) fails to match the stem
     * */
    public final StringBuilder getStem(StringBuilder sb, CharacterIterator ci, int wbIndex, int wbEnd)
    throws DLTException {
        LemmaGenerator g;

        if (current instanceof MidGloss && (g = ((MidGloss)current).getStemGloss()) != null) {
            g.getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        if (current instanceof LemmaGenerator.ForStem) {
            ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * @deprecated See CharacterIterator variants
     * Return the generated string (or throw an exception if not a stem entry)
     * @param sb buffer the stem is appended to
     * @param txt From where to extract the stem
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return The string if C(i) matches the stem
     */
    @Deprecated public final StringBuilder getStem(StringBuilder sb, String txt, int wbIndex, int wbEnd)
    throws DLTException {
        CharacterIterator ci = new StringCharacterIterator(txt);
        LemmaGenerator g;

        if (current instanceof MidGloss && (g = ((MidGloss)current).getStemGloss()) != null) {
            g.getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        if (current instanceof LemmaGenerator.ForStem ) {
            ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd, sb);
            return sb;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * @deprecated See CharacterIterator variants
     * Return the generated string (or throw an exception if not a stem entry)
     * @param txt From where to extract the stem
     * @param wbIndex first character index of the wordbreak segment (input data)
     * @param wbEnd last character index of the wordbreak segment (input data)
     * @return The string if C(i) matches the stem
     * @throws DLTException if C(i) fails to match the stem
     * */
    @Deprecated public final String getStem(String txt, int wbIndex, int wbEnd) throws DLTException {
        CharacterIterator ci = new StringCharacterIterator(txt);
        LemmaGenerator g;
        if (current instanceof MidGloss && (g = ((MidGloss)current).getStemGloss()) != null) {
            return g.getLemma(ci, wbIndex, wbEnd);
        }
        if (current instanceof LemmaGenerator.ForStem ) {
            return ((LemmaGenerator)current).getLemma(ci, wbIndex, wbEnd);
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }
    /**
     * return the integer part of the gloss
     * @return the integer part of the gloss
     * @throws DLTException if the gloss is not of the correct type
     */
    public final int getInt() throws DLTException {
        IntegerGloss g;
        // The integer returned is the gloss's weight field.
        if (current instanceof MidGloss && (g = ((MidGloss)current).getGloss(IntegerGloss.class)) != null) {
            return g.weight;
        }
        if (current instanceof IntegerGloss) {
            return ((IntegerGloss)current).weight;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /**
     * return the TCR rule string, if present.
     * @return the TCR rule string.
     * @throws DLTException if the gloss isn't correct type.
     */
    public final String getTCRRule() throws DLTException {
        if(current instanceof TCRGloss) {
            TCRGloss g = (TCRGloss) current;

            return g.getValue();
        } else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
    }
    /** rule cost */
    public final int getTCRCost() throws DLTException {
        if(current instanceof TCRGloss) {
            TCRGloss g = (TCRGloss) current;

            return g.getCost();
        } else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
    }

    public final String getPcode()  throws DLTException {
        PcodeGloss k;
        // A MidGloss carrying a PcodeGloss is checked first, then current itself.
        if (current instanceof MidGloss && (k = ((MidGloss)current).getGloss(PcodeGloss.class)) != null) {
            return k.value;
        }
        if (current instanceof PcodeGloss) {
            return ((PcodeGloss)current).value;
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /** rule type */
    public final int getTCRType() throws DLTException {
        if(current instanceof TCRGloss) {
            TCRGloss g = (TCRGloss) current;

            return g.getRType();
        } else {
            throw new DLTException(Messages.getString("invalid.gloss"));
        }
    }

    /**
     * Return a byte buffer of a UserDefinedDefaultGloss.
     * @param key unused
     * @return byte[] array
     * @throws DLTException if current Gloss is not a UserDefinedDefaultGloss
     */
    public final byte[] getUserData(int key) throws DLTException {
        UserDefinedDefaultGloss ud;

        // The key argument plays no part in the lookup.
        if(current instanceof MidGloss && (ud = ((MidGloss)current).getGloss(UserDefinedDefaultGloss.class)) != null) {
            return ud.getValue();
        }
        if (current instanceof UserDefinedDefaultGloss) {
            return ((UserDefinedDefaultGloss)current).getValue();
        }
        throw new DLTException(Messages.getString("invalid.gloss"));
    }

    /** advance to the next gloss of the collection */
    public final void next() throws DLTException {
        // index keeps growing on every call past the end; current stays null from then on.
        if(++index < collection.size()) {
            current = collection.get(index);
        } else {
            current = null;
        }
    }

    /** return the gloss Type of the current gloss. */
    public final int getGlossType() throws DLTException {
        // Same null precondition as getType: call only while valid() is true.
        return current.getType();
    }

    /** return true if the entry is still usable, false if off the end of this entry. */
    public boolean valid() {
        return (current != null);
    }

    /**
     * Returns the current Gloss within this entry.
     * @return current gloss
     */
    public Gloss getCurrentGloss() {
        return current;
    }

}
