/*
 * Walks a finite state network depth first, with subclasses deciding what each kind of node means.
 * enumWords classifies every node it reaches. A final node goes to finalise, which can stop
 * further descent. A characterless node with several transitions goes to forkNodeHandler, and one
 * with a single transition is followed directly. A node carrying one character goes to
 * defaultNodeHandler. Each call borrows a WalkerOptions from optionsPool for its children and
 * returns it before it finishes.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;

abstract class NondeterministicWalker {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }

  /**
   * Number of results requested; it stays -1 until a subclass's gather sets it from numR.
   */
  protected int replySize =  -1;

  public static final int poolSize = 32;
  protected Pool optionsPool = null;
  protected CharacterBufferPool characterBufferPool = null;
  public boolean extraRanking = false;//use glossaries at the leave too to determine ranking based on weight
  public boolean doCompoundLooping = false;
  public boolean whiteSpaceTokenization = false; // regardless of what's defined in flag string
  public boolean allowExactMatch = false;     // should exact match be on 
  protected static final int scaleFactor = 7;
  protected static int scale = 1;
  // worst possible cost
  public static final int DLTAID_ABSOLUTE_WORSTCOST = Integer.MAX_VALUE;
  
  /**
   * 1 << 7 = 128; the matchers use 128 - 1 = 127 as the weight when a final state has no integer
   * gloss.
   */
  public static int getScaleFactor(){
    return 1 << scaleFactor;
  }
  public NondeterministicWalker(CharacterBufferPool characterBufferPool) {
    this.characterBufferPool = characterBufferPool;
  }
  
  public NondeterministicWalker(CharacterBufferPool characterBufferPool, Pool optionsPool) {
    this.characterBufferPool = characterBufferPool;
    this.optionsPool = optionsPool;
  }

  void chainNodeHandler() {
    // TODO::need to implement this
    throw new IllegalArgumentException(Messages.getString("notimplement"));
  }


  abstract void preSwichHandler(WalkerOptions copy, WalkerOptions in) throws DLTException;

  abstract void defaultNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException;

  abstract void forkNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException;

  abstract void ptrGlossNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException;

  abstract boolean finalise(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException;

  abstract String[] gather(String qr, Dictionary[] dicts, Dictionary str, int numR, boolean onlyRules) throws DLTException;

  /**
   * @param ch
   * @param cbuffer
   * @throws DLTException
   */
  public boolean enumWords(Node ch, CharacterBuffer cbuffer, WalkerOptions in) throws DLTException {
    if (ch == null) {
      return false;
    }
    // Handlers write the child's level, target or distance into this copy and leave in untouched,
    // so the caller can reuse it for sibling branches.
    WalkerOptions copy = (WalkerOptions) optionsPool.evoke();
    boolean logNext = false;
    preSwichHandler(copy, in);
    CharacterBuffer newBuffer = cbuffer;
    int num_trans = 0;
    boolean finaldict = false;
        if (ch.isFinal()) {
      // A true result means enough has been gathered, so no transitions below this node are
      // followed.
      finaldict = finalise(ch, newBuffer, copy, in);
      if (ch.num_trans() > 0) {
        ptrGlossNodeHandler(ch, newBuffer, copy, in);
        preSwichHandler(copy, in);
      }
    }
    if (!finaldict) {
      // recurse down the remaining branches if there is a need
      if (ch.num_chars() > 1) {
        chainNodeHandler();
      } else {
        if (ch.num_chars() == 0) {
          num_trans = ch.num_trans();
          if (num_trans > 1) {
            forkNodeHandler(ch, newBuffer, copy, in);
          } else { // take the 0th transition
            // A characterless node with at most one transition is not passed to a handler; its
            // transition 0 is followed below instead.
            logNext = true;
          }
        } else {
          defaultNodeHandler(ch, newBuffer, copy, in);
        }
      }
    }
    if (!logNext)
    {
      optionsPool.reclaim(copy.id);
    }

    if (logNext && !finaldict)// take default 0th transition
    {
      // The copy goes back to the pool before recursing, so walking a long unbranched chain does
      // not hold one pooled options object per node.
      optionsPool.reclaim(copy.id);
      ch = ch.get_trans(0);
      if (ch != null) {
        // No character is consumed here, so the caller's buffer and options pass through
        // unchanged.
        enumWords(ch, cbuffer, in);
        ch.dispose();
      }
    }
    return finaldict;
  }
  static void dlt_assert(boolean value){
    // On failure this only prints a message and a stack trace, and execution continues.
    if(!value){
      System.err.println(Messages.getString("fail.assertion"));
      new Exception().printStackTrace();
    }
  }
}
