/*
 * Builds regular expressions as trees of RegExElement objects and writes them into a
 * NetGenericFullAccess automaton by one of two paths. On the build path, each element receives the
 * node that follows it and returns the node that starts it, so expressions are built from their
 * end back to their start; temporary LoopReferenceCounter references are held around every merge,
 * subtract or intersect step, and addRegEx then merges the finished start node into an indexed
 * entry. On the getNode path, elements instead produce an in-memory graph of RegExNode objects
 * with epsilon links, which is turned into a BuildNode and passed to attachFSA. Both paths share
 * the builder's net, loopMaker, merger and loopnest counter, and buildRegEx calls
 * ensureModifyStarted before any node is modified.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegExBuilder
{
   static String getCopyright() { return "\n\n(C) Copyright Sample Software Ltd. 2003, 2013.\n\n"; }

  /** The net generic being built. */
  final NetGenericFullAccess net;
  
  /** The loomaker. */
  final LoopMaker loopMaker;
  
  /** The merger. */
  final InPlaceMerger merger;

  /** The current loop nest level during construction. Used when constructing loops. */
  int loopnest;
    
  
  /** For initial referrers. */
  static final int REFERRER_NONE = -1;
  
  /**
   * Result of buildRegEx that addRegEx treats as "nothing to add"; the element build methods
   * return the literal -1 with the same meaning when their expression leaves no path.
   */
  static final int BASE_EMPTY = -1;
  
  /**
   * Passed to a payload manipulator's merge as the existing value, so createIntValue merges its
   * value against no previous one.
   */
  static final int VALUE_NOT_PRESENT = -1;
  
 
  
  /**
   * Creates a builder for the given net.
   * @param aNet the net to build into, may be null
   * @param impl the implementation used by the loop maker and merger
   */
  public RegExBuilder(NetGenericFullAccess aNet, NetGenericImpl impl)
  {
    // With a null net, loopMaker and merger stay null, so only the pure factory methods are
    // usable; createIntValue and buildRegEx dereference net and throw NullPointerException.
    net = aNet;
    if (net != null)
    {
      loopMaker = new LoopMaker(impl);
      // The merger uses REFERRER_NONE as its referrer, the same referrer that every
      // reference-count call in this class passes.
      merger = new InPlaceMerger(impl, REFERRER_NONE);
    }
    else
    {
      loopMaker = null;
      merger = null;
    }
    loopnest = 0;
  }
  
  public RegExElement createTransition(int index)
  {
    return new RegExTransition(index);
  }
  
  public RegExElement createIntValue(int index, Object value) throws DLTException
  {
    // The element stores the int that merge returns for this index's manipulator, not the original
    // value object.
    return new RegExIntValue(index, net.getPayloadManipulator(index).merge(VALUE_NOT_PRESENT, value)); 
  }
  
  /**
   * Copies in list order; an empty list gives a zero-length array, which only RegExConcatenation
   * accepts, because the other operators assert at least one argument.
   */
  private RegExElement[] toArray(List<RegExElement> list)
  {
    RegExElement[] args = new RegExElement[list.size()];
    int i = 0;
    for (RegExElement arg : list)
      args[i++] = arg;
    return args;
  }
  
  /**
   * A concatenation with no parts: its build returns the given node unchanged and its getNode
   * returns the parent, so it matches the empty string.
   */
  public RegExElement createEmpty()
  {
    RegExElement[] args = new RegExElement[0];
    return new RegExConcatenation(args);
  }
  
  public RegExElement createConcatenation(RegExElement left, RegExElement right)
  {
    RegExElement[] args = new RegExElement[2];
    args[0] = left;
    args[1] = right;
    return new RegExConcatenation(args);
  }
  
  public RegExElement createConcatenation(RegExElement[] args)
  {
    return new RegExConcatenation(args);
  }
  
  public RegExElement createConcatenation(List<RegExElement> args)
  {
    return new RegExConcatenation(toArray(args));
  }
  
  public RegExElement createAlternation(RegExElement[] args)
  {
    return new RegExAlternation(args);
  }
  
  public RegExElement createAlternation(RegExElement left, RegExElement right)
  {
    RegExElement[] args = new RegExElement[2];
    args[0] = left;
    args[1] = right;
    return new RegExAlternation(args);
  }
  
  public RegExElement createAlternation(List<RegExElement> args)
  {
    return new RegExAlternation(toArray(args));
  }

  public RegExElement createIntersection(RegExElement[] args)
  {
    return new RegExIntersection(args);
  }
  
  public RegExElement createIntersection(RegExElement left, RegExElement right)
  {
    RegExElement[] args = new RegExElement[2];
    args[0] = left;
    args[1] = right;
    return new RegExIntersection(args);
  }
  
  public RegExElement createIntersection(List<RegExElement> args)
  {
    return new RegExIntersection(toArray(args));
  }

  public RegExElement createSubtraction(RegExElement[] args)
  {
    return new RegExSubtraction(args);
  }
  
  public RegExElement createSubtraction(RegExElement left, RegExElement right)
  {
    RegExElement[] args = new RegExElement[2];
    args[0] = left;
    args[1] = right;
    return new RegExSubtraction(args);
  }
  
  public RegExElement createSubtraction(List<RegExElement> args)
  {
    return new RegExSubtraction(toArray(args));
  }

  public RegExElement createLoop(RegExElement loop)
  {
    return new RegExLoop(loop);
  }
  
  /**
   * Optional expression, "x?": an alternation of the expression with the empty concatenation.
   */
  public RegExElement createTest(RegExElement optional)
  {
    return createAlternation(optional, createEmpty());
  }
  
  /**
   * One or more, "x+", written as (x)* x. Concatenation builds from right to left, so the instance
   * is built first and the loop leads into it; the same element is built twice, into separate
   * nodes.
   */
  public RegExElement createInstanceAndLoop(RegExElement instance)
  {
    return createConcatenation(createLoop(instance), instance);
  }
  
  /**
   * Grouping needs no extra element, because each operator's toString already wraps itself in
   * parentheses.
   */
  public RegExElement createSubexpression(RegExElement expression)
  {      
    return expression;
  }
  
  /**
   * Produces lmin copies, then either a loop (lmax == -1 means unbounded) or lmax-lmin nested
   * optional copies. For lmin=2 and lmax=4: parts=[e,e], last=(e|empty), then one pass gives ((e
   * (e|empty))|empty), which matches 2 to 4 copies. If lmax is neither -1 nor above lmin, exactly
   * lmin copies result; lmin=0 with lmax=0 gives the empty concatenation. A negative lmin makes
   * the ArrayList constructor throw IllegalArgumentException.
   */
  public RegExElement createRepetition(RegExElement expression, int lmin, int lmax)
  {
    List<RegExElement> parts = new ArrayList<RegExElement>(lmin);
    for (int i = 0; i < lmin; i++)
      parts.add(expression);
    
    if (lmax == -1)
      parts.add(createLoop(expression));
    else if (lmax > lmin)
    {
      RegExElement last = createTest(expression);
      int left = lmax - lmin;
      // Runs left-1 times, because createTest has already supplied one optional copy.
      for (int i = 1; i < left; i++)
        last = createAlternation(createConcatenation(expression, last), createEmpty());
      parts.add(last);
    }
    
    return createConcatenation(parts);
  }

  
  
  /**
   * Build the specified expression.
   * @param expression the expression
   * @param dest the destination index
   * @param val the value
   * @return the built node.
   * @throws DLTException 
   */
  int buildRegEx(RegExElement expression, int dest, Object val) throws DLTException
  {
    // Modification must be started before the first modifyNode call below.
    net.ensureModifyStarted();
    // Index 1 temporarily uses the loop maker's payload manipulator, so the values that RegExLoop
    // writes at index 1 are read by the loop maker; the old manipulator is restored after the
    // build.
    PayloadManipulator old_manipulator = net.setPayloadManipulator(1, loopMaker.getPayloadManipulator());
    // The end node carries val at index dest; the whole expression is then built backwards from
    // this node.
    int node = net.modifyNode(REFERRER_NONE, dest, net.getPayloadManipulator(dest).merge(REFERRER_NONE, val)); 

    // Returns the expression's start node, or -1 when the expression leaves no path.
    node = expression.build(node);

    net.setPayloadManipulator(1, old_manipulator);
    return node;
  }




  /**
   * Add a regular expression to the indexed lattice entry.
   * @param expression the expression to add.
   * @param iterator An iterator that refers to the lattice entry containing the automaton to add to.
   * @param dest the destination index
   * @param val the value
   * @throws DLTException Thrown if there is an unexpected error.
   */
  public void addRegEx(RegExElement expression, NetGeneric.IndexIterator iterator, int dest, Object val) throws DLTException
  {
    int build_node = buildRegEx(expression, dest, val);
    // -1 means the expression produced nothing, so the entry is left untouched.
    if (build_node == BASE_EMPTY)
    {
      // do nothing.
    }
    else
    {
      LoopReferenceCounter counter = net.getReferences();
      // Holds a reference on build_node while the merger folds it into the entry through
      // modifyEntry, and drops that hold afterwards.
      counter.addReference(REFERRER_NONE, build_node);
      merger.reset(build_node);
      net.modifyEntry(iterator, merger);
      counter.removeReference(REFERRER_NONE, build_node);
    }
  }
  
  /**
   * Uses the getNode graph instead of build, handing the converted BuildNode to attachFSA for the
   * entry.
   */
  public void addRegExByBuildNode(RegExElement expression, NetGeneric.IndexIterator iterator, int dest, Object val) throws DLTException
  {
    BuildNode node = makeBuildNode(expression, dest, val);
    net.attachFSA (iterator, node);
  }

  /**
   * getNode results come in three forms: a BuildNode is used as it is, an Integer is wrapped as an
   * already assigned node, and anything else is cast to NonDeterministicBuildNode and adapted, so
   * any other type throws ClassCastException.
   */
  BuildNode toBuildNode(Object o)
  {
    if (o instanceof BuildNode)
      return (BuildNode)o;
    else if (o instanceof Integer)
      return BuildNodeBase.makeAssignedNode((Integer)o);
    else
      return NonDeterministicNodeAdapter.createAdapter((NonDeterministicBuildNode)o, net);
  }
  
  public BuildNode makeBuildNode(RegExElement aRegEx, int dest, Object val) throws DLTException
  {
    // The terminal node has one transition at index dest, whose child is the merged value; the
    // expression's getNode then builds backwards from it.
    Object expression = new RegExNode(dest, net.getPayloadManipulator(dest).merge(REFERRER_NONE, val));
  
    return toBuildNode(aRegEx.getNode(expression));
  }
  
  
  
  /**
   * Regular expression which repeats its sub-expression zero or more times.
   *
   */
  private class RegExLoop implements RegExElement
  {
    RegExElement loop;
    
    RegExLoop(RegExElement loop)
    {
      this.loop = loop;
    }
    
    public int build(int node) throws DLTException
    {
      // The loop start node holds, at index 1, a nest value from loopMaker for the current depth;
      // loopnest stays raised while the body is built, so nested loops receive deeper levels.
      int loop_start = net.modifyNode(REFERRER_NONE, 1, loopMaker.allocateLoopNest(loopnest++));
      // The body leads into loop_start, so each pass through the body ends at the loop marker.
      int loop_node = loop.build(loop_start);
      loopnest--;

      LoopReferenceCounter counter = net.getReferences();
      // Both inputs are referenced before merging, then the merged result is referenced before the
      // input references are dropped, so no node loses its last reference mid-step.
      counter.addReference(REFERRER_NONE, loop_node);
      counter.addReference(REFERRER_NONE, node);
      // Merging the continuation with the body's start lets a path either skip the body or enter
      // it, giving zero or more repetitions.
      int merged = merger.mergeBranches(node, loop_node);
      counter.addReference(REFERRER_NONE, merged);
      counter.removeReference(REFERRER_NONE, loop_node);
      counter.removeReferenceKeeping(REFERRER_NONE, node, merged);

      // loopnest is back to the value that allocateLoopNest received for this loop's start node,
      // so the loop ends are attached at this loop's own level.
      int result = loopMaker.attachLoopEnds(merged, loopnest);
      counter.addReference(REFERRER_NONE, result);
      counter.removeReference(REFERRER_NONE, merged);
      // Every build in this class ends this way: the returned node's temporary reference is
      // dropped with removeReferenceKeeping, naming that node as the one to keep, before it goes
      // to the caller.
      counter.removeReferenceKeeping(REFERRER_NONE, result, result);
      
      return result;
    }
    
    public String toString()
    {
      return "(" + loop + ")*";
    }

    @Override
    public RegExNode getNode(Object parent) throws DLTException
    {
        // The first epsilon leads to the parent (the exit); the second leads into the body, whose
        // graph is built with this node as its parent, so finishing the body returns here and
        // forms the cycle. transitions[1] is filled only after the body exists, because the body
        // needs this node first.
        int tlen = 2;
      NonDeterministicBuildNode[] transitions = new NonDeterministicBuildNode[tlen];
      
      transitions[0] = NonDeterministicNodeAdapter.nonDeterministicNode(net, parent);
      
      RegExNode node = new RegExNode(transitions);
      
      Object o = loop.getNode(node);
      
      transitions[1] = NonDeterministicNodeAdapter.nonDeterministicNode(net, o);
      
      node.regex = toString();
      
      return node;
    }
  }


  /**
   * Regular expression operator which takes a group of sub-expressions, and subtracts the
   * later ones from the first.
   */
  private class RegExSubtraction implements RegExElement
  {
    RegExElement args[];
    
    RegExSubtraction(RegExElement[] args)
    {
      assert args.length > 0;
      this.args = args;
    }
    
    public int build(int node) throws DLTException
    {
      LoopReferenceCounter counter = net.getReferences();
      counter.addReference(REFERRER_NONE, node);

      int i = 0;
      // args[0] is the base; each later argument is built from the same continuation node and
      // subtracted from it, left to right, as (a ~ b) ~ c.
      int base_node = args[i++].build(node);
      
      
      // An empty base makes the whole subtraction empty.
      if (base_node == -1)
      {
        counter.removeReference(REFERRER_NONE, node);
        return -1;
      }
      counter.addReference(REFERRER_NONE, base_node);
      
      InPlaceSubtractor subtractor = new InPlaceSubtractor(merger.net, REFERRER_NONE);

      for (;i < args.length; i++)
      {
        int branch = args[i].build(node);
        
        // An argument that builds to nothing removes nothing, so the base stays unchanged.
        if (branch != -1)
        {
          counter.addReference(REFERRER_NONE, branch);
          
          int new_node = subtractor.subtractBranches(base_node, branch);
          // If the subtraction leaves no path, every held reference is released and -1 is
          // returned.
          if (new_node == -1)
          {
            counter.removeReference(REFERRER_NONE, base_node);
            counter.removeReference(REFERRER_NONE, branch);
            counter.removeReference(REFERRER_NONE, node);
            return -1;
          }
          counter.addReference(REFERRER_NONE, new_node);
          counter.removeReference(REFERRER_NONE, base_node);
          counter.removeReference(REFERRER_NONE, branch);
          base_node = new_node;
        }
      }
      
      counter.removeReference(REFERRER_NONE, node);
      counter.removeReferenceKeeping(REFERRER_NONE, base_node, base_node);
      
      return base_node;
    }

    public String toString()
    {
      String str = "(" + args[0].toString();
      
      for (int i = 1; i < args.length; i++)
        str += " ~ " + args[i].toString();
      return str + ")";
    }

    @Override
    public Object getNode(Object parent) throws DLTException
    {
      // Chains subtractor nodes, so (a ~ b ~ c) becomes subtract(subtract(a, b), c), with each
      // argument's graph built from the same parent.
      BuildNode node = toBuildNode(args[0].getNode(parent));
      for (int i = 1; i < args.length; i++)
      {
          BuildNode other = toBuildNode(args[i].getNode(parent));
          BuildNode subtractor = BuildNodeSubtractor.makeNodeSubtractor(node, other,net);
        node = subtractor;
      }
      return node;
    }
    
  }


  /**
   * Regular expression operator which takes a group of sub-expressions, and creates their
   * intersection.
   */
  private class RegExIntersection implements RegExElement
  {
    RegExElement args[];
    
    RegExIntersection(RegExElement[] args)
    {
      assert args.length > 0;
      this.args = args;
    }
    
    public int build(int node) throws DLTException
    {
      LoopReferenceCounter counter = net.getReferences();
      counter.addReference(REFERRER_NONE, node);
      
      int i = args.length - 1;
      // Arguments are intersected from last to first, each built from the same continuation node.
      int base_node = args[i--].build(node);
      
      
      if (base_node == -1)
      {
        counter.removeReferenceKeeping(REFERRER_NONE, node, node);
        return -1;
      }
      counter.addReference(REFERRER_NONE, base_node);
      
      InPlaceIntersector intersector = new InPlaceIntersector(merger.net, REFERRER_NONE);


      for (;i >= 0; i--)
      {
        int branch = args[i].build(node);
        // Any argument that builds to nothing empties the whole intersection.
        if (branch == -1)
        {
          counter.removeReference(REFERRER_NONE, base_node);
          counter.removeReference(REFERRER_NONE, node);
          return -1;
        }
        counter.addReference(REFERRER_NONE, branch);
        
        int new_node = intersector.intersectBranches(base_node, branch);
        if (new_node == -1)
        {
          counter.removeReference(REFERRER_NONE, base_node);
          counter.removeReference(REFERRER_NONE, branch);
          counter.removeReference(REFERRER_NONE, node);
          return -1;
        }
        counter.addReference(REFERRER_NONE, new_node);
        counter.removeReference(REFERRER_NONE, base_node);
        counter.removeReference(REFERRER_NONE, branch);
        base_node = new_node;
      } 
      
      counter.removeReference(REFERRER_NONE, node);
      counter.removeReferenceKeeping(REFERRER_NONE, base_node, base_node);
        
      return base_node;
    }

    public String toString()
    {
      String str = "(" + args[0].toString();
      
      for (int i = 1; i < args.length; i++)
        str += " & " + args[i].toString();
      return str + ")";
    }

    @Override
    public Object getNode(Object parent) throws DLTException
    {
      BuildNode node = toBuildNode(args[0].getNode(parent));
      for (int i = 1; i < args.length; i++)
      {
          BuildNode other = toBuildNode(args[i].getNode(parent));
          // Chains intersector nodes the same way the subtraction chains subtractors, left to
          // right.
          BuildNode subtractor = BuildNodeIntersector.makeNodeIntersector(node, other, net);
        node = subtractor;
      }
      return node;
    }
  }

  /**
   * Regular expression operator which takes a group of sub-expressions, and creates their
   * alternation.
   */
  private class RegExAlternation implements RegExElement
  {
    RegExElement args[];
    
    RegExAlternation(RegExElement[] args)
    {
      assert args.length > 0;
      this.args = args;
    }
    
    public int build(int node) throws DLTException
    {
      LoopReferenceCounter counter = net.getReferences();
      counter.addReference(REFERRER_NONE, node);
      
      int i = args.length - 1;
      
      // Starts from the last argument and steps back over arguments that build to nothing; if
      // every argument is empty, -1 is returned. For args [a, x, c] where x builds to -1: base=c,
      // x is skipped, then a is merged in.
      int base_node = args[i].build(node);
      
      while (base_node == -1)
      {
        if (i == 0)
        {
          counter.removeReference(REFERRER_NONE, node);
          return -1;
        }
        base_node = args[--i].build(node);
      }

      
      counter.addReference(REFERRER_NONE, base_node);

      for (i--; i >= 0; i--)
      {
        int branch = args[i].build(node);
        
        if (branch != -1)
        {
          counter.addReference(REFERRER_NONE, branch);
        
          // Each non-empty branch is merged into the running base, with references held on both
          // inputs until the merged node is referenced.
          int new_node = merger.mergeBranches(base_node, branch);

          counter.addReference(REFERRER_NONE, new_node);
          counter.removeReference(REFERRER_NONE, base_node);
          counter.removeReference(REFERRER_NONE, branch);
          
          base_node = new_node;
        }
      }
      
      counter.removeReference(REFERRER_NONE, node);
      counter.removeReferenceKeeping(REFERRER_NONE, base_node, base_node);
      
      return base_node;
    }

    public String toString()
    {
      String str = "(" + args[0].toString();
      
      for (int i = 1; i < args.length; i++)
        str += " | " + args[i].toString();
      return str + ")";
    }

    @Override
    public RegExNode getNode(Object parent) throws DLTException
    {
      // Gives one epsilon per alternative, each alternative's graph built from the same parent.
      NonDeterministicBuildNode[] transitions = new NonDeterministicBuildNode[args.length];
      
      int i = 0;
      for (RegExElement arg : args)
      {
        Object o = arg.getNode(parent);
        
        NonDeterministicBuildNode child = NonDeterministicNodeAdapter.nonDeterministicNode(net, o);  
        
        transitions[i++] = child; 
      }
      
      RegExNode node = new RegExNode(transitions);
      node.regex = toString();
      return node;
      
    }
  }


  /**
   * Regular expression operator which takes a group of sub-expressions, and creates a
   * sequence. This is the only RegExElement that can be used for a nullop, so as a special
   * dispensation we allow it to take a zero-length array of sub expressions. 
   */
  private class RegExConcatenation implements RegExElement
  {
    RegExElement args[];
    
    RegExConcatenation(RegExElement[] args)
    {
      this.args = args;
    }
    
    public int build(int node) throws DLTException
    {
        // Builds from right to left, so each part's start node becomes the continuation of the
        // part before it; it stops with -1 as soon as a part produces nothing, and with no parts
        // it returns node.
        for (int i = args.length - 1; i >= 0; i--)
      {
        if (node == -1)
          return -1;
        node = args[i].build(node);
      }
      
      return node;
    }

    public String toString()
    {
      String str = "";
      if (args.length > 0)
        str += args[0];
      
      for (int i = 1; i < args.length; i++)
        str += " " + args[i];
      return str;
    }

    @Override
    public Object getNode(Object parent) throws DLTException
    {
      // Threads the parent backwards the same way: each part's graph becomes the parent of the
      // part to its left.
      for (int i = args.length - 1; i >= 0; i--)
      {
        Object node = args[i].getNode(parent);
        parent = node;
      }
      
      return parent;
    }
  }
  
  private class RegExIntValue implements RegExElement
  {
      final int idx;
      final int val;
      
      RegExIntValue(int idx, int val)
      {
          this.idx = idx;
          this.val = val;
      }
      
      @Override
      public int build(int node) throws DLTException
      {
          // The given node is passed as the first argument, where the other callers pass
          // REFERRER_NONE, and the stored value goes in at idx in place of a child node.
          return net.modifyNode(node, idx, val);
      }
      
      public String toString()
      {
          return "" + idx + "->" + val;
      }

      @Override
      public RegExNode getNode(Object parent) throws DLTException
      {
          // Like build, the value transition is added next to the parent, which is reached by an
          // epsilon.
          RegExNode node = new RegExNode(idx, val);
          node.epsilons = new NonDeterministicBuildNode[] { NonDeterministicNodeAdapter.nonDeterministicNode(net, parent) };
          return node;
      }
  }

  private class RegExTransition implements RegExElement
  {
    final int trans;
    
    RegExTransition(int trans)
    {
      this.trans = trans;
    }
    
    public int build(int node) throws DLTException
    {
      // Creates a node with a single transition at index trans that leads to the continuation
      // node.
      return net.modifyNode(REFERRER_NONE, trans, node);
    }

    public String toString()
    {
      return "" + trans;
    }

    @Override
    public RegExNode getNode(Object parent)
    {
      // A single transition at index trans whose child is the parent graph.
      return new RegExNode(trans, parent);
    }

   
  }
  
  /**
   * Graph node of the getNode path, in three shapes: one transition, epsilons only, or parallel
   * index and child arrays of equal length. One pos field serves both kinds of enumeration, so an
   * epsilon enumeration and a transition enumeration cannot run interleaved.
   */
  static class RegExNode implements NonDeterministicBuildNode
  {
      NonDeterministicBuildNode[] epsilons;
      Object[] transitions;
      int[] indices;
      int pos;
      
      String regex;
      
      RegExNode(int index, Object other)
      {
          this.epsilons = null;
          this.transitions = new Object[1];
          this.indices = new int[1];
          transitions[0] = other;
          indices[0] = index;
      }
      
      RegExNode(NonDeterministicBuildNode[] epsilons)
      {
          this.epsilons = epsilons;
          this.transitions = new Object[0];
          this.indices = new int[0];
      }
      
      RegExNode(int[] indices, Object[] transitions)
      {
          this.epsilons = null;
          this.transitions = transitions;
          this.indices = indices;
      }

      @Override
      public void updateMaxIndex() throws DLTException
      {
      }

      @Override
      public void startEnumeration() throws DLTException
      {
          // nextTransition increments pos before it reads, so starting at -1 makes the first call
          // land on index 0.
          pos = -1;
      }

      @Override
      public boolean startEpsilonEnumeration() throws DLTException
      {
          pos = 0;
          // nextEpsilonTransition may be called only when this returns true, since with null
          // epsilons it would throw NullPointerException.
          return epsilons != null;
      }

      @Override
      public NonDeterministicBuildNode nextEpsilonTransition()
      {
          // Returns null once all epsilons have been handed out.
          if (pos == epsilons.length)
              return null;
          
          return epsilons[pos++];
      }

      @Override
      public boolean nextTransition()
      {
          pos++;
          return pos < transitions.length;
      }

      @Override
      public Object getChild() throws DLTException
      {
          return transitions[pos];
      }

      @Override
      public int getIndex()
      {
          return indices[pos];
      }
      
      @Override
      public String toString()
      {
          // Loop and alternation nodes set regex for readable output; the other nodes list their
          // epsilons and then index:child pairs with no separator between pairs.
          if (regex != null)
              return regex;
          
          String str = "";
          if (epsilons != null)
              str += ':' + Arrays.toString(epsilons);
          for (int i = 0; i < transitions.length; i++)
          {
              str += indices[i];
              str += ':';
              str+=transitions[i];
          }
          
          return str;
      }

    @Override
    public void endEnumeration()
    {
        
    }
  }
  
  public static interface RegExElement
  {
    /**
     * Receives the node that follows this element and returns the element's start node, or -1 when
     * nothing can match.
     */
    public int build(int node) throws DLTException;

    /**
     * Receives the graph object that follows and returns this element's graph: a RegExNode, a
     * BuildNode or an Integer, as handled by toBuildNode.
     */
    public Object getNode(Object parent) throws DLTException;
  }

}
