package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.util.HanNormalizer;
import com.ibm.dltj.util.factory.ObjectFactory;
import com.ibm.dltj.util.factory.WeakRefCachedObjectFactory;
import com.ibm.icu.util.ULocale;

import java.lang.reflect.InvocationTargetException;
import java.text.CharacterIterator;
import java.util.ArrayList;

/**
 * Implementation of <code>UniLexAnalyzer</code>
 * using a trellis (word graph).
 * 
 * This implementation can handle text which has no
 * breaks between words or characters (by spaces, etc.)
 * as in East Asian languages.  
 * 
 * <h1>Important implementation notes.</h1>
 * Alignment between 
 * 1. character iterator (which input text come from), 
 * 2. Trellis structure (internal rep for WD)
 * 3. ListBufferElement (external rep of WD)
 * is complicated. 
 */

abstract class UniLexAnalyzerTrellis extends UniLexAnalyzer {

    /**
     * Copyright.
     * @return copyright info
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
    }

    /**
     * The portal to the Trellis data structure.
     */
    protected Trellis trellis;
    
    /**
     * Normalizer for Chinese/Japanese/Korean.
     */
    private final HanNormalizer normalizer;

    /**
     * Cached object factory wrapping a single gloss into a gloss collection.
     */
    protected final ObjectFactory<Gloss,GlossCollection> gFactory = new WeakRefCachedObjectFactory<Gloss,GlossCollection>() {
            @Override
            protected GlossCollection create(Gloss g) { return new GlossCollection(new GlossListElement(g, null)); }
        };

    /**
     * Processor for annotation glosses must follow this morph gloss.
     */
    protected final AnnotationGlossProcessor annotationGlossProcessor
        = new AnnotationGlossProcessor();

    /**
     * Constructs an implementation of <code>UniLexAnalyzer</code>.
     *
     * @param loc           locale
     * @param normalizer    Normalizer for raw Chinese/Japanese/Korean
     *
     * @throws DLTException any errors that occur during instantiation
     */
    protected UniLexAnalyzerTrellis(ULocale loc, HanNormalizer normalizer)
    throws DLTException {
        super(loc);
        this.normalizer    = normalizer;

        this.decompFlags |= 1;
    }

    /**
     * Opens  <code>UniLexAnalyzer</code>.
     * 
     * @param iBrowsingMode open mode
     * @param hints         processing hints
     * @param decompFlags   Decomposition flags 
     * @throws DLTException  any errors that occur during open
     */
    @Override
    public void open(int iBrowsingMode, int hints, int decompFlags)
    throws DLTException {
	open(morphoSyntax.dictionaries, iBrowsingMode, hints, decompFlags);
    }

    /**
     * Closes this analyzer whether it is open or not.
     *
     * @throws DLTException if there is an error trying to input/output
     */
    @Override
    public void close() throws DLTException {
    	super.close();
	
	// trellis is assigned only by subclass constructors, so it can still be null here.
	if (trellis != null) {
	    trellis.clear();
	}

	// Drops the cached single-gloss collections when the analyzer closes.
	gFactory.clear();
    }

    /**
     * Look up dictionaries.
     * @param it its
     * @param from start to look up
     * @param to end a match must reach
     * @param mode   0 .. return union from all dictionaries
     *               1 .. return the first matching collection only
     * @return result, or null if nothing matched
     */
    protected GlossCollection dictLookup(CharacterIterator it, int from, int to, int mode)
    throws DLTException {
	MatchBuffer matches = morphoSyntax.matches;
	GlossCollection result = null;
	matches.clear();
	int savedIndex = it.getIndex();

	try {	    
	    for (Dictionary d : morphoSyntax.dictionaries) {
		// Each dictionary starts again at `from`, since rawLookup advances the iterator.
		it.setIndex(from);
		if (rawLookup(it, d.fsa, matches) > 0) {
		    int mpos = matches.mpos;
		    for (int i = 0; i < mpos; i++) {
			int index = matches.index[i];
			GlossCollection glossColl = matches.gloss[i];
			// Only matches ending exactly at `to` count; shorter or longer matches from `from` are
			// ignored.
			if (index == to) {
                            // Mode 1 returns the first qualifying collection in dictionary order,
                            // without merging.
                            if (mode == 1) {
                                return glossColl; 
                            }
                            if (result == null) {
                                result = new GlossCollection();
                            }
                            result.addAll(glossColl);
			}
		    }
		}
	    }
	} finally {
	    // The caller's iterator position is restored even if a lookup throws, because decomposers
	    // keep scanning from it.
	    it.setIndex(savedIndex);
	}
	// The result is null rather than empty when no match ends at `to`.
	return result;
    }


    /**
     * Look up dictionaries.
     * @return indicate if at least one result found.
     */
    private boolean doDictLookup() {

        // All dictionaries append to one shared match buffer. Later dictionaries add to the
        // earlier matches unless policy 1 stops the loop.
        MatchBuffer matches = morphoSyntax.matches;
	matches.clear();
	int savedIndex = characterIterator.getIndex();

        for (Dictionary d : morphoSyntax.dictionaries) {
            int found = rawLookup(characterIterator, d.fsa, matches);
            // rawLookup moves the iterator, so it is reset before the next dictionary or before
            // returning.
            characterIterator.setIndex(savedIndex);
	    // policy 1: stop at the first dictionary that has a match
	    if (found > 0 && this.morphoSyntax.cmPolicy == 1) {
		break;
	    }
        }

	if (matches.mpos == 0) {
	    return false;
	}

	return true;
    }


    /**
     * Look up a dictionary.
     * @return number of results found.
     */
    protected abstract int rawLookup(CharacterIterator it, MultiNet fsa, MatchBuffer matches);

    /**
     * Adds all glosses found by dictionary lookup into Trellis.
     * @param pos
     */
    private void addDictEntry(int pos) {

        // The first edge added fixes the trellis start at this offset.
        if (trellis.isEmpty()) {
            trellis.init(pos);
        }

        int mpos = morphoSyntax.matches.mpos;

        for (int i = 0; i < mpos; i++) {
            // index is the end offset of a match that starts at pos.
            int index = morphoSyntax.matches.index[i];
	    GlossCollection glossColl = morphoSyntax.matches.gloss[i];
	    trellis.addElement(pos, index, glossColl);
        }
    }

    /**
     * Adds the break rules gloss collection into Trellis.
     * @param from start offset
     * @param to end offset
     */
    protected void addRegExpEntry(int from, int to) {

        if (trellis.isEmpty()) {
            trellis.init(from);
        }

	GlossCollection glossColl = morphoSyntax.getBreakRulesCollection();
	trellis.addElement(from, to, glossColl);
    }

    /**
     * Iterates through the text, filling the trellis with dictionary
     * matches and break rule results, and processes the trellis whenever
     * an unambiguous word break is reached.
     *
     * @param it the input text
     *
     * @throws DLTException if there is an error trying to input/output
     * condition.
     *
     * @return              the parsing stream.
     */
    @Override
    protected ParsingStream doProcessText(CharacterIterator it) throws DLTException {

	try {
	    int from = characterIterator.getBeginIndex();

	    while (from < characterIterator.getEndIndex()) {

		characterIterator.setIndex(from);

		// (1) dictionary lookup
		boolean matched = doDictLookup();
		
		if (matched) {
		    addDictEntry(from);
		}

		characterIterator.setIndex(from);

		// (2) break rules
		TokenClassGloss webMatch = morphoSyntax.evaluateBreakRules(characterIterator);

		// The break rules leave the iterator just past the matched token, so its index is the
		// token end.
		int to = characterIterator.getIndex();

		// A break-rule match with class flag 1 closes the pending trellis only when the trellis is
		// not ambiguous at `from`. The trellis must be processed first so that earlier words reach
		// the parsing stream ahead of this token. Otherwise the span becomes an edge, and the path
		// search weighs it against the dictionary matches.
		if (webMatch.is(1) && trellis.isAmbiguous(from) == false) {
                    doProcessTrellis();
		    // Pass punctuation and special tokens to gloss collector
		    insertTokenClassGloss(from, to, webMatch);
                    from = to;
		} else { 
                    addRegExpEntry(from, to);
                    // stepForward always returns more than `from`, so the loop ends even when the
                    // break rules matched nothing (to == from).
                    from = stepForward(from, to, webMatch);
		}
	    }

            if (!trellis.isEmpty()) {
                doProcessTrellis();
            }
            
            return m_pLPS;
        } finally {
            // Clearing in finally ensures that an exception leaves no stale edges for the next
            // text.
            if (!trellis.isEmpty()) {
                trellis.clear();
            }
        }
    }

    /**
     * Proceed to next position in input text.
     * Moves by one character for token classes 301, and for 304 when
     * decomposition is requested; otherwise jumps to the end of the token class.
     * 
     * @param from start
     * @param to end
     * @param webMatch token class gloss
     * @return increased start
     */
    protected int stepForward(int from, int to, TokenClassGloss webMatch) {
        // Worked example: with from=5 and to=9, class 301 gives 6, class 304 with the
        // decomposition hint gives 6, and any other class gives 9. With from == to the result is
        // always from+1.
        int from2 = from+1;
        if (from < to) {
            switch (webMatch.getBestClass()) {
            case 301:
                break;
            case 304:
                if (hasDecompositionFlag(webMatch) == false)
                    from2 = to;
                break;
            default:
                from2 = to;
            }
        }
        return from2;
    }
    
    /**
     * Does real job to process trellis. Should be called only after trellis become ready.
     * @throws DLTException 
     */
    protected final void doProcessTrellis() throws DLTException {

        if (trellis.isEmpty()) { 
            return;
        }

        try { // reset trellis at the end
            EdgeListElement head = trellis.process();
            
            // When no path is found, the whole trellis span is reported as one unknown word with
            // class 0.
            if (head == null) {
                int from = trellis.getStartIndex();
                int to = trellis.getEndIndex();

                if (from < to) {
                    insertUnknown(from, to, 0);
                }

            } else {
                for (EdgeListElement elem = head; elem != null; elem = elem.getNext()) {
                    int from = elem.getStartIndex();
                    int to = elem.getEndIndex();
                    Object token = elem.getGloss();

                    // Zero-length edges carry no text and are skipped.
                    if (from != to) {
                        if (token instanceof Gloss) {
                            // TokenClassGloss is tested inside the Gloss branch because it is the
                            // narrower type and takes the payload overload.
                            if (token instanceof TokenClassGloss) {
                                processGloss(from, to, (TokenClassGloss)token, elem.getPayload());
                            } else {
                                processGloss(from, to, (Gloss)token);
                            }
                         } else if (token instanceof GlossCollection) {
                            processGlossCollection(from, to, (GlossCollection)token);
                        } else {
                            assert false;
                        }
                    }
                }
            }
        } finally {
            // The trellis is cleared even on failure, so the next trellis starts empty.
            if (!trellis.isEmpty()) { 
                trellis.clear();
            }
        }
    }

    /**
     * Processes a single gloss found in the trellis.
     * @param from start
     * @param to end
     * @param gloss gloss
     */
    protected abstract void processGloss(int from, int to, Gloss gloss) throws DLTException;
    
    /**
     * Processes a token class gloss. If the normalizer yields a string,
     * a decomposition group with the normalized lemma is inserted;
     * hyphenated words are split by the hyphen decomposer.
     *
     * @param from start
     * @param to end
     * @param webMatch token class
     * @param payload additional info, may be null
     */
    protected void processGloss(int from, int to, TokenClassGloss webMatch, Object payload)
    throws DLTException {
        String decompositionTransformationString = null;

        final boolean isAnnotationEnabled = this.normalizer != null;
        // A null normalizer disables normalization, and with it the lemma group below.
        if (isAnnotationEnabled) {
            decompositionTransformationString
            = webMatch.getTrellisPayload().normalizeWithPrefix(this.normalizer, characterIterator, from, to);
        }

	
	if (decompositionTransformationString != null) {
	    // The group holds exactly two members, the original token and the normalized lemma, and
	    // groupSize must match that count.
	    int groupSize = 0;

	    startDecompGroup(from, to);

	    // This has to be done before inserting morphemes
	    fork();

	    insertTokenClassGloss(from, to, webMatch, payload); groupSize++;

	    addToFork();

	    MidGloss mGloss = new MidGloss(new Gloss[] { new LemmaGloss(decompositionTransformationString) });
	    insertDecompElement(from, to, new GlossCollection(new GlossListElement(mGloss, null))); groupSize++;

	    closeDecompGroup(groupSize);

	} else if (hasDecompHyphenOffFlag()==false && isHyphenWord(from, to, webMatch)) {
	    // This applies only to tokens of classes 201 to 203 that contain a hyphen compound, and
	    // only while hint bit 2 is clear.
	    m_pLPS.startGroup(from, to, 4);

	    hyphenDecomposer.decompose(characterIterator, from, to);

	    m_pLPS.closeGroup(1);

	} else {	
	    insertTokenClassGloss(from, to, webMatch, payload); // this call overloaded!
	}
    }

    /**
     * Inserts a token class gloss; the extra info is ignored here.
     * @param from start offset
     * @param to end offset
     * @param gloss token class gloss
     * @param extraInfo additional info
     */
    protected void insertTokenClassGloss(int from, int to, TokenClassGloss gloss, Object extraInfo) {
        // extraInfo is discarded here; subclasses may override this method to use it.
        super.insertTokenClassGloss(from, to, gloss);
    }

    /**
     * Processes abbreviation and other word type glosses
     * @param from
     * @param to
     * @param glossColl
     */
    protected abstract void processGlossCollection(int from, int to, GlossCollection glossColl) throws DLTException;
    
    /**
     * Insert decomp element, looked up in the dictionaries or
     * classified by the break rules.
     * @param from start
     * @param to end
     */
    protected void insertDecompElement(int from, int to)
    throws DLTException {
        // Mode 0 merges the glosses of all dictionaries. If nothing ends at `to`, the break rules
        // classify the span, with class 0 when no rule matches.
        GlossCollection results = dictLookup(characterIterator, from, to, 0);
        if (results != null && results.isEmpty() == false) {
            insertParsedGloss(from, to, results);
        } else {
            TokenClassGloss webMatch = morphoSyntax.evaluateBreakRules(characterIterator, from, to);
            insertUnknownWord(from, to, webMatch == null ? 0 : webMatch.getBestClass());
        }
    }

    /**
     * If only 1 GlossCollection is in the array, return it;
     * otherwise return the union of all of them.
     */
    protected static GlossCollection concatGlossCollection(GlossCollection[] glosses) {
        // A single element is returned as is, not copied. An empty array yields a new empty
        // collection.
        if (glosses.length == 1) {
            return glosses[0];
        } 
        GlossCollection result = new GlossCollection();
        for (GlossCollection coll : glosses) {
            result.addAll(coll);
        }
        return result;
    }

	/**
	 * Returns any flag.
	 * @return true if it should break.
	 */
	protected final boolean hasDwbreakFlag() {
		return (_flagSpec & 1) != 0;
	}


    
    
    /***************************************************************************\
     * Following codes deal with Korean, Japanese, Chinese decompositions, etc.
    \***************************************************************************/

    /**
     * This method should be called to determine if a hint has been given to 
     * examine the component-part decomposition of a word/token.
     *
     * @return <code>true</code> if decomposition should be performed.
     */
    protected final boolean hasDecompositionFlag() {
	return (_hints & 1) != 0;
    }

     protected boolean hasDecompositionFlag(Gloss g) {
	return hasDecompositionFlag();
    }



   /**
     * Called by <code>processGloss()</code> to determine whether to do hyphen decomposition.
     *
     * @return <code>true</code> if hyphen decomposition is turned off.
     */
    protected final boolean hasDecompHyphenOffFlag() {
	return (_hints & 2) != 0;
    }

    /**
     * Separator for hyphenated words.
     */
    private final static char SEPARATOR_HYPHEN = '-';

    /**
     * A hyphen separates into simple words.
     */
    private final SimpleDecomposer hyphenDecomposer = new SimpleDecomposer(SEPARATOR_HYPHEN) {
	    @Override
	    protected void processElement(int start, int end)
		throws DLTException
	    {
		// The words between separators get a dictionary lookup with a break-rule fallback.
		insertDecompElement(start, end);
	    }

	    @Override
	    protected void processBreak(int startIndex, int endIndex) {
		// Separator spans go into the stream as punctuation.
		insertPunctuation(startIndex, endIndex, 65535);
	    }
	};

    /**
     * Tests if a token of class 201, 202 or 203 is a hyphenated compound word.
     */
    protected boolean isHyphenWord(int from, int to, TokenClassGloss webMatch) {
        boolean result;
        
        switch(webMatch.getBestClass()) {
        case 201:
        case 202:    
        case 203:      
            result = hyphenDecomposer.isCompoundWord(characterIterator, from, to); 
            break;

        default:
            result = false;
        }
        return result;
        
    }

    /**
     * Post-processor for annotated glosses.
     *
     */
    protected final static class AnnotationGlossProcessor {

	/**
	 * These lists are reused across calls, so an instance serves one call at a time.
	 */
	private final ArrayList<String> types = new ArrayList<String>();
	private final ArrayList<Gloss> list = new ArrayList<Gloss>();

	/**
	 * Adds annotation glosses of the alternatives whose type is not yet present.
	 */
	public GlossCollection process(GlossCollection morphGlosses, GlossCollection[] alternatives) {
	    // The input is never modified. It is copied on the first addition, and when nothing is
	    // added the input itself is returned.
	    GlossCollection glossColl = morphGlosses; // do not change

	    types.clear();

	    Gloss g = morphGlosses.first();
	    // The first morph gloss's type, possibly null, seeds the set of seen types.
	    types.add(type(g));

	    for (GlossCollection alternativeGlosses : alternatives) {
		for (Gloss g2 : alternativeGlosses) {
		    if (g2 instanceof Annotate) {

			// Annotate glosses that are not MidGloss are always added. MidGloss ones are skipped
			// when their type is null or already present.
			if (g2 instanceof MidGloss) {
			    String type = type(g2);
			    if (type == null || types.contains(type)) {
				continue;
			    } else {
				g2 = edit((MidGloss)g2);
			    }
			}

			if (glossColl == morphGlosses) {
			    glossColl = new GlossCollection(morphGlosses);
			}
			glossColl.add(g2);
			types.add(type(g2));
		    }
		}
	    }

	    return glossColl;
	}

	/**
	 * Copies the gloss with a filtered element array.
	 */
	private MidGloss edit(MidGloss mg) {
	    MidGloss result = null;
	    try {

		if (mg instanceof FeatureStructureGloss) {
		    result = (MidGloss)new FeatureStructureGloss((FeatureStructureGloss)mg);
		} else {
		    // This needs an accessible no-arg constructor. On reflection failure the original,
		    // unfiltered gloss is used.
		    result = mg.getClass().newInstance();
		}

		result.element = filter(mg.element);
	    } catch (IllegalAccessException iAE) {
		result = mg;

	    } catch (InstantiationException iE) {
		result = mg;
	    }

	    return result;
	}

	/**
	 * Copy all elements except frequency/gram set glosses.
	 */
	private Gloss[] filter(Gloss[] glosses) {
	    // A null element array stays null.
	    if (glosses == null) {
		return glosses;
	    }

	    list.clear();
	    list.ensureCapacity(glosses.length);

	    for (Gloss g : glosses) {
		// Frequency and gram-set glosses are dropped from the copy.
		if (g instanceof JaGramSetGloss || g instanceof ZhFreqGloss) {
		    continue;
		}
		list.add(g);
	    }
	    
	    return list.toArray(new Gloss[list.size()]);
	}

	/**
	 * UIMA type affiliated to Annotate element.
	 * Uses Java reflection to call <code>getUimaType</code>.
	 */
	private static String type(Gloss g) {
	    String result = null;

	    if (g instanceof FeatureStructureGloss) {
		result = ((FeatureStructureGloss)g).toFeaturesString();
	    } else {
		try {
		    // Any reflection failure leaves the type null.
		    result = (String)g.getClass().getMethod("getUimaType").invoke(g);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	    }

	    return result;
	}
    }
}
