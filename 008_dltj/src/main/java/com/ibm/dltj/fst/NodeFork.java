package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * A node holding a list of output nodes without characters. Traversal
 * always follows the first output node.
 */
public class NodeFork implements WritableNode
{
  /**
   * next and previous read element 0, so at least one output must be set before traversal, or they
   * throw ArrayIndexOutOfBoundsException.
   */
  public Node outNode[] = new Node[ 0 ];   ///< List of all output Nodes.

  /* Return copyright statement.
   */
  static String getCopyright()
  {
    return( "\n\n(C) Copyright Sample Vendor 2003, 2013.\n\n" );
  }

  public NodeFork()
  {
    outNode = new Node[ 0 ];
  }

  public NodeFork(int num_trans)
  {
    outNode = new Node[ num_trans ];
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#next(char)
   */
  public Node next(char C)
  {
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#next(java.text.CharacterIterator)
   */
  public Node next(CharacterIterator iter)
  {
    // Follows the first output without consuming any character from iter.
    return outNode[ 0 ];
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#previous(java.text.CharacterIterator)
   */
  public Node previous(CharacterIterator iter)
  {
    // Like next, no character is read and the iterator does not move.
    return outNode[ 0 ];
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#num_trans()
   */
  public final int num_trans()
  {
    return outNode.length;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#num_chars()
   */
  public int num_chars()
  {
    return 0;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#get_trans(int)
   */
  public final Node get_trans(int index)
  {
    return outNode[ index ];
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#get_char(int)
   */
  public char get_char(int index)
  {
    // A fork carries no characters on its transitions, so character queries are rejected.
    throw new IllegalStateException( Messages.getString("wrong.call") );
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#get_chars(int)
   */
  public String get_chars(int index)
  {
    throw new IllegalStateException( Messages.getString("wrong.call") );
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#set_trans(int,
   * com.ibm.dltj.fst.Node)
   */
  public void set_trans(int i, Node n)
  {
    // Grows the array to exactly i + 1; e.g. length 2 and i 5 give length 6 with slots 2 to 4 left
    // null.
    if( i >= outNode.length )
    {
      Node tmpNode[] = new Node[ i + 1 ];
      System.arraycopy( outNode, 0, tmpNode, 0, outNode.length );
      outNode = tmpNode;
    }
    outNode[ i ] = n;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#process_glosses(com.ibm.dltj.GlossProcessor)
   */
  public void process_glosses(GlossProcessor proc) throws DLTException
  {
    return;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#addChar(char, int,
   * com.ibm.dltj.fst.Node)
   */
  public int addChar(char c, int op, Node node) throws DLTException
  {
    throw new DLTException( Messages.getString("wrong.call") );
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#add(java.text.CharacterIterator,
   * int, int, com.ibm.dltj.fst.Node)
   */
  public int add(CharacterIterator iter,
                 int maxChars,
                 int currentNode,
                 Node next) throws DLTException
  {
    throw new DLTException( Messages.getString("wrong.call") );
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#removeChar(char, int)
   */
  public int removeChar(char c, int op) throws DLTException
  {
    throw new DLTException( Messages.getString("wrong.call") );
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#dupRemoveChar(char)
   */
  public Node dupRemoveChar(char c) throws DLTException
  {
    throw new DLTException( Messages.getString("cannot.dupremove"));
  }

  public boolean isFinal()
  {
    return false;
  }

  public void copy(Node sourceNode)
  {
    if( sourceNode instanceof NodeFork )
    {
      // Copies from the argument into this node; the array is new but the Node references in it
      // are shared.
      final Node sourceList[] = ((NodeFork) sourceNode).outNode;

      this.outNode = new Node[ sourceList.length ];
      System.arraycopy( sourceList, 0, this.outNode, 0, this.outNode.length );
    }
    else
    {
      throw new IllegalArgumentException(Messages.getString("node.source"));
    }
    return;
  }

  public GlossCollection getGloss()
  {
    return (null);
  }

  public void setGloss(Object newOne)
  {
    throw new IllegalArgumentException(Messages.getString("node.carry"));
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.Node#nextRestricted(java.text.CharacterIterator,
   * int)
   */
  public Node nextRestricted(CharacterIterator iter, int numChars)
  {
    throw new IllegalStateException( Messages.getString("wrong.call") );
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.dltj.fst.WritableNode#getType()
   */
  public int getType()
  {
    return (8);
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
