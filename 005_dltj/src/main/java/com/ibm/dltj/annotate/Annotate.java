package com.ibm.dltj.annotate;

/**
 * Annotation element, implemented by glosses to produce annotation in the context {@link com.ibm.dltj.annotate.AnnotateContext AnnotateContext}.  
 * It is expected that <code>annotate</code> will more
 * than likely create one or more annotations and insert the annotations.
 * To check if a particular rule should be applied,
 * {@link com.ibm.dltj.annotate.Validate Validate} should be
 * used.
 * <p>
 * A Gloss class that implements this is
 * {@link com.ibm.dltj.annotate.gloss.FeatureStructureGloss FeatureStructureGloss}.
 *
 */

public interface Annotate {
		
	/**
	 * The copyright notice.
	 */
	public static final String COPYRIGHT =
				"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	
	/**
	 * Cause the gloss to do some processing.
	 * This method will often alter the <code>context</code>,
	 * for example as a side effect of creating an annotation.
	 * @param context the context to operate procedurally on
	 * @throws AnnotateException indicates some problem in the
	 * annotation context that may have forbidden the requested
	 * action from being successful
	 */
	public void annotate(AnnotateContext context)
	throws AnnotateException;
}
