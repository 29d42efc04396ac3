/*
 * Builds the conjunction of two sub-expressions as a product automaton over a shared list of
 * decomposition terms. build builds both sides to end at one base node, then hands a lazily
 * enumerated ConjunctionNode to the merger's buildAndIntegrate. Each product state pairs one left
 * node with one right node; its transitions pair left and right term transitions at index term+4
 * and are labelled with their combined term, which is appended to terms when it is new. getNode
 * returns null, so this element takes part only in the build path.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import java.util.List;

public class RuleConjunction implements RegExBuilder.RegExElement
{
    static String copyright() { return "\n\n(C) Copyright Sample Software Ltd. 2003, 2013.\n\n"; }
    
  final RegExBuilder.RegExElement left;
  final RegExBuilder.RegExElement right;
  final NetGenericFullAccess net;
  final List<DecompositionTerm> terms;
  final RegExBuilder dbuilder;
  int initial_atom_count;
  NonDeterministicBuildNode trailNode;
  
  public RuleConjunction(RegExBuilder builder, NetGeneric net, List<DecompositionTerm> terms, RegExBuilder.RegExElement left, RegExBuilder.RegExElement right)
  {
    this.left = left;
    this.right = right;
    this.dbuilder = builder;
    this.terms = terms;
    this.net = (NetGenericFullAccess)net;
  }
  
  @Override
  public int build(int node) throws DLTException
  {
      // Both sides end at this base node, which has a transition at index 3; the presence of index
      // 3 on both sides is what startEpsilonEnumeration tests as a joint end.
      int base_node = net.modifyNode(-1, 3, 0);
     net.getReferences().addReference(-1, base_node);
      int lnode = left.build(base_node);
      net.getReferences().addReference(-1, lnode);
      int rnode = right.build(base_node);
      net.getReferences().addReference(-1, rnode);
      
      // Only the terms present before enumeration are paired as positions; terms that
      // nextTransition appends later only label transitions.
      initial_atom_count = terms.size();
      ConjunctionNode top = new ConjunctionNode(lnode, rnode);
      
      // The continuation node, reached by an epsilon when both sides are at their end together.
      trailNode = NonDeterministicNodeAdapter.nonDeterministicNode(net, node);
      
      int fn = dbuilder.merger.buildAndIntegrate(NonDeterministicNodeAdapter.createAdapter(top, net));
      
      // Drops the three temporary holds while keeping fn, the integrated result.
      net.getReferences().removeReferenceKeeping(-1, lnode, fn);
      net.getReferences().removeReferenceKeeping(-1, rnode, fn);
      net.getReferences().removeReferenceKeeping(-1, base_node, fn);
      
      return fn;
  }

  @Override
  public Object getNode(Object parent) throws DLTException
  {
      return null;
  }
  
  @Override
  public String toString()
  {
      return String.format("(%s & %s)", left, right);
  }
  
  
  /**
   * This represents a node of the new automaton that is formed by the conjunction of two automata.
   *
   */
  class ConjunctionNode implements NonDeterministicBuildNode
  {
      final int lnode;
      final int rnode;
      
      int lpos;
      int rpos;
      
      int cur_index;

      public ConjunctionNode(int lnode, int rnode)
      {
          this.lnode = lnode;
          this.rnode = rnode;
      }

      @Override
      public void updateMaxIndex() throws DLTException
      {
          // Running the whole enumeration appends every combined term reachable from this node, so
          // the maximum index is set to cover them all, since term k uses index k+4.
          lpos = -1;
          rpos = -1;
          while (nextTransition());
          net.setMaxIndex(terms.size() + 4);
      }

      @Override
      public void startEnumeration() throws DLTException
      {
          lpos = -1;
          rpos = -1;
          cur_index = -1;
      }

      @Override
      public boolean startEpsilonEnumeration() throws DLTException
      {
          // Shares lpos with transition enumeration; -2 lets nextEpsilonTransition yield trailNode
          // exactly once.
          lpos = -2;
          return net.transitionPresent(lnode, 3) && net.transitionPresent(rnode, 3);
      }

      @Override
      public NonDeterministicBuildNode nextEpsilonTransition()
      {
          if (lpos++ == -2)
              return trailNode;
          return null;
      }

      @Override
      public boolean nextTransition()
      {
          // lpos == -1 marks a fresh enumeration: lpos moves to the first left term that has a
          // transition.
          if (lpos == -1)
          {
              lpos = 0;
              while (lpos < initial_atom_count && ! net.transitionPresent(lnode, lpos + 4))
                  lpos++;
              rpos = -1;
          }
          while (lpos < initial_atom_count)
          {
              
              // Resumes one past the pair returned last time; within each left term, right
              // positions are scanned upwards.
              rpos++;
              while (rpos < initial_atom_count)
              {
                  if (net.transitionPresent(rnode, rpos + 4))
                  {
                      DecompositionTerm dtn = DecompositionTerm.createConjunction(terms.get(lpos), terms.get(rpos));
                      // A null combination means the two terms do not combine, so that pair gives
                      // no transition. For left terms {0, 2} and right term {1}, the pairs tried
                      // are (0,1) and then (2,1).
                      if (dtn != null)
                      {
                          // indexOf finds an equal term that is already listed; otherwise the new
                          // term is appended and its index becomes the list's old size.
                          int nindex = terms.indexOf(dtn);
                          
                          if (nindex == -1)
                          {
                            nindex = terms.size();
                            terms.add(dtn);
                          }
                            
                          cur_index = nindex + 4;
                          return true;
                      }
                  }
                  
                  rpos++;
              }
              
              lpos++;
              while (lpos < initial_atom_count && ! net.transitionPresent(lnode, lpos + 4))
                lpos++;
              rpos = -1;
          }
          
          return false;
      }

      @Override
      public Object getChild() throws DLTException
      {
          // The child state pairs the targets of the current left and right transitions.
          return new ConjunctionNode(net.transitionValue(lnode, lpos + 4), net.transitionValue(rnode, rpos + 4));
      }

      @Override
      public int getIndex()
      {
          return cur_index;
      }

    @Override
    public void endEnumeration()
    {
        
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Equality and hashing use the outer conjunction and the node pair, so two states for the
        // same pair within one RuleConjunction are equal and hash alike.
        result = prime * result + getOuterType().hashCode();
        result = prime * result + lnode;
        result = prime * result + rnode;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConjunctionNode other = (ConjunctionNode) obj;
        if (!getOuterType().equals(other.getOuterType()))
            return false;
        if (lnode != other.lnode)
            return false;
        if (rnode != other.rnode)
            return false;
        return true;
    }

    private RuleConjunction getOuterType()
    {
        return RuleConjunction.this;
    }
  }
}
