package com.ibm.dltj;

/**
  * In FragmentDecomposer, when compound words are identified
  * the createFragment method is called.  When there is a large area of text 
  * between spaces ( or any other punctuation), many words can be present in a
  * substantially large piece of text.
  * So by repeatedly calling this method, FragmentDecomposer provides
  * information about the compound words.
  */
public interface FragmentConsumer {
	//start, end: Inclusive, exclusive.
	public void createFragment(int start, int end, GlossCollection entries, int fragmentType);
	/**
	 * This overload uses the same start and end convention as the one above, reporting an integer
	 * code in place of a gloss collection.
	 */
	public void createFragment(int start, int end, int code, int fragmentType);
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2013.\n\n";
}
