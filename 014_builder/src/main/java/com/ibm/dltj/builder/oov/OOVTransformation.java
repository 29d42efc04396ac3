/*
 * Rebuilds a NetGenericDictionary so that subtrees whose final glosses are dominated by one
 * collection are replaced by a generic gloss transition. The OOVNode constructor walks the net
 * depth-first from its first base, memoizing nodes by base id and summing each subtree's gloss
 * counts. process wraps the root in an OOVMergerNode and hands it to attachFSA, which pulls the
 * new automaton through gatherLinks, transitionPresent, transitionValue and getTransition. Each
 * merger node inherits or replaces its parent's generic collection, and edges wholly covered by it
 * are dropped unless a short word below keeps a gloss. Afterwards every OOVNode releases its gloss
 * reference.
 */
package com.ibm.dltj.builder.oov;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.fst.GlossCollectionHandler;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.netgeneric.Merger;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OOVTransformation extends OOVProcessor
{
    /**
     * One OOVNode per net base id, filled during construction and walked again in process to
     * dispose every node.
     */
    final HashMap<Integer, OOVNode>    _nodeMap;
    final GlossCollectionHandler       _glosses;
    final NetGeneric                   _net;
    final DictionarySupport            _support;

    /**
     * Transition indexes that carry a node's own gloss and its generic gloss; other links start at
     * the net's first link index.
     */
    private final static int INDEX_GLOSS   = 0x03;
    private final static int INDEX_GENERIC = 0x02;


    public static boolean isSupported(DictionarySupport support)
    {
        return (support.getNet() instanceof NetGenericDictionary);
    }

    public OOVTransformation(DictionarySupport support)
    {
        NetGenericDictionary dict = (NetGenericDictionary) support.getNet();
        _net = dict.getNet();

        _glosses = dict.getGlossCollectionHandler();
        _nodeMap = new HashMap<Integer, OOVNode>();
        _support = support;
    }


    @Override
    public void process() throws DLTException
    {
        Merger.MergerNode fsa =
            new OOVNode(_net.first_base()).makeMergerNode(null);
        _net.modifyEntry(NetGeneric.IndexIterator.Root, new NetGeneric.ChangeEncapsulator.Setter(-1));
        _net.attachFSA(NetGeneric.IndexIterator.Root, fsa);

        // Disposal runs only after attachFSA, because merger nodes return the OOVNodes' glosses
        // while the new automaton is built.
        Iterator<OOVNode> it = _nodeMap.values().iterator();
        while (it.hasNext()) {
            OOVNode node = it.next();
            node.dispose();
        }
    }

    /**
     * Shared empty tally that each OOVNode exposes while its constructor is still running.
     */
    final OOVMorphologyCollection EmptyMorphCollection = new OOVMorphologyCollection();

    @SuppressWarnings("synthetic-access")
    private class OOVNode
    {
        final int _nodeid;
        final List<OOVNode> _nextnodes;
        final int[] _nextidx;
        GlossCollection _gloss;
        private int _glossIndex;
        private OOVMorphologyCollection collection;


        OOVNode(int node)
        {
            _nodeid = node;
            collection = EmptyMorphCollection;
            _gloss = null;
            _nextnodes = new ArrayList<OOVNode>();

            OOVMorphologyCollection gathered_coll = new OOVMorphologyCollection();

            // Registered before the children are visited, so a child that leads back here finds
            // this node instead of recursing again; such a child merges the still-empty
            // placeholder tally.
            _nodeMap.put(new Integer(node), this);

            int mi = _net.getMaxIndex();
            // Children are built before being summed, so each child's tally is already complete
            // unless that child is still under construction.
            for (int i = _net.getFirstLinkIndex(); i < mi; i++) {
                if (_net.transitionPresent(node, i)) {
                    int child_base = _net.transitionValue(node, i);

                    OOVNode child = _nodeMap.get(new Integer(child_base));
                    if (child == null)
                        child = new OOVNode(child_base);

                    gathered_coll.addCollection(child.collection);
                    _nextnodes.add(child);
                }

            }

            // _nextidx holds the present link indexes in ascending order, position for position
            // with _nextnodes; the binary searches in OOVMergerNode depend on both facts.
            _nextidx = new int[_nextnodes.size()];

            int tc = 0;
            for (int i = _net.getFirstLinkIndex(); i < mi; i++) {
                if (_net.transitionPresent(node, i)) {
                    _nextidx[tc++] = i;
                }
            }

            if (_net.transitionPresent(node, INDEX_GLOSS)) {
                _glossIndex = _net.transitionValue(node, INDEX_GLOSS);
                // The reference taken here is released in dispose, which process calls only after
                // the merger has read the gloss.
                _glossIndex = _glosses.reference(_glossIndex);
                _gloss = _glosses.getGlossByIdx(_glossIndex);
                gathered_coll.addNodeGlossCollection(_gloss);
            }
            else {
                _gloss = null;
                _glossIndex = -1;
            }

            // Published only now, so until the constructor ends other nodes see the empty
            // placeholder.
            collection = gathered_coll;
        }


        /**
         * True when this node or a descendant still below the threshold depth has its own gloss;
         * e.g. from depth 3 it checks this node and its children at depth 4, then stops because
         * the increment reaches 5.
         */
        boolean containsNonDeletableGloss(int depth)
        {
            if (depth >= OOV_SHORTWORD_THRESHOLD)
                return false;
            if (_gloss != null)
                return true;
            if (++depth == OOV_SHORTWORD_THRESHOLD)
                return false;

            Iterator<OOVNode> it = _nextnodes.iterator();
            while (it.hasNext()) {
                OOVNode n = it.next();
                if (n.containsNonDeletableGloss(depth))
                    return true;
            }
            return false;
        }


        /**
         * The edge to this node is kept when the parent has no generic collection, when this
         * subtree holds any collection besides the parent's generic one, or when a short word here
         * keeps its own gloss.
         */
        boolean nodePresent(OOVMergerNode parent)
        {
            return (parent._genGloss == null
                || !(collection.isFullMatch(parent._genGloss))
                || containsNonDeletableGloss(parent._depth + 1));
        }


        OOVMergerNode makeMergerNode(OOVMergerNode parent)
        {
            if (parent == null)
                return new OOVMergerNode(this, parent, 0, null);

            int depth = parent._depth + 1;
            GlossCollection gen_gloss;

            // A node whose only counted gloss is its own picks no new collection and inherits the
            // parent's.
            if (_gloss != null && collection.getCoverage() == 1) {
                gen_gloss = null;
            }
            else {
                // Passing the parent's collection makes the call return null while that collection
                // is still as popular, so the node inherits instead of switching.
                gen_gloss = collection.getMostPopularGlossCollection(depth,
                    parent._genGloss);
            }

            if (gen_gloss == null)
                gen_gloss = parent._genGloss;

            return new OOVMergerNode(this, parent, depth, gen_gloss);
        }


        void dispose()
        {
            _glosses.dereference(_glossIndex);
        }
    }

    /**
     * One node of the automaton handed to the merger: a net node seen at a given depth under a
     * given generic collection, so one OOVNode can back many merger nodes.
     */
    @SuppressWarnings("synthetic-access")
    private class OOVMergerNode implements Merger.MergerNode
    {
        private final OOVMergerNode _parent;
        private final OOVNode       _node;
        final GlossCollection       _genGloss;
        final int                   _depth;


        OOVMergerNode(OOVNode node, OOVMergerNode parent, int depth,
            GlossCollection gen_gloss)
        {
            _node = node;
            _parent = parent;
            _genGloss = gen_gloss;
            _depth = depth;
        }


        public boolean startCopy() throws DLTException
        {
            return true;
        }


        public int[] gatherLinks()
        {
            return _node._nextidx;
        }


        public boolean transitionPresent(int index)
        {
            switch (index)
            {
                case INDEX_GENERIC:
                    // Emitted only where the generic collection changes; the root's is null, so
                    // the check stops before reading its missing parent.
                    return _genGloss != null && !(_genGloss.equals(_parent._genGloss));

                case INDEX_GLOSS:
                    // Words shorter than the threshold keep their own gloss even when it equals
                    // the generic one; from depth 5 on it is emitted only where it differs.
                    return (_createSpecificGlosses && _node._gloss != null && (_depth < OOV_SHORTWORD_THRESHOLD || !_node._gloss
                        .equals(_genGloss)));

                default:
                    // Indexes below the first link index, other than the two gloss indexes, never
                    // hold a transition.
                    if (index < _net.getFirstLinkIndex())
                        return false;
                    int i = Arrays.binarySearch(_node._nextidx, index);
                    // The search position doubles as the index into _nextnodes because the two are
                    // parallel.
                    return (i >= 0 && _node._nextnodes.get(i).nodePresent(this));
            }
        }


        @SuppressWarnings("deprecation")
        public Object transitionValue(int index) throws DLTException
        {
            switch (index)
            {
                case INDEX_GENERIC:
                    // The generic form is rebuilt from _genGloss through getGenericCollection on
                    // each call.
                    return getGenericCollection(_genGloss, _support);

                case INDEX_GLOSS:
                    return _node._gloss;

                default:
                    assert (false);
                    return null;
            }
        }


        public Merger.MergerNode getTransition(int index)
        {
            int i = Arrays.binarySearch(_node._nextidx, index);
            assert (i >= 0);
            // A new child merger node is made on each call, with this node as its parent.
            return _node._nextnodes.get(i).makeMergerNode(this);
        }


        public void finalizeCopy()
        {
        }


        @Override
        public int hashCode()
        {
            // Built from the same parts as equals, with depth capped at the threshold, so merger
            // nodes at depths 5 and 7 over one net node with equal parent collections hash and
            // compare alike.
            return Utils.combineHash(
                _node._nodeid,
                Math.min(_depth, OOV_SHORTWORD_THRESHOLD),
                (_parent != null && _parent._genGloss != null) ? _parent._genGloss
                    .hashCode() : 0);
        }


        @Override
        public boolean equals(Object rhs)
        {
            if (rhs == this)
                return true;
            if (!(rhs instanceof OOVMergerNode))
                return false;
            OOVMergerNode mn = (OOVMergerNode) rhs;
            if (mn._node._nodeid != _node._nodeid
                || Math.min(mn._depth, OOV_SHORTWORD_THRESHOLD) != Math.min(
                    _depth, OOV_SHORTWORD_THRESHOLD))
                return false;
            // Past the id and depth test, nodes match when they share a parent object or their
            // parents' generic collections are both null or equal.
            if (mn._parent == _parent)
                return true;
            if (_parent == null || mn._parent == null)
                return false;
            if (mn._parent._genGloss == _parent._genGloss)
                return true;
            return (_parent._genGloss != null && _parent._genGloss
                .equals(mn._parent._genGloss));
        }
    }
}
