/*
 * Ranks dictionary words by the two-character substrings (q-grams) they share with a query. gather
 * collects the query's distinct space-free q-grams and walks each dictionary. defaultNodeHandler
 * appends every transition character in turn. When the buffer's last two characters equal a q-gram
 * not yet used on the path, it raises distance and blanks that q-gram for the subtree. finalise
 * records every word it reaches, and retResult returns the words in order of ascending cost.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.HashSet;
import java.util.Set;

/*****************************************************************************
 * fuzzy search algorithm
 * <p>
 * Do a search on every character transition to chekc wether there can be
 * q-gram match. If so, do all possible edit opeartions
 * <p>
 * Question : should probably also apply
 * <ul>
 * <li> one time edit rule per query.
 * <li> word boundary
 * </ul>
 */

public class QGramMatcher extends NondeterministicWalker {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }
  public static final char QQ = '?';// any single character
  public static final char SS = '*';// any (zero or more) character

  private SuggestionSet sgSet = null;
  /**
   * The query's distinct q-grams; an entry is null while a path that already matched it is
   * explored, so isQGram skips it.
   */
  private Object[] qgramArray;
  public static final int maxRSize = 1000;
  private int Q_LENGTH = 2;

  public QGramMatcher(CharacterBufferPool characterBufferPool) {
    super(characterBufferPool);
    optionsPool = new Pool();
    // The matcher owns a pool of QGramOptions, which is what allows the handlers to cast their
    // options and read or set distance.
    optionsPool.init(QGramOptions.class, poolSize);
  }

  /**
   * @see com.ibm.dltj.nondeterm.FuzzyMatcher#finalise(com.ibm.dltj.fst.Node,
   *      com.ibm.dltj.CharacterBuffer, com.ibm.dltj.nondeterm.WalkerOptions,
   *      com.ibm.dltj.nondeterm.WalkerOptions)
   */
  @Override
  boolean finalise(Node node, CharacterBuffer cbuffer, WalkerOptions copy,
      WalkerOptions in) throws DLTException {
    int cost;
    // Lower cost is better: for the query "hello" (he, el, ll, lo), the word "hello" costs 5 - 4 =
    // 1, and a word sharing no q-gram costs 5.
    cost = (in.target.length) - (((QGramOptions) in).distance);
    // A non-empty query has at most length - 1 distinct q-grams, so cost stays at least 1; an
    // empty query gives 0 and throws.
    if (cost <= 0) {
      // shouldn't happen since we're
      // using min length for threshold
      throw new DLTException(Messages.getString("error.internal"));
    }
    if(extraRanking){
      int weight = 0;
      for (Gloss gloss : node.getGloss()) {
        if (gloss.getType() == GlossTypes.TYPE_MORPH) {
          IntegerGloss intGloss = (IntegerGloss) ((MidGloss) gloss).getGloss(GlossTypes.TYPE_INTEGER);
          if (intGloss != null) weight = intGloss.weight;
          else weight = NondeterministicWalker.getScaleFactor()-1; // fallback if we don't see weight
        } else if (gloss.getType() == GlossTypes.TYPE_INTEGER) weight = ((IntegerGloss) gloss).weight;
        else weight = NondeterministicWalker.getScaleFactor()-1; // fallback if we don't see weight
      }
      // The weight replaces the q-gram cost entirely; the last gloss examined sets it, and weight
      // × 129 turns the fallback 127 into 16383.
      cost = weight + (weight << 7);
    }
    sgSet.add(cbuffer.toString(), cost); 
    // Returning false keeps the walk going, so every final state reached is offered to sgSet.
    return false;
  }


  /**
   * @see com.ibm.dltj.nondeterm.FuzzyMatcher#forkNodeHandler(com.ibm.dltj.fst.Node,
   *      com.ibm.dltj.CharacterBuffer, com.ibm.dltj.nondeterm.WalkerOptions,
   *      com.ibm.dltj.nondeterm.WalkerOptions)
   */
  @Override
  void forkNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy,
      WalkerOptions in) throws DLTException {
    for (int i = node.num_trans() - 1; i >= 0; --i) {
      Node ch = node.get_trans(i);
      if (ch != null) {
        enumWords(ch, newBuffer, in);
        ch.dispose();
      }
    }
  }

  /**
   * @see com.ibm.dltj.nondeterm.FuzzyMatcher#defaultNodeHandler(com.ibm.dltj.fst.Node,<p>
   *      com.ibm.dltj.CharacterBuffer, com.ibm.dltj.nondeterm.WalkerOptions,
   *      com.ibm.dltj.nondeterm.WalkerOptions) <br>
   *      to implement the actual fuzzy/q-gramer matching algorithm,
   *      <br>
   *      add these chars to the buffer and increment the level <br>
   */
  @Override
  void defaultNodeHandler(Node node, CharacterBuffer newBuffer,
      WalkerOptions copy, WalkerOptions in) throws DLTException {
    QGramOptions copyPtr = (QGramOptions) copy;
    QGramOptions inPtr = (QGramOptions) in;
    int num_trans = 0;
    char saved_chars = 0;
    Node saved_state = null;
    String tmp = null;
    num_trans = node.num_trans();
    // Every transition is explored whatever the query holds; matching only changes the cost
    // recorded at final states.
    for (int i = 0; i < num_trans; ++i) {
      Node ch = node.get_trans(i);
      if (ch != null) {
        char cc = node.get_char(i);
        newBuffer.add(cc);
        copy.target = in.target;// copy the target
        // After 'l' is appended to "he", this tests "el" against the q-grams still unused on this
        // path.
        int gram = isQGram(newBuffer);
        if (gram >= 0) {
          // consume this q-gram so it is counted only once along the path
          copyPtr.distance = (inPtr.distance + 1);
          tmp = (String) qgramArray[gram];
          qgramArray[gram] = null;
        } else {
          copyPtr.distance = inPtr.distance;
          tmp = null;
        }
        enumWords(ch, newBuffer, copy);
        // Putting the entry back lets sibling branches match the same q-gram again.
        if (tmp != null) {
          qgramArray[gram] = tmp;
        }
        newBuffer.decLength();
        ch.dispose();
      }
    }
  }

  /**
   * preSwichHandler
   */
  @Override
  void preSwichHandler(WalkerOptions copy, WalkerOptions in) {
    // do nothing
  }

  /**
   * @see com.ibm.dltj.nondeterm.FuzzyMatcher#gather(java.lang.String,
   *      com.ibm.dltj.Dictionary[], com.ibm.dltj.Dictionary, int, boolean)
   */
  @Override
  public String[] gather(String qr, Dictionary[] dicts, Dictionary rulesDict,
      int numR, boolean useRules) throws DLTException {
    int size = numR > maxRSize ? maxRSize : numR;
    sgSet = new SuggestionSet(size, null);
    replySize = numR;
    CharacterBuffer orig = new CharacterBuffer(qr);
    int queryLength = qr.length();
    Set set = new HashSet();
    // The query "to be" yields to, "o ", " b" and be; the two containing a space are dropped.
    for (int i = 0; i + Q_LENGTH <= queryLength; i++) {
      String sub = qr.substring(i, i + Q_LENGTH);
      if (sub.indexOf(" ") == -1) {
        set.add(sub);
      }
    }
    qgramArray = set.toArray();
    for (int i = 0; i < dicts.length; i++) {
      if (dicts[i] == null) continue;
      WalkerOptions top = (WalkerOptions) optionsPool.evoke();
      top.target = orig;
      CharacterBuffer word = characterBufferPool.newBuffer();
      try {
        word.clear();
        Node firstState = dicts[i].getNet().first();
        enumWords(firstState, word, top);
        if (firstState != null) firstState.dispose();
      } finally {
        optionsPool.reclaim(top.id);
        characterBufferPool.releaseBuffer(word);
      }
    }
    return retResult();
  }

  /**
   * Each round scans all entries for the lowest remaining cost, takes that word and nulls it, so
   * sgSet is used up.
   */
  private String[] retResult() {
    String[] ret = new String[replySize];
    int[] costs = new int[replySize];
    int bestIndex = -1;
    if (sgSet.count == 0) { // no pattern match
      return null;
    }
    int count;
    for (count = 0; count < ret.length; count++) {
      int nextBest = Integer.MAX_VALUE;
      for (int j = 0; j < sgSet.count; j++) {
        // Because the test is <=, a tie goes to the entry with the higher index.
        if ((sgSet.sgsSet[j] != null) && (sgSet.sgsCost[j] <= nextBest)) {
          nextBest = sgSet.sgsCost[j];
          bestIndex = j;
        }
      }
      if (nextBest == Integer.MAX_VALUE) {
        break;
      }
      ret[count] = sgSet.sgsSet[bestIndex];
      costs[count] = sgSet.sgsCost[bestIndex];
      sgSet.sgsSet[bestIndex] = null;
    }
    // There were fewer matches than replySize, so the array is trimmed to leave no trailing nulls.
    if (count < ret.length) {
      String[] tmp = new String[count];
      System.arraycopy(ret, 0, tmp, 0, count);
      return tmp;
    }
    return ret;
  }

  /**
   * Counts each space-free q-length slice of qr found in the second string; a slice repeated in qr
   * counts each time.
   */
  int getQGramNumber(String qr, String Strings, int q) {
    int same = 0;
    int length = qr.length();
    for (int i = 0; i + q <= length; i++) {
      String sub = qr.substring(i, i + q);
      if (sub.indexOf(" ") == -1 && Strings.indexOf(sub) != -1) {
        same++;
      }
    }
    return same;
  }

  int getQGramNumberOpt(String target, int q) {
    int same = 0;
    for (int i = 0; i < qgramArray.length; i++) {
      if (target.indexOf((String) qgramArray[i]) != -1) {
        same++;
      }
    }
    return same;
  }

  // NB. if node didn't transition by character, the buffer shouldn't be
  // affected.
  int isQGram(CharacterBuffer buffer) {
    // bLen is where the last two characters start, e.g. 1 for "hel"; a shorter buffer cannot end
    // in a q-gram.
    int bLen = buffer.length - Q_LENGTH;
    if (bLen < 0) return -1;
    int same = 0;
    for (int i = 0; i < qgramArray.length; i++) {
      if (qgramArray[i] == null) continue;
      int j = 0;
      for (; (j < Q_LENGTH); j++) {
        if (((String) qgramArray[i]).charAt(j) != buffer.string[bLen+j]) {
          break;
        }
      }
      if (j == Q_LENGTH) {
        // defaultNodeHandler uses this index to blank the entry and later restore it.
        return i;
      }
    }
    return -1;
  }
  
  //dummies
  void doRules(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) throws DLTException {}
  void ptrGlossNodeHandler(Node node, CharacterBuffer newBuffer, WalkerOptions copy, WalkerOptions in) {}
}
