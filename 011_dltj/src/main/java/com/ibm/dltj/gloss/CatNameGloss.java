package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss carrying a category name.
 */

public
class CatNameGloss extends AbstractCharVectorGloss
{
static String copyright()
{
  return "\n\n" + "(C) Copyright Sample Holdings 2003, 2008.\n\n";
}

//----------------------------------------------------------------

public CatNameGloss ()
{
}

//----------------------------------------------------------------

public CatNameGloss ( String source )
{
    super( source );
}

//------------------------------------------------
// equals
//

public final boolean equals(Object o)
{
  // Only CatNameGloss instances can be equal; the rest of the comparison is the superclass's.
  return o instanceof CatNameGloss && super.equals( o );
}

//------------------------------------------------
// compareTo
//

public int compareTo( Gloss o )
{
  // Casts first, so comparing with any other type throws ClassCastException.
  return super.compareTo( (CatNameGloss) o );
}

//------------------------------------------------
// hashCode
//

public final int hashCode ()
{
    return super.hashCode_();
}

//------------------------------------------------
// read
//

/**
 * Reads the state of this Object from a DataInputStream.
 * 
 * @param  in  the DataInputStream to read from
 *
 * @throws IOException  passes any IOExceptions to the invoker
 */

  public final void read( DataInputStream in, int dataVersion )
  throws IOException
  {
    // Reading and writing are left wholly to the superclass.
    super.read_( in, dataVersion );
  }


//----------------------------------------------------------------
/**
 * Writes the state of this Object to a DataOutputStream.  
 * 
 * @param  out  the DataOutputStream to write to
 * @param  mapper used to map Glosses to indices
 *
 * @throws IOException  passes any IOExceptions to the invoker
 */

  public final void write( DataOutputStream out, GlossMapper mapper )
  throws IOException, DLTException
  {
    super.write_( out, mapper );
  }


//------------------------------------------------
// getType
//

/**
 * Answers the Gloss type.
 */
public final int getType()
{
  // Type code 19; the other glosses here use 12, 27 and 28.
  return TYPE_CATNAME;
}

//------------------------------------------------
// toString
//

/**
 * a printable String of this object's data content.
 */
public final String toString()
{
  return "CatName("+ value + ")";
}

}
