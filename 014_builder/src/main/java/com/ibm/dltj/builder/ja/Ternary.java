/*
 * Holds one key or value triple of the TR/TRLE indices, serving as a TreeMap key and TreeSet
 * element there; ordering, equality and hashing all use the same three fields.
 */
package com.ibm.dltj.builder.ja;

/** 
 * Three integers with a lexical order dependent on the order in which
 * the integers were passed in and immutable.
 */
public final class Ternary implements Comparable<Object> {
   public final int val1;
   public final int val2;
   public final int val3;
   
   public Ternary(int val1, int val2, int val3) {
      this.val1 = val1;
      this.val2 = val2;
      this.val3 = val3;
   }
   
   public int compareTo(Object o) {
      Ternary t = (Ternary)o;
      // Fields are compared in the order val1, val2, val3, and the first nonzero difference
      // decides: (1,2,3) against (1,5,0) gives 2-5 = -3, so it sorts first.
      int diff = this.val1 - t.val1;
      if (diff != 0) {
         return diff;
      }
      diff = this.val2 - t.val2;
      if (diff != 0) {
         return diff;
      }
      return this.val3 - t.val3;
   }

   @Override
   public int hashCode(){
      // Mixes all three fields so that equal triples hash alike.
      int result = 17;
      result = 37 * result + val1;
      result = 37 * result + val2;
      result = 37 * result + val3;     
      return result; 
   }
   
   @Override
   public boolean equals(Object obj){
		if (this == obj) return true;
		if (obj == null) return false;
		if (this.getClass() != obj.getClass()) return false;
		final Ternary other = (Ternary)obj;
	      if (this.val1 != other.val1){
	    	  return false;
	      }
	      if (this.val2 != other.val2){
	    	  return false;
	      }
	      if (this.val3 != other.val3){
	    	  return false;
	      }
		return true;
   }
}
