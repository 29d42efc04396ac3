/*
 * Holds one constraint-code character as a gloss. It is compared and hashed by that character
 * alone, and written as the mapper's gloss index followed by the code.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss carrying a single constraint code character.
 */

public class ConstraintCodeGloss extends Gloss
{
  static String copyright()
  {
    return "\n\n" + "(C) Copyright Sample Holdings 2003, 2008.\n\n";
  }
  
  private char code;

  public ConstraintCodeGloss ()
  {
    // A gloss built without a code holds the digit character '0', not the zero char.
    code = '0';
  }

  public ConstraintCodeGloss ( char constraintCode )
  {
    code = constraintCode;
  }

  public char getCode ()
  {
    return code;
  }

  public boolean equals ( Object obj )
  {
    if ( this == obj ) return true;
    if (!( obj instanceof ConstraintCodeGloss )) return false;
    return code == ((ConstraintCodeGloss) obj).code;
  }

  public int getType ()
  {
    return TYPE_CONSTRAINT_CODE;
  }

  public int hashCode ()
  {
    // The char's numeric value is the hash, matching equals, which compares only the code.
    return code;
  }

  public void read (DataInputStream in, int dataVersion)
   throws IOException, DLTException
  {
    // The code is stored as a 16-bit short. Casting the signed short back to char restores the
    // same 16 bits, so every char value round-trips.
    code = (char) in.readShort();
  }


  public void write ( DataOutputStream dos, GlossMapper mapper ) 
  throws IOException, DLTException
  {
    // The mapper's index for this gloss is written first, then the code in two bytes.
    dos.writeInt( mapper.getGlossIndex( this ) );
    dos.writeShort( code );
  }
  
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();
   
    buf.append( "Constraint(" );
    buf.append( code );
    buf.append( ')' );

    return (buf.capacity() > buf.length()) ? new String( buf.toString() ) : buf.toString();
  }
};
