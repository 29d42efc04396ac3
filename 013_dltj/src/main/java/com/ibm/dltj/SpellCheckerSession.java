package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.RBBICategory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements a Session to check spelling. It also manages an addenda
 * dictionary and a dictionary of ignored words.
 *
 */
public class SpellCheckerSession extends Session {

    public Dictionary[] dicts;

    /**
     * The dictionary where added words are saved.
     */
    private Dictionary addenda;
    /**
     * The dictionary where ignored words are saved.
     */
    private Dictionary ignored;

    public String currentLanguage;

    /**
     * true if repeated words must be checked.
     */
    private boolean checkRepeatedWords = false;

    /**
     * MSet used to ignore words.
     */
    private Gloss ignoreMset;

    /**
     * Gloss used when adding words to the Addenda.
     */
    private Gloss addendaFeatureSetGloss;

    /**
     * prefix for the FS tag of ignored words.
     */
    public static final String ignoredWordsTagPrefix = "ignored_";

    private static int minExtSize = 64 * 1024 + 8;

    /**
     * true if spellCheck must give BOFA_FLAG_ALONE words UNKNOWN_WORD_TYPE.
     */
    private boolean checkStandaloneConstraint = true;

    private boolean checkFirstWordOfSentence = false;

    private final static String SPELL_CHECK_LOCALE_REGEX = "clitics_regex";

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2010.\n\n";
    }

    private Dictionary getRegexDictionary() throws DLTException {
        return BreakIteratorManager.constructBreakIterator(SPELL_CHECK_LOCALE_REGEX);
    }

    /**
     * Constructs a new SpellCheckerSession.
     *
     * @param locales        dictionaries to use
     * @param addendaIndex    index of the Dictionary used for addenda. If it is -1, the
     *                        addendum is disabled.
     * @param currentLanguage name of the language used for ignored words
     *
     * @throws DLTException in case of error in the parameters.
     */
    public SpellCheckerSession(Dictionary[] locales, int addendaIndex, String currentLanguage) throws DLTException {
        // Java requires the super call first, so the analyzer is created from currentLanguage
        // before the null checks below run.
        super(currentLanguage);
        this.currentLanguage = currentLanguage;
        if (currentLanguage == null) {
            throw new DLTException(Messages.getString("null.language"));
        }
        if (locales == null) {
            throw new DLTException(Messages.getString("null.array"));
        }
        checkLocale(currentLanguage);

        // Layout: the caller's dictionaries first, then the regex dictionary at length-2 and the
        // ignored-words dictionary at length-1. addendaIndex refers to this array, so it must be
        // -1 or an index into locales. Three locales give five slots, with regex at 3 and ignored
        // at 4.
        dicts = new Dictionary[locales.length + 2];
        System.arraycopy(locales, 0, dicts, 0, locales.length);
        if (addendaIndex != -1) {
            addenda = dicts[addendaIndex];
            addendaFeatureSetGloss = addenda.addFeatureSetGloss(0, 1, false, false, true, true);
        } else {
            addenda = null;
            addendaFeatureSetGloss = null;
        }
        // adds Regex dictionary
        dicts[dicts.length - 2] = getRegexDictionary();

        // createStd recognises ignored words only by a language name that begins with
        // ignoredWordsTagPrefix, so this tag must keep that prefix. "de" gives
        // "ignored_de_tokens".
        String ignoredTag = ignoredWordsTagPrefix + currentLanguage + "_tokens";
        // Reads the static minExtSize at this moment, so setMinExtSize affects only sessions
        // constructed afterwards.
        ignored = Dictionary.createDictionary(new DictionaryInfo(), minExtSize);
        ignored.registerType(15, ignoredTag);
        ignored.registerType(16, ignoredTag);
        ignored.registerType(1, ignoredTag);
        ignored.registerType(12, ignoredTag);

        dicts[dicts.length - 1] = ignored;
        Gloss fs = ignored.addFeatureSetGloss(0, 1, false, false, true, false);
        Gloss lang = ignored.addLanguageGloss(ignoredTag, 0);
        Gloss cutPaste = ignored.addGloss(12, new CutPasteGloss("", 0, (byte) 0, (byte) 0));
        // Every ignored word shares this one morph gloss, which joins the feature set, a cut-paste
        // gloss with an empty string and the language tag.
        ignoreMset = ignored.addMorphGloss(new Gloss[] {fs, cutPaste, lang});

    }

    /**
     * Constructs a new SpellCheckerSession.
     *
     * @param locales        dictionaries to use
     * @param currentLanguage name of the language to use
     *
     * @throws DLTException in case of error in the parameters.
     */
    public SpellCheckerSession(Dictionary[] locales, String currentLanguage) throws DLTException {
        super(currentLanguage);
        this.currentLanguage = currentLanguage;
        if (currentLanguage == null) {
            throw new DLTException(Messages.getString("null.language"));
        }
        if (locales == null) {
            throw new DLTException(Messages.getString("null.array"));
        }
        checkLocale(currentLanguage);

        // No addenda and no ignored list: the locales are followed by the regex dictionary in the
        // last slot. addenda and ignored stay null, so the addenda and ignore methods return at
        // once.
        dicts = new Dictionary[locales.length + 1];
        System.arraycopy(locales, 0, dicts, 0, locales.length);
        // adds Regex dictionary
        dicts[dicts.length - 1] = getRegexDictionary();
        addenda = null;
        ignored = null;
    }

    /**
     * Constructs a new SpellCheckSession that only uses the regex dictionary.
     *
     * @param currentLanguage name of the language to use
     *
     * @throws DLTException in case of error in the parameters.
     */
    public SpellCheckerSession(String currentLanguage) throws DLTException {
        super(currentLanguage);
        this.currentLanguage = currentLanguage;
        if (currentLanguage == null) {
            throw new DLTException(Messages.getString("null.language"));
        }
        // Holds only the regex dictionary. addenda and ignored are never set, so their methods
        // return at once.
        dicts = new Dictionary[1];
        // adds Regex dicts
        dicts[dicts.length - 1] = getRegexDictionary();
        checkLocale(currentLanguage);
    }

    /**
     * Opens the Session. This method *must* be called by the caller before any processText()
     * invocation.
     *
     * @throws DLTException if an exception occurs opening the session
     */
    public synchronized void open() throws DLTException {

        // The mode is PROCMODE_ALLCASE (1), plus 2 when hyphen splitting is not recommended:
        // "de_DE" gives 1 and "en_US" gives 3.
        super.open(dicts, 0, PROCMODE_ALLCASE | (splitOnHyphenDefault(currentLanguage) ? 0 : 2), 0, DLTSESSION_SPELL);
        // Every open variant ends with this assignment, so a new open path has to repeat it. The
        // two constants differ only in the lowest bit, which checkFirstWordOfSentence chooses.
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Opens the Session. This method *must* be called by the caller before any
     * processText() invocation.
     *
     * @param locales    array of dictionaries used for this language.
     * @param addendaIndex    index of the Dictionary used for addenda. If it is -1, the
     *                        addendum is disabled.
     *
     * @throws DLTException if an exception occurs opening the session
     */
    @Override
    public void open(Dictionary[] locales, int addendaIndex) throws DLTException {
        super.open(locales, addendaIndex, PROCMODE_ALLCASE, 0, DLTSESSION_SPELL);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Opens the Session. This method *must* be called by the caller before any
     * processText() invocation.
     *
     * @param locales              array of dictionaries used for this language.
     * @param addendaIndex         index of the Dictionary used for addenda. If it is -1, the
     *                             addendum is disabled.
     * @param processingMode       the processing mode
     * @param initialSearchOrder   the initial search order
     *
     * @throws DLTException if an exception occurs opening the session
     */
    @Override
    public void open(Dictionary[] locales, int addendaIndex, int processingMode, int initialSearchOrder)
            throws DLTException {
        super.open(locales, addendaIndex, processingMode, initialSearchOrder, DLTSESSION_SPELL);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Opens the Session with the given session type.
     *
     * @param locales              array of dictionaries used for this language.
     * @param addendaIndex         index of the Dictionary used for addenda.
     * @param processingMode       the processing mode
     * @param initialSearchOrder   the initial search order
     * @param sessionType          the session type
     *
     * @throws DLTException if an exception occurs opening the session
     */
    @Override
    public synchronized void open(Dictionary[] locales, int addendaIndex, int processingMode, int initialSearchOrder,
            int sessionType) throws DLTException {
        super.open(locales, addendaIndex, processingMode, initialSearchOrder, sessionType);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Opens the Session with the dictionaries of this session.
     *
     * @param addendaIndex             the index of the Dictionary used for addenda.
     * @param processingMode           the processing mode
     * @param initialSearchOrder       the initial search order
     *
     * @throws DLTException if an exception occurs opening the session
     */
    @Override
    public void open(int addendaIndex, int processingMode, int initialSearchOrder) throws DLTException {
        // Runs against dicts as the constructor built it, including the regex dictionary and any
        // ignored-words dictionary.
        super.open(dicts, addendaIndex, processingMode, initialSearchOrder, DLTSESSION_SPELL);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Check the spelling of the passed text.
     */
    public List<MisspeltWord> checkSpelling(String text) throws DLTException {
        return checkSpelling(new StringCharacterIterator(text));
    }

    /**
     * Check the spelling of the passed text.
     */
    public synchronized List<MisspeltWord> checkSpelling(CharacterIterator ci) throws DLTException {
        // A new stream per call, so misspellings from different calls never mix. The standalone
        // setting is copied in before processing.
        SpellParsingStream task = new SpellParsingStream();
        task.setCheckBOFA_FLAG_ALONE(checkStandaloneConstraint);
        if (checkRepeatedWords) {
            // Both branches use sentence boundaries and longest multi-words only. Results are
            // always read from task.retList, whichever stream the analyzer drives.
            super.processTextMW(ci, new RepeatedWordsChecker(task), MW_BOUNDARY_SENTENCE, MW_STYLE_LONGEST_ONLY);
        } else {
            super.processTextMW(ci, task, MW_BOUNDARY_SENTENCE, MW_STYLE_LONGEST_ONLY);
        }
        return task.retList;
    }

    /**
     * If true, repeated words in the text will be checked.
     *
     * @return true if repeated word must be checked.
     */
    public boolean getCheckRepeatedWords() {
        return checkRepeatedWords;
    }

    /**
     * Change the check of repeated words.
     *
     * @param b new value of checkRepeatedWords
     */
    public void setCheckRepeatedWords(boolean b) {
        checkRepeatedWords = b;
    }

    /**
     * Write the addenda on persistent memory.
     * If the addendum is disabled, method does nothing.
     *
     * @throws DLTException if an error occurs
     * @throws IOException if an error occurs
     */
    public void saveAddenda() throws DLTException, FileNotFoundException, IOException {
        if (addenda == null) {
            return;
        }
        // The lock is taken before the try, so unlockWrite runs only after a successful lockWrite.
        // Save errors propagate to the caller.
        addenda.lockWrite();
        try {
            addenda.save();
        } finally {
            addenda.unlockWrite();
        }
    }

    /**
     * Add a word to the addenda.
     * If the addendum is disabled, method does nothing.
     *
     * @param word word to be added.
     */
    public void addWordToAddenda(String word) {
        if (addenda == null) {
            return;
        }
        boolean locked = false;
        try {
            // Errors are printed, not thrown; addWordToAddendaWithError reports them instead.
            addenda.lockWrite();
            locked = true;
            addAddendaWord(word);
        } catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if (locked)
                    addenda.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add a word to the addenda. If an exception occurs it is returned to the
     * caller.
     * If the addendum is disabled, method does nothing.
     *
     * @param word word to be added.
     * @throws DLTException if an error occurs
     */
    public void addWordToAddendaWithError(String word) throws DLTException {
        if (addenda == null) {
            return;
        }
        addenda.lockWrite();
        try {
            addAddendaWord(word);
        } finally {
            addenda.unlockWrite();
        }
    }

    /**
     * Add words to the addenda.
     * If the addendum is disabled, method does nothing.
     *
     * @param word array of words to be added.
     */
    public void addWordToAddenda(String[] word) {
        if (addenda == null) {
            return;
        }
        boolean locked = false;
        try {
            // One write lock covers the whole array. A failing word stops the loop, and the words
            // added before it stay in the addenda.
            addenda.lockWrite();
            locked = true;
            for (int i = 0; i < word.length; i++) {
                addAddendaWord(word[i]);
            }
        } catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if (locked)
                    addenda.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Add one word to the addenda. 
     * Must be called only if there is a lock on the dictionary.
     */
    private void addAddendaWord(String word) throws DLTException {
        // The caller must hold the addenda write lock. Each word gets its own case gloss, joined
        // with the shared feature-set gloss made at construction.
        Gloss caseGloss = addenda.addGloss(28, new CaseGloss(word));
        Gloss caseMset = addenda.addMorphGloss(new Gloss[] {addendaFeatureSetGloss, caseGloss});
        addenda.addWord(new StringCharacterIterator(word), word.length(), caseMset);
    }

    /**
     * Add a word to the ignored list.
     * If there is no ignored list, method does nothing.
     *
     * @param word word to be ignored.
     */
    public void ignoreWord(String word) {
        if (ignored == null) {
            return;
        }
        boolean locked = false;
        try {
            ignored.lockWrite();
            locked = true;
            // Every ignored word gets the shared ignoreMset, which createStd recognises through
            // its language tag. Errors are printed and not thrown.
            ignored.addWord(new StringCharacterIterator(word), word.length(), ignoreMset);
        } catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if (locked)
                    ignored.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove a word from the addendum.
     * If the addendum is disabled, method does nothing.
     *
     * @param word word to remove.
     */
    public void removeWordFromAdenda(String word) {
        if (addenda == null) {
            return;
        }
        boolean locked = false;
        try {
            addenda.lockWrite();
            locked = true;
            // Removes by spelling. Errors are printed and not thrown.
            addenda.removeWord(word, null);
        } catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if (locked)
                    addenda.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dispose() {
        // Only drops the dictionary array. Nothing is saved here, so call saveAddenda first to
        // keep added words.
        dicts = null;
    }

    public static int getMinExtSize() {
        return minExtSize;
    }

    public static void setMinExtSize(int minExtSize) {
        // Static: changes the size of the ignored-words dictionary for every session constructed
        // afterwards.
        SpellCheckerSession.minExtSize = minExtSize;
    }

    private void checkLocale(String locale) {
        // Case-insensitive check of the first two characters, so "fi", "FI_fi" and "fi-FI" all
        // turn off the standalone check. A shorter string is compared whole.
        if (locale.substring(0, Math.min(2, locale.length())).toLowerCase().equals("fi")) {
            checkStandaloneConstraint = false;
        }
    }

    /**
     * Is "hyphen splitting" recommended for the given locale?
     *
     * @param locale Locale to determine hyphen splitting recommendations for
     *
     * @return Recommended for this locale: true = hyphen splitting on; false = hyphen splitting off
     */
    public static boolean splitOnHyphenDefault(String locale) {
        // Only the first two characters, lower-cased, are compared: "de_CH" gives true, "en_US"
        // false, and a one-letter string never matches. A null locale throws NullPointerException.
        String lang = locale.substring(0, Math.min(2, locale.length())).toLowerCase();

        if (lang.equals("es") ||
            lang.equals("it") ||
            lang.equals("de") ||
            lang.equals("nl") ||
            lang.equals("nb") ||
            lang.equals("nn") ||
            lang.equals("sv") ||
            lang.equals("da") ||
            lang.equals("fi") ||
            lang.equals("ko") ||
            lang.equals("ca") ||
            lang.equals("af")
            ) {
            return true;
        }

        return false;
    }

    /**
     * Sets how the first word of a sentence is handled. The value takes effect when the
     * session is opened.
     *
     * @param b new value of checkFirstWordOfSentence
     */
    public void setCheckFirstWordOfSentence(boolean b) {
        checkFirstWordOfSentence = b;
    }

    /**
     * Collects the misspelt words of one checkSpelling call. Punctuation, multi-word units and
     * fork events are ignored.
     */
    private static class SpellParsingStream implements MWUParsingStream {

        final List<MisspeltWord> retList = new LinkedList<MisspeltWord>();
        private UniLexAnalyzer analyzer;
        // used to check BOFA_FLAG_ALONE words
        private boolean isCompoundGroup = false;
        private boolean checkBOFA_FLAG_ALONE = false;

        SpellParsingStream() {
        }

        public void reset(UniLexAnalyzer analyzer) {
            this.analyzer = analyzer;
            isCompoundGroup = false;
            // Sets the lowest bit of decompFlags only for UniLexAnalyzerEu; other analyzers are
            // left untouched.
            if (checkBOFA_FLAG_ALONE && this.analyzer instanceof UniLexAnalyzerEu) {
                this.analyzer.decompFlags |= 1;
            }
        }

        public void close() {
            analyzer = null;
        }

        /**
         * Adds a misspelt word to the list of misspelt words.
         */
        public void createStd(int step, int scanFrom, int tokenLen, GlossCollection gc) {
            // Decision per token: a gloss from the ignored list suppresses it. Any counted feature
            // set without 206 reports it with category 200. A counted one with 206, and no other,
            // accepts it. With none counted, the break rules decide between punctuation, which is
            // dropped, and unknown. A null collection reports nothing.
            if (gc == null) {
                return;
            }
            boolean flaggedMatch = false, otherMatch = false;
            for (Gloss m : gc) {
                FeatureSetGloss fs = null;
                // if a word is in ignored dictionary then we must ignore it
                if (m instanceof MidGloss) {
                    MidGloss mid = (MidGloss) m;
                    LangNameGloss lang = (LangNameGloss) mid.getGloss(16);
                    if (lang != null) {
                        // Returns at once, even if earlier glosses already matched, so an ignored
                        // word is never reported.
                        if (lang.value.startsWith(ignoredWordsTagPrefix)) {
                            return;
                        }
                    }
                    fs = mid.getFeatureGloss();
                }
                else if (m.getType() == 15) {
                    fs = (FeatureSetGloss) m;
                }

                if (fs != null) {
                    // A feature set counts only when the standalone check is off, the token is
                    // inside a compound group, or the set has flag 101.
                    if (!checkBOFA_FLAG_ALONE || isCompoundGroup || fs.is(101)) {
                        if (fs.is(206)) {
                            flaggedMatch = true;
                        }
                        else {
                            otherMatch = true;
                        }
                    }
                }
            }

            // any match without flag 206 reports the token as misspelt
            if (otherMatch) {
                createUnknown(step, scanFrom, tokenLen, 200);
                return;
            }
            if (!flaggedMatch) {
                // here we check if what we have found is a punctuation or special
                // character. If so, we don't return it in the resulting list.
                int pos = analyzer.characterIterator.getIndex();
                TokenClassGloss classGloss = analyzer.morphoSyntax.evaluateBreakRules(analyzer.characterIterator, scanFrom, tokenLen);
                // A missing class gloss yields category 0, which is then tested like any other
                // category.
                int cat = (classGloss == null) ? 0 : classGloss.getBestClass();
                if (RBBICategory.isPunctuation(cat)) {
                    createPunctuation(step, scanFrom, tokenLen, cat);
                }
                else {
                    // if it is not a punctuation we still create an unknown
                    createUnknown(step, scanFrom, tokenLen, cat);
                }
                analyzer.characterIterator.setIndex(pos);
            }
        }

        public void createPunctuation(int step, int scanFrom, int tokenLen, int cat) {
        }

        /**
         * scanFrom and tokenLen are stored as given. The category is either the break-rule class
         * or 200.
         */
        public void createUnknown(int step, int scanFrom, int tokenLen, int cat) {
            retList.add(new MisspeltWord(scanFrom, tokenLen, cat));
        }

        public void createMWU(int step, int scanFrom, int tokenLen, Gloss mSet) {
        }

        public int startGroup(int begin, int mwIndex, int mwType) {
            // Group types 1 and 4 count as compound. One boolean tracks this, so groups are
            // treated as not nested, and closeGroup clears it whichever group closes.
            if (mwType == 1 || mwType == 4) {
                isCompoundGroup = true;
            }
            return 0;
        }

        public void closeGroup(int i) {
            isCompoundGroup = false;
        }

        public void setCheckBOFA_FLAG_ALONE(boolean b) {
            checkBOFA_FLAG_ALONE = b;
            // checkSpelling calls this before reset, while analyzer is still null. instanceof then
            // fails and only the field is stored; reset applies the flag.
            if (checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu) {
                analyzer.decompFlags |= 1;
            }
        }

        public void createBreakpoint(int index, int arg1, int arg2) {
        }

        public void fork() {
        }

        public void addToFork() {
        }

        public void mergeRoutes(int index) {
        }
    }
}
