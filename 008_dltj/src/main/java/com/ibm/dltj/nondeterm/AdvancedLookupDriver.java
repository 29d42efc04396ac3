package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;

import java.io.File;

/**
 * AdvancedLookupDriver looks up dictionary matches using one of several
 * matching modes (fuzzy, spell aid, query expansion, normalization,
 * aggregate and q-gram matching).
 */
public class AdvancedLookupDriver
{
	/**
	 * The deprecated names share values with the MATCH_ constants, so match treats either name the
	 * same way.
	 */
	@Deprecated
    public static final int fuzzyMatch           = 1;
	@Deprecated
    public static final int approximateMatchSpellAid    = 2;
	@Deprecated
    public static final int approximateMatchQuery       = 3;
	@Deprecated
    public static final int MATCTH_FUZZY    			 = 1;
    public static final int MATCH_FUZZY    			 = 1;
    public static final int MATCH_SPELLAID    			 = 2;
    public static final int MATCH_QUERY                 = 3;
    public static final int MATCH_NORMALIZATION         = 4;
    public static final int MATCH_AGGREGATE      		 = 5;
    public static final int MATCH_QGRAM                 = 6;
    	
    public Dictionary[] masters = null;
    public Dictionary rules = null;
    public boolean obeyRules = true;
    public boolean extraRanking = true;
    public boolean whiteSpaceTokenization = false;
    public boolean allowExactMatch = false;
    public boolean doWhiteSpaces = true;
    public boolean strictMWU = false;
    public boolean firstWordOfSentence = false;
    public boolean doKatakanaMiddleDot;
    /** @deprecated this option is not needed. */
    @Deprecated
    public boolean supportCrazyCase = false;
    
    private OperationsConfigurator operationsConfig = new OperationsConfigurator();
    
    private CharacterBufferPool cPool = null;
    private Pool optionsPool;
    private Pool matchBufferPool;
        
    /**
     * Return codes of verifyCrazyCase; 1..3 are the cases match acts on.
     */
    private static final int NORMAL_CASE      =0;
    private static final int TO_LOWER         =1;
    private static final int TO_UPPER         =2;
    private static final int TO_TITLE         =3;
    
    public static final String INFO_REQUEST_STRING="spellinfo";

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
    
    /**
     * All three pools hold 32 entries and are shared by every matcher that match creates.
     */
    private void init()
    {
        this.cPool = new CharacterBufferPool();
        this.cPool.init(CharacterBuffer.class,32);
        
        this.optionsPool = new Pool();
        this.optionsPool.init(AppmWalkerOptions.class, 32);
        
        this.matchBufferPool = new Pool();
        this.matchBufferPool.init(ApproximateMatcher.PoolableMatchBuffer.class, 32);
    }
    
    /**
     * @see #setRules(String)
     * @param masters Used for dictionary matching.
     */
    public AdvancedLookupDriver(Dictionary [] masters)
    {
        this.masters = masters;
        init();
    }
    
    public void setRules(Dictionary ruleDict)
    {
        this.rules = ruleDict;
    }
    
    /**
     * Convenience methods from file string.
     */
    public void setRules(String rulesStr) throws Exception
    {
        // Only the first file returned is loaded.
        File[] rulesFiles = DLT.getCapMatrix().getAvailableFiles(rulesStr, 15);
        this.rules = new Dictionary(rulesFiles[0]);
    }
    
    /**
     * Returned Configurator should be used for direct operations control.<br>
     * After acquiring the Configurator, set operations using<br>
     * a call to {@link OperationsConfigurator#skipRules(int)} and its<br>
     * more specific setters for each operation type. If no call issued<br>
     * then defaults are used (all operations set to 0).</br>
     * @see OperationsConfigurator#skipRules(int)
     * @return an OperationsConfigurator instance.
     */
    public OperationsConfigurator getOperationsConfigurator()
    {
    	// The same instance is returned on every call, so its settings persist across match calls
    	// on this driver.
    	return this.operationsConfig;
    }
    
    /**
     * It's impossible to distinguish between "CRAZY" and "SHOUTING" words.
     * In order not the face the consequence of this ambiguity, we make way for
     * CRAZY words like :
     *    UPPPER
     *    uPPPer
     *    UpPPer
     * @param data - the data to verify.
     * @return - some integer to show wether any need to refer with look :
     *              0 - no special attention needed.
     *              1 - TO_LOWER
     *              2 - TO_UPPER
     *              3 - TO_TITLE
     * @deprecated crazy case handling is deprecated.
     */
    @Deprecated
    private int verifyCrazyCase(String data)
    {
        if (data==null) return 0;
        // treat only if 2<length OR 3<length+1 in case of a FIRST UPPER, 
        // this is since first upper is not mandatory - we don't decend this case in first place
        int len = data.length();
        // Strings shorter than 2 are never rewritten.
        if (len<2) return 0;
        int upCnt=0;
        int loCnt=0;
        // Any character that is not uppercase, including digits and punctuation, counts toward
        // loCnt.
        boolean firstUpper = Character.isUpperCase(data.charAt(0));
        for (int i = 0; i < len; i++)
        {
            if (Character.isUpperCase(data.charAt(i))){
                upCnt++;
            }else{
                loCnt++;
            }
        }

        // Crazy Words : u+ C U ; c u+ U ; can afford for 2 breakes tolerance : like: UpPPer , uPPPer/
        if (upCnt!=0 && loCnt!=0){
            // A single leading capital such as "Upper" is ordinary title case and needs no change.
            // All-upper and all-lower words also fall through to 0.
            if (firstUpper && upCnt==1) return 0;

            // With more capitals the word is raised: "UPPPEr" has 5 upper and 1 lower, so it gives
            // TO_UPPER. Ties go to the other branch: "uPPPer" (3 and 3) gives TO_LOWER and
            // "UpPPer" gives TO_TITLE.
            if (upCnt>loCnt){
                return 2;
            }else{
                if (firstUpper){
                    return 3;
                }else{
                    return 1;
                }
            }
        }
            
        return 0;
    }
    
    /**
     * @param data - the data to match.
     * @param mode - one of the MATCH_ constants; other values return null.
     * @param seekNumber - number of requested matches.
     * @return the matches found.
     */
    synchronized public String[] match(String data, int mode, int seekNumber)  throws DLTException
    {
        // Synchronized because the pools and option fields are shared. Each call builds a fresh
        // matcher that copies the driver fields as they are at call time.
        switch (mode)
        {
            case AdvancedLookupDriver.fuzzyMatch:
                FuzzyMatcher fuzzyMatcher = new FuzzyMatcher(cPool, optionsPool);
                fuzzyMatcher.extraRanking = this.extraRanking;
                fuzzyMatcher.whiteSpaceTokenization = this.whiteSpaceTokenization;
                // Fuzzy and q-gram modes always allow exact matches, whatever allowExactMatch
                // holds.
                fuzzyMatcher.allowExactMatch =true;
                return fuzzyMatcher.gather(data, masters, null, seekNumber, false);
                
            case AdvancedLookupDriver.approximateMatchSpellAid:
                SpellAider spellAider = new SpellAider(cPool, optionsPool, matchBufferPool);
                spellAider.extraRanking = this.extraRanking;
                spellAider.whiteSpaceTokenization = this.whiteSpaceTokenization;
                spellAider.allowExactMatch = this.allowExactMatch;
                spellAider.doWhiteSpaces = this.doWhiteSpaces;
                spellAider.doExtraSuffix =true;
                spellAider.strictMWU = this.strictMWU;
                spellAider.skipFirstNPositions = operationsConfig.skipFirstNPositions;
                spellAider.firstWordOfSentence = this.firstWordOfSentence;
                // Case rewriting applies only in spell-aid mode and only when supportCrazyCase is
                // set.
                if (supportCrazyCase){
                    switch (verifyCrazyCase(data)) {
                    	case TO_LOWER:
                    		data=data.toLowerCase();
                    		spellAider.allowExactMatch = true;// need to allow the exact match since input is not lower as the required dictionary.
                    		break;
                    	case TO_UPPER:
                    		data=data.toUpperCase();
                    		spellAider.allowExactMatch = true;// need to allow the exact match since input is not upper as the required dictionary.
                    		break;
                    	case TO_TITLE:
                    		// The first character is kept as is; TO_TITLE is returned only when it
                    		// is already uppercase.
                    		data=data.substring(0, 1)+data.substring(1).toLowerCase();
                    		spellAider.allowExactMatch = true;// need to allow the exact match since input is not title like as the required dictionary.
                    		break;
                    	default:
                    		// do nothing. Word is not CRAZY.
                    }
                }
                return spellAider.gather(data, masters, rules, seekNumber, obeyRules);
                
            case AdvancedLookupDriver.approximateMatchQuery:
                QueryExpander queryAider = new QueryExpander(cPool,optionsPool,matchBufferPool);
                queryAider.extraRanking = this.extraRanking;
                queryAider.whiteSpaceTokenization = this.whiteSpaceTokenization;
                queryAider.allowExactMatch = this.allowExactMatch;
                queryAider.doWhiteSpaces = this.doWhiteSpaces;
                queryAider.doExtraSuffix =true;
                queryAider.strictMWU = this.strictMWU;
                queryAider.skipFirstNPositions = operationsConfig.skipFirstNPositions;
                queryAider.firstWordOfSentence = this.firstWordOfSentence;
                return queryAider.gather(data, masters, rules, seekNumber, obeyRules);

            // Normalization always passes true for obeying rules and always turns extraRanking
            // off, whatever the driver fields say.
            case MATCH_NORMALIZATION:
                RuleBasedNormalizer normalizer = new RuleBasedNormalizer(this.cPool, this.optionsPool, this.matchBufferPool);
                normalizer.extraRanking = false;
                normalizer.whiteSpaceTokenization = this.whiteSpaceTokenization;
                normalizer.allowExactMatch = this.allowExactMatch;
                normalizer.doWhiteSpaces = this.doWhiteSpaces;
                normalizer.doExtraSuffix = false;
                normalizer.doKatakanaMiddleDot = this.doKatakanaMiddleDot; 
                normalizer.firstWordOfSentence = this.firstWordOfSentence; 
                return normalizer.gather(data, masters, this.rules, seekNumber, true);

            case MATCH_AGGREGATE:
            	AggregateMatcher aggregator = new AggregateMatcher(cPool, optionsPool, matchBufferPool);
            	aggregator.extraRanking = false;
            	aggregator.whiteSpaceTokenization = this.whiteSpaceTokenization;
            	aggregator.allowExactMatch = this.allowExactMatch;
            	aggregator.doWhiteSpaces = this.doWhiteSpaces;
            	aggregator.doExtraSuffix = true;
            	aggregator.skipFirstNPositions = operationsConfig.skipFirstNPositions;
            	aggregator.firstWordOfSentence = this.firstWordOfSentence;
            	// Aggregate and q-gram matching pass no rules dictionary.
            	return aggregator.gather(data, masters, null, seekNumber, false);
            	
            case MATCH_QGRAM:
            	QGramMatcher qgrams = new QGramMatcher(cPool);
            	qgrams.extraRanking = extraRanking;
            	qgrams.whiteSpaceTokenization = whiteSpaceTokenization;
            	qgrams.allowExactMatch = true;
            	return qgrams.gather(data, masters, null, seekNumber, false);
            	
            // An unknown mode yields null rather than an empty array.
            default:
                return null;
        }
    }
    
    /**
     * Tidy up.
     */
    public void dispose()
    {
        // Only cPool is dropped; optionsPool and matchBufferPool are kept.
        this.masters = null;
        this.rules = null;
        this.cPool = null;
    }

    /**
     * @return the scale factor applied to matching costs.
     */
    public static int getCostScale()
    {
        return NondeterministicWalker.getScaleFactor();
    }

	/**
	 * Operations Configurator holds the information needed for
	 * operation control over this instance of AdvancedLookupDriver.
	 * Instances of the Configurator are returned by the driver.
	 * Call {@link AdvancedLookupDriver#getOperationsConfigurator()} to
	 * acquire instance.<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
	 * The configurator is NOT thread safe.<br>
	 * Note: each skip<X> call replaces the value held so far for its operation.
	 * @see AdvancedLookupDriver#getOperationsConfigurator()
	 */
	public class OperationsConfigurator
	{
		/**
		 * Each operation owns one 4-bit field. Values 0..9 fit, so skipAll(3) stores 0x33333.
		 */
		static final int MASK_INSERTION =   0xF;
		static final int MASK_SUBSTITUTION= 0xF0;
		static final int MASK_TRANSPOSITION=0xF00;
		static final int MASK_REMOVAL =     0xF000;
		static final int MASK_RULES =       0xF0000;
		
		static final int OP_INSERTION   =    0;
		static final int OP_SUBSTITUTION=    4;
		static final int OP_TRANSPOSITION=   8;
		static final int OP_REMOVAL     =    12;
		static final int OP_RULES=           16;
		
		/**
		 * Read directly by match and handed to each matcher as skipFirstNPositions.
		 */
		private int skipFirstNPositions = 0;

		/**
		 * This operation will prevent the Matcher from performing any
		 * transformations on the first (1..9) characters of any word in search.
		 * Any value given that's lower than zero or above nine is converted
		 * to 0, which accepts every operation on the words characters.
		 * @param skipFirst number of leading characters to leave untouched.
		 */
		public void skipAll(int skipFirst)
		{
			skipInsertion   (skipFirst);
			skipSubstitution(skipFirst);
			skipTrasposition(skipFirst);
			skipRemoval     (skipFirst);
			skipRules       (skipFirst);
		}

		/**
		 * @see OperationsConfigurator#skipAll(int)
		 */
		public void skipInsertion(int skipFirst)
		{
			// Values replace the earlier setting. skipInsertion(3) followed by skipInsertion(4)
			// stores 4, and an out-of-range value resets the setting to 0.
			skipFirstNPositions = (skipFirstNPositions & ~MASK_INSERTION) | ( ( ( (skipFirst <0 || skipFirst >9)?0:skipFirst) <<OP_INSERTION));
		}
		
		/**
		 * @see OperationsConfigurator#skipAll(int)
		 */
		public void skipSubstitution(int skipFirst)
		{
			skipFirstNPositions = (skipFirstNPositions & ~MASK_SUBSTITUTION) | ( ( ( (skipFirst <0 || skipFirst >9)?0:skipFirst) <<OP_SUBSTITUTION));
		}
		
		/**
		 * @see OperationsConfigurator#skipAll(int)
		 */
		public void skipTrasposition(int skipFirst)
		{
			skipFirstNPositions = (skipFirstNPositions & ~MASK_TRANSPOSITION) | ( ( ( (skipFirst <0 || skipFirst >9)?0:skipFirst) <<OP_TRANSPOSITION));
		}
		
		/**
		 * @see OperationsConfigurator#skipAll(int)
		 */
		public void skipRemoval(int skipFirst)
		{
			skipFirstNPositions = (skipFirstNPositions & ~MASK_REMOVAL) | ( ( ( (skipFirst <0 || skipFirst >9)?0:skipFirst) <<OP_REMOVAL));
		}
		
		/**
		 * @see OperationsConfigurator#skipAll(int)
		 */
		public void skipRules(int skipFirst)
		{
			skipFirstNPositions = (skipFirstNPositions & ~MASK_RULES) | ( ( ( (skipFirst <0 || skipFirst >9)?0:skipFirst) <<OP_RULES));
		}
	}

}
