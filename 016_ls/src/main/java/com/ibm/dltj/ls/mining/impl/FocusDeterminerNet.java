/*
 * Supplies the disambiguation steps for focus determiners that work over a semantic digraph view,
 * leaving weight spreading and focus choice to subclasses, which must also set net. disambiguate0
 * merges overlapping referent lists once. After each focus, disambiguate1 scores unresolved
 * mentions by graph distance and tally weight, and disambiguaten settles the rest by node
 * importance. A mention is resolved only when its best score is positive and the runner-up is
 * below 80% of it.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Mention;
import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.SemanticDigraphView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

abstract class FocusDeterminerNet extends FocusDeterminerImpl {

  protected SemanticDigraphView<GraphNode> net;
  protected double MAX_WEIGHT;
  protected int MAX_DIST = 5;

  static String getCopyright() {
    return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
  }

  /**
   * For each pair of mentions sharing a referent, the earlier list is cut to the intersection and
   * the later slot is pointed at that same list object, so both mentions then share one list and
   * later edits affect both. Example: [A,B] and [B,C] both become [B].
   */
  protected void disambiguate0() {
    for (int i = 0; i < referents.size() - 1; i++) {
      for (int j = i + 1; j < referents.size(); j++) {
        final ArrayList<NodeReference<GraphNode>> mi = referents.get(i);
        final ArrayList<NodeReference<GraphNode>> mj = referents.get(j);
        if (!Collections.disjoint(mi, mj)) {
          mi.retainAll(mj);
          referents.set(j, mi);
        }
      }
    }
  }

  protected void disambiguate1(NodeReference<GraphNode> ptr) {
    // Copied because getDistances removes entries from its set; passing tallyMap.keySet() directly
    // would delete tallies.
    final Set<NodeReference<GraphNode>> to = new HashSet<NodeReference<GraphNode>>(tallyMap.keySet());
    final Map<NodeReference<GraphNode>, Integer> dist = getDistances(ptr, to);
    for (int i = 0; i < mentions.size(); i++) {
      final Mention m = mentions.get(i);
      if (m.getId() == null) {
        final FindMaximum fm = new FindMaximum();
        final ArrayList<NodeReference<GraphNode>> list = referents.get(i);
        for (NodeReference<GraphNode> e : list) {
          final Integer I = dist.get(e);
          // No distance means the referent is untallied or lies beyond MAX_DIST from the focus.
          if (I == null) {
              continue;
          }
          // Example: distance 2 and tally weight 3 give exp(-2)*3, about 0.41; the focus itself,
          // at distance 0, scores its full weight.
          final double d = Math.exp(-I.intValue()) * tallyMap.get(e).getWeight();
          fm.add(d, e.clone());
        }
        // Example: scores 1.0 and 0.7 resolve the mention, while 1.0 and 0.85 leave it open.
        if (fm.max > 0 && fm.max2 < fm.max * 0.8) {
          list.clear();
          list.add(fm.ptr);
          final GraphNode node = dict.getNode(fm.ptr);
          m.setId(node.getId());
        }
      }
    }
  }

  /**
   * This is very similar to previous disambiguation routines;  the
   * difference is in how the importance is weighed for those mentions which
   * have low confidence OR low importance.
   */
  protected void disambiguaten() {
    for (int i = 0; i < mentions.size(); i++) {
      final Mention m = mentions.get(i);
      if (m.getId() == null) {
        final FindMaximum fm = new FindMaximum();
        final ArrayList<NodeReference<GraphNode>> list = referents.get(i);
        for (NodeReference<GraphNode> e : list) {
          final double di = dict.getNode(e).getImportance();
          final double mconf = m.getConfidence();
          double d = 0.0;
          // With confidence below 0.5 every score is 0, so such a mention stays unresolved.
          if (di >= 0.5 && mconf >= 0.5) {
            d = di;
          }
          fm.add(d, e.clone());
        }
        if (fm.max > 0 && fm.max2 < fm.max * 0.8) {
          list.clear();
          list.add(fm.ptr);
          m.setId(dict.getNode(fm.ptr).getId());
        }
      }
    }
  }

  /**
   * Breadth-first search from ptr over net.iterator neighbours still in to. The FIFO queue yields
   * entries in nondecreasing distance, so the first one at MAX_DIST ends the search; nodes at that
   * distance are recorded but not expanded.
   */
  private Map<NodeReference<GraphNode>, Integer> getDistances(NodeReference<GraphNode> ptr,
                                     Set<NodeReference<GraphNode>> to) {

    final Map<NodeReference<GraphNode>, Integer> dist = new HashMap<NodeReference<GraphNode>, Integer>(to.size());
    final LinkedList<DistanceEntry> list = new LinkedList<DistanceEntry>();
    dist.put(ptr, 0);
    list.addLast(new DistanceEntry(ptr, 0));
    while (!list.isEmpty()) {
      final DistanceEntry e = list.removeFirst();
      final NodeReference<GraphNode> minptr = e.ptr;
      final int min = e.dist;
      if (min >= MAX_DIST) {
        //end here because we have all 'er
        break;
      }

      // A dequeued node leaves to, so later neighbours never queue it again.
      to.remove(minptr);
      final NodeReferenceIterator<GraphNode> itr = net.iterator(minptr);
      while (itr.hasNext()) {
        final NodeReference<GraphNode> iptr = itr.next();
        if (!to.contains(iptr)) {
          continue;
        }
        final Integer obj = dist.get(iptr);
        if (obj == null || obj.intValue() > min + 1) {
          list.addLast(new DistanceEntry(iptr, min + 1));
          dist.put(iptr, Integer.valueOf(min + 1));
        }
      }
    }
    return dist;
  }

  private final static class DistanceEntry {
    final NodeReference<GraphNode> ptr;
    final int dist;
    DistanceEntry(NodeReference<GraphNode> ptr, int dist) {
      this.ptr = ptr;
      this.dist = dist;
    }
  }

}
