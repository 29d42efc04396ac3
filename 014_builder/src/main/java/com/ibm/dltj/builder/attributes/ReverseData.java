package com.ibm.dltj.builder.attributes;

/**
 * The reverse flag from an element
 */
public class ReverseData implements Comparable<ReverseData> {

  /** The reverse flag */
  private final boolean _reverse;
  
  /**
   * Construct the reverse data
   * @param key The string version of the boolean flag
   */
  public ReverseData (String key) {
    _reverse = Boolean.valueOf(key).booleanValue();
  }
  
  /**
   * Compare two ReverseData objects
   * @param comp other reverse data object
   * @return less-than, equal, greater-than match for the comparison
   */
  @Override
  public int compareTo (ReverseData comp) {
    int thisVal = _reverse ? 1 : 0;
    int compVal = comp._reverse ? 1 : 0;
    return thisVal-compVal;
  }
  
  /**
   * Check if the reverse flag is set
   * @return the reverse flag
   */
  public boolean isReverse () {
    return _reverse;
  }
}
