/*
 * Merges one automaton, reached through MergerNode views, into the table-based fsa. It does this
 * by a depth-first walk that builds a fresh row for each pair of source node and fsa row. Apply
 * picks either a full-alphabet scan or a sparse link walk, based on alphabet size, and returns the
 * merged root row. loopMap remembers every pair visited in the current merge, so a cycle in the
 * source ends at that pair's existing row, and the rank stored with it tells ancestors they sit in
 * an open loop. Each finished node goes to integrateNode, which settles it or, once its loop
 * closes, minimizes the loop; reset must run between merges because Apply expects an empty
 * loopMap.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;
import com.ibm.dltj.util.Utils.ModifiableIntPair;

import java.util.HashMap;
import java.util.List;

public class NetGenericMerger extends NetGenericMergerBase
    implements NetGeneric.ChangeEncapsulator {

  /**
   * Threshold on getMaxIndex at which Apply switches to the sparse variant; for example, 128
   * indices goes sparse, while 127 scans every index.
   */
  static final int LIST_THRESHOLD = 128;

  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Ltd.\nASW16ZZ\n(C) Copyright Example Ltd. 2003, 2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Ltd.\n\n";
  }

  /**
   * Read-only view of a source node being copied in. Callers call startCopy first and skip the
   * node when it returns false, then query its transitions, then call finalizeCopy once its row is
   * written. hashCode and equals must agree, since instances key loopMap through NodePair.
   */
  public static interface MergerNode {
    public boolean startCopy() throws DLTException;
    public int[] gatherLinks();
    public boolean transitionPresent(int link);
    public Object transitionValue(int link) throws DLTException;
    public MergerNode getTransition(int link) throws DLTException;
    public void finalizeCopy();
    public int hashCode();
    public boolean equals(Object obj);

    /**
     * Views a node of an existing NetGeneric net; getTransition wraps the link's target row, so
     * everything reachable from the node is copied. Equality and hash depend only on the node
     * index.
     */
    public static class UnchangedNode implements MergerNode {
      final NetGeneric net;
      int node;

      public UnchangedNode(NetGeneric net, int node) {
        this.net = net;
        this.node = node;
      }

      public boolean startCopy() throws DLTException { return true; }
      public int[] gatherLinks() { return net.gatherNodeLinks(node); }
      public boolean transitionPresent(int link) { 
        return net.transitionPresent(node, link); 
      }
      /**
       * The raw cell is turned into an object by the value manipulator for this index, so
       * integerValueMerge can combine it with the fsa's value.
       */
      public Object transitionValue(int link) throws DLTException { 
        return net.getIntegerValueManipulator().getObject(link, net.transitionValue(node, link));
      }
      public MergerNode getTransition(int link) { 
        return new UnchangedNode(net, net.transitionValue(node, link)); 
      }
      public void finalizeCopy() { }

      @Override
      public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + node;
        return result;
      }

      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }
        if (obj == null) {
          return false;
        }
        if (getClass() != obj.getClass()) {
          return false;
        }
        final UnchangedNode other = (UnchangedNode) obj;
        if (node != other.node) {
          return false;
        }
        return true;
      }
    }
  }


  /**
   * Keys are (source node, fsa row) pairs visited in the current merge. Values hold the new row
   * (l) and its rank (r), which integrateNode changes in place, so a later hit sees either the
   * settled row or the open loop's rank.
   */
  final HashMap/*<NodePair, ModifiableIntPair>*/ loopMap;
  MergerNode rfsa;

  NetGenericMerger(NetGenericFullAccess _fsa,
                   MergerNode _rfsa) {
    super(_fsa, null);
    rfsa = _rfsa;
    loopMap = new HashMap();
  }
  

  NetGenericMerger(NetGenericFullAccess _fsa,
                   MergerNode _rfsa, 
                   NetGenericMinimizer _minimizer) {
    super(_fsa, _minimizer);
    rfsa = _rfsa;
    loopMap = new HashMap();
  }
  

  /**
   * Swaps the source and clears loopMap so Apply's empty-map assertion holds; passing null makes
   * Apply return its input unchanged.
   */
  void reset(MergerNode _rfsa) {
    rfsa = _rfsa;
    loopMap.clear();
  }

  /**
   * Returns the fsa row holding the merged root, or node itself when no source is set.
   */
  public int Apply(int node) throws DLTException {
    if (rfsa == null)
      return node;
    assert loopMap.isEmpty();
    // large alphabets only visit the links actually present
    if (fsa.getMaxIndex() >= LIST_THRESHOLD)
      return mergeLoopRecursionBig(node, rfsa, 0).node.l;
    else
      return mergeLoopRecursion(node, rfsa, 0).node.l;
  }

  /**
   * Hash key pairing a source node with the fsa row it is merged into; the same source node merged
   * into two different rows gives two keys.
   */
  private static class NodePair {
    MergerNode node;
    int index;
    NodePair(MergerNode _node, int _index) {
      node = _node;
      index = _index;
    }
    public int hashCode() {
      return Utils.combineHash(node.hashCode(), index);
    }
    public boolean equals(Object that) {
      return (index == ((NodePair) that).index) 
        && node.equals(((NodePair) that).node);
    }
    public String toString() {
      return "(" + node + ", " + index + ")";
    }
  }

  private int[] temp_trans_array = new int[8]; // scratch list of the transitions of one row

  // Merges the copier node into the fsa node at fsaIndex, writing the result
  // into a freshly reserved row. Returns the new row and the lowest rank that
  // a loop through it reaches back to.
  final NodeListPair mergeLoopRecursion(int fsaIndex, MergerNode copier,
                                        int currentRank) throws DLTException {
    final NodePair np = new NodePair(copier, fsaIndex);
    // A hit means the pair is on the current path or already done. Returning its pair with no list
    // lets the caller fold its rank into in_height; for example, a back edge to the root yields
    // rank 0.
    ModifiableIntPair result = (ModifiableIntPair) loopMap.get(np);
    if (result != null)
      return new NodeListPair(result, null);
    // A refused copy keeps the fsa row as it is and reports it settled with rank MAX_VALUE, so it
    // never pulls the caller into a loop.
    if (!copier.startCopy())
      return new NodeListPair(new ModifiableIntPair(fsaIndex, Integer.MAX_VALUE), null);

    int max_index = fsa.getMaxIndex();
    // Nested calls may overwrite the scratch array, because this call has finished reading it once
    // the row is reserved below.
    temp_trans_array = Utils.assureIntArrayRoom(temp_trans_array, max_index, 2, 1);

    int edgeCount = 0;
    for (int i = 1; i < max_index; i++)
      if (fsa.transitionPresent(fsaIndex, i) || copier.transitionPresent(i))
        temp_trans_array[edgeCount++] = i;
    int rowBase = fsa.reserveFitForTrans(temp_trans_array, edgeCount);

    final ModifiableIntPair fsaNode = new ModifiableIntPair(rowBase, currentRank);
    // Registered before recursing, so a cycle through the source finds this row instead of
    // descending forever.
    loopMap.put(np, fsaNode);

    // lowest rank any child loops back to; at or below currentRank this node
    // belongs to a loop that is not closed yet
    int in_height = currentRank + 1;
    List mlist = null;
    for (int i = 1; i < max_index; i++) {
      int tail = -1;
      boolean has_ft = false;
      if (fsa.transitionPresent(fsaIndex, i)) {
        tail = fsa.transitionValue(fsaIndex, i);
        has_ft = true;
      }
      boolean has_ct = copier.transitionPresent(i);
      if (has_ct) {
        if (i >= fsa.getFirstLinkIndex()) {
          // Links recurse one rank deeper, with -1 as the fsa row when the fsa has no transition
          // here. Example: root at rank 0, child at 1, grandchild at 2 with a link back to the
          // root. The grandchild gets 0 and reports r=0 with a list; the child also gets 0 < 1 and
          // passes the list up. At the root, 0 equals currentRank, so the loop closes and is
          // minimized there.
          final NodeListPair cnlp = mergeLoopRecursion(has_ft ? tail : -1, copier
              .getTransition(i), currentRank + 1);
          in_height = Math.min(in_height, cnlp.node.r);
          fsa.setOrFree(rowBase, i, cnlp.node.l);
          if (cnlp.list != null) {
            assert cnlp.node.l != -1;
            if (mlist == null)
              mlist = cnlp.list;
            else {
              mlist.addAll(cnlp.list);
            }
          }
        } else {
          // Value indices below the first link index are combined from the fsa value (-1 when
          // absent) and the source's value.
          fsa.setOrFree(rowBase, i, fsa.getIntegerValueManipulator().integerValueMerge(i, tail, 
                                                                                       copier.transitionValue(i)));
        }
      } else if (has_ft) {
        // Transitions only the fsa has are copied unchanged into the new row.
        fsa.setNodeCell(rowBase, i, tail);
      }
    }
    // Runs only after all children are merged, pairing with the startCopy that succeeded above.
    copier.finalizeCopy();
    return integrateNode(fsaNode, in_height, currentRank, mlist);
  }

  // Same as mergeLoopRecursion, but gathers the present links first instead
  // of scanning the whole alphabet.
  final NodeListPair mergeLoopRecursionBig(int fsaIndex, MergerNode copier,
                                           int currentRank) throws DLTException {
    final NodePair np = new NodePair(copier, fsaIndex);
    ModifiableIntPair result = (ModifiableIntPair) loopMap.get(np);
    if (result != null)
      return new NodeListPair(result, null);
    if (!copier.startCopy())
      return new NodeListPair(new ModifiableIntPair(fsaIndex, Integer.MAX_VALUE), null);

    // Value indices are still scanned in full and counted first to size allNodes, since link
    // indices come from the sparse gather below.
    int oldLinkCount = 0;
    final int ffli = fsa.getFirstLinkIndex();
    for (int i = 1; i < ffli; i++)
      if (fsa.transitionPresent(fsaIndex, i) || copier.transitionPresent(i))
        oldLinkCount++;
    int[] allNodes = new int[oldLinkCount + fsa.gatherNodeLinksCount(fsaIndex)];

    int edgeCount = 0;
    for (int i = 1; i < ffli; i++)
      if (fsa.transitionPresent(fsaIndex, i) || copier.transitionPresent(i))
        allNodes[edgeCount++] = i;
    // The fsa's link indices are appended in ascending order after the value indices, then united
    // with the source's links to give the sorted set reserved as the row.
    fsa.gatherNodeLinks(fsaIndex, allNodes, edgeCount);
    allNodes = Utils.mergeSortedIntSets(allNodes, copier.gatherLinks());

    int rowBase = fsa.reserveFitForTrans(allNodes, allNodes.length);

    final ModifiableIntPair fsaNode = new ModifiableIntPair(rowBase, currentRank);
    loopMap.put(np, fsaNode);

    // lowest rank any child loops back to; at or below currentRank this node
    // belongs to a loop that is not closed yet
    int in_height = currentRank + 1;
    List mlist = null;
    for (int ik = 0; ik < allNodes.length; ik++) {
      final int i = allNodes[ik];
      int tail = -1;
      boolean has_ft = false;
      if (fsa.transitionPresent(fsaIndex, i)) {
        tail = fsa.transitionValue(fsaIndex, i);
        has_ft = true;
      }
      boolean has_ct = copier.transitionPresent(i);
      if (has_ct) {
        if (i >= fsa.getFirstLinkIndex()) {
          final NodeListPair cnlp = mergeLoopRecursionBig(has_ft ? tail : -1, copier
              .getTransition(i), currentRank + 1);
          in_height = Math.min(in_height, cnlp.node.r);
          fsa.setNodeCell(rowBase, i, cnlp.node.l);
          if (cnlp.list != null) {
            if (mlist == null)
              mlist = cnlp.list;
            else {
              mlist.addAll(cnlp.list);
            }
          }
        } else {
          fsa.setNodeCell(rowBase, i, fsa.getIntegerValueManipulator().integerValueMerge(i, tail, 
                                                                                         copier.transitionValue(i)));
        }
      } else if (has_ft) {
        fsa.setNodeCell(rowBase, i, tail);
      }
    }
    copier.finalizeCopy();
    return integrateNode(fsaNode, in_height, currentRank, mlist);
  }
}
