/*
 * Supplies the concrete final node built on NodeBaseGloss: copy takes another NodeGloss's gloss,
 * add always throws DLTException, nextRestricted matches nothing, and getType reports 5.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * A final node carrying a gloss.
 */
public class NodeGloss extends NodeBaseGloss
{

  /* Return copyright statement.
   */
  static String getCopyright()
  {
    return( "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n" );
  }

  /**
   * Constructs an empty {@link NodeGloss} instance.
   */
  public NodeGloss()
  {
  }

  /**
   * The count is ignored, and gloss stays null until setGloss or copy sets it; getGloss throws
   * UnsupportedOperationException on null.
   */
  NodeGloss(int num_values_expected)
  {
  }

  public void copy(Node newOne)
  {
    if( newOne instanceof NodeGloss )
    {
      // Only the reference is assigned, so both nodes share one gloss object until either one
      // replaces it.
      this.gloss = ((NodeGloss) newOne).gloss;
    }
    else
    {
      throw new IllegalArgumentException( Messages.getString("cannot.copy") );
    }
    return;
  }

  public Node nextRestricted(CharacterIterator iter, int len)
  {
    return( null );
  }

  public int add(CharacterIterator iter,
                 int num_chars,
                 int len,
                 Node newOne)
          throws DLTException
  {
    throw new DLTException( Messages.getString("wrong.node") );
  }

  public int getType()
  {
    return( 5 );
  }
}
