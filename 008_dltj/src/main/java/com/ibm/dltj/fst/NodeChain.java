package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * This class encodes a sequence of characters as a single transition with one
 * output {@link Node}. Since the transition spans several characters, it must
 * be traversed with {@link #next(CharacterIterator)} rather than
 * {@link #next(char)}.
 */
class NodeChain implements WritableNode
{
  /**
   * null after the no-argument constructor until add or copy fills it; methods reading its length
   * fail before then.
   */
  char inChar[];   ///< Array of characters to compare against the string.
  Node outNode;     ///< Object of output on a match.

  /* Return copyright statement.
   */
  static String getCopyright()
  {
    return( "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n" );
  }

  /**
   * Constructs an empty {@link NodeChain} instance.
   */
  NodeChain()
  {
    inChar = null;
  }

  /**
   * Constructs an empty {@link NodeChain} instance.
   *
   * @param N The number of characters in the chain.
   */
  NodeChain(int N)
  {
    inChar = new char[ N ];
  }

  /**
   * This method traverses and returns the transition out of the automaton
   * keyed under the character pointed to by {@code iter}. This method
   * advances the {@link CharacterIterator} instance by as many characters are
   * in inChar before returning. If there is no transition out of this node with
   * this character sequence, this method returns {@code null}.
   *
   * @param iter A {@link CharacterIterator} instance.
   *
   * @return If there is no transition out of this node with this character
   * sequence, this method returns {@code null}. Otherwise, it returns the
   * output {@link Node} of the transition.
   */
  public final Node next(CharacterIterator iter)
  {
    // Saved so a mismatch part way through the chain can restore the iterator.
    int index = iter.getIndex();
    int len = inChar.length;

    for( int i = 0; i < len; i++ )
    {
      if( iter.current() != inChar[ i ] )
      {
        // Reset to the original position of the cursor.
        iter.setIndex( index );
        return( null );
      }
      iter.next();
    }
    // On a full match the iterator stands just past the last chain character.
    return( outNode );
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.fst.Node#previous(java.text.CharacterIterator)
   */
  public final Node previous(CharacterIterator iter)
  {
    int index = iter.getIndex();
    int len = inChar.length;

    for( int i = 0; i < len; i++ )
    {
      if( iter.previous() != inChar[ i ] )
      {
        iter.setIndex( index );
        return( null );
      }
    }
    return( outNode );
  }

  /**
   * This method traverses and returns the transition out of the automaton
   * keyed under the initial characters pointed to by {@code iter}, matching
   * at most {@code len} characters. On a mismatch the iterator is reset to
   * its original position. If the whole chain cannot be matched within
   * {@code len} characters, this method returns {@code null}.
   *
   * @param iter A {@link CharacterIterator} instance.
   * @param len The number of characters to attempt matching.
   *
   * @return If there is no transition out of this node with this character
   * sequence, this method returns {@code null}. Otherwise, it returns the
   * output {@link Node} of the transition.
   */
  public final Node nextRestricted(CharacterIterator iter, int len)
  {
    // You can't match zero characters.
    if( len == 0 )
    {
      return( null );
    }

    int index = iter.getIndex();
    int i = 0;

    // len is a budget counted down per character; the loop stops at the chain end or when the
    // budget runs out. For chain "abc", len 5 matches all three, len 2 stops with i == 2.
    for( ; i < inChar.length && len != 0; i++ )
    {
      len--;
      if( iter.current() != inChar[ i ] )
      {
        // Reset to the original position of the cursor.
        iter.setIndex( index );
        return( null );
      }
      iter.next();
    }

    // Did we match to terminal?
    if( i < inChar.length )
    {
      return( null );
    }

    return( outNode );
  }

  /**
   * This method returns the number of characters in the iter stream that
   * match this chain. The iterator position is left unchanged.
   *
   * @param iter A {@link CharacterIterator} instance.
   * @return The number of matching characters in iter.
   */
  final int match(CharacterIterator iter)
  {
    int matchLength = 0;
    int index = iter.getIndex();

    // Counts the common prefix up to the first difference or the chain end; chain "abc" against
    // text "abx" gives 2.
    while( matchLength < inChar.length && inChar[ matchLength ] == iter.current() )
    {
      matchLength++;
      iter.next();
    }

    // Restored on every path, so this is a pure query.
    iter.setIndex( index );

    return( matchLength );
  }

  /**
   * A chain cannot be traversed by a single character.
   *
   * @param c The character value of the desired transition.
   *
   * @return Always {@code null}.
   */
  public final Node next(char c)
  {
    // A chain spans several characters, so a one-character lookup never matches;
    // next(CharacterIterator) is the way through.
    return( null );
  }

  /**
   * This method returns the number of transitions out of this node.
   *
   * @return The number of outgoing transitions.
   */
  public final int num_trans()
  {
    return( 1 );
  }

  /**
   * This method traverses an edge exiting this node.
   *
   * @param i The index (sort order) of the transition.
   *
   * @return The output {@link Node} of the transition.
   */
  public final Node get_trans(int i)
  {
    if( i == 0 )
    {
      return( outNode );
    }
    // Index 0 is the only transition.
    throw new ArrayIndexOutOfBoundsException();
  }

  /**
   * This method returns the character stored at a position of the chain.
   *
   * @param index The position in the chain.
   *
   * @return c The character value.
   */
  public char get_char(int index)
  {
    return( inChar[ index ] );
  }

  /**
   * This method returns the characters stored on this edge as a
   * {@link String} instance.
   *
   * @param index Not used.
   *
   * @return The characters of the chain.
   */
  public String get_chars(int index)
  {
    // The whole chain is returned whatever index is given.
    return( new String( inChar ) );
  }

  /**
   * This method sets a transition out of this node.
   *
   * @param i The sorted index of the transition to set.
   * @param n The new output {@link Node} of the indicated transition.
   */
  public final void set_trans(int i, Node n)
  {
    if( i == 0 )
    {
      this.outNode = n;
    }
    else
    {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  /**
   * A chain carries no glosses, so there is nothing to process.
   *
   * @param proc Not used.
   */
  public final void process_glosses(GlossProcessor proc) throws DLTException
  {
  }

  /**
   * Single-character additions are not supported by a chain. When
   * {@code base} is 1073741824 the output node is still replaced before the
   * exception is thrown.
   *
   * @param in Not used.
   * @param base The add mode.
   * @param out The new output of the transition.
   *
   * @return Never returns normally.
   * @throws DLTException Always.
   */
  public int addChar(char in, int base, Node out) throws DLTException
  {
    if( base == 1073741824 )
    {
      // The output is set before the throw, so a caller catching the exception still sees it
      // replaced.
      this.outNode = out;
    }

    throw new DLTException( Messages.getString("notimplement") );
  }

  /**
   * Not supported by a chain.
   *
   * @throws DLTException Always.
   */
  public int removeChar(char in, int base) throws DLTException
  {
    throw new DLTException( Messages.getString("cannot.removechar") );
  }

  /**
   * Not supported by a chain.
   *
   * @throws DLTException Always.
   */
  public Node dupRemoveChar(char in) throws DLTException
  {
    throw new DLTException( Messages.getString("cannot.dupremove") );
  }

  /**
   * This method returns the number of characters in the chain.
   *
   * @return The number of characters.
   */
  public int num_chars()
  {
    return( inChar.length );
  }

  /**
   * A chain is never final.
   *
   * @return Always {@code false}.
   */
  public boolean isFinal()
  {
    return( false );
  }

  /**
   * Get the {@link GlossCollection} embedded in this node. Not valid in this
   * implementation.
   *
   * @return {@code null}.
   */
  public GlossCollection getGloss()
  {
    return( null );
  }

  /**
   * Set the {@link GlossCollection} embedded in this node. Not valid in this
   * implementation.
   *
   * @param newOne Ignored.
   */
  public void setGloss(Object newOne)
  {
    throw new IllegalArgumentException( Messages.getString("cannot.setgloss") );
  }

  /* (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#copy(com.ibm.dltj.fst.Node)
   */
  public void copy(Node destination)
  {
    if( destination instanceof NodeChain )
    {
      final NodeChain dest = (NodeChain) destination;

      // Copies from the argument into this node: the output node reference is shared, while the
      // character array is duplicated so the two chains never share inChar.
      this.outNode = dest.outNode;
      this.inChar = new char[ dest.inChar.length ];
      System.arraycopy( dest.inChar, 0, this.inChar, 0, dest.inChar.length );
    }
    else
    {
      throw new IllegalArgumentException( Messages.getString("cannot.copy") );
    }
    return;
  }

  /* (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#add(java.text.CharacterIterator, int,
   * int, com.ibm.dltj.fst.Node)
   */
  public int add(CharacterIterator text,
                 int MAX_NODE_LEN_EXPECTED,
                 int num_char,
                 Node node)
          throws DLTException
  {
    switch( num_char )
    {
    // num_char is a mode, not a count: Integer.MIN_VALUE and 0 both build the chain from text.
    case -2147483648:
    case 0:
    {
      int len;

      // The existing array is kept only when its length already equals MAX_NODE_LEN_EXPECTED.
      if( (inChar == null) || (MAX_NODE_LEN_EXPECTED != inChar.length) )
      {
        inChar = new char[ MAX_NODE_LEN_EXPECTED ];
      }

      // Copies up to MAX_NODE_LEN_EXPECTED characters, stopping early at CharacterIterator.DONE;
      // the iterator ends after the last copied character.
      for( len = 0; len < MAX_NODE_LEN_EXPECTED; len++ )
      {
        // Stop at the end of the input text.
        final char currentChar = text.current();

        if( currentChar == CharacterIterator.DONE )
        {
          break;
        }
        inChar[ len ] = currentChar;
        text.next();
      }

      // adjust the return value if there was an early break
      num_char = MAX_NODE_LEN_EXPECTED - len;

      outNode = node;
      break;
    }

    // Replace mode, the same value NodeBSearch.addChar accepts for replacing a transition.
    case 1073741824:
    {
      /*
       * The text must already match this chain; only the output node is
       * replaced.
       */
      for( int len = 0; len < inChar.length; len++ )
      {
        if( text.current() != inChar[ len ] )
        {
          throw new DLTException( Messages.getString("cannot.replacestring") );
        }
        text.next();
      }

      num_char = 0;

      outNode = node;
      break;
    }

    default:
      // Any other mode is rejected.
      throw new DLTException( Messages.getString("error.hintvalue") );
    }

    // In build mode this is the number of unfilled positions, e.g. MAX_NODE_LEN_EXPECTED 6 with
    // four characters left gives 2, and 0 when the chain filled completely; replace mode always
    // gives 0.
    return( num_char );
  }

  public int getType()
  {
    return( 4 );
  }

  public void deallocate()
  {
    // Do nothing.
    return;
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
