package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.CharacterMapping;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.dltj.util.CharacterFilteringIterator;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;

/**
 * Class to handle Dictionary usage inside the UniLexAnalyzer
 */
class UniMorphoSyntax extends UniDictionaryManager
{
  // global state of the break rules lookup
  MatchBuffer matches = new MatchBuffer();        // for the overall lookups (not the break rules)
  MatchBuffer break_matches = new MatchBuffer();

  // 1: stop at the first dictionary that matches
  int cmPolicy = 1;

  /**
   * multinets is the net members of the dictionaries member.  It will be passed to the lookups
   */
  MultiNet[] multinets;

  /**
   * if the character mapping set in the dictionaries is equivalent to the
   * character mapping set in the analyzer, <tt>filteringIterator</tt> is null,
   * and the iterator passed to <tt>prepareIterator()</tt> is used directly.<br/>
   * Otherwise, we create a filtering iterator to pull out the filtered characters.
   */
  CharacterFilteringIterator filteringIterator;

  static String getCopyright()        { return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n"; }

  /**
   * Finnish gets the subclass that merges deterministic dictionary matches; every other locale
   * uses this class.
   */
  static UniMorphoSyntax getMorphoSyntax(ULocale locale) {
      if (UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.FINNISH))
          return new UniMorphoSyntaxFi();

      return new UniMorphoSyntax();
  }

  /**
   * acquire the break rules dictionary
   */
  private void initializeBreakRules(UniLexAnalyzer analyzer) throws DLTException //install the breakRules 
  {
    // The break rules are built only once, so a later open() keeps the rules of the first analyzer
    // even if its break rules locale differs.
    if (break_rules == null) {
        setBreakRules(BreakIteratorManager.constructBreakIterator(analyzer.getBreakRulesLocale()));
    }
  }

  /**
   * open the required dictionaries
   */
  public void open(Dictionary[] dictionaries, int cmPolicy, UniLexAnalyzer analyzer) throws DLTException
  {
    this.cmPolicy = cmPolicy;
    // Matches from an earlier session would otherwise be merged into the first lookup after
    // reopening.
    matches.clear();
    setDictionaries(dictionaries);
    prepareDictionaries(analyzer);
    initializeBreakRules(analyzer);
  }

  /**
   * Keeps the current dictionaries and only re-derives the nets and the filtering for the given
   * analyzer.
   */
  public void open(int cmPolicy, UniLexAnalyzer analyzer) throws DLTException
  {
    this.cmPolicy = cmPolicy;
    matches.clear();
    prepareDictionaries(analyzer);
    initializeBreakRules(analyzer);
  }

  /**
   * If the character mapping currently used in the given Dictionary is a
   * CharacterMapping, then apply the given filter to it.
   *
   * @param   spec      The specification of how a filtered character is to be
   * treated.
   * @param   dict      The Dictionary whose character mapping is to be adjusted.
   * @result  true      if a character mapping was found and that map was
   * successfully adjusted
   * @throws  DLTException thrown from getCharacterMap()
   */
  boolean prepareDictionary(CharacterFilterSpecification spec, Dictionary dict) throws DLTException {
      // Returning false is what makes the caller fall back to a filtering iterator; only these two
      // concrete types can take the specification.
      if (!(dict.getNet() instanceof NetGenericDictionary))
          return false;

      NetGenericDictionary tst = (NetGenericDictionary)dict.getNet();
      if (!(tst.getCharacterMap() instanceof CharacterMapping))
          return false;

      ((CharacterMapping)tst.getCharacterMap()).applySpecification(spec);
      return true;
  }

  /**
   * Collect the MultiNets for the dictionaries and apply the character mapping
   * filter to each dictionary, if possible.  If any of them can't apply the filter,
   * then create a filtering iterator to let us handle the filtering.<br/>
   * If we can apply the mapping to all of the dictionaries, then
   * the filtering iterator is left null which bypasses manually filtering the
   * characters.
   *
   * @param   analyzer  Self-reference that has the filter mapping
   * @throws  DLTException thrown by call to prepareDictionary() (meaning that
   * the NetBase.getCharacterMap() call failed.
   */
  private void prepareDictionaries(UniLexAnalyzer analyzer) throws DLTException {
      // The array is reused only when its length still fits; every slot is overwritten below
      // either way.
      if (multinets == null || multinets.length != dictionaries.length)
          multinets = new MultiNet[dictionaries.length];

      for (int i = 0; i < dictionaries.length; i++) {
          multinets[i] = dictionaries[i].fsa;
      }

      boolean useFilter = false;
      // Filtering is considered only when the analyzer reports equivalent characters at index 0;
      // otherwise no filtering iterator is created at all.
      if (analyzer.getEquivalentCharacters(0) != null) {
          boolean succeeded = true;
          // The analyzer itself is the filter specification. Because of the short-circuit, once
          // one dictionary fails, no later dictionary in any group is adjusted, and the filtering
          // iterator handles all of them.
          for (Dictionary dict : dictionaries)
              succeeded = succeeded && prepareDictionary(analyzer, dict);
          for (Dictionary dict : oov_dictionaries)
              succeeded = succeeded && prepareDictionary(analyzer, dict);
          for (Dictionary dict : mw_dictionaries_new)
              succeeded = succeeded && prepareDictionary(analyzer, dict);
          for (Dictionary dict : mw_dictionaries_old)
              succeeded = succeeded && prepareDictionary(analyzer, dict);
          for (Dictionary dict : tcr_dictionaries)
              succeeded = succeeded && prepareDictionary(analyzer, dict);
          for (Dictionary dict : nta_dictionaries)
              succeeded = succeeded && prepareDictionary(analyzer, dict);
          useFilter = !succeeded;
      }

      // Rebuilt on every open, so a setting from an earlier open never survives.
      if (useFilter)
          filteringIterator = new CharacterFilteringIterator(analyzer, null);
      else
          filteringIterator = null;
  }

  /**
   * The same filtering iterator instance is returned every time, so a second call retargets the
   * iterator handed out by the first.
   */
  CharacterIterator prepareIterator(CharacterIterator ci) {
      if (filteringIterator != null) {
          filteringIterator.setIterator(ci);
          return filteringIterator;
      }
      return ci;
  }

  /**
   * Resumes at pos.dictIdx, so the caller can call again to continue with the following
   * dictionaries. Hits accumulate in matches, which is not cleared here, and src is restored to
   * its start position.
   */
  protected boolean dictLookup(CharacterIterator src, UniLexAnalyzer.DictLookupPos pos, int startIndex) {
      int start = src.getIndex();
      boolean found = false;
      while (pos.dictIdx < multinets.length) {
          src.setIndex(start);
          if (multinets[pos.dictIdx].traverseLongest(src, matches, getCaseHandlingMethod(), startIndex)) {
              found = true;
              if (cmPolicy == 1) {
                  // Increment before break, because the break skips the increment at the end of
                  // the loop and the next call would retry this dictionary.
                  pos.dictIdx++;
                  break;
              }
          }
          pos.dictIdx++;
      }
      src.setIndex(start);
      return found;
  }

  /**
   * Look up the word at the current position of the iterator in each of the
   * dictionaries and collect the resulting glosses.  The iterator is reset to
   * the starting position before each dictionary lookup.
   *
   * @param src   The iteration at the start location
   * @param start       passed on to the lookup of each dictionary
   * @param startIndex  passed on to the lookup of each dictionary
   *
   * @return      the collected glosses, or null if no dictionary matched
   */
  public GlossCollection dictLookupWord(CharacterIterator src, int start, int startIndex)
  {
    int startPos = src.getIndex();
    GlossCollection returnValue = null;

    // With policy 1 only the first matching dictionary's glosses are returned; otherwise all
    // matches are unioned in dictionary order. src is not restored after the last lookup.
    for (int i = 0; i < multinets.length; i++)
    {
      src.setIndex(startPos);
      GlossCollection returnValueForDictionary = multinets[i].get(src, start, getCaseHandlingMethod(), startIndex);
      if (returnValueForDictionary != null) {
          if (returnValue == null) {
              // Results are copied into a new collection, so later addAll calls never change a
              // collection returned by a dictionary.
              returnValue = new GlossCollection();
              returnValue.addAll(returnValueForDictionary);
              if (cmPolicy == 1)
                  break;
          }
          else
              returnValue.addAll(returnValueForDictionary);
      }
    }

    return returnValue;
  }

  protected GlossCollection oov_dictLookup(CharacterIterator src, int start, int end) {
      if (oov_dictionaries.length <= 0)         // no OOV dictionaries
          return null;

      GlossCollection returnValue = null;

      // generic results are skipped for words shorter than 5 characters
      int wordLength = end - start;
      // Example: start 3 and end 7 give a length of 4, so generic OOV glosses are dropped for this
      // word.
      boolean isSmallWord = wordLength < 5;

      for (int i = 0; i < oov_dictionaries.length; i++)
      {
          // The OOV lookup starts at the end of the word and is given its length, so the position
          // is reset for each dictionary.
          src.setIndex(end);
          GlossCollection returnValueForDictionary = (GlossCollection)oov_dictionaries[i].oovLookup(src, wordLength);
          if (returnValueForDictionary != null 
                  && !(isSmallWord && returnValueForDictionary.isGeneric())) {
              if (returnValue == null) {
                  returnValue = new GlossCollection();
                  returnValue.addAll(returnValueForDictionary);
                  if (cmPolicy == 1)
                      break;
              }
              else
                  returnValue.addAll(returnValueForDictionary);
          }
      }

      return returnValue;
  }

  /**
   * Lookup the currently assembled set of dictionaries for the longest word
   * that matches in the <tt>src</tt> by looking for tokens, then chosing the longest token<br>
   *
   * @param   src     The iteration at the start location
   * @return          the list of the glosses for the break rule.
   * There may be more than one Gloss in the collection if the break rule has
   * more than one component.
   * @see #getBreakRulesCollection
   */
  public TokenClassGloss evaluateBreakRules(CharacterIterator src)
  { return evaluateBreakRules(src, break_matches, break_rules); }

  /**
   * Static so a caller can supply its own buffer and dictionary. There must be at least one match,
   * and the first gloss of the first match must be a TokenClassGloss; the assert checks the first
   * only when assertions are enabled.
   */
  public static TokenClassGloss evaluateBreakRules(CharacterIterator src, MatchBuffer mBuf, Dictionary mDict)
  { int startPos = src.getIndex();

    mBuf.clear();

	  mDict.lookupLongest(src, mBuf);
	  assert(mBuf.mpos>0);

    // Since the dictionary defines the first component to be a Gloss with
    // a convenient method for TokenClassGloss...
	TokenClassGloss returnValue = (TokenClassGloss) mBuf.gloss[0].first();

    // The iterator is moved to the end of the match only when that end lies within the text;
    // otherwise the position is not changed here.
    int limit = returnValue.getMatchEnd(startPos, mBuf.index[0]);
    if (limit <= src.getEndIndex())
	  src.setIndex(limit);

    return returnValue;
  }

  /**
   * @return  the list of the glosses for the break rule.
   * There may be more than one Gloss in the collection if the break rule has
   * more than one component.
   * @see #evaluateBreakRules(CharacterIterator)
   */
  public GlossCollection getBreakRulesCollection()
  { return break_matches.gloss[0]; }

  /**
   * Look up the break rules for the word starting at the current position of <tt>src</tt>.
   *
   * @param   src     The iteration at the start location
   * @param   length  The number of characters to look up
   * @return          a tokenClassGloss as determined by the breakRules, or null if none is found
   */
  public TokenClassGloss evaluateBreakRules(CharacterIterator src, int length)
  { try {
      // A DLTException yields null, the same result as finding no rule.
      GlossCollection returnValue = break_rules.lookupWord(src, length);
      if (returnValue == null)
        return null;
      return (TokenClassGloss) returnValue.first();
    } catch (DLTException ie) {
    }
    return null;
  }

  /**
   * Look up the break rules for the word between <tt>start</tt> and <tt>end</tt>.
   *
   * @param src The iteration at the start location
   * @param   start    The location in the iteration to start the scan
   *
   * @param   end    The end of the word we are evaluating
   *
   * @return          a tokenClassGloss as determined by the breakRules, or null if none is found
   */
  public TokenClassGloss evaluateBreakRules(CharacterIterator src, int start, int end)
  {
    // The lookup covers exactly end - start characters from start; for example, start 2 and end 6
    // look up 4 characters.
    src.setIndex(start);
    GlossCollection returnValue;

    try {
      returnValue = break_rules.lookupWord(src, end-start);

      if (returnValue == null)
        return null;

      return (TokenClassGloss)returnValue.first();
    } catch (DLTException ie) {
    }
    return null;
  }

}
