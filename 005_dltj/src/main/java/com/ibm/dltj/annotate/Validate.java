package com.ibm.dltj.annotate;

/**
 * Interface to be implemented by Glosses in order to validate that a
 * rule applies for a given context.  If, for example, a gloss
 * structure contains two glosses implementing <code>Validate</code>,
 * one of which returns <code>false</code> in 
 * {@link com.ibm.dltj.annotate.Validate#validate Validate} and another
 * returns <code>true</code>, the first gloss will
 * prevent the <code>validate</code> method in the parent of the gloss from
 * returning <code>true</code>.
 * <p>
 * Gloss classes that implement this are
 * {@link com.ibm.dltj.annotate.gloss.FeatureStructureGloss FeatureStructureGloss}
 * and
 * {@link com.ibm.dltj.annotate.gloss.JavaPatternGloss JavaPatternGloss}.
 *
 */

public interface Validate {

	/**
	 * The copyright notice.
	 */
	public static final String COPYRIGHT =
				"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 

	/**
	 * Produces <code>true</code> if the <code>context</code> is consistent with
	 * the criteria represented in this gloss.  
	 * Implementations may cache data in the <code>context</code>
	 * for use by other glosses.
	 *
	 * @param context the context with which to make decisions
	 * @return true if the annotation request should be successful
	 * @throws AnnotateException indicates some problem in the
	 * annotation context that may have forbidden the requested
	 * action from being successful
	 */
	public boolean validate(AnnotateContext context) throws AnnotateException;
}
