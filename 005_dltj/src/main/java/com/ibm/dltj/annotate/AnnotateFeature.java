package com.ibm.dltj.annotate;

/**
 * Responsible for setting up a feature of a feature structure
 * that is being built, either as a plain value or as a
 * child feature structure.
 * <p>
 * A feature structure gloss could proceed similar to the example below:
 * <pre>
 * int sizeFS = context.createFS("size");
 * 
 * int widthFS = context.createFS("width");
 * context.setInteger(widthFS, "value", 5);
 * context.addChildFS(widthFS, "width");
 * 
 * int heightFS = context.createFS("height");
 * context.setInteger(heightFS, "value", 10);
 * context.addChildFS(heightFS, "height");
 * 
 * context.addFS(sizeFS);</pre>
 * 
 * <p>
 * A Gloss class that implements this is
 * {@link com.ibm.dltj.annotate.gloss.FeatureStructureGloss FeatureStructureGloss}.
 *
 */

public interface AnnotateFeature {
	
	/**
	 * The copyright notice.
	 */
	public static final String COPYRIGHT =
				"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	
	
	/**
	 * 
	 * Sets the feature <code>featName</code> of the feature 
	 * structure <code>fs</code>.  Implementations do this
	 * by setting a value in the context or by calling
	 * {@link AnnotateContext#addChildFS
	 * AnnotateContext.addChildFS}.
	 * 
	 * @param context the context to operate procedurally on
	 * @param fs the identifier of the feature structure whose
	 * feature is to be set
	 * @param featName a String representation of the name of the feature
	 * to set
	 * @throws AnnotateException indicates some problem in the
	 * annotation context that may have forbidden the requested
	 * action from being successful
	 */
	public void annotateFeature(AnnotateContext context, int fs, String featName)
	throws AnnotateException ;
}
