/*
 * Marks a cut-and-paste lemma rule of type TYPE_LEMMACP. All cut and paste data, hashing and text
 * come from BasicCutPasteGloss. Equality and ordering are narrowed to other CutPasteGloss objects.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

/**
 * A specialized case of the BasicCutPasteGloss.
 */
public class CutPasteGloss extends BasicCutPasteGloss 
  implements LemmaGenerator.ForLemma
{
  static String copyright()
  {
    return "\n\n" + "(C) Copyright Sample Holdings 2003, 2008.\n\n";
  }
  
  //------------------------------------------------
  // Constructors
  //

  public CutPasteGloss() { ;}

  public CutPasteGloss( String cut, String paste ) { super( cut, paste ); }

  public CutPasteGloss( String cut, int pastePos, byte lsnPrevPos, byte lsnPos )
  {
    super( cut, pastePos, lsnPrevPos, lsnPos );
  }

  //------------------------------------------------
  // equals
  //

  public boolean equals( Object o )
  {
    // An object that is not a CutPasteGloss is never equal, even when it carries the same cut and
    // paste data.
    return o instanceof CutPasteGloss && super.equals( o );
  }

  /**
   * Compares with another CutPasteGloss.
   */
  public int compareTo( Gloss o )
  {
    // The cast throws ClassCastException when o is a gloss of another class.
    return super.compareTo( (CutPasteGloss) o );
  }

  //------------------------------------------------
  // hashCode
  //

  public int hashCode() { return super.hashCode(); }

  //------------------------------------------------
  // getType
  //

  public int getType() { return TYPE_LEMMACP; }

  //------------------------------------------------
  // toString
  //
  
  public String toString()
  {
    // Wraps the base text in C&P(...) so the gloss type shows when printed.
    return "C&P(" + super.toString() + ")";
  }
}
