package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.Validate;
import com.ibm.dltj.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multiword gloss. MW glosses are never written to models, so reading
 * and writing throw.
 */
public class MWGloss extends Gloss implements LemmaGenerator {
    static String copyright() {
        return "\n\n" + "(C) Copyright Sample Holdings 2003, 2013.\n\n";
    }

    // per-token character offsets, relative to the start offset
    // passed to the lemma methods
    private int[] startOffsets;
    private int[] endOffsets;
    private final Gloss validationGloss; // provides word order and optional words for the lemma
    private final List<List<LemmaGenerator>> wordLemmaGlosses;  // lemma generators per token, may be null

    /**
     * Validate that does nothing except return true. Used when the user gloss does not implement Validate.
     */
    static final Validate TrueValidator = new Validate() {
        public boolean validate(AnnotateContext c) throws AnnotateException {
            return true;
        }
    };

    /**
     * 
     * @param startOffsets Array containing start offset for each token
     * @param endOffsets Array containing end offset for each token
     * @param validationGloss Gloss to be used for validation (when there are multiple alternatives in source)
     * @param lemmaGlosses Glosses for each token.
     */
    MWGloss(int[] startOffsets, int[] endOffsets, Gloss validationGloss, List<List<LemmaGenerator>> lemmaGlosses) {
        // Checked only when assertions are enabled; the offset arrays are used without further
        // checks.
        assert (startOffsets != null);
        assert (endOffsets != null);
        this.startOffsets = startOffsets;
        this.endOffsets = endOffsets;
        this.validationGloss = validationGloss;
        this.wordLemmaGlosses = lemmaGlosses;
    }

    public static MWGloss createMWGloss(int[] startOffsets, int[] endOffsets, Gloss validationGloss, List<List<LemmaGenerator>> lemmaGlosses) {
        // The subclass choice depends on the user gloss behind an MWValidationGloss, not on the
        // validation gloss itself.
        if (getUserGloss(validationGloss) instanceof Annotate) {
            return new AnnotateMWGloss(startOffsets, endOffsets, validationGloss, lemmaGlosses);
        } else
            return new MWGloss(startOffsets, endOffsets, validationGloss, lemmaGlosses);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(Object arg0) {
        if ( (arg0 instanceof MWGloss) == false )
        	return false;

        MWGloss other = (MWGloss) arg0;
        
        if (Arrays.equals(startOffsets, other.startOffsets) == false)
        	return false;
        if (Arrays.equals(endOffsets, other.endOffsets) == false)
        	return false;
        if (validationGloss.equals(other.validationGloss) == false)
        	return false;
        
        if (wordLemmaGlosses == null ? other.wordLemmaGlosses != null : wordLemmaGlosses.equals(other.wordLemmaGlosses) == false)
        	return false;
        
        return true;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.gloss.Gloss#getType()
     */
    @Override
	public int getType() {
        return TYPE_MULTIWORD;
    }

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.quickHashCode();
	}

    @Override
	public void read(DataInputStream in, int version) throws DLTException {
        // MW glosses are built at run time only, so both read and write always throw with
        // error.gloss.savetype.
        throw new DLTException(Messages.getString("error.gloss.savetype"));  //$NON-NLS-1$
    }

    @Override
	public void write(DataOutputStream out, GlossMapper g) throws DLTException {
        throw new DLTException(Messages.getString("error.gloss.savetype"));  //$NON-NLS-1$
    }

    @Override
	public void recalcPointers(Gloss[] g) {
        // Never called for this type; it has no stored indices to resolve.
        assert (false);
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("MW("); //$NON-NLS-1$
        buf.append(Arrays.toString(startOffsets) + "; "); //$NON-NLS-1$
        buf.append(Arrays.toString(endOffsets) + "; "); //$NON-NLS-1$
        buf.append(getUserGloss() + ") "); //$NON-NLS-1$
        buf.trimToSize();
        return buf.toString();
    }

    public int[] getEndOffsets() {
        return endOffsets;
    }

    public int[] getStartOffsets() {
        return startOffsets;
    }

    public List getWordLemmaGlosses() {
        return wordLemmaGlosses;
    }

    public void appendLemma(CharacterIterator iterator, int start, int end, StringBuilder builder) throws DLTException {
    	// Lemma source, first match wins: the user gloss as LemmaGenerator, a MidGloss lemma
    	// gloss, per-token glosses, the validation gloss itself as LemmaGenerator, and last the
    	// raw text of each token joined by spaces.
    	if (validationGloss instanceof MWValidationGloss) {
    		MWValidationGloss plainValidationGloss = (MWValidationGloss) validationGloss;
    		// If the validation gloss for the entire MW has its own lemma gloss, just append its lemma and return.
    		// This will look like it's just a regular dic gloss (eg a multiword entry in a dic)
    		// 
			if (plainValidationGloss.getUserGloss() instanceof LemmaGenerator) {
    			((LemmaGenerator)plainValidationGloss.getUserGloss()).appendLemma(iterator, start, end, builder);
    			return;
    		} else if (plainValidationGloss.getUserGloss() instanceof MidGloss) {
    			LemmaGenerator lg = ((MidGloss)plainValidationGloss.getUserGloss()).getLemmaGloss();
    			if (lg != null) {
    				lg.appendLemma(iterator, start, end, builder);
    				return;
    			}
    		}
    	
    		// If the validation gloss doesn't provide any lemma, apply
    		// any glosses provided per token, using the source text
    		// for tokens without one
    		if (wordLemmaGlosses != null) {
				int wc = wordLemmaGlosses.size();
				int[] wordOrder = plainValidationGloss.getWordOrder();
				if (wordOrder == null) {
					// no word order -- just glosses for each word of the MW dic entry
					for (int i = 0; i < wc; i++) {
						// NB: wordLemmaGlosses is in source order, so -1 is
						// because source order is reverse of match order
						LemmaGenerator next = wordLemmaGlosses.get(wc - 1 - i).get(0);
						if (next != null) {
							// Offsets are relative, so start is added; a null generator yields the
							// token's source text.
							next.appendLemma(iterator, start + startOffsets[i], start + endOffsets[i],
									builder);
						} else {
							Utils.makeString(builder, iterator, start + startOffsets[i], start + endOffsets[i]);
						}
						if (i < wc - 1)
							builder.append(' ');
					}
				} else {
					// Collect the lemmas of all words, then the optional words,
					// and emit them in word order.
					List words = new ArrayList(wc);
					for (int i = 0; i < wc; i++) {
						// NB: wordLemmaGlosses is in source order, so -1 is
						// because source order is reverse of match order
						List<LemmaGenerator> nextList = wordLemmaGlosses.get(wc - 1 - i);
						// Every generator of a token adds one word, so a token with two
						// alternatives takes two list positions.
						for (int j = 0; j < nextList.size(); j++) {
							LemmaGenerator next = nextList.get(j);
							if (next != null) {
								words.add(next.getLemma(iterator, start + startOffsets[i], start + endOffsets[i]));
							} else {
								String noLemma = Utils.makeString(iterator, start + startOffsets[i], start + endOffsets[i]);
								words.add(noLemma);
							}
						}
					}
					// Add the optional words
					Gloss[] optWords = plainValidationGloss.getOptionalWords();
					if (optWords != null) {
						for (int i = 0; i < optWords.length; i++) {
							// Optional words must be LemmaGloss or the cast throws; they follow
							// all token words in the list.
							String lemma = ((LemmaGloss) optWords[i]).getValue();
							words.add(lemma);
						}
					}

					// Duplicates go before indexing, so wordOrder refers to positions in the
					// deduplicated list.
					Utils.removeDuplicates(words);
					
					for (int i = 0; i < wordOrder.length; i++) {
						builder.append((String)words.get(wordOrder[i]));
						if (i < wordOrder.length - 1)
							builder.append(' ');
					}
				}
				// Without per-token glosses an MWValidationGloss falls through to the raw-text
				// loop below.
				return;
			}
    	} else if (validationGloss instanceof LemmaGenerator) {
    		((LemmaGenerator) validationGloss).appendLemma(iterator, start, end, builder);
    		return;
    	}
    	// Raw text of each token, separated by single spaces.
    	for (int i = 0; i < startOffsets.length; i++) {
			Utils.makeString(builder, iterator, start + startOffsets[i], start + endOffsets[i]);
			if (i < startOffsets.length - 1)
				builder.append(' ');
		}
    }
    public void getLemma(CharacterIterator iterator, int start, int end,	StringBuilder builder) throws DLTException {
    	// This overload clears builder first; the StringBuffer overload below appends without
    	// clearing.
    	builder.setLength(0);
    	appendLemma(iterator, start, end, builder);
    }

    public void getLemma(CharacterIterator iterator, int start, int end, StringBuffer builder) throws DLTException {
    	StringBuilder buff = new StringBuilder();
    	appendLemma(iterator, start, end, buff);
    	builder.append(buff);
    }
    
    /**
     * Create and return a copy of this MWGloss with the elements
     * of startOffsets and endOffsets changed by the amount to move
     * them by.
     */
    public MWGloss getCopyWithAdjustedOffsets(int newOffset, int currentOffset) {
        int inc = newOffset - currentOffset;
        // A zero shift returns this instance, not a copy.
        if (inc == 0)
            return this;

        int[] placeStart = new int[startOffsets.length];
        int[] placeEnd = new int[endOffsets.length];
        // Copies so the shift never changes arrays this gloss or its callers still hold.
        System.arraycopy(startOffsets, 0, placeStart, 0, startOffsets.length);
        System.arraycopy(endOffsets, 0, placeEnd, 0, endOffsets.length);

        for (int i = 0; i < placeStart.length; i++) {
            placeStart[i] += inc;
            placeEnd[i] += inc;
        }

        // Through the factory so an annotating subclass stays annotating; e.g. newOffset 10 and
        // currentOffset 4 add 6 to every offset.
        return createMWGloss(placeStart, placeEnd, validationGloss, wordLemmaGlosses);
    }

    
    public String getLemma(CharacterIterator iterator, int start, int end) throws DLTException {
    	StringBuilder buff = new StringBuilder();
    	appendLemma(iterator, start, end, buff);
    	return buff.toString();
    }

    public int getMinSourceLength() {
        // From first token start to last token end: starts [0,6] and ends [5,11] give 11; empty
        // arrays throw ArrayIndexOutOfBoundsException.
        return endOffsets[endOffsets.length-1] - startOffsets[0];
    }


    /**
     * Get the user gloss behind the validation gloss, or the validation
     * gloss itself if it is not an MWValidationGloss.
     */
    public Gloss getUserGloss() {
    	if (validationGloss instanceof MWValidationGloss) {
    		return ((MWValidationGloss) validationGloss).getUserGloss(); 
    	} else {
        	return validationGloss;
        }
    }
    
    private static Gloss getUserGloss(Gloss g) {
    	if (g instanceof MWValidationGloss) {
    		return ((MWValidationGloss) g).getUserGloss(); 
    	} else 
        	return g;
    }


    @Override
    public Gloss applyGlossProcessor(GlossProcessor processor) throws DLTException {
        // Like read and write, processing always throws for this type.
        throw new DLTException(Messages.getString("error.gloss.savetype")); // $NON-NLS-1$
    }

    /**
     * AnnotateMWGloss is an MWGloss with an annotator -- only allocated if the user Gloss is an Annotate.
     */
    private static class AnnotateMWGloss extends MWGloss implements Annotate, Validate {
        final Annotate annotate;
        final Validate validate;
        
        AnnotateMWGloss(int[] startOffsets, int[] endOffsets, Gloss validationGloss, List<List<LemmaGenerator>> wordLemmaGlosses) {
            super(startOffsets, endOffsets, validationGloss, wordLemmaGlosses);
            Gloss userGloss = getUserGloss();
            annotate = (Annotate) userGloss;
            // Annotators without Validate always validate to true.
            validate = annotate instanceof Validate ? (Validate)annotate : TrueValidator;
        }

        public void annotate(AnnotateContext context) throws AnnotateException {
            annotate.annotate(context);
        }

        public boolean validate(AnnotateContext context) throws AnnotateException {
            return validate.validate(context);
        }
    }
}
