/*
 * Keeps the largest and second-largest scores passed to add, with the reference given alongside
 * the largest.
 */
package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.resource.GraphNode;
import com.ibm.dltj.ls.resource.NodeReference;

class FindMaximum {
  double max = 0;
  double max2 = 0;
  NodeReference<GraphNode> ptr;

  void add(double num, NodeReference<GraphNode> ptr) {
    // A tie with max only raises max2, and scores of zero or less are never recorded.
    if (num > max) {
      max2 = max;
      max = num;
      this.ptr = ptr;
    } else if (num > max2) {
      max2 = num;
    }
  }
}
