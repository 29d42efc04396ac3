package com.ibm.dltj.classificationcodeslist;

import com.ibm.dltj.gloss.TokenClassGloss;

/** Maintains a list of all relevant classification codes; the rule status code is
 * kept at index position 0.
 */
public class WordClasses  {

  public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";

  /** maintains a list of all relevant annotations (class codes) 
   * for a piece of text (\e e.g., word or sequence of words). The rule status code
   * is listed at index position 0 of the array.
   */
  private int[] wClasses = null;

  /** Return the rule status code 
   * 
   * @return  The rule - a single integer code
   */
  public int getRuleStatus(){ 
    // Requires setClassificationCodes to have been called first; until then the array is null and
    // this throws NullPointerException.
    return this.wClasses[0];
  }
  
  /** Set the class codes for the token 
   * 
   * @param args  The class codes to set
   */
  public void setClassificationCodes(final TokenClassGloss args) {
      this.wClasses = args.getClassesCopy();
  }
  
  /** Return the number of classification codes 
   * 
   * @return  The number of classification codes in this word template
   */
  public int getRuleStatusLength(){
    return this.wClasses.length;
  }
  
  /** Get the word template (all the classification codes and the rule status code).
   * 
   * @return  The array of codes
   */
  public int[] getRuleStatusVec(){
    // Returns the held array itself, so writes through it change this object's codes, including
    // the rule status at index 0.
    return this.wClasses;
  }
  
}
