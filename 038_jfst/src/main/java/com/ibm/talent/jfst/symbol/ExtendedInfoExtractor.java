package com.ibm.talent.jfst.symbol;

import org.apache.uima.cas.FeatureStructure;

/**
 * symbols that implement this interface can extract additional content
 * from the FeatureStructures they test.
 * 
 */
public interface ExtendedInfoExtractor {

	/**
	 * Implementers may return null from getAlternatives when nothing was extracted; callers must
	 * check for it.
	 */
	final public static String COPYRIGHT = "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n";
	
	/**
	 * retrieve the array of FeatureStructure alternatives extracted by this
	 * symbol
	 * @return possibly null array of alternatives
	 */
	public FeatureStructure getAlternatives() throws FSTRunTimeException;
	
}
