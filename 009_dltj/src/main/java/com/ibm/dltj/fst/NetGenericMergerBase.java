package com.ibm.dltj.fst;

import com.ibm.dltj.util.Utils.ModifiableIntPair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared rank bookkeeping for the mergers. A loop is minimized once its walk returns to the rank
 * where it began.
 */
class NetGenericMergerBase {

  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Ltd.\nASW16ZZ\n(C) Copyright Example Ltd. 2003, 2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Ltd.\n\n";
  }

  /**
   * Holds the result of a single-node recursion step.
   * 
   * <ul>
   * <li>the fsa index of the node (.l).
   * <li>the lowest rank a loop through the node reaches back to (.r),
   * or Integer.MAX_VALUE once the node is settled.
   * <li>the nodes of a loop that is still open and will be minimized
   * once the loop closes, or null.
   * </ul>
   */
  static class NodeListPair {
    final ModifiableIntPair node;
    final List/* <ModifiableIntPair> */list;
  
    NodeListPair(ModifiableIntPair _node, List _list) {
      node = _node;
      list = _list;
    }
  }

  static final int VALUE_NOT_PRESENT = -1;
  static final int BASE_EMPTY = -1;

  final NetGenericMinimizer minimizer;
  final NetGenericFullAccess fsa;

  NetGenericMergerBase(NetGenericFullAccess _fsa,
                         NetGenericMinimizer _minimizer) {
    fsa = _fsa;
    // Without a given minimizer, a new one is made over the same fsa.
    minimizer = _minimizer == null ? new NetGenericMinimizer(_fsa)
        : _minimizer;
  }

  /**
   * Example: at rank 2 a child reports rank 1. in_height 1 is below 2, so the node joins the list
   * and passes it up. At rank 1, in_height equals the rank, so the loop closes and is minimized
   * there.
   */
  final NodeListPair integrateNode(ModifiableIntPair fsaNode, int in_height,
      int currentRank, List mlist) {
    // no child loops back to this rank or below: the node is settled
    if (in_height > currentRank) {
      assert mlist == null;
      // Attaching may move the node, so the row is replaced by the returned one.
      fsaNode.l = fsa.attachNonloopingNode(fsaNode.l);
      fsaNode.r = Integer.MAX_VALUE;
    } else {
      if (mlist == null) {
        mlist = new LinkedList();
      }
      mlist.add(fsaNode);
      if (in_height < currentRank)
        fsaNode.r = in_height;
      else {
        // the loop closes at this node
        minimizeLoop(fsaNode.l, mlist);
        mlist = null;
      }
    }
    return new NodeListPair(fsaNode, mlist);
  }

  /**
   * Every member maps to the same list, so the loop starts as a single class for the minimizer to
   * split.
   */
  final int minimizeLoop(int ru, List mlist) {
    final HashMap nodes = new HashMap();
    Iterator it = mlist.iterator();
    while (it.hasNext()) {
      final ModifiableIntPair nlp = (ModifiableIntPair) it.next();
      nodes.put(new Integer(nlp.l), mlist);
    }
    return minimizer.minimizeLoop(ru, nodes);
  }

}
