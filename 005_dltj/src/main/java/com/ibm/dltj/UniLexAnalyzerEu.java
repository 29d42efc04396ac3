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

import java.text.CharacterIterator;

/**
 * Analyzer that adds compound decomposition on top of UniLexAnalyzer and receives the decomposer's
 * results as its target.
 */
class UniLexAnalyzerEu extends UniLexAnalyzer implements Decomposer.DecompositionTarget {

	static String getCopyright() {
		
		return "\n\n(C) Copyright Example Software Inc. 2003, 2010.\n\n";
		
	}

	protected Decomposer				decomposer = null;
	protected Guesser					ruleGuesser = null;
	protected int						hint_modifier = 0;
	
	UniLexAnalyzerEu(String locale) throws DLTException {
		super(locale);

        this.decompFlags = 0;
		decomposer = null;
		// Takes at most two characters, so a locale string shorter than two characters is used
		// whole instead of throwing.
		String lang2 = localeStr.substring(0, Math.min(2, localeStr.length()));
		if (lang2.equals("de") || 
				lang2.equals("nl") ||
				lang2.equals("nb") || lang2.equals("nn") || lang2.equals("sv") || lang2.equals("da") || 
				lang2.equals("fi") || lang2.equals("ko") ||
				lang2.equals("af") || lang2.equals("ar") || lang2.equals("he")
			) {
			/* decomposition is active for these languages */
			this.decompFlags |= 1;
			// These rules survive open(), because initializeDecomposer() returns early once a
			// decomposer exists.
			if (lang2.equals("de") && localeStr.indexOf("prereform") >=0 ) {
			    /* set prereform rules, in this case */
			    setDecompositionRules( DecompositionRuleSetFactory.getDefaultDecompositionRules() );
			}
		} else if (lang2.equals("en")) {
			// For "en" locales this bit is ORed into the flags on every open() call.
			hint_modifier = 16;
		}
	}
	
	@Override
	public void open(int mode, int flags, int options) throws DLTException {
		super.open(mode, flags | hint_modifier, options);
		initializeDecomposer();
	}

	private void initializeDecomposer() throws DLTException {
        // Only the first open builds rules, so rules set earlier (prereform, or an explicit
        // setDecompositionRules) are kept.
        if (decomposer != null)
            return;
		// Hint 0x200 forces the default rules; otherwise the locale rules are used, with the
		// "spell" variant under a SpellCheckerSession.
		if ((hints & 0x200) == 0) {
			setDecompositionRules( DecompositionRuleSetFactory.getDecompositionRules(localeStr, (parentSession instanceof SpellCheckerSession) ? "spell" : null) );
		} else {
			setDecompositionRules( DecompositionRuleSetFactory.getDefaultDecompositionRules() );
		}
	}

	@Override
	public void open(Dictionary[] dictionaries, int mode, int flags, int options) throws DLTException {
		super.open(dictionaries, mode, flags | hint_modifier, options);
		initializeDecomposer();
	}
	
	
	@Override
	public String getEquivalentCharacters(int equivalenceClass) {
		// Class 0 treats the ASCII apostrophe, U+2019 and U+02BC as the same character; every
		// other class has none.
		return (equivalenceClass == 0) ? "'\u2019\u02BC" : null;
	}
	
	int startIndex;
	int endIndex;
	
	DictLookupPos dictPos = new DictLookupPos();

	/**
     * Bring up the lexicon at the current position & grab everything below the end index.
     */
    protected boolean doDictLookup() {
        boolean got_something = false;
        characterIterator.setIndex(startIndex);
        dictPos.dictIdx = 0;
        morphoSyntax.matches.clear();
        if (dictLookup(dictPos)) {
            got_something = true;
            // End of the longest match; break rules are evaluated from here.
            int matchEnd = morphoSyntax.matches.getMaxIndex();
            characterIterator.setIndex(matchEnd);
            TokenClassGloss break_flags = morphoSyntax.evaluateBreakRules(characterIterator);
            int newIndex = characterIterator.getIndex();
            // Flag 1 means space between compounds: post the current matches first. With flag 2,
            // recurse from matchEnd; that call overwrites the matches and startIndex.
            if (break_flags.is(1)) {
                /* either mandatory or optional whitespace between "compounds", go do more stuff first */
                decomposeAndPost();
                startIndex = matchEnd;
                if (break_flags.is(2) && doDictLookup()) {
                    ; /* okay, it worked */
                } else {
                    // Reached when flag 2 is absent or the recursive lookup found nothing; the
                    // break token is posted and skipped.
                    insertTokenClassGloss(matchEnd, newIndex, break_flags);
                    startIndex = newIndex;
                }
            } else {
                if (matchHasBreakFlag()) {
                    decomposeAndPost();
                    startIndex = matchEnd;
                } else {
                    // No break follows the match, so only its end is recorded and a miss is
                    // reported; doProcessText compares its break position with endIndex.
                    endIndex = matchEnd;
                    got_something = false;  /* ouch, this says that there was no match !... */
                }
            }
        } else {
            /* didn't get anything */
            endIndex = startIndex;
        }
        return got_something;
    }

    /* do either decomposition, or insertion for the discovered matches */
    protected void decomposeAndPost() {
        if (!decomposeStandalone())
            insertGlosses(startIndex);
    }

    /**
     * Attempt a decomposition, returning <code>true</code> on success; does nothing
     * if decomposition is not merited or not active.
     * 
     * @return              <code>true</code> if decomposition took place.
     */
    private boolean decomposeStandalone() {
        // Decomposition runs only with hint 0x10 or 0x40; 0x40 also skips the composability check.
        if ((hints & (0x10 | 0x40)) == 0)
            return false;
        /* get the matches from startIndex to matchEnd... */
        int matchEnd = morphoSyntax.matches.getMaxIndex();
        int[] m_idx = morphoSyntax.matches.index;
        GlossCollection[] glosses = morphoSyntax.matches.gloss;
        /* look for composability flag in OTLC; 
         * give up if a match fails to meet the composability flag
         */
        if ((hints & 0x40) == 0) {
            // Only the trailing matches that end at matchEnd are checked; the walk stops at the
            // first one ending elsewhere.
            for (int i = morphoSyntax.matches.mpos - 1; i >= 0 && m_idx[i] == matchEnd; i--) {
                if (!checkComposabilityFlag(glosses[i])) {
                    return false;
                }
            }
        }
        /* get the case of the end-of-text */
        matchCase = morphoSyntax.matches.cases[morphoSyntax.matches.mpos - 1];
        return decompose(characterIterator, startIndex, matchEnd);
    }
    
    /**
     * Attempt a decomposition, or post the glosses.
     */
    private void decomposeAndPost(GlossCollection onlyGloss, int start, int end) {
        if ( (hints & 0x40) != 0 || ((hints & 0x10) != 0 && checkComposabilityFlag(onlyGloss))) {
            /* perform a case context test using the text itself -- info not known now */
            matchCase = -1;
            if (decompose(characterIterator, start, end)) {
                return;
            }
        }
        insertParsedGloss(start, end, onlyGloss);
    }

    int matchCase;

    
	@Override
	public ParsingStream doProcessText(CharacterIterator iIter) throws DLTException {

		// The guesser is rebuilt on every call, following the current guessing mode.
		ruleGuesser =  getGuesser(localeStr, transliteratorRuleFile);
		
		startIndex = characterIterator.getBeginIndex();	
		int origPos;
		while (startIndex < characterIterator.getEndIndex()) {
			if (!doDictLookup()) {
			        
				/* check the break flags */
			    characterIterator.setIndex(startIndex);
				TokenClassGloss tcg = morphoSyntax.evaluateBreakRules(characterIterator);
                int curIndex = characterIterator.getIndex();
                origPos = startIndex;

				// Bit 256 marks a word-like token that is worth a lookup, decomposition or
				// guessing; any other token is posted as punctuation or space.
				if (tcg.is(256)) {
				    /* post the TCG and go with what we have */
				    matchCase = (tcg.getCaseGloss() != null) ? tcg.getCaseGloss().getCaseValue() : -1;
                    // The break falls exactly where the rejected match ended, so the matches from
                    // doDictLookup are still current.
                    if (curIndex == endIndex) {	
                        /* break is immediately after the detected dictionary match in doDictLookup...
                         * so decompose and post the result
                         */
                        decomposeAndPost();
                        startIndex = curIndex;
                        continue;
                    } else if (curIndex < endIndex || (morphoSyntax.cmPolicy == 1)) {
                        /*
                         * look up the element within the string getting OTLC for it
                         */
                        characterIterator.setIndex(startIndex);
                        GlossCollection glosses = dictLookupWord(characterIterator, curIndex - startIndex);
                        if (glosses != null) {
                            decomposeAndPost(glosses, startIndex, curIndex);
                            startIndex = curIndex;
                            continue;
                        }
                    }
                    /* update the endIndex in any case -- endIndex is used as a reference or limit
                     * when testing for decompositions */
					endIndex = curIndex;
                    // Bit 512 skips decomposition and goes straight to guessing.
                    if (tcg.is(512))
                        ; /* skip the decompose test, go directly to guessing */
					else if (decompose(characterIterator, origPos, curIndex))
						/* decomposed word (in whole or in part), so we're happy */
						{ startIndex = curIndex; continue; }
					if (guesser(tcg, origPos, curIndex)) 
						{ startIndex = curIndex; continue; }
				}
				/* do what we would have done: punct / space
				 */
				insertTokenClassGloss(origPos, curIndex, tcg);
				// Loop progress depends on the break rules having moved the iterator past
				// startIndex.
				startIndex = curIndex;
				
			}
		}
		characterIterator.setIndex(startIndex);
		return m_pLPS;
	}
	
    /**
     * Attempt to dissect a word into compound elements.
     * 
     * @param charIter                  the iterator containing the word
     * @param start                     start index of word to decompose
     * @param end                       end index of word to decompose
     * @return                          <code>true</code> if the decomposition succeeded
     */
    protected boolean decompose(CharacterIterator charIter, int start, int end) {
        // Hint bit 1 is the master switch for decomposition.
        if ((hints & 1) == 0)
            return false;
        /* perform a case context test using the text itself -- info not known now */
        if (matchCase == -1)
            matchCase = CaseGloss.CaseExtractor.getSubStringCase(characterIterator, start, end);
        decomposer.reset();
        // processDecomposition uses endIndex as the end of the group it opens.
        this.endIndex = end;
        // With 0x20 all multinets go to the decomposer together; otherwise each is fed in turn and
        // the results accumulate until close().
        if ((hints & 0x20) != 0) {
            decomposer.decompose(start, end, charIter, morphoSyntax.multinets);
        } else {
            for (MultiNet multinet : morphoSyntax.multinets) {
                decomposer.decompose(start, end, charIter, multinet);
            }
        }
        /* close will cause us to follow any decomposition... */
        return decomposer.close();
    }
	
	/**
	 * Guesser -- finds apt morphosyntactic descriptions for words that aren't in the dictionary
	 * @param tokenClassGloss the token class gloss to be used
	 * @return boolean if the guesser guessed anything.
	 */
	protected boolean guesser(TokenClassGloss tokenClassGloss, int start, int end) {
		GlossCollection x = null;
		
		// The out-of-vocabulary dictionary is tried before the rule guesser.
		if ((x = morphoSyntax.oov_dictLookup(characterIterator, start, end)) != null) {
			insertParsedGloss(start, end, x);
			return true;
		}

		/* standard guessers here */
		if (ruleGuesser != null) {
			x = ruleGuesser.guessingLookup(characterIterator, start, end);
			if (x != null) {
				insertParsedGloss(start, end, x);
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Select the guesser for the current guessing mode.
	 * @return the guesser, or <code>null</code> if none applies
	 * @throws DLTException
	 */
	private Guesser getGuesser(String locale, String transliteratorRuleFile) throws DLTException {
	    TransliteratingGuesser r_guesser = null;
	
	    // Mode 2 gives a transliterating guesser and mode 1 an approximate one if the dictionaries
	    // allow it; any other mode gives null.
	    switch(morphoSyntax.getGuessingMode()) {
	      case 2:
	        if (transliteratorRuleFile != null)
	        	r_guesser = new TransliteratingGuesser(this, locale, transliteratorRuleFile);
	        else
	        	r_guesser = new TransliteratingGuesser(this, locale);
	        break;
	      case 1:
	    	  if (ApproximateGuesser.checkDicts(morphoSyntax))
	    		  return new ApproximateGuesser(this, locale);
	        break;
	    }
	    return r_guesser;
	}
	
	/**
	 * Run the break rules across the match.
	 * @return boolean if the break flag at the end of the matched sequence marks space between compounds
	 */
	private boolean matchHasBreakFlag() {
            characterIterator.setIndex(startIndex);
            int matchEnd = morphoSyntax.matches.getMaxIndex();
        TokenClassGloss tcg = morphoSyntax.evaluateBreakRules(characterIterator);
        // Steps through the break rules until reaching matchEnd; a null result means the rules ran
        // out, and this counts as no break.
        while (tcg != null && characterIterator.getIndex() < matchEnd)
            tcg = morphoSyntax.evaluateBreakRules(characterIterator);
        if (tcg != null)
			return tcg.is(1);
		return false;
	}
	
	/**
	 * Perform a tight loop across the collection, returning true
	 * on the first (or only) instance of a FeatureSetGloss with the compositional flag.
	 * @param collection
	 * @return boolean if a compositional flag was found.
	 */
	private boolean checkComposabilityFlag(GlossCollection collection) {
		for (Gloss g : collection) {
			FeatureSetGloss fsg = null;
			// Type 1 carries a feature gloss and type 15 is one; other types are ignored, and an
			// empty collection yields false.
			if (g.getType() == 1) {
				fsg = ((MidGloss) g).getFeatureGloss();
			} else if (g.getType() == 15) {
				fsg = (FeatureSetGloss) g;
			}
			if (fsg != null && fsg.isCompositional()) {
				return true;
			}
		}
		return false;
	}

    public int getMatchCase() {
        return matchCase;
    }



    
    private void insertDecomposition( Iterable<? extends Decomposer.Component<?> > components) {
        for (Decomposer.Component<?> cpt : components) {
            insertDecompElement(cpt.start, cpt.end, cpt.filtered_glosses());
        }
    }

    /**
     * The pooled list reuses ProcessedComponent instances; each slot is filled and then committed.
     */
    PooledList<Decomposer.ProcessedComponent> savedDecomposition = new PooledList<Decomposer.ProcessedComponent>(new Decomposer.ProcessedComponent());
    
    private void saveDecomposition( Iterable<? extends Decomposer.Component<?> > components) {
        assert(savedDecomposition.isEmpty());
        for (Decomposer.Component<?> cpt : components) {
            Decomposer.ProcessedComponent pc = savedDecomposition.getCurItem();
            pc.start = cpt.start;
            pc.end = cpt.end;
            pc.glosses = cpt.filtered_glosses();
            savedDecomposition.commitItem();
        }
    }
    
    public boolean processDecomposition(Iterable<? extends Decomposer.Component<?>> components, int mode) {
        // Hint 8 posts each decomposition at once as its own closed group, and false is returned.
        if ((hints & 8) != 0) {
            startDecompGroup(startIndex, endIndex);
            insertDecomposition(components);
            closeDecompGroup(mode);
            return false;
        }
        
        // Mode 0 holds back the first candidate. Mode 1 opens a group and a fork and writes the
        // held-back primary. Every later candidate is added as a fork alternative.
        switch (mode) {
        case 0:
            /* postpone any acceptance of compounds until we know if they can continue,
             * as a whole 
             */
            saveDecomposition(components);
            return true;
        case 1:
            startDecompGroup(startIndex, endIndex);
            fork();
            /* insert the primary decomposition */
            insertDecomposition(savedDecomposition);
            savedDecomposition.clear();
            break;
        }
        addToFork();    /* outside the startDecompGroup, as this is a fork, not a group state */
        insertDecomposition(components);
        return true;
    }
    
    public void closeDecomposition(int mode) {
        switch (mode) {
        case 0:
            break;
        case 1:
            // Only the primary was held back (no alternative came), so it is written now before
            // the group is closed.
            startDecompGroup(startIndex, endIndex);
            /* insert the primary decomposition */
            assert(!savedDecomposition.isEmpty());
            insertDecomposition(savedDecomposition);
            savedDecomposition.clear();
            /* fall through to group closing code */
        default:
            closeDecompGroup(mode);
        }

    }

    public boolean isDecompositionUnfiltered() {
        // Hint 0x400 requests unfiltered decomposition.
        return (hints & 0x400) != 0;
    }    

	@Override
	public void setDecompositionRules(DecompositionRuleSet rules) throws DLTException {
		// Each call replaces the decomposer, dropping any decomposition state it held.
		decomposer = new FSADecomposer<>(this, rules.getComponentList());
	}

}
