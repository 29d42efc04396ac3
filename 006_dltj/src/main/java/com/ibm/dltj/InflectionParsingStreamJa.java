/*
 * Wraps a ParsingStream and holds back each standard token so that a run of adjacent Japanese
 * morphemes can be merged into one token before it is passed on. createStd only stores the token
 * in the single Awaiting record. Every other event first calls clearStd, which settles the pending
 * token by rewriting its lemma, feature and morph glosses, and forwards it with createStd. Only
 * then is the event itself forwarded, so the wrapped stream sees events in their original order.
 * reset supplies the source text that lemma lookup reads.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;

/**
 * This is a ParsingStream which inflects patterns of Japanese standard
 * nodes.
 *
 */
final class InflectionParsingStreamJa implements ParsingStream {

	/**
	 * Downstream stream that receives every event; merged standard tokens reach it late, through
	 * clearStd.
	 */
	private final ParsingStream stream;
	
	/**
	 * Source text of the current analysis, taken from the analyzer in reset and read by getLemma
	 * to build surface forms.
	 */
	private CharacterIterator text;
	
	InflectionParsingStreamJa(ParsingStream stream) {
		this.stream = stream;
	}
	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#addToFork()
	 */
	public void addToFork() {
		// Flushing before forwarding keeps the pending token ahead of this event in the wrapped
		// stream's output; the other forwarding methods follow the same pattern.
		clearStd();
		stream.addToFork();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#close()
	 */
	public void close() {
		clearStd();
		stream.close();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
	 */
	public void closeGroup(int decompGroupN) {
		clearStd();
		stream.closeGroup(decompGroupN);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
	 */
	public void createBreakpoint(int p, int pos, int bType) {
		clearStd();
		stream.createBreakpoint(p, pos, bType);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int, int)
	 */
	public void createPunctuation(int p, int begin, int end, int flags) {
		clearStd();
		stream.createPunctuation(p, begin, end, flags);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection)
	 */
	public void createStd(int p, int begin, int end, GlossCollection gc) {
		// Standard tokens are not forwarded here; they reach the wrapped stream only when a later
		// event or a refused merge flushes them.
		storeStd(p, begin, end, gc);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
	 */
	public void createUnknown(int p, int begin, int end, int wclass) {
		clearStd();
		stream.createUnknown(p, begin, end, wclass);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#fork()
	 */
	public void fork() {
		clearStd();
		stream.fork();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
	 */
	public void mergeRoutes(int num_routes) {
		clearStd();
		stream.mergeRoutes(num_routes);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
	 */
	public void reset(UniLexAnalyzer analyzer) {
		clearStd();

		// The pending token of the previous text is flushed before the wrapped stream resets, and
		// only then is text switched to the new analyzer's source.
		stream.reset(analyzer);
		
		text = analyzer.getSourceText();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
	 */
	public int startGroup(int begin, int end, int type) {
		clearStd();
		return stream.startGroup(begin, end, type);
	}

	private void storeStd(int p, int begin, int end, GlossCollection gc) {
        // extract conjugation seed and appropriate conjugation chart
        // pointer
        int current_jkom = 0;
        // Both values stay 0 when no gloss carries a JaMorphGloss, and that pair is what
        // JaCategory classifies.
        int current_jpos = 0;

        // Only the first MidGloss holding a JaMorphGloss supplies the values; the loop stops as
        // soon as one is found.
        for (Gloss gloss : gc) {
        	
	    	JaMorphGloss	jGloss = null;
	    	
	    	if (gloss instanceof MidGloss) {
	    		jGloss = (JaMorphGloss) ((MidGloss) gloss ).getGloss(JaMorphGloss.class);
	    	}
        	
	        if (jGloss != null) {
	                current_jkom = jGloss.getJKOM();
	                current_jpos = jGloss.getJPOS();
	                break;
	            }
        }
        
        // When the new token cannot merge into the pending one, the pending one is flushed and the
        // store repeated; the second call finds the record empty, and an empty record always
        // accepts.
        if (!awaiting.store(text, p, begin, end, gc, current_jkom, current_jpos)) {
        	clearStd();
        	awaiting.store(text, p, begin, end, gc, current_jkom, 
        			current_jpos);
        }
	}

	/**
	 * Emits the pending token with the probability and begin of its first morpheme but the end as
	 * extended by merges, then resets the record so the next store starts fresh.
	 */
	private void clearStd() {
		if (!awaiting.isEmpty()) {
			awaiting.settle();
			stream.createStd(awaiting.probability, awaiting.begin, awaiting.end, awaiting.gc);
		}
		awaiting.clear();
	}

    /**
     * Pending standard token plus the overrides that settle applies to its glosses when it is
     * flushed.
     */
    private static final class Awaiting {
    	
    	/**
    	 * Probability and begin come from the first merged morpheme, end from the last one, and gc
    	 * holds the first one's glosses.
    	 */
    	int probability;
    	int begin;
    	int end;
    	GlossCollection gc;
    	
    	/**
    	 * Category bits of the most recently stored morpheme, so each merge compares the new
    	 * morpheme with the last one, not the first; 0 after clear.
    	 */
    	private int type;
    	/**
    	 * Overrides used by settle; -1 after clear means keep the value already in the gloss.
    	 */
    	private int jkom;
    	private int jpos;
    	private int pos;
    	private int stopward;
    	/**
    	 * Replacement lemma, or null to keep the gloss's own lemma.
    	 */
    	private String lemma;
    	
    	/**
    	 * Scratch builder reused by every getLemma call.
    	 */
    	private final StringBuilder	buffer = new StringBuilder();

        Awaiting() {
        }

        boolean isEmpty() {
            return gc == null;
        }
        
        /**
         * True when settle has at least one override to write into the glosses.
         */
        private boolean isModified() {
        	return lemma != null || jkom >= 0 || jpos >= 0 || pos >= 0 || stopward >= 0;
        }

        /**
         * Restores the -1 and null sentinels; before the first clear the int overrides hold Java's
         * default 0, not -1.
         */
        void clear() {
        	
        	type = 0;
        	end = 0;
        	begin = 0;
            probability = 0;
            gc = null;
            stopward = -1;
            pos = -1;
            jpos = -1;
            jkom = -1;
            lemma = null;
        }

        /**
         * Store another morphology for possible later settlement
         *
         * @return true if the morphology was stored or merged into the
         * awaiting one, false if the awaiting one has to be settled first
         */
        boolean store(CharacterIterator text, int probability, int begin, int end, GlossCollection gc, int current_jkom, int current_jpos) {

        	// Saved before type is replaced, so the merge rules below can compare the previous and
        	// new categories.
        	int		prev = type;
        	
        	type = JaCategory.getType(current_jkom, current_jpos);
        	
        	if (isEmpty()) {
        		
        		this.probability = probability;
        		this.begin = begin;
        		this.end = end;
        		this.gc = gc;
        		
        		// these operations must be completed on first processing
        		if ((type & 0x10024) != 0) {
        			// The lemma comes from the first morpheme's surface and JKOM only; later
        			// merges extend the span but never recompute it.
        			lemma = getLemma(text, begin, end, current_jkom);
        		}
        		
        		// Bits 0x10 and 0x20 each preset the full set of overrides; if both were set, the
        		// 0x20 values win because they are assigned last.
        		if ((type & 0x10) != 0) {
        			jkom = 19;
        			jpos = 4;
        			pos = 3;
        			stopward = 0;
        		}
        		
        		if ((type & 0x20) != 0) {
        			jkom = 0;
        			jpos = 1;
        			pos = 2;
        			stopward = 0;
        		}
        		
        		return true;
        	}

        	// inflection rules: merge the new morphology into the awaiting one
        	// depending on the categories of the previous and the new one

	    	if ((prev & 0x8) != 0 && (type & 0x8) != 0) {
	            
	    		// Rules are checked in order and the first match wins; an accepted merge extends
	    		// end to the new morpheme and usually forces jkom to 0. Example: prev 0x8 and new
	    		// 0x8 give one token from the first begin to this end, with jkom 0.
	    		this.end = end;
	    		this.jkom = 0;
	    		return true;
	        }
	    	
	    	if ((prev & 0x4) != 0 && (type & 0x8) != 0) {
	    		this.end = end;
	    		this.jkom = 0;
	    		return true;
	    	}
	        
	    	// A previous morpheme with bit 0x10 never accepts a follower, not even one that a
	    	// later rule such as 0x100000 would take.
	    	if ((prev & 0x10) != 0) {
	    		return false;
	    	}

	    	if ((prev & 0x20) != 0) {
	    		
	    		// After 0x20 only a morpheme with bit 0x8, 0x80, 0x200 or 0x800 (mask 0xa88)
	    		// joins; any other is refused without trying the later rules.
	    		if ((type & 0xa88) != 0) {
	                this.end = end;
	                return true;
	    		}
	            return false;
	    	}

	    	if ((prev & 0x1000) != 0 && (type & 0x2000) != 0) {
	    		this.end = end;
	    		this.jkom = 0;
	    		return true;
	    	}

	    	if ((prev & 0x2000) != 0 && (type & 0x2000) != 0) {
	            this.end = end;
	            jkom = 0;
	            return true;
	        }

	    	if ((prev & 0x4000) != 0 && (type & 0x8000) != 0) {
	            this.end = end;
	            jkom = 0;
	            return true;
	        }

	    	if ((prev & 0x10000) != 0) {
	    		
	    		// Bit 0x10000 without a 0x2 or 0x80000 follower falls through to the rules below
	    		// instead of refusing.
	    		if ((type & 0x2) != 0) {
	    			this.end = end;
	    			jkom = 0;
					return true;
	    		}
	    		
	    		if ((type & 0x80000) != 0) {
	    			this.end = end;
	    			jkom = 0;
	                jpos = 7;
					return true;
	    		}
	    	}

	    	if ((prev & 0x20000) != 0 && (type & 0x80000) != 0) {
	            this.end = end;
	            jkom = 0;
	            jpos = 7;
	    		return true;
	    	}

	    	if ((prev & 0x40000) != 0 && (type & 0x80000) != 0) {
	            this.end = end;
	            jkom = 0;
	    		return true;
	    	}

	    	if ((prev & 0x40) != 0 && (type & 0x80) != 0) {
                this.end = end;
                jkom = 0;
        		return true;
	    	}

	    	if ((prev & 0x100) != 0 && (type & 0x200) != 0) {
                this.end = end;
                jkom = 0;
        		return true;
	    	}

	    	if ((prev & 0x400) != 0 && (type & 0x800) != 0) {
                this.end = end;
                jkom = 0;
        		return true;
	    	}

	    	// Catch-all: any nonzero previous category that got this far accepts a 0x100000
	    	// morpheme and sets jkom 19 and jpos 23.
	    	if (prev != 0 && (type & 0x100000) != 0) {
                this.end = end;
                this.jkom = 19;
                this.jpos = 23;
        		return true;
	    	}

	    	// Refusal leaves end and the overrides untouched, but type already holds the new
	    	// category; the caller then flushes, and clear resets type.
	    	return false;
        }
        
        /**
         * Settle any stored morphologies
         *
         */
        void settle() {
        	
        	// Without overrides the stored collection is forwarded unchanged.
        	if (isModified()) {
	
            	GlossCollection	newgc = new GlossCollection();
            	
            	// The new collection keeps the original owner dictionary, and because
            	// GlossCollection.add drops duplicates, glosses that become equal after rewriting
            	// collapse into one.
            	newgc.setOwnerDictionary(gc.getOwnerDictionary());
            	
            	for (Gloss gloss : gc) {
		    	
		    		if (gloss instanceof MidGloss) {
		    			
		        		Gloss[] data = ((MidGloss) gloss).element;

		        		Gloss[] result = new Gloss[data.length];
		        		
		        		// Elements are copied so the original MidGloss keeps its own array while
		        		// the entries in the copy are replaced.
		        		System.arraycopy(data, 0, result, 0, data.length);
		        		
		        		for (int r = 0; r < result.length; r++) {
		        			
		        			switch (result[r].getType()) {
		        			case GlossTypes.TYPE_LEMMA:
		    					if (lemma != null) {
		    						result[r] = new LemmaGloss(lemma);
		    					}
		    					break;
		    				case GlossTypes.TYPE_FEATURESET:
		    					// Each field falls back to the existing gloss: pos to getPOS and
		    					// the stop flag to flag 200; flag 201, BOFA and the user value are
		    					// copied over.
		    					if (pos >= 0 || stopward >= 0) {
		    						
		    						FeatureSetGloss	cGloss = (FeatureSetGloss) result[r];
		    						
									int newPos = (pos >= 0 ? pos : cGloss.getPOS());
									
									int newStop = (stopward >= 0 ? stopward : (cGloss.is(200) ? 1 : 0));

			    					result[r] = new FeatureSetGloss(newPos, cGloss.getBOFA(),
			    							cGloss.is(201) ? 1 : 0, 
			    							newStop, cGloss.getUser());
		    					}
		    					break;
		    				case GlossTypes.TYPE_JAMORPH:
		    					if (jkom >= 0 || jpos >= 0) {
		    						
		    						JaMorphGloss		cGloss = (JaMorphGloss) result[r];
		    						
		    						int	newJkom = (jkom >= 0 ? jkom : cGloss.getJKOM());
		    						
			    					int newJpos = (jpos >= 0 ? jpos : cGloss.getJPOS());
		    						
		    						// The rebuilt gloss keeps the phrase-start flag and passes
		    						// false as the fourth argument.
		    						result[r] = new JaMorphGloss(newJkom, newJpos, cGloss.getPhraseStart() == 1, false);
		    					}
		    					break;
		    				default:
		    					break;
		        			}
		        		}
		    			
		    			try {
		    				// A checked DLTException from rebuilding the MidGloss is turned into
		    				// an Error.
		    				gloss = new MidGloss(result);
		    			} catch (DLTException e) {
		    				// shouldn't happen
		    				throw new Error(Messages.getString("error.internal")); //$NON-NLS-1$
		    			}
		    		}
		    		
		    		// Entries that are not MidGloss are added unchanged.
		    		newgc.add(gloss);
            	}
            	
            	gc = newgc;
        	}
        }
        
        /**
         * Get lemma from conjugation charts
         *
         */
        private String getLemma(CharacterIterator itr, int sf_begin, int sf_end, int current_jkom) {
        
        	String		surface;
        	
        	// The builder is shared between calls, so it is emptied before the surface text from
        	// sf_begin to sf_end is written into it.
        	buffer.setLength(0);
        	
        	Utils.makeString(buffer, itr, sf_begin, sf_end);
        	
        	surface = buffer.toString();

            // Rows with a matching JKOM are tried in array order: a null stem appends that row's
            // ending to the surface, while a listed stem must equal the whole surface and then its
            // ending alone is returned. Stem rows come before the null-stem row for JKOM 12 and
            // 16, so specific stems win.
            for (int c = 0; c < conjugation_charts.length; c++) {
                ConjugationCharts chart = conjugation_charts[c];
                
                if (chart.jkom == current_jkom) {
                	
                	
                    if (chart.word_stem == null) {
                    	// The buffer still holds the surface, so surface "ab" under JKOM 1 returns
                    	// "ab" followed by the first row's ending.
                    	buffer.append(chart.conjugation_ending);
                    	buffer.trimToSize();
                    	return buffer.toString();
                    }
                    
                    if (chart.word_stem.equals(surface)) {
                        return chart.conjugation_ending;
                    }
                }
            }
        	
        	// An unknown JKOM, or JKOM 35 to 38 with no matching stem, yields null, so settle
        	// keeps the original lemma.
        	return null;
        }
    }
    
    /**
     * One row of the conjugation table: a JKOM value, an optional exact surface, and the ending
     * that forms the lemma.
     */
    private static final class ConjugationCharts {

    	final int		jkom;
    	final String	word_stem;
    	final String	conjugation_ending;
    	
    	ConjugationCharts(int j, String s, String e) {
    		jkom = j;
    		word_stem = s;
    		conjugation_ending = e;
    	}
    }

    /**
     * One pending record per wrapper, so at most one standard token is held back at a time.
     */
    private final Awaiting awaiting = new Awaiting();

    /**
     * Conjugation charts: JKOM, word stem (null for any stem) and the
     * ending which forms the lemma.
     */
    static final ConjugationCharts[] conjugation_charts =
    {
        new ConjugationCharts(1, null, "\u304F"),
        new ConjugationCharts(2, null, "\u304F"),
        new ConjugationCharts(3, null, "\u3050"),
        new ConjugationCharts(4, null, "\u3059"),
        new ConjugationCharts(5, null, "\u3064"),
        new ConjugationCharts(6, null, "\u306C"),
        new ConjugationCharts(7, null, "\u3076"),
        new ConjugationCharts(8, null, "\u3080"),
        new ConjugationCharts(9, null, "\u308B"),
        new ConjugationCharts(10, null, "\u3046"),
        new ConjugationCharts(11, null, "\u308B"),
        new ConjugationCharts(12, "\u3055", "\u3059\u308B"),
        new ConjugationCharts(12, "\u3057", "\u3059\u308B"),
        new ConjugationCharts(12, null, "\u308B"),
        new ConjugationCharts(13, null, "\u3059\u308B"),
        new ConjugationCharts(14, null, "\u3059\u308B"),
        new ConjugationCharts(15, null, "\u305A\u308B"),
        new ConjugationCharts(16, "\u304D", "\u304F\u308B"),
        new ConjugationCharts(16, "\u3053", "\u304F\u308B"),
        new ConjugationCharts(16, null, "\u308B"),
        new ConjugationCharts(17, null, "\u3044"),
        new ConjugationCharts(18, null, "\u3060"),
        new ConjugationCharts(35, "\u3055", "\u3059\u308B"),
        new ConjugationCharts(36, "\u305B", "\u3059\u308B"),
        new ConjugationCharts(37, "\u3057", "\u3059\u308B"),
        new ConjugationCharts(38, "\u3059", "\u3059\u308B"),
        new ConjugationCharts(38, "\u305A", "\u305A\u308B"),
        new ConjugationCharts(180, null, "\u3060"),
        new ConjugationCharts(181, null, "\u3060"),
        new ConjugationCharts(404, null, "\u3059"),
        new ConjugationCharts(412, null, "\u308B"),
    };

}
