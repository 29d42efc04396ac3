package com.ibm.dltj.annotate;

import com.ibm.dltj.Gloss;

/**
 * An abstract interface for specifying output annotations.
 * <p>
 * The context is designed to be operated on procedurally.
 *
 */

public interface AnnotateContext {
	
	/**
	 * The copyright notice.
	 */
	public static final String COPYRIGHT =
				"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	
	/**
	 * Creates a feature structure of the type specified by <code>typeName</code>.
	 * The new annotation is only created, the client function will actually have
	 * to add it via {@link #addFS addFS} or
	 * {@link #addChildFS addChildFS} and set its features
	 * via {@link #setString setString},
	 * {@link #setStringArray setStringArray} or
	 * {@link #setInteger setInteger}.
	 * 
	 * @param typeName a name of the feature structure type
	 * (eg. <code>Token</code>)
	 * @return a reference to the created Feature Structure
	 * @throws AnnotateException thrown if there is some problem
	 * with creating the FeatureStructure
	 */
	public int createFS(String typeName)
	throws AnnotateException;
	
	
	/**
	 * Returns a reference the feature structure currently being processed by this rule.
	 * @return a reference the feature structure currently being processed by this rule
	 * @throws AnnotateException thrown if there is some problem
	 * finding the current FeatureStructure
	 */
	public int getCurrentFS()
	throws AnnotateException;
	
		
	/**
	 * Adds a feature structure to the annotation index.
	 * @param fs a reference to a feature structure created by
	 * this context earlier
	 * @throws AnnotateException may be thrown if internal 
	 * consistency is not present
	 */
	public void addFS(int fs)
	throws AnnotateException;
		
	/**
	 * Adds <code>childFS</code> as a child feature via the specific
	 * <code>featName</code>.
	 * @param childFS a reference to a feature structure created
	 * by this context earlier
	 * @param featName a String representation of the name of the feature
	 * to assign <code>childFS</code> to
	 * @throws AnnotateException thrown if there is some problem
	 * assigning <code>childFS</code> to <code>featName</code>
	 */
	public void addChildFS(int childFS, String featName)
	throws AnnotateException;
		
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs the feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 */
	public void setString(int fs, String featName, String featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setString(int fs, String featName, Double featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setString(int fs, String featName, Float featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setString(int fs, String featName, Long featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setStringArray(int fs, String featName, String[] featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setInteger(int fs, String featName, Integer featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setInteger(int fs, String featName, Boolean featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setInteger(int fs, String featName, Byte featVal)
	throws AnnotateException;
	
	/**
	 * Sets the feature <code>featName</code> in <code>fs</code> with <code>featVal</code>.
	 * @param fs feature structure to set the feature in
	 * @param featName the id of the feature in the feature
	 * structure
	 * @param featVal the value to set the feature to 
	 * @throws AnnotateException if for example the feature is not
	 * of the correct type
	 */
	public void setInteger(int fs, String featName, Short featVal)
	throws AnnotateException;
		
	/**
	 * Creates feature structures from <code>glosses</code> and adds these
	 * structures as children of <code>fs</code>.
	 * Each first level gloss is presumed to be a 
	 * {@link com.ibm.dltj.annotate.gloss.FeatureStructureGloss FeatureStructureGloss}  
	 * or some other implementation of {@link com.ibm.dltj.annotate.AnnotateFeature AnnotateFeature}. 
	 * @param fs id of the feature structure to which children are to be added
	 * @param glosses glosses representing child feature structures
	 * @throws AnnotateException
	 */
	public void addChildGlosses(int fs, Gloss[] glosses)
	throws AnnotateException;

	
	/**
	 * Returns the current surface form of the element being annotated.
	 * @return the current surface form of the element being annotated
	 * @throws AnnotateException may be thrown if the surface form
	 * cannot be determined
	 */
	public String getCurrentSurfaceForm()
	throws AnnotateException;
	
	/**
	 * Returns the current lemma of the element being annotated.
	 * @return the current lemma of the element being annotated
	 * @throws AnnotateException
	 */
	public String getCurrentLemma()
	throws AnnotateException;
	
	
	/**
	 * Add an object to the cache.  This is intended to share
	 * information between gloss elements, such as between
	 * validating glosses and annotation glosses.
	 * @param key the key to use for the value
	 * @param value the value to place in the cache
	 */
	public void addCachedDatum(Object key, Object value);
	
	/**
	 * Return an object cached with <code>key</code>.
	 * @param key describes the desired element in the cache
	 * @return the object cached with <code>key</code>
	 */
	public Object getCachedDatum(Object key);
		
}
