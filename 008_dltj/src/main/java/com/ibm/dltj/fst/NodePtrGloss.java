package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * A node carrying a gloss that leads on, without reading a character, to the rest of the
 * automaton through transition 0 (GenericToObjectConverter makes one where a gloss is followed
 * by more states). A non-deterministic walk ({@link NDNet}) records its gloss and goes on, so
 * one path can record several glosses, such as the parts of a compound.
 */
public class NodePtrGloss extends NodeBaseGloss
{
  private Node out;

  public NodePtrGloss()
  {
  }

  @Override
  public Node next(CharacterIterator iter)
  {
    return( out );
  }

  @Override
  public Node previous(CharacterIterator iter)
  {
    return( out );
  }

  @Override
  public int num_trans()
  {
    return( out == null ? 0 : 1 );
  }

  @Override
  public Node get_trans(int i)
  {
    return( out );
  }

  @Override
  public void set_trans(int i, Node n)
  {
    out = n;
  }

  public void copy(Node newOne)
  {
    if( newOne instanceof NodePtrGloss )
    {
      this.gloss = ((NodePtrGloss) newOne).gloss;
      this.out = ((NodePtrGloss) newOne).out;
    }
    else
    {
      throw new IllegalArgumentException( Messages.getString("cannot.copy") );
    }
  }

  public Node nextRestricted(CharacterIterator iter, int len)
  {
    return( out );
  }

  public int add(CharacterIterator iter, int num_chars, int len, Node newOne) throws DLTException
  {
    throw new DLTException( Messages.getString("wrong.node") );
  }

  public int getType()
  {
    return( 6 );
  }
}
