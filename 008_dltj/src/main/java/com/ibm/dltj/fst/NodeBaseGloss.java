package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * Base class of final nodes that carry a gloss. Such nodes have no outgoing
 * transitions.
 */
abstract class NodeBaseGloss implements WritableNode
{
  /**
   * Holds either a single Gloss or a GlossCollection; getGloss accepts only those two.
   */
  Object gloss = null;   ///< Object of output of the node.


  /* Return copyright statement.
   */
  static String getCopyright()
  {
    return( "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n" );
  }

  /**
   * Get the {@link GlossCollection} embedded in this node.
   *
   * @return The collection of {@link Gloss} instances embedded in
   * {@code this}.
   */
  public final GlossCollection getGloss()
  {
    // null or any other type falls through to UnsupportedOperationException.
    if( gloss instanceof GlossCollection )
    {
      return( (GlossCollection) gloss );
    }
    if( gloss instanceof Gloss )
    {
      // A lone Gloss is wrapped in a new collection on every call, and that collection is not
      // stored back into gloss.
      return( new GlossCollection( (Gloss) gloss ) );
    }

    throw new UnsupportedOperationException();
  }

  /**
   * Set the gloss embedded in this node.
   *
   * @param object The new gloss.
   */
  public final void setGloss(Object object)
  {
    gloss = object;

  }

  /**
   * This method replaces the gloss of this node with the result of the
   * {@link GlossProcessor} instance {@code gcb}.
   *
   * @param gcb A {@link GlossProcessor} instance on which the callback
   * method can be invoked.
   * @throws DLTException Your {@link GlossProcessor}
   * {@link GlossProcessor#process(Object)} method can raise an exception
   * upon processing the gloss.
   */
  public final void process_glosses(GlossProcessor gcb) throws DLTException
  {
    // The result replaces the field outright and may change its type; getGloss throws unless it is
    // a Gloss or GlossCollection.
    gloss = gcb.process( gloss );
  }

  /**
   * This method returns the number of characters on transitions out of this
   * node.
   *
   * @return Always 0.
   */
  public final int num_chars()
  {
    return( 0 );
  }

  public final boolean isFinal()
  {
    return( true );
  }

  /**
   * A final node has no outgoing transitions.
   *
   * @param iter A {@link CharacterIterator} instance.
   *
   * @return Always {@code null}.
   */
  public Node next(CharacterIterator iter)
  {
    return( null );
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.fst.Node#previous(java.text.CharacterIterator)
   */
  public Node previous(CharacterIterator iter)
  {
    return( null );
  }

  /**
   * A final node has no outgoing transitions.
   *
   * @param c The character value of the desired transition.
   *
   * @return Always {@code null}.
   */
  public Node next(char c)
  {
    return( null );
  }

  /**
   * This method returns the number of transitions out of this node.
   *
   * @return Always 0.
   */
  public int num_trans()
  {
    return( 0 );
  }

  /**
   * A final node has no outgoing transitions.
   *
   * @param i The index (sort order) of the transition.
   *
   * @return Always {@code null}.
   */
  public Node get_trans(int i)
  {
    return ( null );
  }

  /**
   * This method sets a transition out of this node.
   *
   * @param i The sorted index of the transition to set.
   * @param n The new output {@link Node} of the indicated transition.
   */
  public void set_trans(int i, Node n)
  {
    // Can't add transition when final.
    return;
  }

  /**
   * Transitions cannot be added to a final node.
   *
   * @throws DLTException Always.
   */
  public int addChar(char in, int num_char, Node out) throws DLTException
  {
    // Final nodes are leaves, so adding a transition always fails.
    throw new DLTException( Messages.getString("cannot.addtransition") );
  }

  /**
   * Transitions cannot be removed from a final node.
   *
   * @throws DLTException Always.
   */
  public int removeChar(char c, int op) throws DLTException
  {
    throw new DLTException( Messages.getString("cannot.removefinal") );
  }

  /**
   * Not supported by a final node.
   *
   * @throws DLTException Always.
   */
  public Node dupRemoveChar(char in) throws DLTException
  {
    throw new DLTException( Messages.getString("cannot.dupremove") );
  }

  /**
   * This method returns the character stored on this edge.
   *
   * @param index The index (sort order) of the transition.
   *
   * @return Always 0.
   */
  public char get_char(int index)
  {
    // There are no transitions, so index is ignored.
    return( (char) 0 );
  }

  /**
   * This method returns the characters stored on this edge.
   *
   * @param index The index (sort order) of the transition.
   *
   * @return Always an empty string.
   */
  public String get_chars(int index)
  {
    return( "" );
  }

  public void deallocate()
  {
    // Do nothing.
  }

  /*
   * Dispose nodes. This can give back node bodies to an allocator, reset
   * pointers, or whatever else is needed to clean up the memory associate
   * with this node.
   */
  public void dispose()
  {
   // Do nothing.
  }
}
