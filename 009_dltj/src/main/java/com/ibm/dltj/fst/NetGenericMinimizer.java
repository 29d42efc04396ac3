package com.ibm.dltj.fst;

import com.ibm.dltj.util.Utils.ModifiableIntPair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * For minimizing sets of NFA loops in the Generic NFA Form.
 */

class NetGenericMinimizer {

  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Ltd.\nASW16ZZ\n(C) Copyright Example Ltd. 2003, 2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Ltd.\n\n";
  }
  
  /**
   * Stamp given to class heads by transformNodeMap() before loop matching.
   */
  static final int INDEX_UNMAPPED = 1;
  
  private final NetGenericFullAccess fsa;
  private final LoopReferenceCounter references;
  /**
   * Each node maps to its class list, whose first element is the class head.
   */
  private Map/*<Integer:node, List:ModifiableIntPair.Objects>*/ classMap;
  private final Map/*<Integer:node, ModifiableIntPair:(<r=stamp,l=matched node>)>*/ nodeMap;
   
  public NetGenericMinimizer(NetGenericFullAccess _fsa) {
    fsa = _fsa;
    references = fsa.getReferences();
    nodeMap = new HashMap();
    classMap = null;
  }

  /**
   * Returns the row the loop ends up at. It is -1 when the loop refers only to itself and is
   * dropped.
   */
  public int minimizeLoop(int ru, Map nodes) {
    classMap = nodes;
    
    // std partition minimization algorithm
    
    while (separateClasses()) 
      ;
    
    // redirect links into each class to its head and drop the other members
    applyClassSharing();
    
    final int mapHead = classMapped(ru);
    
    // keep only the class heads, stamped with INDEX_UNMAPPED
    transformNodeMap();
    
    final int lafter = findMinimizedLoopSpot(mapHead);
    remapClassMembers();    
    classMap = null;
    return lafter;
  }

  /**
   * Splits each class by comparing rows on every index. Presence must agree. Value cells must be
   * equal. Links with different targets agree only when both targets lie in one current class.
   * Returns whether anything split; classMap is replaced only then.
   */
  private boolean separateClasses() {
    HashMap newnm = new HashMap();
    boolean split = false;
    // one refinement step of the partition
    Iterator/*:Entry<Integer, List:ModifiableIntPair>*/ ecit = classMap
        .entrySet().iterator();
    while (ecit.hasNext()) {
      final Map.Entry ec = (Map.Entry) ecit.next();
      final int uClassKey = ((Integer) ec.getKey()).intValue();
      final List list = (List) ec.getValue();
      // Only the head's entry carries the class, so each class is handled once.
      if (uClassKey != ((ModifiableIntPair) list.get(0)).getValue())
        continue;
      List ulists = new LinkedList();
      Iterator cit = list.iterator();
      final List uInitialClass = new LinkedList();
      final int iStart = 1;
      ModifiableIntPair first = (ModifiableIntPair) cit.next();
      uInitialClass.add(first);
      newnm.put(new Integer(first.getValue()), uInitialClass);
      ulists.add(uInitialClass);
      while (cit.hasNext()) {
        final ModifiableIntPair cp = (ModifiableIntPair) cit.next();
        final int i = cp.getValue();
        boolean found = false;
        List fillMe = null;
        final Iterator ulit = ulists.iterator();
        while (ulit.hasNext()) {
          fillMe = (List) ulit.next();
          final int ii = ((ModifiableIntPair) fillMe.get(0)).getValue();
          int ix = iStart;
          for (; ix < fsa.getMaxIndex(); ix++) {
            final boolean amf0 = fsa.transitionPresent(i, ix);
            final boolean amf1 = fsa.transitionPresent(ii, ix);
            if (amf0 != amf1)
              break;
            if (amf0) {
              final int xvroot0 = fsa.transitionValue(i, ix);
              final int xvroot1 = fsa.transitionValue(ii, ix);
              if (xvroot0 == xvroot1)
                continue; // this is already common to all so it will always agree
              if (ix < fsa.getFirstLinkIndex())
                break;
  
              // ok these are LINKS
              // differing targets still agree if both lie in the same class.
              final List cc0 = (List) classMap.get(new Integer(xvroot0));
              if (cc0 == null)
                break;
              if (cc0 != classMap.get(new Integer(xvroot1)))
                break;
            }
          }
          // The scan reaches max index only if every index agreed.
          if (ix != fsa.getMaxIndex())
            continue; // we're not fully in agreement with this one
          found = true;
          break;
        }
        if (!found) {
          fillMe = new LinkedList();
          ulists.add(fillMe);
          split = true;
        }
        fillMe.add(cp);
        newnm.put(new Integer(cp.getValue()), fillMe);
      }
    }
    if (split) {
      classMap = newnm;
    }
    return split;
  }

  /**
   * Nodes outside the loop map to themselves.
   */
  private int classMapped(int i) {
    final List cat = (List) classMap.get(new Integer(i));
    if (cat == null)
      return i;
    return ((ModifiableIntPair) cat.get(0)).getValue();
  }

  /**
   * Non-head members are deleted. Links in the heads are redirected to the heads of their target
   * classes.
   */
  private void applyClassSharing() {
    final Iterator it = classMap.entrySet().iterator();
    while (it.hasNext()) {
      final Map.Entry e = (Map.Entry) it.next();
      final int gnode = ((Integer) e.getKey()).intValue();
      final List cList = (List) e.getValue();
      if (gnode != ((ModifiableIntPair) cList.get(0)).getValue()) {
        // not the class head: the head takes its place
        fsa.deleteNodeNoMapRef(gnode);
        continue;
      }
      for (int x = fsa.getFirstLinkIndex(); x < fsa.getMaxIndex(); x++) {
        if (!fsa.transitionPresent(gnode, x))
          continue;
        final int cv = fsa.transitionValue(gnode, x);
        final int vprime = classMapped(cv);
        if (vprime == cv)
          continue;
        fsa.setNodeCell(gnode, x, vprime);
      }
    }
  }

  /**
   * Tries to pair loop node a with node ia of an existing loop. The stamp is set before recursing,
   * so cycles end: a revisited node matches only if it was paired with the same ia. A settled
   * node, or one outside nodeMap, never matches.
   */
  private final boolean matchingLoops(int a, int ia, int uStamp) {
    ModifiableIntPair m = (ModifiableIntPair) (nodeMap
        .get(new Integer(a)));
    if (m == null || m.r == Integer.MAX_VALUE)
      return false;
    if (m.r == uStamp) {
      return m.l == ia;
    }
    // examine entire row's viability first
    // (loops with any immediate structural mismatches are not candidates)
    for (int x = 1; x < fsa.getMaxIndex(); x++) {
      boolean b0 = fsa.transitionPresent(a, x);
      boolean b1 = fsa.transitionPresent(ia, x);
      if (b0 != b1)
        return false;
      if (b0 && x < fsa.getFirstLinkIndex()) {
        final int v0 = fsa.transitionValue(a, x);
        final int v1 = fsa.transitionValue(ia, x);
        if (v0 != v1)
          return false;
      }
    }
    m.r = uStamp;
    m.l = ia;

    for (int x = 1; x < fsa.getMaxIndex(); x++) {
      if (!fsa.transitionPresent(a, x))
        continue;
      final int v0 = fsa.transitionValue(a, x);
      final int v1 = fsa.transitionValue(ia, x);
      if (v0 == v1)
        continue;
      if (x < fsa.getFirstLinkIndex()) {
        if (v0 == v1)
          continue;
        return false; // value cells must match exactly
      }
      if (!(v0 == v1 || matchingLoops(v0, v1, uStamp)))
        return false;
    }
    return true;
  }

  /**
   * Deletes the loop reached from a, which matched an existing one. Marking each node settled
   * first makes sure it is deleted once. Returns the existing node paired with a.
   */
  private final int moveMinimizedLoop(int a) {
    final ModifiableIntPair m = (ModifiableIntPair) nodeMap.get(new Integer(a));
    if (m == null || m.r == Integer.MAX_VALUE)
      return a;
    m.r = Integer.MAX_VALUE;
    for (int x = fsa.getFirstLinkIndex(); x < fsa.getMaxIndex(); x++) {
      if (fsa.transitionPresent(a, x))
        moveMinimizedLoop(fsa.transitionValue(a, x));
    }
    fsa.deleteNodeNoMapRef(a);
    return m.l;
  }

  /**
   * Only nodes given a self reference by addMinimizedLoop are compared against.
   */
  private boolean isLoopMatchCandidate(int cp) {
    return references.selfReferenced(cp);
  }
  /**
   * No existing loop matched, so the members are kept. Each head becomes settled and paired with
   * the row attaching it gives.
   */
  private final int addMinimizedLoop(int ltail) {
    // nobody found a match, we'll keep the members.. they're already in place.
    // mark each member as self-referenced so later loops can be matched against it.
    Iterator it = nodeMap.entrySet().iterator();
    while (it.hasNext())
      references.createSelfReference(((java.lang.Integer) ((Map.Entry) it.next()).getKey()).intValue(), ltail);
    // now attach the members and point each entry at the row attaching returns
    it = nodeMap.entrySet().iterator();
    while (it.hasNext()) {
      final Map.Entry e = (Map.Entry) it.next();
      final Integer ki = (Integer) e.getKey();
      ((ModifiableIntPair) e.getValue()).r = Integer.MAX_VALUE;
      ((ModifiableIntPair) e.getValue()).l = fsa.attachNonloopingNode(ki.intValue());
    }
    return ((ModifiableIntPair) nodeMap.get(new Integer(ltail))).l;
  }

  /**
   * True when the node has no value cells and every link points back to itself. Such a loop is
   * deleted, and its entries get -1.
   */
  private boolean checkEmpty(int l) {
    final int max_index = fsa.getMaxIndex();
    int xi = 1;
    final int ffli = fsa.getFirstLinkIndex();
    for (; xi < ffli; xi++)
      if (fsa.transitionPresent(l, xi))
        return false;
    for (; xi < max_index; xi++)
      if (fsa.transitionPresent(l, xi))
        if (fsa.transitionValue(l, xi) != l)
          return false;
    // the loop only refers to itself: drop it
    assert nodeMap.size() == 1;
    final Iterator it = nodeMap.values().iterator();
    while (it.hasNext()) {
      ModifiableIntPair nlp = (ModifiableIntPair) it.next();
      nlp.l = -1;
      nlp.r = Integer.MAX_VALUE;
    }
    fsa.deleteNodeNoMapRef(l);
    return true;
  }

  /**
   * Example: candidate 40 is tried with stamp -40. Because every candidate gets its own stamp,
   * marks left by a failed candidate never match the next one. Since i is never negative, no stamp
   * equals INDEX_UNMAPPED or Integer.MAX_VALUE.
   */
  private int findMinimizedLoopSpot(int l) {
    if (checkEmpty(l))
      return -1;
    
    // look for an existing loop with the same structure; if one is found
    // this loop is redirected to it, otherwise it stays where it is.
    int lafter = l;
    for (int i = 0; i <= fsa.getLastBase(); i++) {
      if (i != l && isLoopMatchCandidate(i)) {
        // -i serves as the stamp for this candidate
        if (matchingLoops(l, i, -i)) {
          lafter = i;
          break;
        }
      }
    }
    if (lafter != l)
      return moveMinimizedLoop(l);
    return addMinimizedLoop(l);
  }

  /**
   * Non-head entries are removed from classMap as well, so later passes see each class once.
   */
  private void transformNodeMap() {
    nodeMap.clear();
    final Iterator it = classMap.entrySet().iterator();
    while (it.hasNext()) {
      final Map.Entry ec = (Map.Entry) it.next();
      final int gnode = ((Integer) ec.getKey()).intValue();
      final ModifiableIntPair nlp = (ModifiableIntPair) ((List) ec
          .getValue()).get(0);
      if (nlp.getValue() != gnode) {
        it.remove();
        continue;
      }
      nlp.r = INDEX_UNMAPPED;
      nodeMap.put(ec.getKey(), nlp);
    }
  }

  /**
   * Members take on the head's final row from the move, add or empty step.
   */
  private void remapClassMembers() {
    final Iterator it = classMap.values().iterator();
    while (it.hasNext()) {
      final List ulist = (List) it.next();
      final int l = ((ModifiableIntPair) ulist.get(0)).l;
      final Iterator cit = ulist.iterator();
      cit.next(); // the root does not change
      while (cit.hasNext()) {
        final ModifiableIntPair cp = (ModifiableIntPair) cit.next();
        cp.l = l;
        // clear the stamp
        cp.r = Integer.MAX_VALUE;
      }
    }
  }
}
