package com.ibm.dltj;

import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.gloss.ZhDecompGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.gloss.ZhMorphGloss;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.WeightTrellis;
import com.ibm.dltj.util.HanNormalizer;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;

/**
 * Analyzer for Chinese language.
 * 
 */
final class UniLexAnalyzerZh extends UniLexAnalyzerTrellis {

    /**
     * Weight used when no frequency is known.
     */
    private static final int UNKNOWN_FREQUENCY = 70000;

    /**
     * Decomposer of compound words.
     */
    private final ChineseDecomposer decomposer = new ChineseDecomposer();

    /**
     * Copyright.
     * @return copyright info
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
    }
 
    /**
     * Constructor.
     * @param loc locale string
     * @throws DLTException if input data is incorrect
     */
    @Deprecated
    UniLexAnalyzerZh(String loc) throws DLTException {
	this(new ULocale(loc));
    }

    UniLexAnalyzerZh(ULocale loc) throws DLTException {
        super(loc, HanNormalizer.createNormalizerZh());
	// The trellis is set only after the base constructor has run.
	this.trellis = new WeightTrellisImpl();
    }

    /**
     */
    @Override protected int rawLookup(CharacterIterator it, MultiNet fsa, MatchBuffer matches) {
	// The traversal skips whitespace, so a match end offset can lie beyond whitespace inside the
	// text.
	return fsa.whitespaceIgnoringTraverse(it, matches);
    }

    /**
     */
    @Override protected void processGloss(int from, int to, Gloss gloss)
    throws DLTException {
        // The cache returns the same wrapping collection for the same gloss.
        processGlossCollection(from, to, this.gFactory.getInstance(gloss));
    }

    /**
     * {@inheritDoc}
     * Only MidGloss TokenClassGloss has component info.
     */
    @Override protected void processGlossCollection(int from, int to, GlossCollection glossColl)
    throws DLTException {
	if (glossColl.first() instanceof TokenClassGloss) {
	    processGloss(from, to, (TokenClassGloss)glossColl.first(), null);

	} else {
            // Only spans longer than 2 chars, whitespace included, are decomposed. For example,
            // 3..6 qualifies and 3..5 does not.
            if (hasDecompositionFlag() && isCompoundWord(from, to)) {
                decomposeWord(from, to, glossColl);

            } else {
                insertParsedGloss(from, to, collectGlossCollection(from, to, glossColl));
            }
        }
    }

    /**
     * Collects GlossCollections in case where they can be merged.
     */
    private GlossCollection collectGlossCollection(int from, int to, GlossCollection glossColl) {
        GlossCollection[] alternatives = trellis.getElement(from, to);

        // Annotations are merged only when more than one collection covers the same span.
        if (alternatives.length <= 1) {
            // no alternative found at this cycle
            return glossColl;

        } else {
            return annotationGlossProcessor.process(glossColl, alternatives);
        }
    }

    /**
     * Tests if the word is a candidate for decomposition
     */
    private static boolean isCompoundWord(int start, int end) {
	return end - start > 2;
    }

    /**
     * Decompose a word into its component parts
     * using information embedded in the dictionary entry.
     *
     * @param from  start of the word
     * @param to  end of the word
     * @param glossColl
     */
    private void decomposeWord(int from, int to, GlossCollection glossColl) {
        byte decompField[];
	MidGloss mGloss = (MidGloss) glossColl.getGloss(MidGloss.class);
	if (mGloss == null) {
	    mGloss = (MidGloss) glossColl.getGloss(FeatureStructureGloss.class);
	}

	// Without a MidGloss, a FeatureStructureGloss or a ZhDecompGloss, the word is inserted
	// undecomposed.
	if (mGloss == null) {
            insertParsedGloss(from, to, collectGlossCollection(from, to, glossColl));
	    return;
	}

	ZhDecompGloss decompGloss = mGloss.getGloss(ZhDecompGloss.class);
	if (decompGloss == null) {
            insertParsedGloss(from, to, collectGlossCollection(from, to, glossColl));
	    return;
	}

	decompField = decompGloss.value;

	// The field holds (start, end) pairs of non-whitespace offsets from the word start.
	assert(decompField.length % 2 == 0);

	int groupSize = 0;

	startDecompGroup(from, to);

	// This has to be done before inserting morphemes
	fork();

	insertDecompElement(from, to, glossColl); groupSize++;

	addToFork();

        // Choose and plug in a decomposer.
        if ((_hints & 8) != 0) {
            // Chosen when hint bit 8 is set. Overlapping components are dropped.
            this.decomposer.decomposeNoOverlap(characterIterator, from, to, decompField);
        } else {
            this.decomposer.decompose(characterIterator, from, to, decompField);
        }

	// The decomposer's whole output counts as one group member, after the full word.
	groupSize++;

	closeDecompGroup(groupSize);
    }

    /**
     * A fallback for a decompose element classified by the break rules only.
     */
    protected void processUnknownDecompElement(int from, int to) {
	TokenClassGloss webMatch = morphoSyntax.evaluateBreakRules(characterIterator, from, to);
	insertUnknownWord(from, to, webMatch == null ? 0 : webMatch.getBestClass());
    }

    /**
     * Inserts a decompose element using the glosses found in the trellis.
     * @param from
     * @param to
     */
    protected void processDecompElement(int from, int to) {
	GlossCollection[] result = trellis.getElement(from, to);
	// An empty span falls back to the break rules. A lone token-class collection is inserted as an
	// unknown word of its class.
	if (result.length == 0) {
	    processUnknownDecompElement(from, to);

	} else if (result.length == 1 && result[0].first() instanceof TokenClassGloss) {
	    Gloss g = result[0].first();
	    insertUnknownWord(from, to, ((TokenClassGloss)g).getBestClass());

	} else {
            insertParsedGloss(from, to, collectGlossCollection(from, to, result[0]));
	}
    }


    /**
     * A component decomposer based on a char iterator.
     * Offsets in the decomposition field count non-whitespace characters.
     */
    protected final class ChineseDecomposer {
	private CharacterIterator ci;
	private int startIndex; // start index of the word.
	private int endIndex; // end index of the word.

	/**
	 * Decomposes word (inputs are given).
	 * @param ci Use this char iterator.
	 * @param startIndex start offset
	 * @param endIndex end offset
	 * @param decompField decomposer definition.
	 */
	public void decompose(CharacterIterator ci, int startIndex, int endIndex, byte decompField[]) {
	    this.ci = ci;
	    this.startIndex = startIndex;
	    this.endIndex = endIndex;

	    int savedIndex = this.ci.getIndex();

	    try {
		// Example: field {1,3} on a 4-char word at 0 gives a leading part 0..1, the component 1..3
		// and a trailing part 3..4.
		int end = this.startIndex;

		// leading chars before the first component, if any
		if (0 < decompField[0]) {
		    int start = this.startIndex;
		    end = backward(decompField[0]);
		    processDecompElement(start, end);
		}

		// given components
		for (int i = 0; i < decompField.length; i += 2) {
		    int start = forward(decompField[i]);
		    end = backward(decompField[i+1]);
		    processDecompElement(start, end);
		}

		// last part
                // unknown chars, if any
		if (end < this.endIndex) {
		    // The trailing part starts after the last component's end offset.
		    int start = forward(decompField[decompField.length-1]);
		    int last = this.endIndex;
		    processDecompElement(start, last);
		}

	    } finally {
		this.ci.setIndex(savedIndex);
	    }
	}


	/**
	 * Splits only component parts which do not overlap
	 * each other; gaps between components are processed as unknown.
	 *
	 * @param ci Use this char iterator.
	 * @param startIndex start offset
	 * @param endIndex end offset
	 * @param decompField decomposer definition.
	 */
	public void decomposeNoOverlap(CharacterIterator ci, int startIndex, int endIndex, byte decompField[]) {
	    this.ci = ci;
	    this.startIndex = startIndex;
	    this.endIndex = endIndex;
	    int savedIndex = this.ci.getIndex();

	    try {
		byte start = 0;
		byte end = decompField[0];

		// Example: field {0,2, 0,3, 3,4} on a 5-char word at 0 yields 0..3, 3..4 and 4..5. The
		// same start with a longer end replaces the shorter component, and a component starting
		// inside the kept one is skipped.
		for (int i = 0; i < decompField.length; i+=2) {
		    byte compStart = decompField[i];
		    byte compEnd = decompField[i+1];
		    if (start == compStart && compEnd > end) {
			// same start, longer component
			end = compEnd;

		    } else if (compEnd > end && end <= compStart) {
			processDecompElement(forward(start), backward(end));
			if (end < compStart) {
			    // A gap between components is classified only by the break rules.
			    processUnknownDecompElement(forward(end), backward(compStart));
			}
			start = compStart;
			end = compEnd;
		    }
		}

		int last = backward(end);
		if (last < this.endIndex) {
		    processDecompElement(forward(start), last);
		    start = end;
		}

		processDecompElement(forward(start), this.endIndex);

	    } finally {
		this.ci.setIndex(savedIndex);
	    }
	}

	/**
	 * Skips <code>forwardNbr</code> elements that are not whitespaces.
	 *
	 * @param forwardNbr the number of forward skips.
	 * @return the index of the next non-whitespace element after the skipped ones,
	 * or the end index.
	 */
	private int forward(int forwardNbr) {
	    int col = 0;

	    // forward(n) returns the index of the (n+1)-th non-whitespace char. With chars at 10, 12
	    // and 14 in 10..15, forward(1) is 12.
	    for (int i = this.startIndex; i < endIndex; i++) {
		char ch = this.ci.setIndex(i);
		if (!Character.isWhitespace(ch)) {
		    if (++col > forwardNbr) {
			return i;
		    }
		}
	    }

	    return endIndex;
	}

	/**
	 * Counts <code>backnNbr</code> elements that are not whitespaces.
	 * <p>
	 * A typical usage of this method is
	 * <i>charIt.substring(forward(i), backward(j))</i>.
	 *
	 * @param backnNbr the number of non-whitespace elements.
	 * @return the index just after the n-th non-whitespace element, or the end index.
	 */
	private int backward(int backnNbr) {
	    int col = 0;

	    // backward(n) returns the index after the n-th non-whitespace char. In the same example,
	    // backward(2) is 13.
	    for (int i = this.startIndex; i < endIndex; i++) {
		char ch = this.ci.setIndex(i);

		if (!Character.isWhitespace(ch)) {
		    if (++col >= backnNbr) {
			return i+1;
		    }
		}
	    }

	    return endIndex;
	}
    }


    /**
     * Specialized version of weight trellis producing best of all possible paths
     * for Chinese.
     */
    protected final static class WeightTrellisImpl extends WeightTrellis {

	/**
	 * Constructs a trellis which produces the path of the lightest weight.
	 */
	protected WeightTrellisImpl() {
	    super();
	}

	/**
	 * Constructs a trellis using the given filter.
	 */
	protected WeightTrellisImpl(GlossFilter filter) {
	    super(filter);
	}

	/**
	 * Assign weights from the frequency glosses.
	 */
	@Override
	protected void extract()
	throws DLTException
	{
	    for (int i = elementList.head(); i < elementList.tail(); i++) {
		GlossCollection glossColl = elementList.gloss(i);

		if (glossColl != null) {
		    Gloss g = glossColl.first();

		    // ZhFreqGloss takes precedence over ZhMorphGloss. Only a leading MidGloss can supply a
		    // frequency.
		    int freq = UNKNOWN_FREQUENCY;
		    if (g instanceof MidGloss) {
			MidGloss mg = (MidGloss) g;
			ZhFreqGloss fg;
			if ((fg = mg.getGloss(ZhFreqGloss.class)) != null) {
			    freq = fg.getFreq();
			} else {
			    ZhMorphGloss zhMg;
			    if ((zhMg = mg.getGloss(ZhMorphGloss.class)) != null) {
				freq = zhMg.getFreq();
			    }
			}
		    }

		    assign(i, glossColl, freq);
		}
	    }
	}

	/**
	 * Assign a weight for given element.
	 * @param index index
	 * @param element gloss
	 * @param weight weight
	 */
	private void assign(int index, GlossCollection element, int weight) {
	    int weightIndex = weightList.addElement(weight, element);
	    // This links the new weight entry to element `index`.
	    weightList.chainUp(index, weightIndex);
	}
    }
}
