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
import com.ibm.icu.util.ULocale;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements spell checking for a session using a specific set of data.
 * Spell checking is supported for text.
 */
public class SpellCheckerSession extends Session {

    /**
     * Every copy of this string is identical, so editing one leaves the other classes' copies
     * unchanged.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";
    }
    /**
     * List of dictionaries that will be used for spell checking.
     * This session does not manage the dictionaries. The fact
     * that they are shared is outside of the scope of this
     * implementation.
     */
    public Dictionary[] dictionaries;

    /**
     * Dictionary that may be updated by client to add more words.
     */
    private Dictionary addenda;

    /**
     * Pointer to dictionary that may be updated by client to add ignored words.
     */
    private Dictionary ignored;


    private boolean checkRepeatedWords = false;

    /**
     * MorphoSyntactic data for the ignored tokens
     */
    private Gloss ignoreMset;

    /**
     * Features for the words added to the addenda.
     */
    private Gloss addendaFeatureSetGloss;
    /**
     * The ignored-token dictionary is named from this prefix, and createStd drops any token whose
     * language gloss starts with it. Changing the prefix without changing both places stops
     * ignored words from being honoured.
     */
    static final public String ignoredWordsTagPrefix = "ignored_";
    /**
     * This value is static and is read only when an ignored-token dictionary is created. Setting
     * it affects sessions constructed afterwards, not existing ones.
     */
    private static int minExtSize = 65544;

    /**
     * This is true by default and cleared only for Finnish in checkLocale. It is copied into each
     * SpellParsingStream at the start of checkSpelling.
     */
    private boolean checkStandaloneConstraint = true;
    /**
     * This is read only inside the open overloads, so a change takes effect at the next open.
     */
    private boolean checkFirstWordOfSentence = false;


    private static final ULocale SPELL_CHECK_LOCALE_REGEX = new ULocale("clitics", "", "regex");

    /**
     * Builds the regex enabled dictionary used for spell checking.
     */
    private static Dictionary getRegexDictionary() throws DLTException {
        return BreakIteratorManager.constructBreakIterator(SPELL_CHECK_LOCALE_REGEX);
    }

    /**
     * Creates a session to work with a set of data for spell checking.
     *
     * @param sessionName
     */
    public SpellCheckerSession( final String sessionName ) throws DLTException{
        super(sessionName);
        // Until one of the array constructors replaces it, the dictionary list holds only the
        // regex dictionary. Those constructors reuse this same entry.
        dictionaries = new Dictionary[1];
        dictionaries[0] = getRegexDictionary();
        // The locale is taken from uan after super has set it up. For the String constructor it
        // therefore comes from Session, not from an argument.
        checkLocale(uan._locale);
    }

    /**
     * Creates a session to work with a set of data for spell checking.
     *
     * @param locale
     */
    public SpellCheckerSession( final ULocale locale ) throws DLTException {
        super(locale);
        dictionaries = new Dictionary[1];
        dictionaries[0] = getRegexDictionary();
        checkLocale(uan._locale);
    }

    /**
     * Use the information in the list of Dictionaries to support spell checking.
     * A final entry is added to the list of Dictionaries to catch wannabe words.
     * Details of the dictionary contruction are hidden in this class since
     * clients need not know how dictionaries are used for spell checking.
     */
    public SpellCheckerSession( final Dictionary[] ds, final String sessionName ) throws DLTException {
        // this(sessionName) already built the regex dictionary. The caller's array is copied into
        // a longer one rather than kept. For example, 3 dictionaries give 4 entries, with regex at
        // index 3.
        this( sessionName );

        if( ds == null )
            throw new DLTException(Messages.getString("null.array"));

        Dictionary newDictionaries[] = new Dictionary[ ds.length + 1 ];
        System.arraycopy( ds, 0, newDictionaries, 0, ds.length );

        // add the RegEx enabled dictionary
        newDictionaries[newDictionaries.length - 1] = dictionaries[0];

        dictionaries = newDictionaries;

        // This constructor has no addenda or ignored list, so the add, ignore, remove and save
        // methods return without doing anything.
        addenda = null;
        ignored = null;
    }

    /**
     * Use the information in the list of Dictionaries to support spell checking.
     * A new Dictionary is created to accumulate ignored words.
     * A final entry is added to the list of Dictionaries to catch wannabe words.
     * Details of the dictionary contruction are hidden in this class since
     * clients need not know how dictionaries are used for spell checking.
     */
    public SpellCheckerSession( final Dictionary[] ds, final int addendaIndex, final String sessionName ) throws DLTException {
        this( sessionName );

        if( ds == null )
            throw new DLTException(Messages.getString("null.array"));

        // Two extra slots are added: the regex dictionary goes at length-2 and the ignored list at
        // length-1. For example, 3 caller dictionaries give length 5, with regex at 3 and ignored
        // at 4.
        Dictionary newDictionaries[] = new Dictionary[ ds.length + 2 ];
        System.arraycopy( ds, 0, newDictionaries, 0, ds.length );

        // -1 means no addenda. Any other value must index one of the caller's dictionaries,
        // because the slots past ds.length are still null here.
        if( addendaIndex != -1 ) {
            addenda = newDictionaries[ addendaIndex ];
            // Each session keeps the feature set gloss of its own addenda for the words it adds.
            addendaFeatureSetGloss = addenda.addFeatureSetGloss( 0 , 1 , false, false, true,  true );
        }
        else {
            addenda = null;
            addendaFeatureSetGloss = null;
        }

        // add the RegEx enabled dictionary
        newDictionaries[newDictionaries.length - 2] = dictionaries[0];

        // The name is "ignored_" + sessionName + "_tokens", so session "en" gives
        // "ignored_en_tokens".
        ignored = prepareIgnoredTokenDictionary(ignoredWordsTagPrefix + sessionName + "_tokens" );
        newDictionaries[ newDictionaries.length - 1 ] = ignored;

        dictionaries = newDictionaries;
    }

    // Create an ignored token dictionary - this will always be in memory
    //
    private Dictionary prepareIgnoredTokenDictionary(String name) throws DLTException {

        // create in memory dictionary with default Di.Inf
        //
        Dictionary ignored = Dictionary.createDictionary( new DictionaryInfo(), minExtSize );

        // set the type
        ignored.registerType(  GlossTypes.TYPE_FEATURESET, name );

        ignored.registerType(  GlossTypes.TYPE_LANGNAME, name );
        ignored.registerType(  GlossTypes.TYPE_MORPH, name );

        ignored.registerType(  GlossTypes.TYPE_LEMMACP, name );


        // set feature set up
        //  lookup, stemming, dictionary, spelling no\no\yes\no
        Gloss f1 = ignored.addFeatureSetGloss( 0, 1, false, false, true, false );


        // This language gloss carries the "ignored_" name that createStd looks for on each
        // MidGloss.
        Gloss f3 = ignored.addLanguageGloss( name, 0 );

        Gloss compoundData = ignored.addGloss( GlossTypes.TYPE_LEMMACP,
                                               new CutPasteGloss( "" , 0, (byte)0 , (byte)0 ) );
        // Every word passed to ignoreWord receives this one combined gloss.
        ignoreMset = ignored.addMorphGloss( new Gloss[]{ f1, compoundData, f3 } );

        return ignored;

    }

    /**
     * Load dictionaries.
     */
    public synchronized void open() throws DLTException {
        // Bit 2 is set only for locales that do not split on hyphens by default. German gives
        // flags 1; a locale outside the list gives 3.
        super.open( dictionaries, 0, 1 | (splitOnHyphenDefault(uan._locale) ? 0 : 2),
                    0, 1);
        // Every open overload sets this after super.open, so the first-word setting applies
        // whichever overload is used. The two values differ only in the lowest bit.
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Duplicates functionality in Session (open with a set of dictionaries, open with flags on subsets of those dictionaries)
     * except that case expansion is always explicitly handled when retrieving glosses.
     */
    @Override
    public void open(Dictionary[] dictionaries, int addendaIndex) throws DLTException {
        // Unlike open(), this overload always passes flags 1, whatever the locale's hyphen
        // default.
        super.open( dictionaries, addendaIndex,
                    1,
                    0, 1);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Duplicates functionality in Session (open with a set of dictionaries, open with flags on subsets of those dictionaries)
     * except that case expansion is always explicitly handled when retrieving glosses.
     */
    @Override
    public void open(Dictionary[] dictionaries, int addendaIndex, int flags, int caseHandling) throws DLTException {
        super.open( dictionaries, addendaIndex,
                                               flags, caseHandling, 1);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Duplicates functionality in Session (open with a set of dictionaries, open with flags on subsets of those dictionaries)
     * except that case expansion is always explicitly handled when retrieving glosses.
     */
    @Override
    public synchronized void open(Dictionary[] dictionaries, int addendaIndex, int flags, int caseHandling,
                                     int minClass) throws DLTException {
        super.open( dictionaries, addendaIndex,
                    flags, caseHandling, minClass);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Duplicates functionality in Session (open with a set of dictionaries, open with flags on subsets of those dictionaries)
     * except that case expansion is always explicitly handled when retrieving glosses.
     */
    @Override
    public void open(int addendaIndex, int flags, int caseHandling) throws DLTException {
        super.open(dictionaries, addendaIndex, flags, caseHandling, 1);
        uan.caseExpandFirstWord = checkFirstWordOfSentence ? 268700160 : 268700161;
    }

    /**
     * Returns a list containing all potentially misspelt words in the input Unicode string.
     * Returned information includes the position and token class of each misspelt word.
     * An empty list indicates no misspelt words were found.
     * @param text the input text, as a String
     */
    public List<MisspeltWord> checkSpelling( final String text ) throws DLTException {
        // A null text makes the StringCharacterIterator constructor throw NullPointerException.
        return checkSpelling( new StringCharacterIterator( text ) );
    }


    /**
     * A fresh stream is created for each call, so results from separate calls never mix. The
     * returned list is empty when nothing is flagged.
     */
    public synchronized List<MisspeltWord> checkSpelling( final CharacterIterator ici ) throws DLTException {
        SpellParsingStream ps = new SpellParsingStream();
        // This must be set before processing so that reset can push the flag into the analyzer.
        ps.setCheckBOFA_FLAG_ALONE(checkStandaloneConstraint);

        // The repeated-word checker wraps the same stream, so misspellings still collect in
        // ps.retList.
        if(checkRepeatedWords) {
            super.processTextMW( ici, new RepeatedWordsChecker(ps),
                                 1,
                                 2 );            
        }
        else {
            super.processTextMW( ici, ps,
                                 1,
                                 2 );
        }

        return ps.retList;
    }



    public boolean getCheckRepeatedWords() {
        return checkRepeatedWords;
    }

    public void setCheckRepeatedWords(boolean checkRepeatedWords) {
        this.checkRepeatedWords = checkRepeatedWords;
    }

    /**
     * Save the words that have been added in the addenda dictionary.
     * If there is no dictionary designated as the addenda, then nothing is done
     * and there is no failure.
     */
    public void saveAddenda() throws DLTException, FileNotFoundException, IOException {
        if( addenda == null )
            return;

        // The lock is taken before try, so unlockWrite runs only after it succeeded, and it also
        // runs when save throws.
        addenda.lockWrite();
        try {
            addenda.save();
        } finally {
            addenda.unlockWrite();
        }
    }

    /**
     * Add a single word to the addenda dictionary.
     * If there is no dictionary designated as the addenda, then nothing is done
     * and there is no failure.
     */
    public void addWordToAddenda( final String word ) {
        // Failures are printed and swallowed. Use addWordToAddendaWithError to see them.
        if( addenda == null )
            return;
        boolean locked = false;
        try {
            addenda.lockWrite();
            locked = true;
            addAddendaWord(word);
        }
        catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if( locked )
                    addenda.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Add a single word to the addenda dictionary and thrown an exception on failure.
     * If there is no dictionary designated as the addenda, then nothing is done
     * and there is no failure.
     */
    public void addWordToAddendaWithError( final String word ) throws DLTException {
        if( addenda == null )
            return;
        addenda.lockWrite();
        try {
            addAddendaWord(word);
        } finally {
            addenda.unlockWrite();
        }
    }


    /**
     * Add an array of words to the addenda dictionary.
     * If there is no dictionary designated as the addenda, then nothing is done
     * and there is no failure.
     */
    public void addWordToAddenda( final String[] words )
    {
        if( addenda == null )
            return;
        boolean locked = false;
        try {
            addenda.lockWrite();
            locked = true;
            // One lock covers the whole array. A DLTException stops at that word, and the earlier
            // words stay added. A null array throws NullPointerException, which this method does
            // not catch.
            for( int i=0; i<words.length; i++ ){
                addAddendaWord(words[i]);
            }
        }
        catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if( locked )
                    addenda.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }

    }

    private void addAddendaWord(final String word) throws DLTException {
        // Each word gets its own case gloss built from its spelling, paired with the shared
        // feature set gloss.
        Gloss addendaCaseGloss = addenda.addGloss( GlossTypes.TYPE_CASE, new CaseGloss( word ) );
        Gloss morphGloss = addenda.addMorphGloss( new Gloss[]{ addendaFeatureSetGloss, addendaCaseGloss } );
        addenda.addWord( new StringCharacterIterator(word), word.length(), morphGloss );
    }

    /**
     * Add a single word to the ignored list.
     * If there is no dictionary designated as the ignored list, then nothing is done
     * and there is no failure.
     */
    public void ignoreWord( final String word ) {
        if( ignored == null ){

            return;
        }

        boolean locked = false;
        try {
            ignored.lockWrite();
            locked = true;
            ignored.addWord( new StringCharacterIterator(word), word.length(), ignoreMset);
        }
        catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if( locked )
                    ignored.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }

    }

    public void removeWordFromAdenda( final String word ) {
        if( addenda == null )
            return;
        boolean locked = false;
        try {
            addenda.lockWrite();
            locked = true;
            addenda.removeWord(word, null);
        }
        catch (DLTException e) {
            e.printStackTrace();
        } finally {
            try {
                if( locked )
                    addenda.unlockWrite();
            } catch (DLTException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Collects only unknown tokens as MisspeltWord. Punctuation, breakpoints, groups and forks
     * produce nothing.
     */
    private static class SpellParsingStream implements MWUParsingStream {
        final List<MisspeltWord> retList = new LinkedList<MisspeltWord>();

        @Override
        public void createMWU(int i, int j, int k, Gloss gloss) {
            //we don't need to construct MWU's for this problem
        }


        private UniLexAnalyzer analyzer;
        private boolean isCompoundGroup = false;
        @Override
        public void reset(final UniLexAnalyzer tokenGenerator) {
            analyzer = tokenGenerator;
            isCompoundGroup = false;
            // The bit is only ever ORed in and never cleared, and only for UniLexAnalyzerEu.
            if( checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu ) {
                analyzer.decompFlags |= 1;
            }
        }

        @Override
        public void close() {
            analyzer = null;

        }



        private boolean checkBOFA_FLAG_ALONE = false;

        public void setCheckBOFA_FLAG_ALONE(boolean checkBOFA_FLAG_ALONE) {
            this.checkBOFA_FLAG_ALONE = checkBOFA_FLAG_ALONE;

            // turn this on if necessary, but don't turn it off by setting it to false
            if( this.checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu ) {
                analyzer.decompFlags |= 1;
            }
        }



        @Override
        public void createStd(final int tokenNumber, final int start,
                final int end, final GlossCollection mset) {
            if (mset == null) {
                return;
            }
            // A token is reported if any counted feature set lacks 206. It is accepted silently if
            // all counted sets have 206. It is classified by break rules if none are counted.
            boolean hasFlagged = false;
            boolean hasUnflagged = false;

            for( final Gloss gl : mset){
                FeatureSetGloss mf = null;
                if( gl instanceof MidGloss ){
                    MidGloss mgl = (MidGloss)gl;
                    LangNameGloss lng = (LangNameGloss)mgl.getGloss( GlossTypes.TYPE_LANGNAME );
                    // A single gloss from an ignored dictionary suppresses the token, even when
                    // other glosses would flag it.
                    if( lng != null && lng.value.startsWith( ignoredWordsTagPrefix ) )
                        return;
                    mf = mgl.getFeatureGloss();
                }
                else if( gl.getType() == GlossTypes.TYPE_FEATURESET ){
                    mf = (FeatureSetGloss)gl;
                }

                if( mf != null ) {
                    // Outside a compound group, feature sets without 101 are skipped as if absent
                    // when the standalone constraint is on.
                    if( checkBOFA_FLAG_ALONE && (!isCompoundGroup) && (!mf.is(101) )) {
                        continue;
                    }

                    if(mf.is(206)) {
                        hasFlagged = true;
                    } else {
                        hasUnflagged=true;
                    }
                }
            }
            // When hasUnflagged is false, this test is true only when no feature set was counted.
            if(hasUnflagged)
                createUnknown( tokenNumber, start, end,
                               200 );
            else if(hasFlagged==hasUnflagged) {
                // no usable feature set: classify the token by the break rules
                final int idx = analyzer.characterIterator.getIndex();
                // evaluateBreakRules moves the analyzer's shared iterator. The index saved above
                // is restored afterwards so tokenizing resumes where it was.
                final TokenClassGloss punctuation =
                    analyzer.morphoSyntax.evaluateBreakRules(
                                               analyzer.characterIterator, start, end );
                // A null result is treated as class 0.
                final int tokclass = punctuation==null ? 0 : punctuation.getBestClass();
                if( RBBICategory.isPunctuation( tokclass ) ) {
                    // createPunctuation is empty here, so punctuation tokens are dropped.
                    createPunctuation( tokenNumber, start, end, tokclass );
                } else {
                    createUnknown( tokenNumber, start, end, tokclass );
                }
                analyzer.characterIterator.setIndex(idx);
            }
        }

        @Override
        public void createBreakpoint(final int tokenNumber, final int start,
                final int end) {
            return;

        }


        @Override
        public void createPunctuation(final int tokenNumber, final int start,
                        final int end, final int punctClass) {
            return;

        }



        @Override
        public int startGroup(final int tokenNumber, final int start,
                final int type) {
            // Types 1 and 4 open a compound group. The flag is a boolean, not a depth count, so
            // the first closeGroup clears it.
            if( type == 1 || type == 4 ) {
                isCompoundGroup = true;
            }

            return 0;
        }

        @Override
        public void closeGroup(int handle) {
            isCompoundGroup = false;


        }



        @Override
        public void fork() {
            return;

        }

        @Override
        public void addToFork() {
            return;

        }



        @Override
        public void mergeRoutes(int leadRoute) {
            return;

        }



        @Override
        public void createUnknown(final int tokenNumber, final int start,
                        final int end, final int tokenClass) {
            // This is the only place results are added.
            retList.add( new MisspeltWord( start, end, tokenClass ) );
        }

    }

    @Override
    public void dispose(){
        // Only the reference is dropped. Dictionaries are not closed, since this session does not
        // manage them.
        dictionaries = null;
        return;
    }

    public static int getMinExtSize() {
        return minExtSize;
    }

    /**
     * This is static, and it affects ignored dictionaries of sessions constructed later.
     */
    public static void setMinExtSize(int minExtSize) {
        SpellCheckerSession.minExtSize = minExtSize;

    }

    private void checkLocale(final ULocale locale) {
        // Finnish is the only locale that disables the standalone constraint.
        if(UniLexAnalyzer.isSameLanguage(locale, FINNISH)) {
            checkStandaloneConstraint = false;
        }

    }

    /**
     * Locales in this list open without bit 2 in the no-argument open().
     */
    public static boolean splitOnHyphenDefault(final ULocale locale) {
        return    UniLexAnalyzer.isSameLanguage(locale, SPANISH)
                                             || UniLexAnalyzer.isSameLanguage(locale, ITALIAN)
                                             || UniLexAnalyzer.isSameLanguage( locale, GERMAN)
                                         || UniLexAnalyzer.isSameLanguage( locale, DUTCH)
                                         || UniLexAnalyzer.isSameLanguage( locale, BOKMAL)
                                                               || UniLexAnalyzer.isSameLanguage( locale, NYNORSK)
                                         || UniLexAnalyzer.isSameLanguage( locale, SWEDISH)
                                         || UniLexAnalyzer.isSameLanguage( locale, DANISH)
                                         || UniLexAnalyzer.isSameLanguage( locale, FINNISH)
                                         || UniLexAnalyzer.isSameLanguage( locale, CATALAN)
                                         || UniLexAnalyzer.isSameLanguage( locale, AFRIKAANS);
    }

    public void setCheckFirstWordOfSentence(boolean checkFirstWordOfSentence) {
        this.checkFirstWordOfSentence = checkFirstWordOfSentence;
    }


}
