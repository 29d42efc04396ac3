package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Adapter from <code>NonDeterministicBuildNode</code> to
 *  <code>BuildNode</code>.
 * Accepts NonDeterministicBuildNodes (including  Integer or BuildNode)
 * and provides a BuildNode.
 * 
 *
 */
public class NonDeterministicNodeAdapter {
    
    /** Copyright statement
     * 
     * @return statement
     */
    static String copyright() { return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n"; }
    
    /** Hash set of state objects.
     * 
     * @return hash set
     */
    Set<NonDeterministicBuildNode> makeSet(int size) {
        // Membership here, and so duplicate detection during expansion, depends on the equals and
        // hashCode of the node objects.
        return new HashSet<NonDeterministicBuildNode>(size);
    }
    
    /** Construct an adapter.
     * 
     * @param net transition network helper
     */
    public NonDeterministicNodeAdapter(NetGeneric net) {
        this.net = net;
    }
    
    /** NetGeneric for use in the construction. */
    NetGeneric net;
    
    /** Factory method.
     * This doesn't actually return and <code>NonDeterministicNodeAdapter</code>,
     * but something that implements <code>BuildNode</code>.
     * 
     * @param nd node
     * @return tree node appropriate for node
     */
    public static AdapterBase createAdapter(NonDeterministicBuildNode nd, NetGeneric net) {
        // Up to 128 indices fit a dense array of length getMaxIndex(). Larger index ranges use a
        // map that is sorted at enumeration time, so memory follows the transitions actually
        // present rather than the index range.
        NonDeterministicNodeAdapter factory = new NonDeterministicNodeAdapter(net);
        
        //Use direct for chars, mapped for int.
        if (net.getMaxIndex() <= 128)
            return factory.new Direct(nd);  
        else
            return factory.new Mapped(nd);  
    }
    
    /** Hack to convert an object to an integer.
     * If not otherwise possible, return null.
     * 
     * @param val value to convert
     * @return new integer value
     */
    Integer getInteger(Object val) {
        // Only Integer values and finalized BuildNodes have a node number. An unfinalized
        // BuildNode yields null, which the payload merge paths assert against.
        if (val instanceof Integer) {
            return (Integer)val;
        }
        if (val instanceof BuildNode) {
            if (!((BuildNode)val).isFinalized()) {
                return null;
            }
            return ((BuildNode)val).getAssignedNode();
        }
        
        return null;
    }
    
    
    
    /** Factory method to wrap an Integer or BuildNode is necessary.
     * No-op if the object is already a <code>NonDeterministicBuildNode</code>.
     * Expands the node if it wasn't already finalized.
     * 
     * @param net transition-network related helper class
     * @param nd object to wrap
     * @return non-deterministic build node
     * @throws DLTException for an error in the construction
     */
    static NonDeterministicBuildNode nonDeterministicNode(NetGeneric net, Object nd) throws DLTException {
        if (nd instanceof NonDeterministicBuildNode) {  //most common case
            return (NonDeterministicBuildNode)nd;
        }
        else if (nd instanceof Integer) {
            return new AssignedNodeWrapper(net, (Integer) nd);
        }
        else {
            // Anything that is neither a NonDeterministicBuildNode nor an Integer is cast to
            // BuildNode, so any other type throws ClassCastException.
            BuildNode bn = (BuildNode)nd;
            // A finalized node is already in the net, so it is read back through its assigned
            // number rather than its own enumeration.
            if (bn.isFinalized()) {
                return new AssignedNodeWrapper(net, bn.getAssignedNode());
            }
            // An unfinalized node is expanded first, and the expanded result, not the node passed
            // in, is what gets wrapped.
            BuildNode expandedNode = bn.expandNode();
            return new NDWrapper(expandedNode);
        }
    }
    
    /** Base for the adapters.
     * 
     *
     */
    abstract class AdapterBase extends BuildNodeBase {
        /** All of the collated objects.
         */
        Set<NonDeterministicBuildNode> nodes;
        
        /** Marked nodes have objects which cannot be deleted (i.e. in the main transition table).
         */
        boolean marked = false;
        
        /** Is the node expanded?.
         */
        boolean expanded = false;
        
        /** Construct a base object.
         * 
         * @param n object to wrap in the node set
         */
        public AdapterBase(NonDeterministicBuildNode n) {
            super();
            // The set stays mutable because link merging in startEnumeration adds more nodes to
            // it.
            this.nodes = makeSet(9);
            nodes.add(n);
        }
        
        /** Construct a base object wrapping the set.
         * 
         * @param set set to wrap
         */
        public AdapterBase(Set<NonDeterministicBuildNode> set) {
            super();
            // The set is used as given, not copied, so later additions through link merging are
            // seen by every holder.
            this.nodes = set;
        }
        
        /** Construct a new node and expand and collate it.
         * 
         * @param nodeSet set of child nodes
         * @return new, expanded node
         */
        abstract AdapterBase newNode(Set<NonDeterministicBuildNode> nodeSet);
        
        /** Follow all epsilon transitions and collect the reachable nodes.
         * 
         * @return expanded node
         * @throws DLTException for an error in the node
         */
        @Override
        public BuildNode expandNode() throws DLTException {
            // Breadth-first closure over epsilon transitions. additions is created lazily, so a
            // node without epsilon transitions returns itself without allocating. It starts as a
            // copy of nodes, so the closure includes the originals and nodes itself is left
            // unchanged. When any epsilon transition exists, a new node of the same kind is built
            // over the whole closure and returned instead of this one.
            Set<NonDeterministicBuildNode> additions = null;
            //this is the frontier
            List<NonDeterministicBuildNode> todo_list = null; 
            for(NonDeterministicBuildNode child: nodes) {
                if (!child.startEpsilonEnumeration()) continue;
                
                if (additions == null) {
                    additions = makeSet(nodes.size()+8);
                    additions.addAll(nodes);
                }
                
                NonDeterministicBuildNode e;
                while ((e = child.nextEpsilonTransition()) != null) {
                    // A node already in the closure, including the originals, is not queued again,
                    // so each node's epsilon transitions are enumerated at most once.
                    if (!additions.add(e)) continue;  //already present
                    if (todo_list == null) {
                        todo_list = new ArrayList<NonDeterministicBuildNode>();
                    }
                    todo_list.add(e);
                }
            }
            
            if (todo_list == null) {
                return setExpanded();
            }
            
            List<NonDeterministicBuildNode> todo_list2 = new ArrayList<NonDeterministicBuildNode>();
            do {
                //flip todo lists
                List<NonDeterministicBuildNode> temp = todo_list;
                todo_list = todo_list2;
                todo_list2 = temp;

                // This clears the list from two rounds back, never the frontier about to be read.
                todo_list.clear();
                for(NonDeterministicBuildNode parent: todo_list2) {
                    if (!parent.startEpsilonEnumeration()) continue;
                    NonDeterministicBuildNode e;
                    while ((e = parent.nextEpsilonTransition()) != null) {
                        if (!additions.add(e)) continue;  //already present
                        todo_list.add(e);
                    }
                }
            } while (!todo_list.isEmpty());
            
            //build and collate the complete set
            return newNode(additions).setExpanded(); 
        }
        
        /** Set this node as expanded and return it.
         * 
         * @return this node
         */
        private AdapterBase setExpanded() {
            expanded = true;
            return this;
        }
        
        /** Update the maximum index of every collated node.
         * 
         * @throws DLTException for an error in the node
         */
        public void updateMaxIndex() throws DLTException {
            for(NonDeterministicBuildNode nd: nodes) {
                nd.updateMaxIndex();
            }
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#markEnumeration()
         */
        @Override
        public int markEnumeration() {
            // Marked nodes keep their collated transitions after endEnumeration, because they sit
            // in the main transition table.
            marked = true;
            return super.markEnumeration();
        }
        
        @Override
        public String toString() {
            // An assigned_node of Integer.MIN_VALUE counts as unassigned; otherwise the number
            // follows an "A".
            return nodes.toString()+(assigned_node!=Integer.MIN_VALUE?"A"+assigned_node:"");
        }
        
        @Override
        public int hashCode() {
            // Equality and hash cover only the node set. Nodes must not be added to the set while
            // the adapter sits in a hashed collection, since the hash follows the set.
            return nodes.hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (this == obj) return true;
            // getClass rather than instanceof keeps a Direct and a Mapped over the same set
            // unequal.
            if (getClass() != obj.getClass()) {
              return false;
            }
            AdapterBase adapter = (AdapterBase) obj;
            return nodes.equals(adapter.nodes);
        }
    }
    
    /** Direct adapter.
     * 
     *
     */
    class Direct extends AdapterBase {
        
        /** The transitions table has all of the (collated) information about the
         * full set of transitions for this node.  If the object isn't just an 
         * integer node, then it's a Direct node whose children were also
         * collated.
         * This must have a length of maxIndex.
         */
        Object[] transitions;
        
        /** Construct a direct node from a non-deterministic node.
         * @param n non-deterministic node
         */
        public Direct(NonDeterministicBuildNode n) {
            super(n);
        }

        /** Construct a direct node from a set.
         * @param set nodes set to wrap
         */
        public Direct(Set<NonDeterministicBuildNode> set) {
            super(set);
        }
        
        /** Collate the transitions of all nodes and begin enumeration.
         * 
         * @throws DLTException for an error in the node
         */
        public void startEnumeration() throws DLTException {
            // Only expanded nodes may be enumerated: epsilon targets must already be in nodes for
            // their transitions to be collated here.
            assert expanded;
            
            // The array has length getMaxIndex(), so every index a subnode returns must be below
            // it.
            transitions = new Object[net.getMaxIndex()]; //this is where the collation occurs
            
            //Build the complete set of transitions; collate duplicates
            for(NonDeterministicBuildNode subnode: nodes) {
                subnode.startEnumeration();
                
                while (subnode.nextTransition()) {
                    final Object subchild = subnode.getChild();
                    if (subchild == null) continue;     //Ignore null transitions.
                    
                    int subindex = subnode.getIndex();
                    
                    Object cpchild = transitions[subindex];
                    if (cpchild != null) {  //is there already a transition with this index?  link and merge them.
                        // Indices below getFirstLinkIndex() carry payload numbers rather than
                        // links. Two transitions on the same such index are combined by that
                        // index's PayloadManipulator. For example, SimpleInteger merges -1 and 5
                        // to 5, and throws on 5 and 7.
                        if (subindex < net.getFirstLinkIndex()) {  //not a link 
                            //combine the sub-nodes                     
                            Integer cpchild_i, subchild_i;
                            subchild_i = getInteger(subchild);
                            cpchild_i = (Integer)cpchild;
                            assert cpchild_i != null && subchild_i != null;
                            //Merge the payloads
                            cpchild_i = net.getPayloadManipulator(subindex).mergeInternal(subchild_i, cpchild_i);
                            transitions[subindex] = cpchild_i; 
                        }
                        else {
                            //it's a link.  Just add this to  merged nodes.
                            AdapterBase bn;
                            // A link merged before already holds an adapter. Otherwise the plain
                            // target is wrapped in a new Direct that replaces it in the table, and
                            // the new target then joins that adapter's node set.
                            if (cpchild instanceof AdapterBase) {
                                bn = (AdapterBase)cpchild;
                            }
                            else {
                                //need to combine cp with child
                                bn = new Direct(nonDeterministicNode(net, cpchild));
                                transitions[subindex] = bn;
                            }
                            bn.nodes.add(nonDeterministicNode(net, subchild));
                        }
                    }
                    else {  //new; 
                        // A non-deterministic child gets its own Direct, so its epsilon closure
                        // and collation happen when that adapter is expanded and enumerated.
                        if (subchild instanceof NonDeterministicBuildNode) {
                            transitions[subindex] = new Direct((NonDeterministicBuildNode)subchild);
                        }
                        else {
                            assert subchild instanceof Integer || subchild instanceof BuildNode;
                            // Payload indices store the node number, while link indices keep the
                            // child object as it is.
                            Object adds = subindex < net.getFirstLinkIndex()? getInteger(subchild) : subchild;  
                            transitions[subindex] = adds;
                        }
                    }
                }
                
                subnode.endEnumeration();
            }
            
            // nextTransition pre-increments, so the first index it examines is 1.
            depth = 0;      
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#getChild()
         */
        /** Get the current child.
         * 
         * @throws DLTException for an error in the node
         */
        public BuildNode getChild() throws DLTException {
            // Integer entries become assigned nodes on demand; every other entry is already a
            // BuildNode.
            Object thing = transitions[depth];
            if (thing instanceof Integer) {
                return makeAssignedNode((Integer)thing);
            }
            else {
                return (BuildNode)thing;
            }
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#getIndex()
         */
        /** Get the current index.
         * 
         * @return current index
         */
        public int getIndex() {
            return depth;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#nextTransition()
         */
        /** Get the next transition.
         * 
         * @return true, if there is a next transition.
         */
        public boolean nextTransition() {
            int maxIndex = net.getMaxIndex();

            // Scans forward to the next non-null slot. Reaching maxIndex ends the enumeration and
            // leaves depth unchanged.
            int i = depth;
            do {
                i++;  
                
                if (i == maxIndex) {    //iterated all the way down
                    return false;
                }
            } while ((transitions[i] == null)); //no transition for this index
            
            depth = i;
            return true;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#endEnumeration()
         */
        /** End enumeration.
         * 
         */
        public void endEnumeration() {
            super.endEnumeration();
            // Unmarked nodes drop the table after enumeration; the next startEnumeration rebuilds
            // it.
            if (!marked) {
                transitions = null;
            }
        }

        @Override
        AdapterBase newNode(Set<NonDeterministicBuildNode> nodeSet) {
            return new Direct(nodeSet);
        }
    }
    
    /** Mapped adapter.
     * 
     *
     */
    class Mapped extends AdapterBase {
                      

        /** The transitions list has all of the (collated) information about the
         * full set of transitions for this node, sorted by index.  If the object
         * isn't just an integer node, then it's a Mapped node whose children were also
         * collated.
         */
        List<Map.Entry<Integer,Object>> transition_list; 
        
        /** Construct a mapped node from a non-deterministic node.
         * @param n non-deterministic node
         */
        public Mapped(NonDeterministicBuildNode n) {
            super(n);
        }

        /** Construct a mapped node from a set.
         * @param set nodes set to wrap
         */
        public Mapped(Set<NonDeterministicBuildNode> set) {
            super(set);
        }

        
        /** Collate the transitions of all nodes and begin enumeration.
         * 
         * @throws DLTException for an error in the node
         */
        public void startEnumeration() throws DLTException {
            assert expanded;
            
            // Same collation as Direct, keyed by index in a HashMap, so only present indices take
            // space.
            Map<Integer,Object> map = new HashMap<Integer,Object>(); //this is where the collation occurs
            
            //Build the complete set of transitions; collate duplicates
            for(NonDeterministicBuildNode subnode: nodes) {
                subnode.startEnumeration();
                
                while (subnode.nextTransition()) {
                    final Object subchild = subnode.getChild();
                    if (subchild == null) continue;     //Ignore null transitions.
                    
                    int subindex = subnode.getIndex();
                    
                    Object cpchild = map.get(subindex);
                    if (cpchild != null) {  //is there already a transition with this index?  link and merge them.
                        if (subindex < net.getFirstLinkIndex()) {  //not a link
                            //combine the sub-nodes                     
                            Integer cpchild_i, subchild_i;
                            subchild_i = getInteger(subchild);
                            cpchild_i = (Integer)cpchild;
                            assert cpchild_i != null && subchild_i != null;
                            //Merge the payloads
                            cpchild_i = net.getPayloadManipulator(subindex).mergeInternal(subchild_i, cpchild_i);
                            map.put(subindex,cpchild_i); 
                        }
                        else {
                            //it's a link.  Just add this to  merged nodes.
                            AdapterBase bn;
                            if (cpchild instanceof AdapterBase) {
                                bn = (AdapterBase)cpchild;
                            }
                            else {
                                //need to combine cp with child
                                bn = new Mapped(nonDeterministicNode(net, cpchild));
                                map.put(subindex,bn);
                            }
                            bn.nodes.add(nonDeterministicNode(net, subchild));
                        }
                    }
                    else {  //new; 
                        if (subchild instanceof NonDeterministicBuildNode) {
                            map.put(subindex, new Mapped((NonDeterministicBuildNode)subchild));
                        }
                        else {
                            assert subchild instanceof Integer || subchild instanceof BuildNode;
                            Object adds = subindex < net.getFirstLinkIndex()? getInteger(subchild) : subchild;  
                            map.put(subindex, adds);
                        }
                    }
                }
                
                subnode.endEnumeration();
            }
            
            // HashMap order is arbitrary, so entries are sorted by index to enumerate in ascending
            // order.
            transition_list = new ArrayList<Map.Entry<Integer,Object>>(map.size());
            transition_list.addAll(map.entrySet());
            Collections.sort(transition_list,new Comparator<Map.Entry<Integer,Object>>() {

                public int compare(Map.Entry<Integer, Object> e1, Map.Entry<Integer, Object> e2) {
                    return e1.getKey()-e2.getKey();
                }
                
            });
            
            // Starts at -1 so the first nextTransition lands on list entry 0.
            depth = -1;      
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#endEnumeration()
         */
        public void endEnumeration() {
            super.endEnumeration();
            if (!marked) {
                // Unmarked nodes drop the list after enumeration; the next startEnumeration
                // rebuilds it.
                transition_list = null;
            }
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#getChild()
         */
        public BuildNode getChild() throws DLTException {
            // depth indexes the sorted list, not the transition index; getIndex maps it back to
            // the key.
            Object thing = transition_list.get(depth).getValue();
            if (thing instanceof Integer) {
                return makeAssignedNode((Integer)thing);
            }
            else {
                return (BuildNode)thing;
            }
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#getIndex()
         */
        public int getIndex() {
            return transition_list.get(depth).getKey();
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.BuildNodeBase#nextTransition()
         */
        public boolean nextTransition() {
            // After a false return depth stays past the end, so getChild and getIndex must not be
            // called.
            depth++;
            return depth < transition_list.size();
        }

        @Override
        AdapterBase newNode(Set<NonDeterministicBuildNode> nodeSet) {
            return new Mapped(nodeSet);
        }
    }

    /**
     * Node wrapper to convert an <code>Integer</code> or
     * <code>Transition.BuildNodeBase</code> into a 
     * NonDeterministicBuildNode.
     *
     */
    static class AssignedNodeWrapper implements NonDeterministicBuildNode {
        
        /** NetGeneric for use in the construction. */
        NetGeneric net;
                
        /** The node wrapped by this wrapper. */
        int node;
        
        /** Current position in enumeration. */
        int pos;
        
        /** Construct for an assigned node.
         * 
         * @param assigned_node node
         */
        public AssignedNodeWrapper(NetGeneric net, int assigned_node) {
            super();
            this.net = net;
            this.node = assigned_node;
        }

        /**  Has no epsilon transitions.
         */
        public boolean startEpsilonEnumeration() throws DLTException {
            // A node already assigned in the net has no epsilon transitions.
            return false;
        }

        /**  Has no epsilon transitions.
         */
        public NonDeterministicBuildNode nextEpsilonTransition() {
            // The adapter only calls this after startEpsilonEnumeration returns true, so it is
            // never reached that way.
            assert false;
            return null;
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#startEnumeration()
         */
        public void startEnumeration() throws DLTException {
            // Set to 0 so the pre-incrementing nextTransition tests index 1 first.
            pos = 0;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#getChild()
         */
        public Object getChild() throws DLTException {
            return net.transitionValue(node, pos);
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#getIndex()
         */
        public int getIndex() {
            return pos;
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#nextTransition()
         */
        public boolean nextTransition() {
            int maxIndex = net.getMaxIndex();
            // Skips indices with no transition in the net, and returns false once pos reaches
            // getMaxIndex().
            while (++pos < maxIndex){
                if (net.transitionPresent(node, pos)) {
                    return true;
                }
            }
            return false;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#endEnumeration()
         */
        public void endEnumeration() {
            //nothing to do
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#updateMaxIndex()
         */
        public void updateMaxIndex() throws DLTException {
            //nothing to do
        }


        
        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Equal to another wrapper, an Integer or a finalized BuildNode with the same node
            // number. hashCode is the number itself, as with Integer.hashCode, so an Integer with
            // that value hashes alike.
            if (obj instanceof AssignedNodeWrapper) {
                return this.node == ((AssignedNodeWrapper)obj).node;
            }
            else if (obj instanceof Integer) {
                int node2 = (Integer)obj;
                return this.node == node2;
            }
            else if (obj instanceof BuildNode) {
                BuildNode bn = (BuildNode)obj;
                if (!bn.isFinalized()) return false;
                int node2 = bn.getAssignedNode();
                return this.node == node2;
            }
            else {
                return false;
            }
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */ 
        /** simple hash. */
        @Override
        public int hashCode() {
            return node;
        }
    }
    
    
    /**
     * Node wrapper to convert a <code>BuildNode</code> into a 
     * NonDeterministicBuildNode.  They are wrapped to avoid changing the
     * original object.
     *
     */
    static class NDWrapper implements NonDeterministicBuildNode {
        
        /** Build node to adapt. */
        BuildNode bn;
                                
        /** Construct an NDWrapper for a build node.
         * 
         * @param bn build node to adapt
         */
        public NDWrapper(BuildNode bn) {
            super();
            // The wrapper holds the node by reference, and enumeration state lives in bn, so two
            // wrappers over one node share it.
            this.bn = bn;
        }

        /** BuildNodes should never have epsilon transitions.
         * 
         * @return false
         */
        public boolean startEpsilonEnumeration() throws DLTException
        { return false; }


        /** BuildNodes should never have epsilon transitions.
         * 
         * @return null
         */
        public NonDeterministicBuildNode nextEpsilonTransition() {
            assert false;
            return null;    //BuldNodes should never have epsilon transitions
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#startEnumeration()
         */
        public void startEnumeration() throws DLTException {
            bn.startEnumeration();
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#getChild()
         */
        public Object getChild() throws DLTException {
            return bn.getChild();
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#getIndex()
         */
        public int getIndex() {
            return bn.getIndex();
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#nextTransition()
         */
        public boolean nextTransition() {
            return bn.nextTransition();
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#endEnumeration()
         */
        public void endEnumeration() {
            bn.endEnumeration();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Equal to a wrapper over an equal node or to such a BuildNode directly, and the hash
            // is bn's, so a wrapper and its node match in sets.
            if (obj instanceof NDWrapper) {
                return bn.equals(((NDWrapper)obj).bn);
            }
            else if (obj instanceof BuildNode) {    //Allow it to work ether way
                return bn.equals(obj);
            }
            else {
                return false;
            }
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */ 
        @Override
        public int hashCode() {
            return bn.hashCode();
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.NonDeterministicBuildNode#updateMaxIndex()
         */
        public void updateMaxIndex() throws DLTException {
            bn.updateMaxIndex();
        }

    }
    
}
