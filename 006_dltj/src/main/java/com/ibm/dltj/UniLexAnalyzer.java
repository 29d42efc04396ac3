package com.ibm.dltj;

import com.ibm.dltj.common.cache.ConcurrentReferenceMemoizer;
import com.ibm.dltj.common.cache.Memoizer;
import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.fst.MWUDictionary;
import com.ibm.dltj.fst.MWUParser;
import com.ibm.dltj.fst.NTAParser;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Base class abstracting language specific extraction of morphological and syntactic information.
 * A UniLexAnalyzer object provides analysis for a specific language or script.
 * Methods in this class are not synchronized.
 */ 
public abstract class UniLexAnalyzer implements UniLexAnalyzerConstants, CharacterFilterSpecification {
	protected boolean inSentence;
	protected boolean isFirstWord  = true;
	UniMorphoSyntax 	morphoSyntax = null;

	// case expansion flags used for dictionary lookups of the first word of a sentence and of all other words
	int 				caseExpandFirstWord = 268700161;	
	int 				caseExpandOtherWord = 268698113;
	
	CharacterIterator   characterIterator = null;
	/** Get a copy of the underlying CharacterIterator.
	 * @return			A clone of the CharacterIterator associated with this UniLexAnalyzer, or null if there is none
	 */
	public CharacterIterator getSourceText() {
        // The caller gets a clone, so moving it does not change the analyzer's position.
        return ( characterIterator != null ) ? (CharacterIterator)characterIterator.clone() : null;
	}
	Session		      parentSession=null;
	ParsingStream 	m_pLPS;   
	ULocale			 _locale = null;
	int                 _hints;
    int                 _flagSpec;

	final static public int DECOMP_LIKE_GERMAN = 1;
	protected int 		decompFlags;
	private int 		decompGroupN;
    public final static int OOV_SHORTWORD_THRESHOLD = 5;

	protected String transliteratorRuleFile = null;

    private static final ULocale SPELL_CHECK_LOCALE = new ULocale( "clitics", "", "" );
    private static final ULocale SPELL_CHECK_HYPHEN_LOCALE = new ULocale( "clitics", "", "hyphen" );
  
	
	@Deprecated
	protected UniLexAnalyzer(String loc){
	    this( new ULocale( loc ) );
	}
	
	protected UniLexAnalyzer(ULocale locale){
		morphoSyntax = UniMorphoSyntax.getMorphoSyntax( locale );
		_locale = locale;
		// Every new analyzer starts in strict case mode. German locales get a different case
		// handling value than all others.
		setCaseStrictMode( true );
	}

	public ParsingStream getParsingStream(){
		return m_pLPS;
	}

	/** Sets a decomposition flag.
	 * @param flag          Flag to be set
	 * @see Session#open(Dictionary[],int,int,int)
	 */
	public void setDecompFlag ( int flag ) { decompFlags |= flag; }

	/** Set the break rules to one of the packaged set by their ULocale
	 * @param brk_locale		ULocale to locate the break rules for
	 * @throws DLTException
	 */
	public void setBreakIteratorByLocale( ULocale brk_locale ) throws DLTException {
		morphoSyntax.setBreakRules( com.ibm.dltj.data.BreakIteratorManager.constructBreakIterator( brk_locale ) );
	}

	/** Set the break rules to the given instance.
	 * @param iterator		Dictionary containing the break rules to be used by the object 
	 * @throws DLTException
	 */
	public void setBreakIteratorByInstance( Object iterator) throws DLTException {
		morphoSyntax.setBreakRules( (Dictionary)iterator);
	}

	/** Set the break rules to one of the packaged set by their name
	 * @param brk_filename		Name of the DAWG file to be used 
	 * @throws DLTException
	 */
	public void setBreakIteratorByFilename( String brk_filename ) throws DLTException {
		morphoSyntax.setBreakRules( BreakIteratorManager.constructBreakIteratorByFile( brk_filename ) );
	}

	public void setProcessingMode(int p_mode){
		morphoSyntax.setProcessingMode(p_mode);
	}

	public void setCaseStrictMode( boolean flag ){
		if( flag ){
			// Only the language is compared, so any German region or variant takes this branch.
			if( isSameLanguage(_locale, GERMAN))
				morphoSyntax.setCaseHandlingMethod(67372557);
			else 
				morphoSyntax.setCaseHandlingMethod(67372551);
		} else {
			morphoSyntax.setCaseHandlingMethod(387389207);
		}
	}

	public void setGuessingMode(int g_mode){
		morphoSyntax.setGuessingMode(g_mode);
	}

	public void setTransliteratorRuleByFilename(String filename){
		transliteratorRuleFile = filename;
	}

	public void setDictionaries( Dictionary[] dicts, 
			Dictionary[] oov_dicts, Dictionary[] mw_dicts) throws DLTException {
		morphoSyntax.setDictionaries( dicts, oov_dicts, mw_dicts );
	}

	public void setDictionaries( Dictionary[] dicts, Dictionary[] oov_dicts, 
			Dictionary[] tcr_dicts, Dictionary[] mw_dicts) throws DLTException{
		morphoSyntax.setDictionaries(dicts, oov_dicts, tcr_dicts, mw_dicts);
	}

	/** Opens the session.
	 * @see Session#open(Dictionary[],int)
	 */
	public final void open( Dictionary[] dicts ) throws DLTException {
		// The defaults are policy 0, hints 1 and flagSpec 0.
		open( dicts, 0, 1 , 0);
	}

	/** Opens the session.
	 * @param dicts dictionaries used during text analysis.
	 * @param policy processing mode.
	 * @see Session#open(Dictionary[],int,int,int)
	 */
	public final void open( Dictionary[] dicts, int policy ) throws DLTException {
		open( dicts, policy, 1 , 0);
	}

	ULocale getBreakRulesLocale() throws DLTException {
	    if ( parentSession != null && parentSession instanceof SpellCheckerSession) {
	        // Spell checker sessions use the clitics break rules instead of the analyzer's locale.
	        // The hyphen variant is chosen when hint bit 2 is clear.
	        return ( (_hints & 2 ) == 0 ) ? SPELL_CHECK_HYPHEN_LOCALE : SPELL_CHECK_LOCALE;
	    } else {
	        return _locale;
	    }
	}

	/** Opens the session.
	 * @see Session#open(int,int,int)
	 */
	public void open(Dictionary[] dicts, int policy, int hints, int flagSpec) throws DLTException{ 
		// The hints and flags are stored before morphoSyntax.open receives this analyzer.
		_hints = hints;
		_flagSpec = flagSpec;
		morphoSyntax.open(dicts, policy, this);
	}

	/** Opens the session.
	 * @see Session#open(int,int,int)
	 */
	public void open(int policy, int hints, int flagSpec) throws DLTException { 
		_hints = hints;
		_flagSpec = flagSpec;
		morphoSyntax.open(policy, this);
	}

	/** Gets the equivalent characters for a given equivalence class
	 * @see Session#getEquivalentCharacters(int)
	 */
	@Override
	public String getEquivalentCharacters(int group) { return null; }

	/** Closes the session.
	 * @see Session#close()
	 */
	public void close() throws DLTException{
		morphoSyntax.close();
		// After close, a transliterator rule file must be set again before reopening.
		transliteratorRuleFile = null;
	}

	static class DictLookupPos {
		int dictIdx;
	}

	/**
	 * The case expansion flags depend on whether a word has been inserted since the last sentence
	 * or paragraph break.
	 */
	public final int getCasePromotion() {
		return ( isFirstWord ) ? caseExpandFirstWord : caseExpandOtherWord;
	}
	final boolean dictLookup( DictLookupPos pos ) {
	    
		return morphoSyntax.dictLookup( characterIterator, pos, getCasePromotion() );
	}
	final boolean dictLookup( DictLookupPos pos, CharacterIterator itr ) {
		return morphoSyntax.dictLookup( itr, pos, getCasePromotion() );
	}
	final GlossCollection dictLookupWord( CharacterIterator iterator, int w_length ) {
		return morphoSyntax.dictLookupWord( iterator, w_length, getCasePromotion() );
	}
	Object oovdictLookup( CharacterIterator charIterator, int start, int end) {
	    return morphoSyntax.oov_dictLookup( charIterator, start, end);
	}

	/** Insert a sentence break into the token list. 
	 * @param pos  The safe point index after sentence 
	 */
	protected final void markSentence( int pos, int probability ){
		// A sentence break is emitted only if a sentence-opening token was inserted since the last
		// break. Repeated calls therefore never produce empty sentences.
		if (inSentence) {
			m_pLPS.createBreakpoint( probability, pos , 2 );
			inSentence = false;
			isFirstWord = true;
		}
	}

	/** Insert a paragraph break into the token list. 
	 * @param pos the safe point index after the paragraph break
	 */
	protected final void markParagraph( int pos ) {
		// The sentence break must come first. It still sees inSentence, and it is written before
		// the paragraph break at the same position.
		markSentence( pos, 65535 );  
		m_pLPS.createBreakpoint(65535, pos , 1 );
		// The paragraph break is written unconditionally. Resetting isFirstWord makes the next
		// lookup use caseExpandFirstWord.
		isFirstWord = true;
	}

    String text( int start, int end ){
        // The buffer capacity is at least 1. If end <= start the loop does not run and an empty
        // string is returned.
        int len = Math.max( end-start, 1 );
        StringBuffer s = new StringBuffer( len );
        int pos = characterIterator.getIndex(); // remember the current position
        characterIterator.setIndex( start );
        for( int index = start ; index < end ; index++ ) {
            s.append(( char ) characterIterator.current() );
            characterIterator.next();
        }
        // The caller's iterator position is restored, so reading text does not disturb the scan in
        // progress.
        characterIterator.setIndex( pos );
        return s.toString();
    }
    
    /** Inserts GlossCollection in the parsing stream.
     */
	protected void insertParsedGloss(int start, int end, GlossCollection gc) {
		inSentence = true;
		m_pLPS.createStd( 65535, start, end, gc );
		isFirstWord = false;
	}

	protected void insertTokenClassGloss( int start, int end, TokenClassGloss tkg ) {
		// The flags are tested independently, so one token class gloss can insert a token and then
		// a break. Token insertion is tested before the breaks, so a break at end always follows
		// the token it ends.
		if( tkg.is(4) )
			insertParsedGloss( start, end, tkg.getPostGloss() );
		if( tkg.is(64) )
			insertPunctuation( start, end, 65535, tkg.getBestClass() );
		if(	tkg.is(128) )
			insertUnknown( start, end, tkg.getBestClass() );
		if(	tkg.is(256) )
			insertUnknownWord( start, end, tkg.getBestClass() );
		if(	tkg.is(16) )
			markSentence( end, 65535 );
		// If both 16 and 32 are set, markSentence has already cleared inSentence. The sentence
		// break inside markParagraph is then skipped, leaving one sentence break and one paragraph
		// break.
		if(	tkg.is(32) )
			markParagraph( end );
	}

	/** Insert the longest matches into the parsing stream. The glosses of the
	 * longest matches are collected and inserted as one token from
	 * <code>startIndex</code> to the end of the longest match. 
	 * @param startIndex the start index for the list of glosses
	 */ 
	protected void insertGlosses(  int startIndex ) 
	{
		// The token spans from startIndex to the end of the longest match.
		int maxInd = morphoSyntax.matches.getMaxIndex();
		insertParsedGloss( startIndex, maxInd, collectGlosses() );
	}


	/** Collects the glosses of the longest matches.
	 */
	protected GlossCollection collectGlosses(){
		// All longest-match glosses are collected. The flag passed is true only when cmPolicy is
		// 1.
		return morphoSyntax.matches.collectMaxGlosses( morphoSyntax.cmPolicy==1 );
	}

	/** Insert a punctuation element into the buffer. 
	 * @param start begin index of the punctuation
	 * @param end end index of the punctuation
	 * @param probability probability of this punctuation gloss
	 */     
	protected void insertPunctuation( int start, int end, int probability ){
		m_pLPS.createPunctuation( probability, start, end, 1 );
	}
	protected void insertPunctuation( int start, int end, int probability, int tokenClass ){
		m_pLPS.createPunctuation( probability, start, end, tokenClass );
	}
	public boolean isFirstWordOfSentence() {
		return isFirstWord;
	}

	/**
	 * Unlike insertUnknownWord, this does not set inSentence. An unknown token on its own never
	 * causes a later sentence break.
	 */
	protected void insertUnknown( int start, int end, int wclass ){
		m_pLPS.createUnknown( 65535, start, end, wclass );
		isFirstWord = false;
	}
	protected void insertUnknownWord( int start, int end, int wclass ){
		m_pLPS.createUnknown( 65535, start, end, wclass );
		inSentence = true;
		isFirstWord = false;
	}
	protected void insertDecompElement( int begin, int end, GlossCollection gc ) {
		insertParsedGloss( begin, end, gc );
	}

	protected void fork(){
		m_pLPS.fork();
	}
	protected void addToFork(){
		m_pLPS.addToFork();
	}
	protected void startDecompGroup( int begin, int end ) {
		// This condition must match the one in closeDecompGroup, so every startGroup has its
		// closeGroup.
		if( (DECOMP_LIKE_GERMAN & decompFlags) != 0 || ( 4 & _hints ) != 0 ) {
			decompGroupN = m_pLPS.startGroup( begin, end, 1 );
		}
	}
	protected void closeDecompGroup( int num_decomp ){
		// Routes are merged only when there is more than one decomposition. A single decomposition
		// leaves the stream as it is.
		if( num_decomp > 1 ) {
			m_pLPS.mergeRoutes( num_decomp );
		}
		if( (DECOMP_LIKE_GERMAN & decompFlags) != 0 || (4 & _hints) != 0) {
			m_pLPS.closeGroup( decompGroupN );
		}
	}
	
    /** Entry point for a particular pre-processed text handler. Should be implemented by each dedicated processor.
     * @param  itr        - the CharacterIterator reading the text
     * @return            - A ParsingStream with the tokens from given text after they have been processed.
     * @throws DLTException
     * @see #getParsingStream()
     */
	abstract ParsingStream doProcessText( CharacterIterator itr ) throws DLTException;

	/** Creates the analyzer matching the language of the given locale.
	 * @see UniLexAnalyzerEu#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerAr#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerKo#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerZh#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerJa#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerTh#doProcessText(CharacterIterator)
	 */
	public static UniLexAnalyzer getUniLexAnalyzer(ULocale locale) throws DLTException {
		// A null locale is rejected before any language comparison.
		if(locale == null) {
			throw new DLTException( Messages.getString("invalid.parameter"));
		}
		if( isSameLanguage(locale, JAPANESE))
			return new UniLexAnalyzerJa(locale);
		if( isSameLanguage(locale, CHINESE))
			return new UniLexAnalyzerZh(locale);
		// A Korean locale whose variant contains the legacy variant falls through to the default
		// analyzer.
		if( isSameLanguage(locale, KOREAN) && (locale.getVariant().indexOf(KOREAN_LEGACY.getVariant())<0))
			return new UniLexAnalyzerKo(locale);
		if( isSameLanguage(locale, THAI))
			return new UniLexAnalyzerTh(locale);
		if( isSameLanguage(locale, ARABIC))
			return new UniLexAnalyzerAr(locale);
		if( isSameLanguage(locale, FINNISH))
			return new UniLexAnalyzerFi(locale);
		// Any language not matched above gets UniLexAnalyzerEu.
		return new UniLexAnalyzerEu(locale);		
	}
	
    /** Wrapper for UniLexAnalyzer.getUniLexAnalyzer(ULocale)
     * @param locale  - the Locale describing the language and other info an analyzer is for
     * @return        - The corresponding concrete UniLexAnalyzer
     * @deprecated Use getUniLexAnalyzer(ULocale) instead
     */
    @Deprecated
	public static UniLexAnalyzer getUniLexAnalyzer(Locale locale) throws DLTException {
		return getUniLexAnalyzer( ULocale.forLocale( locale )  );
	}

    /** Wrapper for UniLexAnalyzer.getUniLexAnalyzer(ULocale)
	 * @see UniLexAnalyzerEu#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerAr#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerKo#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerZh#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerJa#doProcessText(CharacterIterator)
	 * @see UniLexAnalyzerTh#doProcessText(CharacterIterator)
     * @deprecated Use getUniLexAnalyzer(ULocale) instead
	 */
    @Deprecated
	public static UniLexAnalyzer getUniLexAnalyzer( String locale ) throws DLTException {
		return getUniLexAnalyzer(new ULocale(locale));
	}
	
	/** Invokes the candidate grouping and multi-word parsers before processing the text.
     * @see Session#parseText(String,int)
     * @return <code>ParsingStream</code> containing the <code>LPToken</code>s of the processed text.
     */
	public ParsingStream processTextMW( CharacterIterator itr, ParsingStream ps ) throws DLTException {
		// The NTA parser wraps the stream first. The MWU parser and MWDecorator are applied only
		// if the resulting stream is an MWUParsingStream.
		if( morphoSyntax.nta_dictionaries.length > 0 ) { // first group the candidates
			ps = new NTAParser(morphoSyntax.nta_dictionaries, ps, _hints, false);
		}
		if(ps instanceof MWUParsingStream){ // parse the MWUs put into ps
		    ArrayList<MWUDictionary> mwu_dicts = new ArrayList<MWUDictionary>();
		    for (int i = 0; i < morphoSyntax.mw_dictionaries_new.length ; i++){
			    if( morphoSyntax.mw_dictionaries_new[i].isMWUDictionary() ) {
					mwu_dicts.add( morphoSyntax.mw_dictionaries_new[i].getMwuFsa());
				}			
			}
			// The MWU parser is only added when at least one new-format dictionary is an MWU
			// dictionary.
			if(mwu_dicts.size() != 0){	
			    ps = new MWUParser(mwu_dicts, (MWUParsingStream) ps, _locale);
			}		
			// The old-format dictionaries may be null, and MWDecorator becomes the outermost
			// wrapper when present.
			if( morphoSyntax.mw_dictionaries_old != null && morphoSyntax.mw_dictionaries_old.length > 0 )
				ps = new MWDecorator( morphoSyntax.mw_dictionaries_old, ps);
		}
		return doTextProcessing( itr, ps );                
	} 
	
	/** Invokes the candidate grouping and multi-word parsers before processing the text.
	 *  Allows to set the mode to use for spanning MWUs and the multi-word output style.
	 */
	public ParsingStream processTextMW( CharacterIterator itr, ParsingStream ps, int spanFlag, int mwOutputStyle ) throws DLTException {
		if( morphoSyntax.nta_dictionaries.length > 0 ) { // first group the candidates
			// The NTA parser is told whether mwOutputStyle equals 2.
			ps = new NTAParser(morphoSyntax.nta_dictionaries, ps, _hints, mwOutputStyle==2);
			((NTAParser)ps).setSpanFlag( spanFlag );
		}
		if(ps instanceof MWUParsingStream){ // parse the MWUs put into ps
		    ArrayList<MWUDictionary> mwu_dicts = new ArrayList<MWUDictionary>();
		    for (int i = 0; i < morphoSyntax.mw_dictionaries_new.length ; i++){
			    if( morphoSyntax.mw_dictionaries_new[i].isMWUDictionary() ){
					mwu_dicts.add( morphoSyntax.mw_dictionaries_new[i].getMwuFsa());
				}			
			}
			if(mwu_dicts.size() != 0){	
			    ps = new MWUParser(mwu_dicts, (MWUParsingStream) ps, _locale);
				((MWUParser)ps).setSpanFlag(spanFlag);
				((MWUParser)ps).setMWOutputStyle( mwOutputStyle );
			}		
			if( morphoSyntax.mw_dictionaries_old != null && morphoSyntax.mw_dictionaries_old.length > 0 )
				ps = new MWDecorator( morphoSyntax.mw_dictionaries_old, ps);
		}
		return doTextProcessing( itr, ps );                
	} 
	
    /** Calls different text processing modules depending on the UniLexAnalyzer
     * @see Session#parseText(String,int)
     * @return <code>ParsingStream</code> containing the <code>LPToken</code>s of the processed text.
     */
	public ParsingStream processText( CharacterIterator itr, ParsingStream ps ) throws DLTException {
		if( morphoSyntax.nta_dictionaries.length > 0 ) { // first group the candidates
			ps = new NTAParser(morphoSyntax.nta_dictionaries, ps, _hints, false);
		}
		return doTextProcessing( itr, ps );
	}

	protected ParsingStream doTextProcessing( CharacterIterator itr, ParsingStream ps) throws DLTException {
		// text() and the dictLookup overload without an iterator read this prepared iterator.
		// doProcessText receives the same prepared iterator.
		characterIterator = morphoSyntax.prepareIterator( itr );
		m_pLPS = ps;
		try {
			if( m_pLPS != null )
				m_pLPS.reset(this);
			doProcessText( characterIterator );
			
			// Runs after the subclass has tokenized everything. It closes any open sentence and
			// always appends a paragraph break at the iterator's current index, so every stream
			// ends with a paragraph break.
			markParagraph( characterIterator.getIndex() );
			return ps;
		} finally {
			if (m_pLPS!=null)
				m_pLPS.close();
		}
	}

	/** Copy the substring between begin and end from itr into s, overwriting s.
     			* @param s		StringBuffer to receive the characters
     			* @param itr	CharacterIterator containing the source characters
     			* @param begin	position to start scanning itr
     			* @param end    Next character position in itr;
	 */
	public static final void memcpy(StringBuffer s, CharacterIterator itr, 
			int begin, int end) {
		s.setLength(0);
		int idx = itr.getIndex();
		int End = itr.getEndIndex();
		// The end is clamped to the iterator's end index. With an end index of 10, a request for
		// 8..15 copies only positions 8 and 9.
		if ( End < end )
			end = End;
		itr.setIndex( begin );
		while( itr.getIndex() != end ){
			s.append( (char) itr.current() );
			itr.next();
		}
		// The original position is restored after copying.
		itr.setIndex( idx );
	}

	/** Copy the substring between begin and end from itr into s, overwriting s.
     			* @param s		StringBuilder to receive the characters
     			* @param itr	CharacterIterator containing the source characters
     			* @param begin	position to start scanning itr
     			* @param end    Next character position in itr;
	 */
	public static final void memcpy(StringBuilder s, CharacterIterator itr, 
			int begin, int end) {
		s.setLength(0);
		int idx = itr.getIndex();
		int End = itr.getEndIndex();
		if ( End < end )
			end = End;
		itr.setIndex( begin );
		while( itr.getIndex() != end ){
			s.append( (char) itr.current() );
			itr.next();
		}
		itr.setIndex( idx );
	}
	
	/** Return the dictionary holding our break rules.
	 * @return the break rules dictionary associated with this UniLexAnalyzer
	 */
	public Dictionary getBreakIterator(){
		return morphoSyntax.getBreakRules();
	}
	public int getCaseHandlingMethod(){
		return morphoSyntax.getCaseHandlingMethod();
	}
	public void setCaseHandlingMethod(int case_method){
		morphoSyntax.setCaseHandlingMethod(case_method);
	}
	public void setDecompositionRules( DecompositionRuleSet rules ) throws DLTException
	{
		// The base class accepts no decomposition rules and always throws.
		throw new DLTException( Messages.format( "invalid.decomposition.locale",
				_locale.toString()));		
	}
	
	/** Returns the locale that this UniLexAnalyzer is opened for
	*/
	public ULocale getLocale() {
	   return _locale;
	}
	
	private static final Memoizer<ULocale,String> languageCache = new ConcurrentReferenceMemoizer<ULocale, String>();
	
    public static final boolean isSameLanguage( final ULocale left, final ULocale right ) {
    	// Identical references, including two nulls, count as the same language. Exactly one null
    	// counts as different.
    	if( left == right )
    		return true;
    	if( left == null || right == null )
    		return false;
    	
    	assert( left != null );
    	assert( right != null );
    	
    	try {
        	// Language codes are memoized per ULocale, so repeated comparisons skip getLanguage.
        	String leftLang = languageCache.get(left, new Callable<String>() {
			    public String call() throws Exception {
				    return left.getLanguage();
			    }
			});
       
        	String rightLang = languageCache.get( right, new Callable<String>() {
			    public String call() throws Exception {
				    return right.getLanguage() ;
			    }
			});
    		return leftLang.equals(rightLang);
    	} catch( DLTException e ) {
    		// If the cache lookup fails, the languages are compared directly without caching.
    		return left.getLanguage().equals( right.getLanguage() );
    	}
    }
}
