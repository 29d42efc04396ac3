/*
 * Wraps another MultiNet so that every add, removal, lookup and traversal sees lowercased text:
 * each incoming CharacterIterator is passed through a per-thread LowercasingCharacterIterator
 * before the call is delegated. The case-aware variants run the lowercase traversal or lookup
 * first, then go back to the original characters to record or filter matches by their case. Build,
 * load, contraction, gloss processing and iteration calls pass straight through to the wrapped
 * net, which holds all dictionary state.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.util.LowercasingCharacterIterator;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.Map;

public class LowerCaseMultiNet implements MultiNet {
  
  /**
   * The wrapped net that receives every call; this class keeps no dictionary data of its own.
   */
  private final MultiNet net;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
  }

  public LowerCaseMultiNet(MultiNet net) {
    this.net = net;
  }

  @Override
  public WritableNode newNode(int sigma, int index) throws DLTException {
    return net.newNode(sigma, index);
  }

  /**
   * One lowercasing wrapper per thread, created on first use and re-pointed at each incoming
   * iterator by setIterator, so calls allocate no new wrapper and threads never share one.
   */
  static ThreadLocal<LowercasingCharacterIterator> iterator =
    new ThreadLocal<LowercasingCharacterIterator>() {
    @Override
    protected LowercasingCharacterIterator initialValue() {
      return new LowercasingCharacterIterator();
    }
  };

  public int endBuild() {
    return net.endBuild();
  }

  @Override
  public int normalizingTraverse(CharacterIterator i, MatchBuffer mb, Normalizer.Mode lower) {
    LowercasingCharacterIterator lci = iterator.get().setIterator(i);
    return net.normalizingTraverse(lci, mb, lower);
  }

  @Override
  public int traverse(CharacterIterator i, MatchBuffer mb) {
    // The lowercased traversal moves the caller's iterator, so the start index and match count are
    // saved; restoring the index lets getCases read the original characters for exactly the
    // matches added from mpos onward.
    int orig_index = i.getIndex();
    int mpos = mb.mpos;
    LowercasingCharacterIterator lci = iterator.get().setIterator(i);
    int ret = net.traverse(lci, mb);
    i.setIndex(orig_index);
    mb.getCases(mpos, i);
    return ret;
  }

  @Override
  public int traverse(CharacterIterator i, MatchBuffer mb, int mcaselower, int mcasehigher) {
    // Matches added by this call begin at mpos; filterByStringCase then judges them against the
    // original text starting at istart, and its result is what this method returns.
    int mpos = mb.mpos;
    int istart = i.getIndex();
    traverse(i, mb);
    return mb.filterByStringCase(mpos, mcaselower, mcasehigher, i, istart);
  }

  @Override
  public boolean traverseLongest(CharacterIterator ci, MatchBuffer mb) {
    LowercasingCharacterIterator lci = iterator.get().setIterator(ci);
    return net.traverseLongest(lci, mb);
  }

  @Override
  public boolean traverseLongest(CharacterIterator ci, MatchBuffer mb, int caseSubset, int preftype) {
    int istart = ci.getIndex();
    // A separate buffer collects every match so the candidates can be tried from the last recorded
    // back to the first; only the first one that survives the case filter is copied into mb.
    MatchBuffer fullmb = new MatchBuffer();
    traverse(ci, fullmb);
    for (int i=fullmb.mpos-1; i>=0; i--) {
      GlossCollection gc = fullmb.gloss[i];
      int idx = fullmb.index[i];
      int matchcase = fullmb.cases[i];
      // filterByCase returns null when no gloss fits this match's case and preference type, and
      // the loop moves on to the previous match; for example, with two matches, index 1 is tried
      // first and index 0 only if index 1 is rejected.
      if ((gc = gc.filterByCase(CaseGloss.applyMethod(matchcase, preftype),
                                caseSubset,
                                ci,
                                istart,
                                idx)) != null) {
        boolean ret = mb.addMax(idx, gc, matchcase);
        // The match is pushed only when addMax accepted it, and the accepted or rejected result is
        // returned without trying further candidates.
        if (ret) mb.pushMatch();
        return ret;
      }
    }
    // Reached when nothing matched or no match passed the case filter; mb is not touched on this
    // path.
    return false;
  }

  @Override
  public boolean traverseLongestReversed(CharacterIterator i, MatchBuffer mb) {
    LowercasingCharacterIterator lci = iterator.get().setIterator(i);
    return net.traverseLongestReversed(lci, mb);
  }

  @Override
  public int traverseReversed(CharacterIterator i, MatchBuffer mb) {
    LowercasingCharacterIterator lci = iterator.get().setIterator(i);
    return net.traverseReversed(lci, mb);
  }

  @Override
  public int whitespaceIgnoringTraverse(CharacterIterator i, MatchBuffer mb) {
    LowercasingCharacterIterator lci = iterator.get().setIterator(i);
    return net.whitespaceIgnoringTraverse(lci, mb);
  }

  @Override
  public void add(CharacterIterator ci, int i, Object obj) throws DLTException {
    LowercasingCharacterIterator lci = iterator.get().setIterator(ci);
    net.add(lci, i, obj);
  }

  @Override
  public int remove(CharacterIterator ci, int i) throws DLTException {
    LowercasingCharacterIterator lci = iterator.get().setIterator(ci);
    return net.remove(lci, i);
  }

  @Override
  public void removeGloss(CharacterIterator ci, int i, Gloss g) throws DLTException {
    LowercasingCharacterIterator lci = iterator.get().setIterator(ci);
    net.removeGloss(lci, i, g);
  }

  @Override
  public GlossCollection get(CharacterIterator ci, int i) {
    LowercasingCharacterIterator lci = iterator.get().setIterator(ci);
    return net.get(lci, i);
  }

  @Override
  public GlossCollection get(String str) {
    // Lowercasing is applied inside the delegated get, not here.
    return get(new StringCharacterIterator(str), str.length());
  }

  @Override
  public GlossCollection get(CharacterIterator str, int length, int _case_in_1, int _case_otherthan_1) {
    // The lookup uses lowercased text, but the case filter is given explicit positions from
    // orig_index to orig_index + length, so it reads the original characters.
    int orig_index = str.getIndex();
    GlossCollection ret = net.get(iterator.get().setIterator(str), length);
    if (ret != null) {
      ret = ret.filterByStringCase(_case_in_1, _case_otherthan_1, str, orig_index, orig_index + length);
    }
    return ret;
  }

  @Override
  public int getFileFSTFormat() {
    return net.getFileFSTFormat();
  }

  @Override
  public void setFirstNode(Node wn) throws DLTException {
    net.setFirstNode(wn);
  }

  @Override
  public Node first() {
    return net.first();
  }

  @Override
  public void startBuild(boolean succesorPolicy) throws DLTException {
    net.startBuild(succesorPolicy);
  }
  
  @Override
  public boolean isContracted() {
    return net.isContracted();
  }

  @Override
  public void contract() throws DLTException {
    net.contract();
  }

  @Override
  public void processGlosses(GlossProcessor gp) throws DLTException {
    net.processGlosses(gp);
  }

  @Override
  public long readContents(DataInput is, int length) throws DLTException, IOException {
    return net.readContents(is, length);
  }


  @Override
  public void endReading() {
    net.endReading();
  }

  @Override
  public void setOwnerDictionary(Dictionary d) {
    net.setOwnerDictionary(d);
  }

  /**
   * Only the iterator is lowercased; orig_idx is passed through as given.
   */
  public Object oovLookup(CharacterIterator ci, int orig_idx) {
    LowercasingCharacterIterator lci = iterator.get().setIterator(ci);
    return net.oovLookup(lci, orig_idx);
  }

  @Override
  public Iterator<Map.Entry<String, Object>> iterator() {
    return net.iterator();
  }

  @Override
  public Iterator<Map.Entry<String, Object>> iteratorAC(String pattern) {
    return net.iteratorAC(pattern);
  }

  @Override
  public void setChainPolicy(boolean value) {
    net.setChainPolicy(value);
  }

  @Override
  public boolean getChainPolicy() {
    return net.getChainPolicy();
  }

  @Override
  public boolean isModifiable() {
    return net.isModifiable();
  }

  /**
   * Gives direct access to the wrapped net, whose methods skip the lowercasing applied here.
   */
  public MultiNet getMultiNet() {
    return net;
  }
}
