package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/*****************************************************************************
 * Fuzzy Search. <br>
 * This class implements the idea of finding all the words in a finite state network which match a query
 * expression. each is described by ? and * operators.<br>
 */

class FuzzyMatcher extends NondeterministicWalker {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }

  public static final char QQ = '?';// any single character
  public static final char SS = '*';// any (zero or more) character

  private SuggestionSet sgSet = null;
  public static final int maxRSize = 1000;

  public FuzzyMatcher(CharacterBufferPool characterBufferPool, Pool optionsPool) {
    super(characterBufferPool, optionsPool);
  }

  void doRules(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException {
    // Do nothing

  }

  @Override
  boolean finalise(Node node, CharacterBuffer cbuffer, WalkerOptions copy, WalkerOptions in) {

    // A final node counts as a match when the whole pattern is consumed, or when one position is
    // left and the last char of target.string is '*', because a trailing star may match nothing.
    if (in.level == in.target.length || (in.level + 1 == in.target.length && in.target.string[in.target.string.length - 1] == SS)) {
      int weight = 0;
      // The loop keeps overwriting weight, so only the last gloss decides. Type 1 carries its
      // weight in a nested type-18 gloss; anything without one gets getScaleFactor() - 1, i.e.
      // 127.
      if (extraRanking) {
        for (Gloss gloss : node.getGloss()) {
          if (gloss.getType() == GlossTypes.TYPE_MORPH) {
            IntegerGloss intGloss = (IntegerGloss) ((MidGloss) gloss).getGloss(GlossTypes.TYPE_INTEGER);
            if (intGloss != null) weight = intGloss.weight;
            else weight = NondeterministicWalker.getScaleFactor() -1; // fallback if we don't see weight
          } else if (gloss.getType() == GlossTypes.TYPE_INTEGER) weight = ((IntegerGloss) gloss).weight;
          else weight = NondeterministicWalker.getScaleFactor() -1; // fallback if we don't see weight
        }
      }
      // The walk below this node stops once the count from add reaches replySize. With
      // extraRanking it goes on, so later words can still compete on weight.
      if (replySize == sgSet.add(cbuffer.toString(), weight)) {
        if (!extraRanking) return true; // we've gathered enough entries
      }
    }
    return false;
  }

  /**
   * @see com.ibm.dltj.nondeterm.NondeterministicWalker#forkNodeHandler(com.ibm.dltj.fst.Node,
   *      com.ibm.dltj.CharacterBuffer, com.ibm.dltj.nondeterm.WalkerOptions,
   *      com.ibm.dltj.nondeterm.WalkerOptions)
   */
  @Override
  void forkNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException {
    // A fork node consumes no pattern char, so every branch is walked with the caller's options
    // unchanged; each child is disposed after its subtree.
    for (int i = node.num_trans() - 1; i >= 0; --i) {
      Node ch = node.get_trans(i);
      if (ch != null) {
        enumWords(ch, newBuffer, in);
        ch.dispose();
      }
    }
  }

  /**
   * defaultNodeHandler
   * 
   * @param node
   * @param newBuffer
   * @param copy
   * @param in
   * @throws com.ibm.dltj.DLTException
   * @see com.ibm.dltj.nondeterm.NondeterministicWalker#defaultNodeHandler(com.ibm.dltj.fst.Node,
   *      com.ibm.dltj.CharacterBuffer, com.ibm.dltj.nondeterm.WalkerOptions,
   *      com.ibm.dltj.nondeterm.WalkerOptions)
   */
  @Override
  void defaultNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException {
    int num_trans = 0;
    // Once the pattern is used up, only finalise can report a match; this node does nothing more.
    if (in.level < in.target.length) {
      char tmpchar = in.target.string[in.level];
      // try to see if current target character matches the current node character
      if (tmpchar != '\0') {
        // A '?' or '*' that also exists as a literal transition is matched literally, and the
        // wildcard expansion below is then skipped.
        Node ch = node.next(tmpchar);
        if (ch != null) {
          // yes, we've matched it, just change the level count and keep going
          newBuffer.add(tmpchar);
          copy.level = in.level + 1;
          copy.target = in.target;
          enumWords(ch, newBuffer, copy);
          // Undo the add so the shared buffer holds the prefix again for the next branch.
          newBuffer.decLength();
          ch.dispose();
          // if we matched something then no need to look for ? and * matches
          // we already have one
          return;
        }
      }
      // case 2: * means consume 0 or infinite free-matching characters
      if (tmpchar == SS) {
        // '*' matching zero chars: move past the star without consuming a net char.
        copy.level = in.level + 1;
        copy.target = in.target;
        enumWords(node, newBuffer, copy);
      }
      // check if current target wildcharacter (* or ?) matches something else
      if (tmpchar == QQ || tmpchar == SS) {
        // Each outgoing char is tried once as the last char a star or '?' consumes (level + 1).
        // For '*' it is also tried as one of several (level unchanged).
        num_trans = node.num_trans();
        // scan all transitions, these characters cannot have number transition
        for (int i = 0; i < num_trans; ++i) {
          Node ch = node.get_trans(i);
          if (ch != null) {
            char cc = node.get_char(i);
            newBuffer.add(cc);
            copy.level = in.level + 1;
            copy.target = in.target;
            enumWords(ch, newBuffer, copy);
            if (tmpchar == SS) { // try to consume more than one character;
              copy.level = in.level; // if finally consume nothing
              enumWords(ch, newBuffer, copy);
            }
            newBuffer.decLength();
            ch.dispose();
          }
        }
      }
      characterBufferPool.releaseBuffer(newBuffer);
    }
  }

  /**
   * @see com.ibm.dltj.nondeterm.NondeterministicWalker#preSwichHandler(com.ibm.dltj.nondeterm.WalkerOptions,
   *      com.ibm.dltj.nondeterm.WalkerOptions)
   */
  @Override
  void preSwichHandler(WalkerOptions copy, WalkerOptions in) {
    // Default Implementation Do nothing
  }

  /**
   * @see com.ibm.dltj.nondeterm.NondeterministicWalker#ptrGlossNodeHandler(com.ibm.dltj.fst.Node,
   *      com.ibm.dltj.CharacterBuffer, com.ibm.dltj.nondeterm.WalkerOptions,
   *      com.ibm.dltj.nondeterm.WalkerOptions)
   */
  @Override
  void ptrGlossNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) {
    // Default Implementation Do nothing
  }

  /**
   * Users Entry point to search a string of word.
   * 
   * @param qr
   *              the query string(NOT a word)
   * @param dicts
   * @param str
   * @param numR
   * @param onlyRules
   * @return the matching words, or null if nothing matched
   * @throws com.ibm.dltj.DLTException
   */
  public String[] gather(String qr, Dictionary[] dicts, Dictionary str, int numR, boolean onlyRules) throws DLTException {
    // Only the SuggestionSet size is capped at maxRSize. replySize keeps numR, e.g. numR 5000
    // gives a set of size 1000 and replySize 5000.
    int size = numR > maxRSize ? maxRSize : numR;
    sgSet = new SuggestionSet(size, null);
    replySize = numR;
    CharacterBuffer orig = new CharacterBuffer(qr);
    // Null dictionaries are skipped; matches from all dictionaries go into one suggestion set.
    for (int i = 0; i < dicts.length; i++) {
      if (dicts[i] == null) continue;
      // Each dictionary walk takes its own top options and buffer and hands both back afterwards.
      WalkerOptions top = (WalkerOptions) optionsPool.evoke();
      top.target = orig;
      CharacterBuffer word = characterBufferPool.newBuffer();
      word.clear();
      Node firstState = dicts[i].getNet().first();
      enumWords(firstState, word, top);
      if (firstState != null) firstState.dispose();
      optionsPool.reclaim(top.id);
      characterBufferPool.releaseBuffer(word);
    }
    return retResult();
  }

  /**
   * Orders matches by ascending cost (TreeMap), then alphabetically within one cost (TreeSet), so
   * a word added twice at the same cost appears once. Returns null when nothing matched.
   */
  private String[] retResult() {
    int retLen;
    if (sgSet.count == 0) { // no pattern match
      return null;
    }
    Map rMap = new TreeMap();
    Set curSet = null;
    int curCost = -1;
    // collect all the costs
    for (int i = 0; i < sgSet.count; i++) {
      int thisFieldCost;
      thisFieldCost = sgSet.sgsCost[i];
      // Consecutive entries with the same cost reuse the current set instead of another map
      // lookup.
      if ((curSet == null) || (curCost != thisFieldCost)) {
        Integer cost = Integer.valueOf(thisFieldCost);
        curSet = (Set) rMap.get(cost);
        if (curSet == null) {
          curSet = new TreeSet();
          rMap.put(cost, curSet);
        }
        curCost = thisFieldCost;
      }
      curSet.add(sgSet.sgsSet[i]);
    }
    // At most replySize results, e.g. replySize 10 with 4 matches gives an array of 4.
    retLen = Math.min(replySize, sgSet.count);
    String[] ret = new String[retLen];
    Iterator outerIter = rMap.values().iterator();
    int num = 0;
    while (outerIter.hasNext() && (num < retLen)) {
      Iterator innerIter = ((Set) outerIter.next()).iterator();
      while (innerIter.hasNext() && (num < retLen)) {
        ret[num++] = (String) innerIter.next();
      }
    }
    return ret;
  }
}
