/*
 * Runs Japanese lexical analysis on top of the trellis analyzer, using a Japanese Han normalizer
 * and NFKD-normalizing dictionary traversal. The inherited trellis is replaced by
 * StateTrellisImpl, which turns each span's glosses into state matrices taken from gram-set
 * glosses or from reserved marker glosses. open must run first: it looks up one marker collection
 * per TrellisPayload into reserved and collects the annotation dictionaries, and doProcessText
 * refuses to run while reserved is empty. Compound words and katakana words with middle dots are
 * forked into an original branch and a decomposed branch. A second, filtered trellis re-segments
 * the compound span.
 */
package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.StateMatrix;
import com.ibm.dltj.trellis.StateTrellis;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.trellis.TrellisPayload;
import com.ibm.dltj.util.HanNormalizer;
import com.ibm.dltj.util.Utils;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.util.ULocale;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Special LexAnalyzer for Japanese.  This class has following
 * special operation on top of UniLexAnalyzerTrellis.
 *
 *   (1)  Inflection handling.
 *   (2)  Reserved words (markers) looked up from the dictionaries.
 *   (3)  Decomposition of compound words and katakana words.
 */

final class UniLexAnalyzerJa 
    extends UniLexAnalyzerTrellis
{
    static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n"; }

    /** reserved word area */
    protected final Map<TrellisPayload, Utils.ObjectPair<GlossCollection, Boolean>[]> reserved =
        new EnumMap<TrellisPayload, Utils.ObjectPair<GlossCollection, Boolean>[]>(TrellisPayload.class);
    
    /**
     * Katakana middle dot and its halfwidth form; katakanaDecomposer splits a span at each of
     * them.
     */
    private static final char[]	MIDDLE_DOTS = new char[] {'\u30FB', '\uFF65'};
    
    /**
     * Splits a span at the middle dots: text between dots becomes decomposition pieces and each
     * dot becomes a punctuation element.
     */
    private final SimpleDecomposer katakanaDecomposer = new SimpleDecomposer(MIDDLE_DOTS) {
    	protected void processElement(int start, int end) throws DLTException {
    		// A leading or doubled middle dot leaves an empty stretch: no piece for it.
    		if (start < end)
    			insertDecompElement(start, end);
 		}

    	// Marks the dot with the same 65535 value that processDecompGloss passes for punctuation
    	// classes 1, 2 and 8.
    	protected void processBreak(int start, int end) throws DLTException {
    	    insertPunctuation(start, end, 65535);
		}
    }
	;
    /**
     * Second trellis used only by decomposeWord to re-segment a compound span. Its filter drops
     * dividable glosses, so the compound entry itself cannot win its own decomposition.
     */
    private final Trellis decomposer;
    
    /**
     * Dictionaries with at least one pool whose main class is Annotate. open fills it and close
     * empties it; while it is empty, collectGlossCollection never annotates.
     */
    private	Set<Dictionary>	annoDictSet;

    @Deprecated
    UniLexAnalyzerJa(String strLocale) throws DLTException {
        this(new ULocale(strLocale));
    }
    
    UniLexAnalyzerJa(ULocale locale) throws DLTException {
        // Replaces the trellis created by the superclass, so every later insert and getElement
        // goes through the gram-set extraction in StateTrellisImpl.
        super(locale, HanNormalizer.createNormalizerJa());
        
        // override trellis
        trellis = new StateTrellisImpl();
        decomposer = new StateTrellisImpl(new GlossFilter() {

		public boolean accept(Object gloss) {
			return isDecompoundedPiece(gloss);
		}
	});
        annoDictSet = new HashSet<Dictionary>();
    }
    
    public void open(Dictionary[] dlds, int recognizerOptions, int dbSelectorOption, int regOption) throws DLTException {
        super.open(dlds, recognizerOptions, dbSelectorOption, regOption);
        // Set after super.open so that the value from the superclass is overwritten.
        super.morphoSyntax.cmPolicy = 0;
        
        // One iterator is reused by resetting its text for each marker lookup.
        final StringCharacterIterator iter = new StringCharacterIterator("");
        	GlossCollection gc;
        // For each payload, the marker word is looked up first and then its alternative. If
        // neither is found, a payload that is not optional fails the open. An optional payload
        // takes its fallback gloss, which may be null and then leaves a null entry in reserved.
        for (TrellisPayload payload : TrellisPayload.values()) {
            iter.setText(payload.toReservedWord());
            
            if ((gc = dictLookup(iter, iter.getBeginIndex(), iter.getEndIndex(), 1)) == null) {
            	iter.setText(payload.toAlternative());

            	if ((gc = dictLookup(iter, iter.getBeginIndex(), iter.getEndIndex(), 1)) == null) {
        			if (!payload.isOptional()) {
        				throw new DLTException(Messages.getString("invalid.dict.ja"));
        			}
            		
            		gc = payload.getFallbackGloss();
            	}
            }

            // The key is stored even when the value is null. This makes reserved non-empty after
            // open and lets hasDecompositionFlag test DECOMP_KATAKANA against null.
            reserved.put(payload, prepareReservedGloss(gc));
        }
        
        // A dictionary enters the set once, however many of its pools qualify. Null pools are
        // skipped.
        for (Dictionary pDictRec : dlds) {
        	for (GlossPool pool : pDictRec.pools) {
        		if (pool != null && Annotate.class.isAssignableFrom(pool.getMainClass())) {
        			annoDictSet.add(pDictRec);
        		}
        	}
        }
    }
    public
    void
    close()
        throws DLTException
    {
        // Only annoDictSet is emptied here; reserved keeps its entries until the next open
        // overwrites them.
        super.close();
    	annoDictSet.clear();
    }
    protected int rawLookup(final CharacterIterator iterator, MultiNet rec, MatchBuffer match) {
    	// NFKD folds compatibility forms, such as halfwidth katakana, into decomposed form before
    	// the dictionary network is matched.
    	return rec.normalizingTraverse(iterator, match, Normalizer.NFKD);
    }
    
    @Override
	protected ParsingStream doProcessText(CharacterIterator iterator) throws DLTException {
        // An empty map means open has not filled the markers.
        if (reserved.isEmpty()) {
        	// we are supposed to have  markers in each dictionary
			throw new DLTException(Messages.getString("invalid.dict.ja"));
        }
        
        // The instanceof test wraps m_pLPS only once. Without it, every call would stack another
        // inflection stream on the previous one.
        if (!hasDwbreakFlag()) {
        	/*
        	 * dw_break off case
        	 */
	        if (!(m_pLPS instanceof InflectionParsingStreamJa)) {
		        /* Push the Japanese inflection parsing stream onto
		         * the parsing stream stack.
		         */
		        m_pLPS = new InflectionParsingStreamJa(m_pLPS);
		        m_pLPS.reset(this);
	        }
        }
        
		return super.doProcessText(iterator);
	}
	@Override
	protected 
    void
    processGloss(int start, int end, Gloss gloss) throws DLTException {
        // The decomposition group always gets two branches: the whole word, then its pieces. So n
        // reaches 2 on every path through this block.
        if (hasDecompositionFlag() && isCompoundWord(gloss)) {
        	int n = 0;
        	
        	startDecompGroup(start, end);

        	fork();

            	// original piece
            	insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
            	n++;
            addToFork();
	            // the second branch is the decomposition; if the word could not be
	            // decomposed, the original piece is taken for this branch as well
	            if (decomposeWord(start, end) == 0) {
					insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
	            }
            	n++;
            
            closeDecompGroup(n);

            return;
        }
		// Words that are not compounds, or any word while the decomposition flag is off, go in
		// whole with annotation applied.
		insertParsedGloss(start, end, collectGlossCollection(start, end, gloss, true));
	}

	@Override
	protected 
    void
    processGloss(int start, int end, TokenClassGloss gloss, Object attachment) throws DLTException {
        // Katakana splitting runs only for token class 304, the same class that processDecompGloss
        // hands to the katakana decomposer. Either the global flag or a present DECOMP_KATAKANA
        // marker enables it.
        if (gloss.getBestClass() == 304
        		&& hasDecompositionFlag(gloss)
        		&& katakanaDecomposer.isCompoundWord(characterIterator, start, end)) {
        	int n = 0;
        	
        	startDecompGroup(start, end);

        	fork();

            	// original piece
            	insertTokenClassGloss(start, end, gloss);
            	n++;
            addToFork();
	            // The return value is not used; the second branch is counted whatever decompose
	            // produced.
	            katakanaDecomposer.decompose(characterIterator, start, end);
            	n++;
        	closeDecompGroup(n);

        	return;
        }
        super.processGloss(start, end, gloss, attachment);
    }

    protected
    void
    processGlossCollection(int start, int end, GlossCollection collection) {
        // With two or more collections on the same span, all of them are concatenated and inserted
        // together. The collection argument is used only when there is at most one.
        final GlossCollection[] overlaps = trellis.getElement(start, end);
        if (overlaps.length <= 1) {
            insertParsedGloss(start, end, collection);
            return;
        }
        
        insertParsedGloss(start, end, concatGlossCollection(overlaps));
    }
      
	public void insertTokenClassGloss(int start, int end, TokenClassGloss gloss, Object attachment) {
		// A class-384 gloss does not enter the trellis. It tells the parsing stream to emit an
		// unknown: 65535 when the attachment is Boolean.TRUE, otherwise 32768. It then marks the
		// analyzer as inside a sentence and past its first word.
		if (gloss.is(384)) {
			int l2c = Boolean.TRUE == attachment ? 65535 : 32768;
			// though this is not gloss at all just as an indicator for PLS to handle break, so we don't use "insertGloss"
			m_pLPS.createUnknown(l2c, start, end, gloss.getBestClass());
			inSentence = true;
			isFirstWord = false;			
		}
		else {
			super.insertTokenClassGloss(start, end, gloss);
		}
	}
      
    /**
     * The global decomposition flag wins. Otherwise only class-304 token glosses qualify, and only
     * if open stored a non-null DECOMP_KATAKANA entry.
     */
    protected boolean hasDecompositionFlag(Gloss gloss) {
    	if (hasDecompositionFlag()) {
    		return true;
    	}
    	else if (gloss instanceof TokenClassGloss
    			&& ((TokenClassGloss) gloss).getBestClass() == 304
    			&& reserved.get(TrellisPayload.DECOMP_KATAKANA) != null) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    protected static boolean isCompoundWord(Gloss gloss)
    {
    	if (gloss instanceof MidGloss){
    		final JaMorphGloss	morph = ((MidGloss) gloss).getGloss(JaMorphGloss.class);
    		return morph != null && morph.isDividable();
    	}
    	else {
	    	return false;
    	}
    }
    
    /**
     * This is the complement of isCompoundWord for MidGlosses, but it also accepts every
     * TokenClassGloss, so break-rule and punctuation pieces survive the decomposer filter. A
     * MidGloss without a morph gloss is rejected.
     */
    protected static boolean isDecompoundedPiece(Object gloss)
    {
    	if (gloss instanceof MidGloss){
    		final JaMorphGloss	morph = ((MidGloss) gloss).getGloss(JaMorphGloss.class);
    		return morph != null && !morph.isDividable();
    	}
    	else if (gloss instanceof TokenClassGloss) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    protected static boolean isNounWord(Gloss gloss)
    {
    	if (gloss instanceof MidGloss){
    		final JaMorphGloss morph = ((MidGloss) gloss).getGloss(JaMorphGloss.class);
    		return morph != null && morph.isNoun();
    	}
    	else {
	    	return false;
    	}
    }
    
    /**
     * retrieve this only once (at open) and reuse them forever.
     */
    private Utils.ObjectPair<GlossCollection, Boolean>[] prepareReservedGloss(GlossCollection in) {
        // A null input gives a null entry, and assign then skips that payload.
        if (in == null) {
        	return null;
        }
    	
    	GlossCollection p1 = new GlossCollection();
    	GlossCollection p2 = new GlossCollection();
    	
         JaMorphGloss	jg2;
         // MidGlosses whose morph gloss has phrase start 1 go to the exact-match pair; everything
         // else, including non-MidGlosses, goes to the other. Example: {A with phrase start 1, B
         // with phrase start 0, token gloss C} gives p1 = {B, C} and p2 = {A}.
         for (Gloss g : in) {
             if (g instanceof MidGloss) {
                 jg2 = ((MidGloss)g).getGloss(JaMorphGloss.class);
                 // One MidGloss without a morph gloss discards the split so far and returns the
                 // whole input as the non-exact pair, with an empty exact-match pair. terminate()
                 // reads indices 0 and 1 of LAST_EPSILON, so the two-pair form is kept.
                 if (jg2 == null) {
                	 // can't specify phrase start
                     return new Utils.ObjectPair[] {
                    	 new Utils.ObjectPair<GlossCollection, Boolean>(in, false)
                    	 ,new Utils.ObjectPair<GlossCollection, Boolean>(new GlossCollection(), true)
                     };
                 }
                 if (jg2.getPhraseStart()==1) {
                	 p2.add(g);
                	 continue;
                 }
             }
        	 p1.add(g);
         }
         
         return new Utils.ObjectPair[] {
        	  new Utils.ObjectPair<GlossCollection, Boolean>(p1, false)
        	  ,new Utils.ObjectPair<GlossCollection, Boolean>(p2, true)
         };
    }
    
    
    /**
     * "decompose" a compound word between start and end.
     * Returns 1 if the word was decomposed, 0 otherwise.
     */
    private int decomposeWord(int start, int end) throws DLTException {
		// The caller's iterator position is saved here and restored in finally, whichever path
		// returns.
		final int	start1 = characterIterator.getIndex();
    	try {
    		decomposer.init(start);

    		// extract elements that start from "start"
    		decomposer.append(trellis, start, end, true);
    		
    		// Nothing from the main trellis fits the span, so there is nothing to decompose.
    		if (decomposer.isEmpty()) return 0;
    		
	        EdgeListElement optimalPath = decomposer.process();
	        if (optimalPath == null) {
		        // If no path covers the span, the katakana split is tried first. After that, a
		        // break-rule element from each offset to the span end is added and the search is
		        // run again.
		        if (katakanaDecomposer.isCompoundWord(characterIterator, start, end)) {
					return katakanaDecomposer.decompose(characterIterator, start, end);
				}

		    	for (int break1 = start; break1 < end; break1++) {
		    		final TokenClassGloss break1Gloss = morphoSyntax.evaluateBreakRules(characterIterator, break1, end);
		    		if (break1Gloss != null) {
		    			decomposer.addElement(break1, end, new GlossCollection(break1Gloss));
		    		}
		    	}
				// The break rules work through the shared iterator, so it is reset before the
				// second pass.
				characterIterator.setIndex(start1);
		    	// do it again and take the result
		    	optimalPath = decomposer.process();
	        }

	        if (optimalPath == null) {
	        	return 0;
	        }
	        else {
		        EdgeListElement	p;
	        	// now, iterate through the list and reflect the decompounded words in trellis
		        p = optimalPath;
		        // The path is a linked list in text order. Zero-width edges, such as the
		        // end-of-text epsilon elements added by terminate, are skipped.
		        while (p != null) {
		            final int	start2 = p.getStartIndex();
		            final int	end2 = p.getEndIndex();
		            final Object	gloss = p.getGloss();
			        if (start2 != end2) {
		                if (gloss instanceof Gloss) {
		                	if (gloss instanceof TokenClassGloss) {
		                    	processDecompGloss(start2, end2, (TokenClassGloss) gloss);
		                    }
		                	else {
		                    	processDecompGloss(start2, end2, (Gloss) gloss);
		                	}
		                }
		                else if (gloss instanceof GlossCollection) {
		                    // A whole collection goes through processGlossCollection, which merges
		                    // it with any other collections on the same span.
		                    processGlossCollection(start2, end2, (GlossCollection) gloss);
		                }
		                else {
		                	assert(false);
		                }
			        }
		            p = p.getNext();
		        }
		        return 1;
	        }
    	}
    	finally {
    		// Clearing leaves the shared decomposer empty for the next compound word.
    		if (!decomposer.isEmpty()) decomposer.clear();
    		characterIterator.setIndex(start1);
    	}
    }
    
    /**
     * raw uninterpreted gloss is not only thing obtainable during decomposition.
     */
    private void processDecompGloss(int start2, int end2, Gloss gloss) {
    	// Decomposed pieces are never annotated; only whole words are, through processGloss.
    	GlossCollection decompGloss = collectGlossCollection(start2, end2, gloss, false);
		insertParsedGloss(start2, end2, decompGloss);
    }
    
    private void processDecompGloss(int start2, int end2, TokenClassGloss gloss) throws DLTException {
        // Classes 1, 2 and 8 become punctuation carrying their own class. Class 304 is split again
        // at middle dots, and any other class is inserted as a plain token.
        switch (gloss.getBestClass()) {
        case 1:
        case 2:
        case 8:
    		insertPunctuation(start2, end2, 65535, gloss.getBestClass());
            return;
        case 304:
			katakanaDecomposer.decompose(characterIterator, start2, end2);
            return;
        default:
        	super.insertTokenClassGloss(start2, end2, gloss);
        	return;
        }
    }
    
    /**
     * interpret as noun by annotator
     */
    private GlossCollection collectGlossCollection(int start2, int end2, Gloss gloss, boolean applyAnnotation) {
    	// Annotation applies only to nouns, and only when open found annotation dictionaries.
    	if (!isNounWord(gloss) || annoDictSet.isEmpty()) {
    		return gFactory.getInstance(gloss);
		}

    	// Annotation runs when some collection already on the same span is owned by an annotation
    	// dictionary. The gloss is wrapped in a new collection and processed together with all the
    	// overlapping collections.
    	if (applyAnnotation) {
    		// see if annotation should be enabled
    		final GlossCollection[]	overlaps = trellis.getElement(start2, end2);
    		for (GlossCollection c : overlaps) {
    			if (annoDictSet.contains(c.getOwnerDictionary())) {
    				final GlossCollection	annotated = new GlossCollection(gloss); 
    				return annotationGlossProcessor.process(annotated, overlaps);
    			}
    		}
    	}

    	return gFactory.getInstance(gloss);
    }	

    /**
     * A kind of trellis that has gram-set-gloss-extractor
     */
    private final class StateTrellisImpl extends StateTrellis {

    	/**
    	 * Pulls the JaGramSetGloss out of a MidGloss; it returns null for anything else.
    	 */
    	private final GlossProcessor	extractor = new StateMatrixGlossExtractor();
    	
    	protected StateTrellisImpl() {
			super();
		}

    	protected StateTrellisImpl(GlossFilter filter) {
			super(filter);
		}

		// override super class's stuff
    	protected void extract() throws DLTException {
        	// A MidGloss with gram-set data gets its own matrix. A token gloss is mapped through
        	// its payload's marker glosses. Any other gloss, including a MidGloss without gram-set
        	// data, assigns the whole collection once as PROPER_NOUN or UNKNOWN and ends the scan
        	// of that collection.
        	for (int i = elementList.head(); i < elementList.tail(); ++i) {
        		final GlossCollection col = elementList.gloss(i);
        		if (col != null) {
        			for (Gloss gloss : col) {
        				if (gloss instanceof MidGloss && assign(i, gloss, (JaGramSetGloss) extractor.process(gloss), null)) {
        					continue;
        				}
        				else if (gloss instanceof TokenClassGloss) {
        					assign(i, gloss, ((TokenClassGloss) gloss).getTrellisPayload());        					
        				}
        				else {
        					assign(i, col, gloss instanceof Annotate ? TrellisPayload.PROPER_NOUN : TrellisPayload.UNKNOWN);
        					// choose only one gloss to deal with, because otherwise there'll be possibility
        					// of adding two members of semi-class key pair.
        					break;
        				}
        			}
        		}
        	}
    	}
    	
    	private void assign(int k, Object gloss, TrellisPayload payload) throws DLTException {
    		// Every marker gloss of both pairs adds a matrix. Each matrix carries the original
    		// element, not the marker, plus that pair's exact-match flag.
    		Utils.ObjectPair<GlossCollection, Boolean>[]	g = reserved.get(payload);
	        if (g == null) {
	        	return;
	        }
	        else {
	        	for (Utils.ObjectPair<GlossCollection, Boolean> p : g) {
	        		for (Gloss gg : p.l) {
	        			assign(k, gloss, (JaGramSetGloss) extractor.process(gg), p.r);
	        		}
	        	}
	        }
    	}
    	
    	/**
    	 * A false return sends extract on to its other branches.
    	 */
    	private boolean assign(int k, Object gloss, JaGramSetGloss jgsg, Boolean exactMatchOnly) {
    		if (jgsg == null) return false;
    		final StateMatrix	sm = jgsg.getData();
    		if (sm == null) return false;
    		final int n = elementList.length(k);
    		// The weight is the element length times the gram set's ext, with length 1 counted as
    		// 2. Example: with ext 5, lengths 1, 2 and 3 give 10, 10 and 15.
    		matrixList.chainUp(k, matrixList.addElement(sm, gloss, (n == 1 ? 2 : n) * jgsg.getExt(), exactMatchOnly));
    		return true;
    	}

    	// override super class's stuff that adds epsilon
        protected void terminate() {
        	final int endPosition = getEndIndex();
	        // Both LAST_EPSILON pairs are added as zero-width elements at the end. This reads
	        // indices 0 and 1, so prepareReservedGloss keeps the two-pair form.
	        addElement(endPosition, endPosition, reserved.get(TrellisPayload.LAST_EPSILON)[0].l);
	        addElement(endPosition, endPosition, reserved.get(TrellisPayload.LAST_EPSILON)[1].l);
        }
    }
    
    /**
     * Holds no state, which is why reset has nothing to do.
     */
    static final class StateMatrixGlossExtractor implements
	GlossProcessor {

	public Object process(Object object) throws DLTException {
    		// A MidGloss may still give null when it has no gram-set gloss. Callers treat null as
    		// "no matrix".
    		if (object == null) return null;
    		
    		if (object instanceof MidGloss) {
    			// MID gloss may or may not contain a gram set gloss
    			return ((MidGloss) object).getGloss(JaGramSetGloss.class);
    		}
    		else {
    			return null;
    		}
	}
	public void reset() {
	}
}

}
