package com.ibm.dltj;

import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.StringGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Guesses the language of a text by adding dictionary weights to a per-language score, and stops
 * examining text once upperLimit characters have been counted.
 */
final class UniLexAnalyzerC extends UniLexAnalyzerEu {

    private static final String UNKNOWN_SIMPLE_TEXT_LANG = "STL";
    private static final String UNKNOWN_COMPLEX_TEXT_LANG = "CTL";

    private static final int CONF_THRES_TABLE = 1;
    private static final int  NORM_FACTOR_TABLE = 2;

    // Language DEBUG mode
    private static final boolean DEBUG = "1".equals(System.getProperty("dlt.log.doOutput"));
    /**
     * Bit mask checked against each gloss's BOFA bits in processMatches: 1 for exact matches, 2
     * for prefix, 8 for suffix. A value of 0 credits nothing.
     */
    private int             matchCondition; // Used to pass match lengths when we dodge decomposition
    private boolean         doUnk = true; // An "Unknown" should be reported
    /**
     * -1 turns tie reporting off. Any other value is a percentage gap between the two best
     * normalized scores.
     */
    private int             tieDelta = -1; // delta used to determine whether tie should be reported
    private TreeMap<String, LanguageGuess> lmap; // Language Map
    private int             unkCTLvotes; // number of votes for Complex Text Unknown
    private int             unkSTLvotes; // number of votes for Simple Text Unknown

    //These will be us to track the progress thru text, decide when to stop the language guessing
    private int tokenCount = 0;
    private int characterCount = 0;

    private int maxCharsToExamine = -1; //maximum chars to examine, set by analyzer policy.
    /**
     * Stays 0 until doProcessText sets it, and reset clears it again.
     */
    private int upperLimit = 0; // min(maxCharsToExamine, Len(text))

    // =============================================================
    // Accessors/overrides of LM specific attributes
    // =============================================================

    int getMaxCharsToExamine() {
        return maxCharsToExamine;
    }

    void setMaxCharsToExamine(int maxCharsToExamine) {
        this.maxCharsToExamine = maxCharsToExamine;
    }

    int getTieDelta() {
        return tieDelta;
    }

    void setTieDelta(int tieDelta) {
        this.tieDelta = tieDelta;
    }

    void doUnknown(boolean flag) {
        doUnk = flag;
    }

    /**
     * lmap is built in open, so these accessors need open to have run first. A language not in the
     * map yields -1.
     */
    int getConfidenceThreshold(String lang) {
        if (lmap.containsKey(lang)) {
            LanguageGuess g = lmap.get(lang);
            return g.getConfThres();
        }
        return -1;
    }

    /**
     * Returns the previous threshold, or -1 without storing anything when the language is not
     * mapped.
     */
    int setConfidenceThreshold(String lang, int newThres) {
        if (lmap.containsKey(lang)) {
            LanguageGuess g = lmap.get(lang);
            int oldVal = g.getConfThres();
            g.setConfThres(newThres);
            return oldVal;
        }
        return -1;
    }
    
    int getNormFactor(String lang) {
        if (lmap.containsKey(lang)) {
            LanguageGuess g = lmap.get(lang);
            return g.getNormFactor();
        }
        return -1;
    }
    
    /**
     * Same contract as setConfidenceThreshold: returns the previous factor, or -1 for an unmapped
     * language.
     */
    int setNormFactor(String lang, int newNormFactor) {
        if (lmap.containsKey(lang)) {
            LanguageGuess g = lmap.get(lang);
            int oldVal = g.getNormFactor();
            g.setNormFactor(newNormFactor);
            return oldVal;
        }
        return -1;
    }

    // =============================================================
    // Constructors
    // =============================================================

    UniLexAnalyzerC(ULocale locale) throws DLTException {
        super(locale);
    }

    @Deprecated
    UniLexAnalyzerC(String loc) throws DLTException {
        super(loc);
    }

    // =============================================================
    // Methods - Dispatch for normal Lexical Analyzer
    // =============================================================

    @Override
    public void open(Dictionary[] dicts, int policy, int hints, int flagSpec) throws DLTException {
        // The parent must open first because the loop below reads morphoSyntax.dictionaries.
        super.open(dicts, policy, hints, flagSpec);

        // For each dictionary, find the availiable languages and
        // put language in map for keeping weighted scores
        lmap = new TreeMap<String, LanguageGuess>();

        // Every entry of gloss pool 19 becomes a language with a zero score. A language named by
        // several dictionaries keeps only the last, fresh guess.
        for (int i = 0; i < morphoSyntax.dictionaries.length; i++) {
            Dictionary dict = morphoSyntax.dictionaries[i];
            GlossPool pool = dict.getPoolByNumber(GlossTypes.TYPE_CATNAME);
            if (pool != null) {
                Iterator<Gloss> e = pool.getGlossIterator();

                while (e.hasNext()) {
                    CatNameGloss gloss = (CatNameGloss)e.next();
                    LanguageGuess langGuess = new LanguageGuess(gloss.value, 0, 0);
                    lmap.put(langGuess.getLanguage(), langGuess);
                }
            }
            //else we're in trouble - we can't guess languages at all!  can't throw an error from here?
        }

        // Tables are loaded only after the map is filled, because loadTable looks each listed
        // language up in lmap.
        loadTable(CONF_THRES_TABLE);
        loadTable(NORM_FACTOR_TABLE);
    }

    /**
     * Returns -1 for an unknown table id and 1 once all dictionaries were read. Returns 0 as soon
     * as a dictionary lacks the whole key, and later dictionaries are then skipped.
     */
    private int loadTable(int tableID) {
        CharacterIterator keyString = null;

        switch (tableID) {
        case CONF_THRES_TABLE: //Confidence Thresholds
            keyString = new StringCharacterIterator("jfrost_confThres4Lang");
            break;
        case NORM_FACTOR_TABLE: //Normalization factor
            keyString = new StringCharacterIterator("jfrost_NormFactor4Lang");
            break;
        default:
            return -1;
        }

        for (int i = 0; i < morphoSyntax.dictionaries.length; i++) {
            morphoSyntax.matches.clear();
            morphoSyntax.dictionaries[i].lookupLongest(keyString, morphoSyntax.matches);

            Object[] glossArray = morphoSyntax.matches.gloss;
            // A longest match shorter than the key means this dictionary holds no such table.
            if (morphoSyntax.matches.getMaxIndex() != keyString.getEndIndex()) {
                return 0;
            }
            // mpos-1 is the last and longest match, the one spanning the full key.
            GlossCollection glosses = (GlossCollection)glossArray[morphoSyntax.matches.mpos-1];
            for (Gloss gloss : glosses) {


                if (gloss instanceof MidGloss) { //UC
                    //PLEASE NOTE: You might be thinking, why do we have to get CatNameGloss and
                    //IntegerGloss separately, when we should know the order?  That would be right
                    //if table loading used a stand-alone thresholds table, but it doesn't.  It loads
                    //directly from UniLex.gls.  In that table, everything is sorted by Unicode character name
                    //and value of the key, not where they fit within individual MidGlosses.
                    CatNameGloss cat = (CatNameGloss)((MidGloss)gloss).getGloss(CatNameGloss.class);
                    IntegerGloss intg = (IntegerGloss)((MidGloss)gloss).getGloss(IntegerGloss.class);

                    LanguageGuess g = lmap.get(cat.value);

                    if (tableID == CONF_THRES_TABLE) {
                         g.setConfThres(intg.weight);
                    }
                    else if (tableID == NORM_FACTOR_TABLE) {
                        g.setNormFactor(intg.weight);
                    }
                }     
            }
        }
        // Leaves no table entries in matches for the first text lookup.
        morphoSyntax.matches.clear();
        return 1;
    }


    /**
     * The unknown-text vote counters are cleared here as well.
     */
    public void reset() {
        //  reset scores
        for (LanguageGuess lg : lmap.values()) {
            lg.setScore(0);
        }
        //And any other tracking variables we need.
        tokenCount = 0;
        characterCount = 0;
        upperLimit = 0;
        unkCTLvotes = 0;
        unkSTLvotes = 0;
    }

    @Override
    public void close() throws DLTException {
        if (lmap != null)
            lmap.clear();
        super.close();
    }

    // =============================================================
    // Methods - Dictionary Lookup for Extensible Analyzer
    // =============================================================

    protected int reverseDictLookup(UniLexAnalyzer.DictLookupPos pos) {
        // Each dictionary lookup moves the iterator, so every dictionary restarts from this saved
        // position.
        int index = characterIterator.getIndex(); //remember index

        // lookup in the given dictionary position pos as long as one of the
        // dictionary found a longest match. Note: lookup in every dictionary only
        // if record merging policy is off.

        while (pos.dictIdx < morphoSyntax.dictionaries.length) {
            characterIterator.setIndex(index);
            // matches is not cleared between dictionaries, so the returned count covers every
            // dictionary searched.
            morphoSyntax.dictionaries[pos.dictIdx].lookupLongestReversed(characterIterator, morphoSyntax.matches);
            if (morphoSyntax.matches.getNumMatches() != 0) {
                // Under the first-match policy the search stops at the first dictionary with a
                // match, leaving dictIdx just past it.
                if (morphoSyntax.cmPolicy == UniLexAnalyzerConstants.DLTCM_POLICY_FIRST) {
                    pos.dictIdx++;
                    break;
                }
            }
            pos.dictIdx++;
        }

        return morphoSyntax.matches.getNumMatches();
    }

    // =============================================================
    // Methods - Processing for Extensible Analyzer
    // =============================================================

    /**
     * Update token and character counter.
     * 
     * @param start      start index of token glossed
     * @param end        end index of token glossed
     */
    private void updateCounter(int start, int end) {
         tokenCount++;
         characterCount += (end - start);
    }

    /** The main processing routine for Uni-Lex. We need to do a few
     *  things prior to calling Analyzer itself
     *
     *  @return the parsing stream produced by the parent analyzer
     */
    @Override
    public ParsingStream doProcessText(CharacterIterator itr) throws DLTException {

          // Scores and counters start over for every text.
          reset();

         // set upper limit of examination
         upperLimit = itr.getEndIndex();
         // A cap of 0 or less means no cap. Example: a 5000-character text with maxCharsToExamine
         // 1000 gives upperLimit 1000.
         if (maxCharsToExamine > 0 && maxCharsToExamine < upperLimit)
             upperLimit = maxCharsToExamine;

          return super.doProcessText(itr);
     }
    
    @Override
    protected boolean doDictLookup()
    {
        boolean flag = super.doDictLookup();
        // Checked after the parent's lookup, so the count may pass upperLimit by the last token's
        // length. Reaching exactly upperLimit still continues.
        if (characterCount > upperLimit) { //Default is to keep going while there is text.
            flag = false;
            // Moving startIndex to the end leaves the parent no text to continue with.
            startIndex = characterIterator.getEndIndex();   //If we're done, let's make it official.
        }
        return flag;
    }

    // =============================================================
    // Methods - Processing for Extensible Analyzer
    // =============================================================

    @Override
    protected void decomposeAndPost() {
        // Counts the span from startIndex to the end of the longest match as one token.
        updateCounter(startIndex, morphoSyntax.matches.getMaxIndex());
        //  Simply pass to our parent class
        super.decomposeAndPost();
     }

    @Override
    protected void insertTokenClassGloss(int start, int end, TokenClassGloss tkg) {
        // Only class 452 tokens update the counters and the unknown votes.
        if (tkg.is (452)) {
            updateCounter(start, end);
            if(isComplexText(tkg))
                // update complex text votes
                ++unkCTLvotes;
            else
                // update simple text votes
                ++unkSTLvotes;
        }
        super.insertTokenClassGloss(start, end, tkg);
    }

    /**
     * Best classes 300 through 330 inclusive count as complex text.
     */
    private boolean isComplexText(TokenClassGloss tkg){
        int wclass = tkg.getBestClass();
        if(wclass >= 300 && wclass <= 330)
            return true;
        return false;
    }

    @Override
    protected final void insertUnknown(int start, int end, int wclass) {
        /** Overrides for the Unicode classes truncates a word that has a match, rather than redoing the whole section.
         ** In this version, reverse the matches and add them too, but pull them all under an Unknown gloss
         ** as appropriate.
         **/
        // If there are glosses on the front, let that rule.
        if (morphoSyntax.matches.mpos > 0) {
            // A match at the front is credited only to glosses whose BOFA carries the prefix bit.
            matchCondition = 2; // Dodge fancy work on matches only.
            insertGlosses(start);
            matchCondition = 0;
        }
        else {
            // Look CCW from our end for any matches as well.
            dictPos.dictIdx = 0;
            // The reverse search starts at the first dictionary with empty matches.
            morphoSyntax.matches.clear();
            morphoSyntax.matches.setMaxIndex(0x7FFFFFFF);
            characterIterator.setIndex(end);
            if (reverseDictLookup(dictPos) > 0) {
                // Matches found backwards from the end are credited only to glosses with the
                // suffix bit.
                matchCondition = 8;
                if (startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos - 1])
                    insertGlosses(startIndex);
                matchCondition = 0;
            }

            // Whatever the lookups did, scanning resumes at end.
            characterIterator.setIndex(end);
        }
    }

    /**
     * Same handling as insertUnknown, applied to unknown words.
     */
    @Override
    protected final void insertUnknownWord(int start, int end, int wclass) {
        // If there are glosses on the front, let that rule.
        if (morphoSyntax.matches.mpos > 0) {
            matchCondition = 2; // Dodge fancy work on matches only.
            insertGlosses(start);
            matchCondition = 0;
        }
        else {
            // Look CCW from our end for any matches as well.
            dictPos.dictIdx = 0;
            morphoSyntax.matches.clear();
            morphoSyntax.matches.setMaxIndex(0x7FFFFFFF);
            characterIterator.setIndex(end);
            if (reverseDictLookup(dictPos) > 0) {
                matchCondition = 8;
                if (startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos - 1])
                    insertGlosses(startIndex);
                matchCondition = 0;
            }

            characterIterator.setIndex(end);
        }
    }

    @Override
    protected final void insertParsedGloss(int start, int end, GlossCollection gc) {
        // Keeps a prefix or suffix condition set by the unknown handlers. Any other call counts as
        // an exact match.
        if (matchCondition == 0) {
            matchCondition =  1;
        }
        processMatches(start, end, gc);
        // Reset after calling this once.
        matchCondition = 0;
    }

    /** Adds the weights of the glosses whose BOFA bits fit the current match condition
     *  to the scores of their languages.
     */
    private final void processMatches(int start, int end, GlossCollection gc) {
        // Filled only in DEBUG mode, to post what was credited.
        GlossCollection cgc = new GlossCollection();
        for (Gloss gloss : gc) {
            if (gloss instanceof MidGloss) {
                FeatureSetGloss fset = ((MidGloss)gloss).getFeatureGloss();
                if (fset != null) {
                    int bofa = fset.getBOFA();
                    // Example: BOFA 3 with matchCondition 2 credits the weight, while BOFA 8 does
                    // not.
                    if (matchCondition != 0 && 0 != (bofa & matchCondition)) { //What we're looking for and what we have is the same thing.
                        CatNameGloss cat = (CatNameGloss)((MidGloss)gloss).getGloss(CatNameGloss.class);
                        IntegerGloss intg = (IntegerGloss)((MidGloss)gloss).getGloss(IntegerGloss.class);
                        // A gloss missing either the language or the weight adds nothing.
                        if (cat != null && intg != null) {
                            LanguageGuess match =  lmap.get(cat.value);
                            match.setScore(match.getScore() + intg.weight);

                            if (DEBUG) {
                                String condition = "unknown";
                                // Labels are tried from the lowest bit, so a combined mask reports
                                // the lowest one.
                                if (0 != (matchCondition & 1)) {
                                    condition = "exact";
                                }
                                else if (0 != (matchCondition & 2)) {
                                    condition = "prefix";
                                }
                                else if (0 != (matchCondition & 8)) {
                                    condition = "suffix";
                                }
                                // A failure to build the debug gloss is ignored so scoring goes
                                // on.
                                try {
                                    cgc.add(new MidGloss(new Gloss[] { cat, intg, new StringGloss(condition) }));
                                }
                                catch (DLTException e) { }
                            }
                        }
                    }
                }
            }
        }
        if (DEBUG && !cgc.isEmpty()) {
            m_pLPS.createStd(65535, start, end, cgc);
        }
    }

    // =============================================================
    // Methods - Result Processing
    // =============================================================

      /**
     *  We need to do some kind of discernment here and report the top scoring tokens that meet a particular confidence threshold.
     *  In cases of a tie, we need to report the top two if they are within some percentage.
     *  There are more efficient way including guessing the sort.
     *  In the end, may be we should encapsulate this behavior somewhere.
     */
    LanguageGuess[] getClassificationResult() {
        // Both branches rely on ts iterating from the highest score down. The first zero score
        // ends the scan.
        LanguageGuess[] results = null;
        Collection<LanguageGuess> scores = lmap.values();
        
        // use TreeSet for sort the result languages by their second key (score)
        TreeSet<LanguageGuess> ts = new TreeSet<LanguageGuess>();
        TreeSet<LanguageGuess> res = new TreeSet<LanguageGuess>();
        
        ts.addAll(scores);
        // doUnknown(false) simulate the old Language Guesser but with TrieDict style !!!
        if (!doUnk) {
            // return the language that has highest score
            // report language with all its other glossDicts/scripts under same language
            // e.g. both "Japanese - KANA" and "Japanese - CHAR" are returned.
            for(LanguageGuess lg : ts) {
                // since it is sorted, once meet score 0 than we can skip the rest of elements
                if(lg.getScore()==0) break;
                // Without unknown reporting, every language with a nonzero score is returned, with
                // no threshold applied.
                res.add(lg);
            }

            if (res.size() == 0) {
                results = new LanguageGuess[1];
                // When nothing scored, the result is the simple-text unknown with score 0.
                results[0] = new LanguageGuess(UNKNOWN_SIMPLE_TEXT_LANG, 0, 1);
                return results;
            } // else fall through
            
        } else { // use normalization factor and confidence threshold
            
            for(LanguageGuess lg : ts){
                // since it is sorted, once meet score 0 than we can skip the rest of elements
                if(lg.getScore()==0) break;
                //Let's do at least this easy optimization, first!
                // if lg.getScore() < lg.getConfThres(), no need to normalize score
                if(lg.isConfident4Tokens(tokenCount))
                    res.add(lg);
            }
            
            if (res.size() == 0) {
                results = new LanguageGuess[1];
                // use Complex Text or Simple Text as default when language has not been determined
                // the number of votes for both types of unknown is report as score
                if (unkCTLvotes > unkSTLvotes) {
                    // Equal votes, including none at all, fall to the simple-text unknown.
                    results[0] = new LanguageGuess(UNKNOWN_COMPLEX_TEXT_LANG,
                                                             unkCTLvotes,
                                                             1);
                } else {
                    results[0] = new LanguageGuess(UNKNOWN_SIMPLE_TEXT_LANG,
                                                             unkSTLvotes,
                                                             1);
                }
                return results;
            } // else fall through

        }
            
        // Apply tie_threshold and return all the language with score bigger than threshold 
        int resSize = res.size();
        if(resSize > 0){
            Iterator<LanguageGuess> itr = res.iterator();

            results = new LanguageGuess[resSize];
            int i = 0;
            while(itr.hasNext()){
                results[i] = (LanguageGuess)itr.next();
                i++;
            }

            // The best language is always confident. Only the runner-up can join it as a tie,
            // never a third entry.
            results[0].setConfidence(1);

            // if there is at least one tie and tieDelta is set
            if(tieDelta != -1 && resSize > 1){
                    long x = results[0].getNormalizedScore();
                    long y = results[1].getNormalizedScore();
                    // Gap as a percentage of the runner-up. Example: scores 120 and 100 give 20,
                    // which is a tie when tieDelta is 25. When y is zero the double division gives
                    // Infinity or NaN, and neither counts as a tie.
                    double d = (double)(x-y)/y*100;
                    if(d < tieDelta) // we have a tie!
                        results[1].setConfidence(1);
            }
        }
        return results;
    }

}
