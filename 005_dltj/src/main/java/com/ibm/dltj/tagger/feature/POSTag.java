package com.ibm.dltj.tagger.feature;

/**
 * The {@code POSTag} interface denotes a single part-of-speech tag.
 */
public interface POSTag extends Tag {

	String COPYRIGHT = "\n\n(C) Copyright Example Organization 2003, 2012.\n\n";

	/**
	 * This method determines if any of the encoded parts-of-speech of the POS
	 * implementation is matching the given code.
	 * 
	 * @param code the parts-of-speech code to test
	 * @return {@code true} if a part-of-speech code matches the given value, or
	 *         {@code false} otherwise
	 */
	boolean matches(int code);

	/**
	 * This method determines if any of the encoded parts-of-speech of the POS
	 * implementation is matching the given code.
	 * 
	 * @param code the parts-of-speech code to test
	 * @param primaryOnly a flag indicating whether to measure against the
	 *            primary part-of-speech code only
	 * @return {@code true} if a part-of-speech code matches the given value, or
	 *         {@code false} otherwise
	 */
	boolean matches(int code, boolean primaryOnly);

}
