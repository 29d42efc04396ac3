package com.ibm.dltj.builder.attributes;

/**
 * Key data from an element
 */
public class KeyData implements Comparable<KeyData> {

  /** The key value */
  private final String _key;
  
  /**
   * Construct the keyed data item
   * @param key The key value. 
   */
  public KeyData (String key) {
    _key = key;
  }
  
  /**
   * @return key value
   */
  public String getKey() {
    return _key;
  }
  
  /**
   * Generate a string form of this data
   * @return the string 
   */
  @Override
  public String toString () {
    return "key " + _key;
  }

  /**
   * Returns a hash value for this key
   * @return the hash.
   */
  @Override
  public int hashCode() {
    return _key.hashCode();
  }

  /**
   * Compare this key data with another
   * @param comp the other key data
   * @return true if the keys are equal
   */
  @Override
  public boolean equals(Object comp) {
    if (!(comp instanceof KeyData)) {
      return false;
    }
    return (compareTo((KeyData)comp)==0);
  }

  /**
   * Compare two KeyData objects
   * @param comp other KeyData object
   * @return less-than, equal, greater-than match for the KeyData objects
   */
  @Override
  public int compareTo (KeyData comp) {
    return _key.compareTo(comp._key);
  }
}
