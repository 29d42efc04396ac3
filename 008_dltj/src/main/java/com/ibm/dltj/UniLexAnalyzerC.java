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
 * Guesses the language of a text by lexical analysis: each dictionary match adds its integer
 * weight to the score of the language named in the gloss, and getClassificationResult ranks the
 * languages afterwards.
 */
final class UniLexAnalyzerC extends UniLexAnalyzerEu
{
   private static final String UNKNOWN_SIMPLE_TEXT_LANG  = "STL";
   private static final String UNKNOWN_COMPLEX_TEXT_LANG = "CTL";

   private static final int CONF_THRES_TABLE = 1;
   private static final int NORM_FACTOR_TABLE = 2;

   /**
    * Read once, when the class loads; only the exact value "1" turns on the extra output posted by
    * processMatches.
    */
   private static final boolean DEBUG = "1".equals(System.getProperty("dlt.log.doOutput"));

   /**
    * Do we have to take the unknown words/tokens in account?
    */
   private boolean doUnk = true;
   /**
    * Holds 0 when no match is in progress, otherwise 1 (exact), 2 (prefix) or 8 (suffix);
    * processMatches tests it bitwise against each gloss's BOFA bits.
    */
   private int matchCondition;
   /**
    * Tie margin in percent between the two best normalized scores; -1 turns the tie check off.
    */
   private int tieDelta = -1;
   
   /**
    * The {@link java.util.TreeMap} is a map, where the <key, value> pairs are sorted by keys
    * <pre>lmap <String languageMnemonic, LanguageGuess></pre>
    */
   private TreeMap<String, LanguageGuess> lmap;
   /**
    * Votes from unknown tokens, used only when no language qualifies: complex-text classes vote
    * here, all others vote in unkSTLvotes.
    */
   private int                            unkCTLvotes;
   private int                            unkSTLvotes;
   /**
    * The total number of tokens recognized.
    * <pre>tokenCount</pre>
    */
   private int                            tokenCount = 0;

   /**
    * The total number of characters recognized.
    * <pre>characterCount</pre>
    */
   private int                            characterCount = 0;

   /**
    * A value of 0 or less means the whole text is examined.
    */
   private int maxCharsToExamine = -1;

   // upperLimit is adjusted by doProcessText and cannot be larger than the
   // maximum number of characters
   private int upperLimit = 0;

   static String getCopyright() 
   { 
      return COPYRIGHT;
   }

   int getMaxCharsToExamine() 
   { 
      return maxCharsToExamine; 
   }

   void setMaxCharsToExamine(int max) 
   { 
      maxCharsToExamine = max; 
   }

   int getTieDelta()
   {
      return tieDelta;
   }

   void setTieDelta( int tieDelta )
   {
      this.tieDelta = tieDelta;
   }   

   void doUnknown(boolean flag) 
   { 
      doUnk = flag; 
   }

   /*
    *   Gets a confidence threshold for a particular language.
    *   parameters:
    *        language:  the language in question.
    *   return:  the current confidence threshold value for this
    *         language, or (-1) if error (e.g., language not exist).
    */
   int getConfidenceThreshold( String language )
   {
      if( lmap.containsKey(language) ) {
         return (lmap.get(language)).getConfThres();
      }
      else {
         return (-1);
      }
   }

   /*
    *   Sets a confidence threshold for a particular language.
    *   parameters:
    *        language:  the language in question.
    *        value:  the new value for this language.
    *   return:  the old confidence threshold value for this
    *         language, or (-1) if error (e.g., language not exist).
    */
   int setConfidenceThreshold( String language, int value )
   {
      int       rval = -1;

      if( lmap.containsKey(language) ) {
         LanguageGuess lg = lmap.get(language);

         rval = lg.getConfThres();
         lg.setConfThres( value );
      }

      return( rval );
   }

   /*
    *   Gets a normalization factor for a particular language.
    *   parameters:
    *        language:  the language in question.
    *   return:  the current normalization factor value for this
    *         language, or (-1) if error (e.g., language not exist).
    */
   int getNormFactor( String language )
   {
      if( lmap.containsKey(language) ) {
         return (lmap.get(language)).getNormFactor();
      }
      else {
         return (-1);
      }
   }

   /*
    *   Sets a normalization factor for a particular language.
    *   parameters:
    *        language:  the language in question.
    *        value:  the new value for this language.
    *   return:  the old normalization factor value for this
    *         language, or (-1) if error (e.g., language not exist).
    */
   int setNormFactor( String language, int value )
   {
      int       rval = -1;

      if( lmap.containsKey(language) ) {
         LanguageGuess lg = lmap.get(language);

         rval = lg.getNormFactor();
         lg.setNormFactor( value );
      }

      return( rval );
   }

   UniLexAnalyzerC(ULocale locale) throws DLTException
   { 
	   super( locale ); 
   }

   @Deprecated
   UniLexAnalyzerC(String locale) throws DLTException
   { 
	   super( locale ); 
   }

   public void open( Dictionary[]  dicts, 
                     int           options, 
                     int           sentOptions, 
                     int           cmpdPolicy ) throws DLTException
   {
      super.open( dicts,               // Dictionaries in a flat array form.
                  options,             // the options which should be set.
                  sentOptions,         // the options for sentence breaking.
                  cmpdPolicy ); // decompositon parameter


      // The map is rebuilt on every open with zero scores; if two dictionaries name the same
      // language, the later entry replaces the earlier one.
      lmap = new TreeMap<String,LanguageGuess>();
      int  k;

      for( k = 0; k < morphoSyntax.dictionaries.length; k++ ) {
         GlossPool pool = morphoSyntax.dictionaries[k].getPoolByNumber( GlossTypes.TYPE_CATNAME );

         if( pool != null ) {
            Iterator   iterator = pool.getGlossIterator();
            CatNameGloss gloss;
            LanguageGuess lg;

            while( iterator.hasNext() ) {
               gloss = (CatNameGloss)iterator.next();
               lg = new LanguageGuess( gloss.value, 0, 0 );
               lmap.put( lg.getLanguage(), lg );
            }
         }
      }

      // Must run after lmap is filled, because loadTable writes into the existing LanguageGuess
      // entries.
      loadTable( CONF_THRES_TABLE );
      loadTable( NORM_FACTOR_TABLE );
   }

   /**
    * Returns -1 for an unknown table id, 0 as soon as one dictionary does not match the whole key,
    * and 1 otherwise; dictionaries after a failing one are not read.
    */
   private int loadTable( int table )
   {

      CharacterIterator  characterIterator = null;
	
      switch( table )
      {
         case CONF_THRES_TABLE:
            characterIterator = new StringCharacterIterator( "jfrost_confThres4Lang" );
            break;
         case NORM_FACTOR_TABLE:
            characterIterator = new StringCharacterIterator( "jfrost_NormFactor4Lang" );
            break;
         default:
            return( -1 );
      }

      GlossCollection[]  gloss;
      for( int k = 0; k < morphoSyntax.dictionaries.length; k++ ) {
         morphoSyntax.matches.clear();
         characterIterator.first();
         morphoSyntax.dictionaries[k].lookupLongest( characterIterator, morphoSyntax.matches );
         gloss = morphoSyntax.matches.gloss;

         // Only a match that covers the entire key string counts; a partial match leaves the
         // values from earlier dictionaries in place.
         if( morphoSyntax.matches.getMaxIndex() != characterIterator.getEndIndex() ) {
            return( 0 );
         }

         // mpos - 1 is the last match recorded, the one that reached the end of the key.
         for( Gloss item : gloss[morphoSyntax.matches.mpos - 1] ) {
            if( item instanceof MidGloss ) {
               CatNameGloss     cn = ((MidGloss)item).getGloss( CatNameGloss.class );
               IntegerGloss     ig = ((MidGloss)item).getGloss( IntegerGloss.class );
               LanguageGuess lg = lmap.get(cn.value);

               switch( table ) {
                  case  CONF_THRES_TABLE:
                     lg.setConfThres( ig.weight );
                     break;
                  case NORM_FACTOR_TABLE:
                     lg.setNormFactor( ig.weight );
                     break;
                  default:
                     break;
               }
            }
            
         }
      }

      morphoSyntax.matches.clear();
      return( 1 );
   }
	
   public void reset() 
   {
      for( LanguageGuess item : lmap.values() ) {
         item.setScore( 0 );
      }
      
      tokenCount = 0;
      characterCount = 0;
      upperLimit = 0;
      unkCTLvotes = unkSTLvotes = 0;
   }

   public void close() throws DLTException
   {
      if( lmap != null ) {
         lmap.clear();
      }

      super.close();
   }

   /*
    *   Looks up the text before the current position reversed in each dictionary,
    *   starting with the one given by dictLookupPos.
    *   return:  the number of matches found.
    */
   protected int reverseDictLookup(UniLexAnalyzer.DictLookupPos dictLookupPos)
   {
      int   index = characterIterator.getIndex(), lim;

      while( dictLookupPos.dictIdx < morphoSyntax.dictionaries.length ) {
         // Each lookup moves the iterator, so every dictionary has to start again from the same
         // position.
         characterIterator.setIndex( index );

         morphoSyntax.dictionaries[dictLookupPos.dictIdx].lookupLongestReversed( characterIterator, 
                                                             morphoSyntax.matches );
         // Advancing dictIdx before the policy check lets the caller resume with the next
         // dictionary.
         dictLookupPos.dictIdx++;

         // With DLTCM_POLICY_FIRST the search stops at the first dictionary that yields matches;
         // otherwise matches build up across all dictionaries.
         if( morphoSyntax.matches.getNumMatches() != 0 && morphoSyntax.cmPolicy == DLTCM_POLICY_FIRST ) break;
      }
      
      lim = morphoSyntax.matches.getNumMatches();
      
      return( lim );
   } 

   private void updateCounter(int start, int end)
   {
      tokenCount++;
      // A token from 10 to 14 adds 4 characters.
      characterCount += (end - start);
   }

   public ParsingStream doProcessText(CharacterIterator characterIterator) throws DLTException
   {
      // reset() sets upperLimit to 0, so the limit has to be computed after it.
      reset();
      upperLimit = characterIterator.getEndIndex();

      // For example, maxCharsToExamine 500 with a 2000-character text gives upperLimit 500; a text
      // of 300 keeps 300.
      if( maxCharsToExamine > 0 && maxCharsToExamine < upperLimit ) {
         upperLimit = maxCharsToExamine;
      }

      return (super.doProcessText(characterIterator));
   }

   protected boolean doDictLookup()
   {
      boolean		needsDictLookup = super.doDictLookup();

      // Once the character budget is used up, lookups stop and startIndex jumps to the end of the
      // text.
      if (characterCount > upperLimit) {
         needsDictLookup = false;
         startIndex = characterIterator.getEndIndex();
      }

      return( needsDictLookup );
   }

   /** see UniLexAnalyzer for further documentation */
   protected void decomposeAndPost()
   {
      // morphoSyntax.matches.getMaxIndex() is the point in the text before which
      // tokens have actually been recognized.
      updateCounter(startIndex, morphoSyntax.matches.getMaxIndex());
      // The counters are updated before the base class posts the tokens.
      super.decomposeAndPost();
   }

   protected void insertTokenClassGloss(int startIndex, int endIndex, TokenClassGloss tokenClassGloss)
   {
      // Tokens of class 452 are counted here because they do not pass through decomposeAndPost.
      if (tokenClassGloss.is(452)) {
         // do a triage of token classes to
         // notice and remember every unknown Gloss
         //
    	 // update token and character counters for every parsed input element.
         updateCounter(startIndex, endIndex);
         if (isComplexText(tokenClassGloss)) {
            unkCTLvotes++;
         }
         else {
            unkSTLvotes++;
         }
      }
      super.insertTokenClassGloss(startIndex, endIndex, tokenClassGloss);
   }

   /**
    * verifies if result of token parsing matches classes of complex text class.
    *
    * @param tokenClassGloss parsing result
    * @return complex or not
    */
   private boolean isComplexText(TokenClassGloss tokenClassGloss)
   {
      int catid = tokenClassGloss.getBestClass();
      // The range is inclusive at both ends.
      if (catid >= 300 && catid <= 330) {
         return true;
      }
      return false;
   }

   /**
    * behaves like {@code insertUnknown} in the class {@code UniLexAnalyzerEu}
    * except that it only counts the matching languages.
    *
    * @see UniLexAnalyzer
    */
   protected final void insertUnknown(int startIndex, int endIndex, int matchType)
   {
      // A forward match exists, so its glosses count as a prefix match.
      if (morphoSyntax.matches.mpos > 0) {
         matchCondition = 2; // prefix match
         insertGlosses(startIndex);
         matchCondition = 0;
      }
      else {
         dictPos.dictIdx = 0;
         morphoSyntax.matches.clear();
         // The matches are cleared before the reverse lookup, so only suffix matches that end at
         // endIndex are counted.
         morphoSyntax.matches.setMaxIndex(Integer.MAX_VALUE);
         characterIterator.setIndex(endIndex);
         // see if there is a reversed matching
         int lim = reverseDictLookup(dictPos);

         if (lim > 0) {
            matchCondition = 8; // suffix match
            // This compares with the field this.startIndex, not the parameter, and counts the
            // suffix only if it begins after that position.
            if (this.startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos - 1]) {
               insertGlosses(this.startIndex);
            }
            // matchCondition goes back to 0 so that a later insertParsedGloss treats its gloss as
            // an exact match.
            matchCondition = 0;
         }
         // The reverse lookup moved the iterator; scanning continues from endIndex.
         characterIterator.setIndex(endIndex);
      }
   }

   /**
    * behaves like {@code insertUnknownWord} in the class {@code UniLexAnalyzerEu}
    * except that it only counts the matching languages.
    *
    * @see UniLexAnalyzer
    */
   protected final void insertUnknownWord(int startIndex, int endIndex, int matchType)
   {
      if (morphoSyntax.matches.mpos > 0) {
         matchCondition = 2; // prefix match
         insertGlosses(startIndex);
         matchCondition = 0;
      }
      else {
         dictPos.dictIdx = 0;
         morphoSyntax.matches.clear();
         morphoSyntax.matches.setMaxIndex(Integer.MAX_VALUE);

         characterIterator.setIndex(endIndex);

         // see if there is a reversed matching
         int lim = reverseDictLookup(dictPos);

         if (lim > 0) {
            matchCondition = 8; // suffix match
            if (this.startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos - 1]) {
               insertGlosses(this.startIndex);
            }

            matchCondition = 0;
         }

         characterIterator.setIndex(endIndex);
      }
   }

   /*
    *   Counts the languages of a parsed gloss; an unset match condition
    *   counts as an exact match.
    */
   protected final void insertParsedGloss( int startIndex, int endIndex, GlossCollection glossCollection )
   {
      if (matchCondition == 0) {
         matchCondition = 1; // exact match
      }

      processMatches( startIndex, endIndex, glossCollection);
      matchCondition = 0;
   }

   
   /**
    * Translates matching languages to counter increment.
    * Checks the match condition against the gloss features
    * and adds the weight to the score of the matching language.
    *
    * @param startIndex index in text of matched fragment
    * @param endIndex index of matched fragment end
    * @param glossCollection  results of languages matching
    */
   private final void processMatches( int startIndex, int endIndex, GlossCollection glossCollection)
   {
      GlossCollection gloss = new GlossCollection();

      for (Gloss item : glossCollection) {
         if (item instanceof MidGloss) {
            FeatureSetGloss featureSetGloss = ((MidGloss)item).getFeatureGloss();
            if (featureSetGloss != null) {
               int bofa = featureSetGloss.getBOFA();
               // A gloss adds to a score only if its BOFA bits share a bit with the current match
               // condition, e.g. BOFA 3 accepts exact and prefix but not suffix.
               if (matchCondition != 0 && 0 != (bofa & matchCondition)) {
                  CatNameGloss cn = ((MidGloss)item).getGloss(CatNameGloss.class);
                  IntegerGloss ig = ((MidGloss)item).getGloss(IntegerGloss.class);

                  /// find language --> LanguageGuess
                  if (cn != null && ig != null) {
                     LanguageGuess lg = lmap.get(cn.value);
                     lg.setScore(lg.getScore() + ig.weight);

                     if (DEBUG) {
                        String condName = "unknown";

                        if (0 != (matchCondition & 1)) {
                           condName = "exact";
                        }
                        else if (0 != (matchCondition & 2)) {
                           condName = "prefix";
                        }
                        else if (0 != (matchCondition & 8)) {
                           condName = "suffix";
                        }

                        // The debug glosses are optional, so a failure while building one is
                        // ignored.
                        try {
                           Gloss[]  tmpgloss = new Gloss[] {cn, ig, new StringGloss(condName)};
                           gloss.add(new MidGloss(tmpgloss));
                        }
                        catch (DLTException ex) { }
                     }
                  }
               }
            }
         }
      }

      if (DEBUG && !gloss.isEmpty()) {
         // Posted only when at least one weighted gloss was collected.
         m_pLPS.createStd(65535, startIndex, endIndex, gloss);
      }

   }

   /*
    *   Returns the detected languages, best first.
    */
   LanguageGuess[] getClassificationResult()
   {
      int size;
      LanguageGuess[] result = null;

      Collection<LanguageGuess> guesses = lmap.values();
     // for detection
      TreeSet<LanguageGuess> guessesSortByScore = new TreeSet<LanguageGuess>();
	 TreeSet<LanguageGuess> candidatelangid = new TreeSet<LanguageGuess>();

	 guessesSortByScore.addAll(guesses);
	
      if (!doUnk) {
    	  // The loop stops at the first zero score, so it relies on the TreeSet order placing
    	  // nonzero scores ahead of zero ones.
    	  for (LanguageGuess guess : guessesSortByScore) {
            if (guess.getScore() != 0) {
               candidatelangid.add(guess);
            }
            else {
               break;
            }
         }
        
        size = candidatelangid.size();
        if (size == 0) {
            result = new LanguageGuess[1];
            result[0] = new LanguageGuess(UNKNOWN_SIMPLE_TEXT_LANG, 0, 1);
            return( result );
         }

      }
      else {
    	// to calculate the detected language candidate.  
         for( LanguageGuess guess : guessesSortByScore ) {
            if( guess.getScore() != 0 ) {
               // With unknown handling on, a language also has to pass its confidence check for
               // the number of tokens seen.
               if( guess.isConfident4Tokens( tokenCount ) ) {
            	   candidatelangid.add( guess );
               }
            }
            else {
               break;
            }
         }
        
        size = candidatelangid.size();
        if (size == 0) {
            result = new LanguageGuess[size = 1];
            // A tie in votes goes to simple text.
            if (unkCTLvotes > unkSTLvotes) {
               result[0] = new LanguageGuess(UNKNOWN_COMPLEX_TEXT_LANG, unkCTLvotes, 1);
            }
            else {
               result[0] = new LanguageGuess(UNKNOWN_SIMPLE_TEXT_LANG, unkSTLvotes, 1);
            }
            return( result );
         }
        
      }
      
      size = candidatelangid.size();
      if( size > 0 ) {
    	 // for detection
         Iterator<LanguageGuess> iterator = candidatelangid.iterator();
         result = new LanguageGuess[size];
         int  k = 0; 
         while( iterator.hasNext() ) {
            result[k] = iterator.next();
            // the guesses are kept from text to text: a confidence of an earlier text does not count
            result[k++].setConfidence( 0 );
         }
         
         // The top guess always gets confidence 1.
         result[0].setConfidence( 1 );

      
         if( tieDelta != -1 && size > 1 ) {
            long first = result[0].getNormalizedScore();
            long second = result[1].getNormalizedScore();
            // Example: normalized scores 120 and 100 give a margin of 20.0; with tieDelta 25 the
            // runner-up is marked confident as well.
            double margin = (((double)(first - second)) / second) * 100.0;

            if( margin < tieDelta ) {
               result[1].setConfidence( 1 );;
            }
         }

      }

      return result;
   }
}
