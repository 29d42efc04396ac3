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

/**
 * Analyzer that splits text by dictionary matches and break rules and receives decomposed compound
 * parts as the decomposer's target.
 */
class UniLexAnalyzerEu extends UniLexAnalyzer implements Decomposer.DecompositionTarget {

	static String getCopyright () {
	    return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
	}

	protected Decomposer decomposer;
    protected Guesser    ruleGuesser = null;
    protected int hint_modifier = 0;

	// internal management of dictionary lookup
	protected DictLookupPos dictPos = new DictLookupPos();

	protected int      startIndex;
	protected int      endIndex;
	protected int      matchCase;

	// Saved Decompositions used in CM context.
	PooledList<Decomposer.ProcessedComponent> savedDecomposition = new PooledList<Decomposer.ProcessedComponent>(new Decomposer.ProcessedComponent());

	/**
	 * The listed languages set bit 1 of decompFlags; English instead adds 16 to the hints of every
	 * open.
	 */
	UniLexAnalyzerEu(ULocale locale) {
		super(locale);

		decompFlags  = 0;
		decomposer   = null;

		if (isSameLanguage(locale, GERMAN)
				|| isSameLanguage(locale, DUTCH)
				|| isSameLanguage(locale, BOKMAL)
				|| isSameLanguage(locale, NYNORSK)
				|| isSameLanguage(locale, SWEDISH)
				|| isSameLanguage(locale, DANISH)
				|| isSameLanguage(locale, FINNISH)
				|| isSameLanguage(locale, KOREAN)
				|| isSameLanguage(locale, AFRIKAANS)
				|| isSameLanguage(locale, ARABIC)
				|| isSameLanguage(locale, HEBREW)
				|| isSameLanguage(locale, HEBREW_FORMER)
				) {
		    decompFlags |= 1;
		} else if (isSameLanguage(locale, ENGLISH)) {
		    hint_modifier = 16;
		}
	}

	/** @deprecated replaced by UniLexAnalyzerEu(ULocale) */
	@Deprecated
	UniLexAnalyzerEu(String language) {
	    this(new ULocale(language));
	}

	/**
	 * This method associates the analyzer with its dictionaries.  Analysing will fail
	 * unless this method has been called or one of the alternate <tt>open</tt>
	 * method has been called.
	 * @param mode  the Contraction handling mode, <tt>NONE</tt>,
	 *              <tt>SKIP</tt>, <tt>BREAK</tt>, or <tt>ENUM</tt>
	 * @param hints The processing hints
	 * @param gMask the gloss mask, a logical OR of the GLOSS_&lt;gloss-type&gt;
	 *              values
	 */
	@Override
	public void open(int mode, int hints, int gMask) throws DLTException {
		// hint_modifier is ORed in before super.open so _hints read later includes it.
		super.open(mode, hints | hint_modifier, gMask);

		// Create the decomposer
		initializeDecomposer();
	}

	private void initializeDecomposer() throws DLTException {
        // The decomposer is built once; a later open keeps the rules chosen first.
        if (decomposer != null) {
            return;
        }
		// A German locale whose variant contains the pre-reform variant always gets default rules,
		// whatever hint 0x200 says.
		if (isSameLanguage(_locale, GERMAN) && _locale.getVariant().indexOf(GERMAN_PREREFORM.getVariant()) >= 0) {
            /*
             * Special case for prereformed dictionaries: these use the default decomposition rules.
             */
	        DecompositionRuleSet	decomposeRules = DecompositionRuleSetFactory.getDefaultDecompositionRules();
	        setDecompositionRules(decomposeRules);
	    }
	    else if ((_hints & 0x200) == 0){
	        // Spell-checker sessions ask for the "spell" rule set; other sessions pass null.
	        DecompositionRuleSet	decomposeRules = DecompositionRuleSetFactory.getDecompositionRules(_locale, (parentSession instanceof SpellCheckerSession) ? "spell" : null);
	        setDecompositionRules(decomposeRules);
		} else {
		    // Still enable decomposition for verification lookup
	        DecompositionRuleSet    decomposeRules = DecompositionRuleSetFactory.getDefaultDecompositionRules();
	        setDecompositionRules(decomposeRules);
		}
	}

	/**
	 * This method associates the analyzer with the given dictionaries.
	 * Analysing will fail
	 * unless this method has been called or one of the alternate
	 * <tt>open</tt> method has been called.
	 * @param dicts primary, secondary, or auxilliary dictionaries.
	 *
	 * @param mode  the Contraction handling mode, <tt>NONE</tt>,
	 *              <tt>SKIP</tt>, <tt>BREAK</tt>, or <tt>ENUM</tt>
	 * @param hints the processing hints, a logical OR of the
	 *              TOKENIZE_&lt;token-class&gt; values
	 * @param gMask the gloss mask, a logical OR of the
	 *              GLOSS_&lt;gloss-type&gt; values
	 */
	@Override
	public void open(Dictionary[] dicts, int mode, int hints, int gMask) throws DLTException {
		super.open(dicts, mode, hints | hint_modifier, gMask);

		// Create the decomposer
		initializeDecomposer();
	}

	/**
	 * The right single quotation mark and the modifier letter apostrophe
	 * are treated as equivalent to the apostrophe.
	 * @param pass the matching pass
	 * @return the equivalent characters for pass 0, otherwise null
	 */
	@Override
	public String getEquivalentCharacters(int pass) {
        // Only pass 0 has equivalents; later passes get null.
        return (pass == 0 ? "'\u2019\u02BC": null);
	}

	/**
	 * Returns true after posting and moving startIndex on; on false, endIndex holds where the
	 * dictionary match ended, or startIndex when nothing matched.
	 */
	protected boolean doDictLookup() {
		characterIterator.setIndex(startIndex);
		dictPos.dictIdx=0;
		morphoSyntax.matches.clear();
        if (!dictLookup(dictPos)) {
            endIndex = startIndex;
            return false;
        }
        int matchend = morphoSyntax.matches.getMaxIndex();

        characterIterator.setIndex(matchend);

        TokenClassGloss tc_gloss = morphoSyntax.evaluateBreakRules(characterIterator);
        int lastHandled = characterIterator.getIndex();

        // Without flag 1 the match is posted only if replaying the break rules up to the match end
        // ends on a token class with flag 1.
        if (!tc_gloss.is(1)) {
            if (matchHasBreakFlag()) {
                    decomposeAndPost();
                    startIndex = matchend;
                    return true;
                }
            endIndex = matchend;
            return false;
        }
        // OK, we have a contraction.
        // Decomposition necessarily comes before Contraction, so we must decompose the
        //   word before Contraction processing comes into play.
        decomposeAndPost();


		startIndex = matchend;

		// When the token class also has flag 2, the text after the match is tried as another
		// dictionary word by recursion; only if that fails does the token-class gloss cover
		// matchend to lastHandled.
		if (tc_gloss.is(2) && doDictLookup()) {
			return true;
		}

		//  Path end, or policy prevented return.
		insertTokenClassGloss(matchend, lastHandled, tc_gloss);
		startIndex = lastHandled;
		return true;
	}


	/**
	 *
	 * <tt>matchCase</tt> must be set.
	 */
	protected void decomposeAndPost(){

		if (decomposeStandalone()) {
			return;
		}

		// No decomposition or no match (yet)
		insertGlosses(startIndex);
	}

    /**
     * Decomposes the current dictionary match if the hints allow it.
     * @return true if a decomposition was posted
     */
    private boolean decomposeStandalone() {
        if ((_hints & 0x10) == 0 && (_hints & 0x40) == 0)  {
        	return false;
        }

        GlossCollection[] glosses = morphoSyntax.matches.gloss;
        int[] index  = morphoSyntax.matches.index;
        int   end = morphoSyntax.matches.getMaxIndex();

        // With only hint 0x10, every trailing match ending at the longest end must be
        // compositional; one that is not cancels decomposition.
        if ((_hints & 0x40) == 0) {
            for (int i=morphoSyntax.matches.mpos-1; i>=0 && index[i]==end; i--) {
                // Punt if none are decomposable compounds
            	if (!checkComposabilityFlag(glosses[i])) {
            		return false;
            	}
            }
        }

        // The case comes from the last match entry, so at least one match must be recorded.
        matchCase = morphoSyntax.matches.cases[morphoSyntax.matches.mpos - 1];
        return decompose(characterIterator, startIndex, end);
    }



	/*
	 *	Decompose the match if the hints allow it, otherwise post the glosses as they are.
	 */
	private void decomposeAndPost(GlossCollection glosses, int match_start, int match_end) {

		// && binds tighter than ||, so hint 0x40 alone forces a decomposition attempt, while hint
		// 0x10 also needs a compositional gloss.
		if ((_hints & 0x40) != 0 || (_hints & 0x10) != 0 && checkComposabilityFlag(glosses)) {
			// we must determine case for the compound check
			matchCase = -1;
			if (decompose(characterIterator, match_start, match_end)) {
				return;
			}
		}

		// No decomposition or no match (yet)
		insertParsedGloss(match_start, match_end, glosses);
	}




	@Override
	public ParsingStream	doProcessText (CharacterIterator iterator) throws DLTException {

	    // The guesser is rebuilt on each call from the current guessing mode.
	    ruleGuesser = getGuesser(_locale, transliteratorRuleFile);

		startIndex = characterIterator.getBeginIndex();

		// step through the text
		while (startIndex < characterIterator.getEndIndex()) {

			if (doDictLookup()) {
				continue;
			}

			// get the token string
			characterIterator.setIndex(startIndex);

			TokenClassGloss tc_gloss = morphoSyntax.evaluateBreakRules(characterIterator);

			int lastHandled = characterIterator.getIndex();
			int match_start = startIndex;
			// Flag 256 sends the token through lookup, decomposition and guessing; other tokens
			// are posted as their token class.
			if (tc_gloss.is(256)) {

				matchCase =  tc_gloss.getCaseGloss() != null ? tc_gloss.getCaseGloss().getCaseValue() : -1;

				// endIndex here was left by the failed doDictLookup, so equality means the
				// break-rule token ends exactly where the dictionary match ended.
				if (lastHandled == endIndex) {
					decomposeAndPost();
					startIndex = lastHandled;
					continue;
				} else {
					// A token shorter than the match, or cmPolicy 1, gets an exact lookup of just
					// the token span before falling back.
					if (lastHandled < endIndex || morphoSyntax.cmPolicy == 1) {
						characterIterator.setIndex(startIndex);
						GlossCollection glosses = dictLookupWord(characterIterator, (lastHandled-startIndex));
						if (glosses != null ) {
							decomposeAndPost(glosses, startIndex, lastHandled);
							startIndex = lastHandled;
							continue;
						}
						// fall through and handle the token
					}
					// fall through and handle the token
				}

				endIndex = lastHandled;

				// Handle the token attempting decomposition
				if((tc_gloss.is(512)
                        || !decompose(characterIterator, match_start, lastHandled))
                && !guesser(tc_gloss, match_start, lastHandled)) {
                		// Insert dummy tokens for the unparsed text
                    insertTokenClassGloss(match_start, lastHandled, tc_gloss);
                }

				// Path end, or policy prevented return.
				startIndex = lastHandled;
				continue;
			}
			// Path end.
			insertTokenClassGloss(match_start, lastHandled, tc_gloss);
			startIndex = lastHandled;
		}

		characterIterator.setIndex(startIndex);

		return m_pLPS;

	}

	protected boolean decompose(CharacterIterator iterator, int startIndex, int endIndex) {

		// Hint bit 1 gates all decomposition, so no other hint can enable it without it.
		if ((_hints & 1) == 0) {
			return false;
		}

		if (matchCase == -1) {
			matchCase = CaseGloss.CaseExtractor.getSubStringCase(characterIterator, startIndex, endIndex);
		}

		decomposer.reset();
		// The field endIndex, not the parameter, is what processDecomposition uses to open its
		// group; the field startIndex must already equal the match start.
		this.endIndex = endIndex;

        // Hint 0x20 decomposes against all multinets together; otherwise each net feeds the same
        // decomposer in turn before the single close.
        if ((_hints & 0x20) != 0) {
            decomposer.decompose(startIndex, endIndex, iterator, morphoSyntax.multinets);
        } else {

            for (MultiNet net : morphoSyntax.multinets) {
                decomposer.decompose(startIndex, endIndex, iterator, net);
            }
        }
		// close reports whether any decomposition was posted.
		return decomposer.close();
	}




	/**
	 * Tries the out-of-vocabulary lookup, then the rule guesser, if any.
	 * @param tc_gloss
	 * @param match_start
	 * @param match_end
	 * @return true if glosses were posted
	 */
	protected boolean guesser(TokenClassGloss tc_gloss, int match_start, int match_end) {

	    GlossCollection pGloss = null;

	    // Out-of-vocabulary lookup is tried before the rule guesser; the first hit is posted.
	    if ((pGloss = morphoSyntax.oov_dictLookup(characterIterator, match_start, match_end)) != null) {
	        insertParsedGloss(match_start, match_end, pGloss);
	        return true;
		}

        if (ruleGuesser != null) {
            pGloss = ruleGuesser.guessingLookup(characterIterator, match_start, match_end);

            if (pGloss != null) {
                insertParsedGloss(match_start, match_end, pGloss);
                return true;
            }
        }



		return false;
	}

    /**
     * @param locale
     * @param transliteratorRules
     * @return the guesser for the guessing mode, or null
     * @throws DLTException 
     */
    private Guesser getGuesser(ULocale locale, String transliteratorRules) throws DLTException {
        // Mode 1 yields a guesser only when suffix dictionaries are present; any other mode yields
        // null.
        switch (morphoSyntax.getGuessingMode()) {
        case 1:
            // Approximate Search requires that we now have suffix dictionaries.
        	if (ApproximateGuesser.checkDicts(morphoSyntax)) {
                return new ApproximateGuesser(this);
            }
            break;

        case 2:
        	// Replacement Search may be triggered by explicit HashTable in dictionary or
        	//  implicit via reverse transform.
            if (transliteratorRules != null) {
                return new TransliteratingGuesser(this, locale, transliteratorRules);
            } else
                return new TransliteratingGuesser(this, locale);
        }
        return null;
    }


	/**
	 * Break rules are replayed from startIndex until reaching or passing the match end; a null
	 * token class yields false.
	 */
	private boolean matchHasBreakFlag() {

		characterIterator.setIndex(startIndex);
		int end = morphoSyntax.matches.getMaxIndex();

		TokenClassGloss tc_glob = morphoSyntax.evaluateBreakRules(characterIterator);

		// Run through the normal break rules
		// or break at the first end of a decomposed path
		while (tc_glob != null && characterIterator.getIndex() < end) {
			tc_glob = morphoSyntax.evaluateBreakRules(characterIterator);
		}
		if (tc_glob != null) {
			return tc_glob.is(1);
		}
		return false;
	}



    /**
	 * @param glosses
     * @return true if any gloss carries a compositional feature set
     */
    private boolean checkComposabilityFlag(GlossCollection glosses) {
        // Types 1 and 88 are read as MidGloss and type 15 as FeatureSetGloss; other types are
        // ignored, and an empty collection gives false.
        for (Gloss gloss: glosses) {
            FeatureSetGloss feature_gloss = null;
            switch (gloss.getType()) {
            case GlossTypes.TYPE_MORPH:
            case GlossTypes.TYPE_FEATURE_STRUCTURE:
            	feature_gloss = ((MidGloss)gloss).getFeatureGloss();
            	break;
            case GlossTypes.TYPE_FEATURESET:
            	feature_gloss = (FeatureSetGloss) gloss;
            	break;
            }
            if (feature_gloss != null && feature_gloss.isCompositional()) {
                return true;
            }
        }
        return false;
    }


    /**
	 * To maintain compatibility with older dictionaries, a zero in the case_extractor
	 * table means "undefined".  This helps whenever the case of the source is determinable
	 * (e.g. acronyms) but the decompositions are artificially rebuilt (decompose_word -> CLASS_PLACE)
	 *
	 */

    @Override
    public int getMatchCase() {
    	return matchCase;
    }

	private void insertDecomposition(Iterable<? extends Decomposer.Component<?>> decomposition) {
		for (Decomposer.Component<?> component : decomposition) {
			insertDecompElement(component.start, component.end, component.filtered_glosses());
		}
	}

	private void saveDecomposition(Iterable<? extends Decomposer.Component<?>> decomposition) {
	    // If we are called in the context of a SAVE call, we must have a cleared list.
	    assert(savedDecomposition.isEmpty());
	    
        // Pooled items are reused through getCurItem and commitItem, so glosses are copied into
        // them, already filtered.
        for (Decomposer.Component<?> component : decomposition) {
            Decomposer.ProcessedComponent item = savedDecomposition.getCurItem();
            item.start = component.start;
            item.end = component.end;
            item.glosses = component.filtered_glosses();
            savedDecomposition.commitItem();
        }

	}

	@Override
	public boolean processDecomposition(Iterable<? extends Decomposer.Component<?>> decomposition, int cmContext) {
		// With hint 8 each decomposition becomes its own group with no fork, and this is the only
		// path that returns false.
		if ((_hints & 8) != 0) {
			startDecompGroup(startIndex, endIndex);
	        insertDecomposition(decomposition);
	        closeDecompGroup(cmContext);
	        return false;
		}

		// Context 0 keeps the first part unposted; context 1 opens a group, forks, flushes and
		// clears the saved part, then falls through so the current part joins the fork.
		switch(cmContext) {
		case 0:
			saveDecomposition(decomposition);
			return true;
		case 1:
	        startDecompGroup(startIndex, endIndex);
		    fork();
		    insertDecomposition(savedDecomposition);
		    savedDecomposition.clear();
		    // fall through
		default:
		    addToFork();
			insertDecomposition(decomposition);
			return true;
		}
	}

	@Override
	public void closeDecomposition(int cmContext) {

	    // Context 0 posts nothing; context 1 needs a saved part, which it posts in a new group
	    // before the shared close.
	    switch(cmContext) {
	    case 0:
            break;
	    case 1:
	        // OK, this is pretty ugly.  We know that we have to fork to eliminate the
	        // incomplete sequence.  So we insert the first part and let the fall through
	        // open the final group.
	        startDecompGroup(startIndex, endIndex);
	        assert(!savedDecomposition.isEmpty());
	        insertDecomposition(savedDecomposition);
	        savedDecomposition.clear();
	        // fall-through
        default:
            closeDecompGroup(cmContext);
	    }
	}

    @Override
    public boolean isDecompositionUnfiltered() {
        return (_hints & 0x400) != 0;
    }

    @Override
    public void setDecompositionRules(DecompositionRuleSet decomposeRules) {
		// Each call replaces the decomposer with one built on the new rule components.
		decomposer = new FSADecomposer<>(this, decomposeRules.getComponentList());
    }	
}
