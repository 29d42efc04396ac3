package com.ibm.dltj;

import com.ibm.dltj.data.DecompositionRuleSetFactory;
import com.ibm.dltj.decomposition.Decomposer;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.dltj.decomposition.FSADecomposer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.Guesser;
import com.ibm.dltj.util.PooledList;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;

class UniLexAnalyzerEu extends UniLexAnalyzer implements Decomposer.DecompositionTarget
{
  protected Decomposer decomposer;

  protected Guesser     ruleGuesser = null;
  protected int         hint_modifier = 0;
  protected UniLexAnalyzer.DictLookupPos dictPos = new UniLexAnalyzer.DictLookupPos();

  /** Constructor for UniLex. 
   *     
   * @param locale A locale which specifies the language to apply
   *        to the dictionaries.
   */

  UniLexAnalyzerEu(ULocale locale) 
  {
    super(locale);
    decompFlags=0;
    decomposer=null;


    if (isSameLanguage(locale,GERMAN) ||
        isSameLanguage(locale,DUTCH) ||
        isSameLanguage(locale,BOKMAL) ||
        isSameLanguage(locale,NYNORSK) ||
        isSameLanguage(locale,SWEDISH) ||
        isSameLanguage(locale,DANISH) ||
        isSameLanguage(locale,FINNISH) ||
        isSameLanguage(locale,KOREAN) ||
        isSameLanguage(locale,AFRIKAANS) ||
        isSameLanguage(locale,ARABIC) ||
        isSameLanguage(locale,HEBREW) ||
        isSameLanguage(locale,HEBREW_FORMER))
    {
      decompFlags|=1;
    }
    else if (isSameLanguage(locale,ENGLISH))
    {
      hint_modifier = 16;
    }
  }

  /** Constructor for UniLex. 
   *     
   * @param loc A string which specifies the language locale to apply
   *        to the dictionaries.
   *
   * @deprecated
   */
  
  @Deprecated
  UniLexAnalyzerEu(String loc)
  {
    this(new ULocale(loc));
  }
  
  /** Opens the disambiguators and dictionaries to be used by UniLex.
    *     
    * @param policy An int which is composed of OR'd compare modes used by
    *        dictionaries.  See <tt>Dictionary</tt> for the list of compare mode
    *        values.
    * @param hints An int which specifies code path hints from 
    *        <tt>ParserFactory</tt>.
    * @param modeSelect Flags passed on to the base analyzer.
    * 
    * @exception DLTException Upon open failure, DLTException is
    *            thrown.
    *            
    */

  @Override
  public void open(int policy, int hints, int modeSelect)
    throws DLTException
  {
    // English ORs in 16, which is 0x10, so compositional dictionary words get decomposed as well.
    super.open(policy, hints | hint_modifier, modeSelect);
    initializeDecomposer();
  }
  
    private void initializeDecomposer()
        throws DLTException
    {
      // An existing decomposer, from an earlier open or an explicit setDecompositionRules, is
      // kept.
      if (decomposer != null) return;
      
      // Pre-reform German always gets the default rules, whatever the hints. Otherwise hint 0x200
      // selects the default rules, and without it the rules come from the locale, with the "spell"
      // profile inside a spell-checker session.
      if (isSameLanguage(_locale, GERMAN) && _locale.getVariant().indexOf(GERMAN_PREREFORM.getVariant())>=0)
      {
        setDecompositionRules(DecompositionRuleSetFactory.getDefaultDecompositionRules());
      }
      else if ((_hints & 0x200) == 0)
      {
        setDecompositionRules(DecompositionRuleSetFactory.getDecompositionRules(
        	    _locale,
        	    (parentSession instanceof SpellCheckerSession) ? "spell" : null));
      }
      else
      {
        setDecompositionRules(DecompositionRuleSetFactory.getDefaultDecompositionRules());
      }
    }

  @Override
  public void open(Dictionary[]extraDicts, int policy, int hints, int modeSelect)
      throws DLTException
  {
    super.open(extraDicts, policy, hints | hint_modifier, modeSelect);
    initializeDecomposer();
  }

  @Override
  public String getEquivalentCharacters(int equivGroup)
  {
   //These are the apostrophe-like characters which we consider equivalent to one another.
   //TODO: this needs to be table-driven and configurable and should apply to other languages besides
   //English... We need a general way of letting someone say "these characters are equivalent"
   //The 0 here identifies the equivalence class.
   if (equivGroup == 0)
     return "'\u2019\u02BC";
   else
     return null;
  }

  // implementation

  protected int startIndex, endIndex;
  protected int matchCase;

  protected boolean doDictLookup()
  {
    characterIterator.setIndex(startIndex);
    dictPos.dictIdx=0;
    morphoSyntax.matches.clear();
    if (!dictLookup(dictPos))
    {
      endIndex=startIndex;
      return false;
    }
    int end=morphoSyntax.matches.getMaxIndex();
    characterIterator.setIndex(end);
    TokenClassGloss tkg = morphoSyntax.evaluateBreakRules(characterIterator);
    int breakIndex = characterIterator.getIndex();

    // When there is no token end at the match end, the match is still posted if the break rules
    // flag one within it. Otherwise endIndex marks how far the lookup got.
    if (!tkg.is(1))
    {
      if (matchHasBreakFlag())
      {
    	  decomposeAndPost();
        startIndex=end;
        return true;
      }
      endIndex=end;
      return false;
    }

    // End of token.
    decomposeAndPost();
    startIndex=end;
    // Flag 2 lets the text after the match be tried against the dictionary again, recursively. The
    // break-rule token is inserted only when that second lookup fails, and scanning then resumes
    // at breakIndex.
    if (!tkg.is(2) || !doDictLookup())
    {
      insertTokenClassGloss(end, breakIndex, tkg);
      startIndex=breakIndex;
    }
    return true;
  }

  protected void decomposeAndPost()
  {
	  if (!decomposeStandalone())
    {
      insertGlosses(startIndex);
    }
  }
  
  private boolean decomposeStandalone ()
  {
	  // Dictionary matches are decomposed only under hint 0x10, which requires a compositional
	  // gloss, or hint 0x40, which forces decomposition.
	  if ((_hints & 0x10) == 0
			  && (_hints & 0x40) == 0)
		  return false;
 
	  int maxInd = morphoSyntax.matches.getMaxIndex();
	  int index[] = morphoSyntax.matches.index;
	  GlossCollection gloss[] = morphoSyntax.matches.gloss;
	  
	  // check only for composabilityFlag if full decomposition of all words is not forced
	  
	  if ((_hints & 0x40) == 0)
	  {
		  // Scans back over every match ending at the longest index. A single non-compositional
		  // one blocks decomposition unless hint 0x40 forces it.
		  for (int mpos=morphoSyntax.matches.mpos-1; mpos >= 0 && index[mpos] == maxInd; mpos--)
		  {
			  if (!checkComposabilityFlag(gloss[mpos]))
				  return false;
		  }
	  }
	  
	  // Relies on dictLookup having succeeded, so mpos is at least 1. The case of the last match
	  // is reused for the components.
	  matchCase = morphoSyntax.matches.cases[morphoSyntax.matches.mpos-1];

	  return decompose (characterIterator, startIndex, maxInd);
	  
  }
  
  private void decomposeAndPost (GlossCollection gc, int start, int end)
  {
     if ((_hints & 0x40) != 0
		  || ((_hints & 0x10) != 0
		  && checkComposabilityFlag(gc)))
     {
       // -1 makes decompose derive the case from the substring itself.
       matchCase = -1;
       if (decompose (characterIterator, start, end))
           return;
     }
     insertParsedGloss(start, end, gc);
  }
 
  
  @Override
  public ParsingStream doProcessText(CharacterIterator chItr)
    throws DLTException
  {
    // Rebuilt on every call, so a change of guessing mode takes effect.
    ruleGuesser = getGuesser(_locale, transliteratorRuleFile);

    startIndex = characterIterator.getBeginIndex();

    while (startIndex < characterIterator.getEndIndex())
    {
      if (doDictLookup()) 
        continue;
      characterIterator.setIndex(startIndex);

      // Check match against break rules.

      TokenClassGloss tkg = morphoSyntax.evaluateBreakRules(characterIterator);
      int breakIndex = characterIterator.getIndex();
      int start=startIndex;

      // Process the token.

      if (tkg.is(256))
      {
        // Check for dictionary match.

        matchCase=tkg.getCaseGloss() != null ? tkg.getCaseGloss().getCaseValue()
                   : -1;

        // The break-rule token ends exactly where the stored dictionary match ended, so those
        // matches are posted as they are.
        if (breakIndex==endIndex) // no evaluate over the whole thing.
        {
        	decomposeAndPost();
          startIndex=breakIndex;
        }
        else if (breakIndex<endIndex ||
                 morphoSyntax.cmPolicy==1)
        {
          characterIterator.setIndex(startIndex);
          GlossCollection gc=
          	  dictLookupWord(characterIterator, breakIndex-startIndex);
          if (gc==null)
          {
            endIndex=breakIndex; // Extend evaluated range
            // Flag 512 skips decomposition and goes straight to guessing. If guessing fails, the
            // break-rule gloss is inserted.
            if (tkg.is(512) ||
                !decompose(characterIterator, start, breakIndex) )
            {
              if (!guesser(tkg, start, breakIndex)) // anything missed
              {
                insertTokenClassGloss(start, breakIndex, tkg);
                startIndex=breakIndex;
                continue;
              }
            }
          }
          else
          {
        	  decomposeAndPost(gc, startIndex, breakIndex);
          }
          startIndex=breakIndex;
        } 
        else // Extend evaluated range
        {
          endIndex=breakIndex;
          if (tkg.is(512) ||
              !decompose(characterIterator, start, breakIndex) )
          {
            if (!guesser(tkg, start, breakIndex))
            {
              insertTokenClassGloss(start, breakIndex, tkg);
            }
          }
          startIndex=breakIndex;
        }
      }
      else
      {
        insertTokenClassGloss(start, breakIndex, tkg);
        startIndex=breakIndex;
      }
    }
    characterIterator.setIndex(startIndex);

    return m_pLPS;
  }

  protected boolean decompose (CharacterIterator characterIterator,
                               int startIndex, int endIndex)
  {
    if ((_hints & 1) == 0) return false;

    if (matchCase==-1)
      matchCase=CaseGloss.CaseExtractor.getSubStringCase(this.characterIterator,
                                                 startIndex, endIndex);

    decomposer.reset();		// clear things in prep for new decomposition
    // Decomposition groups opened from the callbacks span startIndex..endIndex, so the end is
    // recorded first.
    this.endIndex = endIndex;
    // Hint 0x20 decomposes across all multinets together. Without it, each net is tried
    // separately.
    if ((_hints & 0x20) != 0)
    	decomposer.decompose(startIndex, endIndex, characterIterator, morphoSyntax.multinets);
    else for (MultiNet net : morphoSyntax.multinets)
    	decomposer.decompose(startIndex, endIndex, characterIterator, net);
    return decomposer.close();
  }

  protected boolean guesser(TokenClassGloss tkg, int start, int end)
  {
    // check dictionary for some gloss:
    GlossCollection gc = null;
    // The OOV dictionary is tried before the rule guesser.
    if ((gc = morphoSyntax.oov_dictLookup(characterIterator, start, end))!=null)
    {
      insertParsedGloss(start, end, gc);
      return true;
    }
    else if (ruleGuesser!=null)
    {
      gc = ruleGuesser.guessingLookup(characterIterator, start, end);
      if (gc!=null)
      {
        insertParsedGloss(start, end, gc);
        return true;
      }
    }
    return false;
  }

  private Guesser getGuesser(ULocale locale, String transliteratorFile)
    throws DLTException
  {
    int type = morphoSyntax.getGuessingMode();
    // Mode 1 needs dictionaries that pass checkDicts, and mode 2 uses the rule file when one is
    // given. Any other mode leaves only the OOV lookup.
    switch(type)
    {
      case 1:
          if (ApproximateGuesser.checkDicts(morphoSyntax))
            return new ApproximateGuesser(this);
          break;

      case 2:
          if (transliteratorFile != null)
            return new TransliteratingGuesser(this, locale, transliteratorFile);
          else
            return new TransliteratingGuesser(this, locale);
    }
    return null;
  }

  private boolean matchHasBreakFlag ()
  {
    characterIterator.setIndex(startIndex);
	int end=morphoSyntax.matches.getMaxIndex();
    TokenClassGloss tkg = morphoSyntax.evaluateBreakRules(characterIterator);
    // Steps through the break rules until the match end is reached. A null result means no break.
    while (tkg != null && characterIterator.getIndex() < end)
      		tkg = morphoSyntax.evaluateBreakRules(characterIterator);
    if (tkg != null)
      return tkg.is(1);
    else return false;
  }

  private boolean checkComposabilityFlag(GlossCollection gc)
  {
	  for (Gloss gloss : gc)
	  {
		  FeatureSetGloss featureSet = null;
		  // Types 1 and 88 carry their features in a MidGloss, and type 15 is the feature set
		  // itself. Other types are ignored, and one compositional gloss is enough.
		  switch (gloss.getType())
		  {
		  case GlossTypes.TYPE_MORPH:
		  case GlossTypes.TYPE_FEATURE_STRUCTURE:
			  featureSet = ((MidGloss)gloss).getFeatureGloss();
			  break;
		  case GlossTypes.TYPE_FEATURESET:
            featureSet = (FeatureSetGloss)gloss;
            break;
		  }
          if (featureSet != null && featureSet.isCompositional())
            return true;
	  }
          return false;
  }
  @Override
  public int getMatchCase()
  {
    return matchCase;
  }
  

  /**
   * Items are reused from the pool via getCurItem and commitItem, and cleared after each flush.
   */
  PooledList<Decomposer.ProcessedComponent> savedDecomposition =
  				new PooledList<Decomposer.ProcessedComponent>(new Decomposer.ProcessedComponent());
  private void insertDecomposition (Iterable<? extends Decomposer.Component<?>> compound)
  {
	  for (Decomposer.Component<?> comp: compound)
      insertDecompElement(comp.start, comp.end, comp.filtered_glosses());
  }
  private void saveDecomposition (Iterable<? extends Decomposer.Component<?>> compound)
  {
	  // save decomposition for later when we find one that
	  // *isn't* the best
	  assert(savedDecomposition.isEmpty());
	  for (Decomposer.Component<?> comp: compound)
	  {
		  Decomposer.Component<?> dc = savedDecomposition.getCurItem();
		  dc.start = comp.start;
		  dc.end = comp.end;
		  dc.glosses = comp.filtered_glosses();
		  savedDecomposition.commitItem();
	  }
  }
  @Override
  public boolean processDecomposition(Iterable<? extends Decomposer.Component<?>> compound,
                                      int priority)
  {
    // insert every decomposition as its own group instead of picking the best split
    if ((_hints & 8) != 0)
    {
      // Hint 8 makes every split its own closed group instead of choosing a best one.
      startDecompGroup(startIndex, endIndex);
      insertDecomposition(compound);
      closeDecompGroup(priority);
      return false;
    }
	  // Priority 0 is held back in savedDecomposition. The first priority-1 split opens the group
	  // and forks, then flushes the saved split and falls through, so both splits are inserted.
	  switch(priority)
	  {
	  case 0:
	  	// do nothing at first -- wait and see
	  	saveDecomposition(compound);
	  	return true;		// take it at the moment ...
	  case 1:
	  	// starting to split things so
	  	// open a grouping of inserted elements
	  	startDecompGroup(startIndex, endIndex);
	  	// fork now in case inner groups split
	  	fork();
	  	insertDecomposition(savedDecomposition);
	  	savedDecomposition.clear();
	  	// display all other splits
	  	// fall through to log this decomposition too
	  default:
	  	// we add tokens to them if we already opened a grouping
	  	addToFork();
	  	insertDecomposition(compound);
  		return true;
	  }
	  
  }

  @Override
  public void closeDecomposition(int priority)
  {
  	switch(priority)
  	{
  	case 0:
  		// do nothing
  		break;
  	case 1:
  		// we only make it here if we only know the one
  		// other decomposition
  		// we add the "best" decomposition, it's the main-line
  		startDecompGroup(startIndex, endIndex);
    	// Priority 1 here with a split still saved means only that one split arrived, so it is
    	// inserted as the main line before the group is closed.
    	assert(!savedDecomposition.isEmpty());
    	insertDecomposition(savedDecomposition);
    	savedDecomposition.clear();
    	// fall through to close this grouping of decompositions
  	default:
  		closeDecompGroup(priority);
  		break;
  	}
  }

@Override
public boolean isDecompositionUnfiltered()
{
  return (_hints & 0x400) != 0;
}


  @Override
  public void setDecompositionRules(DecompositionRuleSet rules)
  {
    // Each call replaces the decomposer and drops any previous state.
    decomposer = new FSADecomposer<>(this,rules.getComponentList());

  }

}
