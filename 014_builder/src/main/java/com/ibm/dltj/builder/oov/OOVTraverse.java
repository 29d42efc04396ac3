/*
 * Prunes a MultiNet dictionary automaton in place, replacing long-word subtrees that end in one
 * dominant gloss collection with a single generic gloss node. process first runs
 * buildNodeTableTraverse to tally, bottom-up, the gloss collections on final states below every
 * node, then runs trim from the first node and drops the tally. trim and trimChildNode recurse
 * into each other, carrying currRemove, the collection now being absorbed, and the length so far.
 * A subtree that reduces wholly to currRemove is cut from its parent, while a subtree whose
 * dominant collection differs gets a new gloss or pointer gloss node in front; pointer gloss nodes
 * are handled in trimChildPtrGlossNode.
 */
package com.ibm.dltj.builder.oov;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Messages;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.fst.WritableNode;

import java.util.HashMap;
import java.util.Map;

public class OOVTraverse extends OOVProcessor
{
    private final MultiNet                           _fsa;
    private final DictionarySupport                  _support;
    /**
     * Tally per node, filled and cleared within one call to process.
     */
    private final Map<Node, OOVMorphologyCollection> _nodeCollection =
                                                                         new HashMap<Node, OOVMorphologyCollection>();


    public OOVTraverse(DictionarySupport support)
    {
        _fsa = support.getNet();
        _support = support;
    }


    @Override
    public void process() throws DLTException
    {
        Node first = _fsa.first();
        if (first == null)
            return;
        _nodeCollection.clear();
        buildNodeTableTraverse(first);
        trim();
        _nodeCollection.clear();
    }


    /**
     * No visit memo is kept: a node reached along several paths is tallied again each time, and
     * its counts go into every parent that reaches it.
     */
    private OOVMorphologyCollection buildNodeTableTraverse(Node node)
    {
        OOVMorphologyCollection collection = new OOVMorphologyCollection();
        int numTrans = node.num_trans();

        for (int transIndex = 0; transIndex < numTrans; transIndex++) {
            Node childNode = node.get_trans(transIndex);
            if (childNode != null) {
                OOVMorphologyCollection childColl = buildNodeTableTraverse(childNode);
                collection.addCollection(childColl);
            }
        }
        // A final node's own gloss collection is counted together with those of its children.
        if (node.isFinal())
            collection.addNodeGlossCollection(node);

        _nodeCollection.put(node, collection);
        return collection;
    }


    private OOVMorphologyCollection getNodeCollection(Node node)
    {
        return _nodeCollection.get(node);
    }


    private GlossCollection getNodeMostPopularGlossCollection(Node node,
        int length, GlossCollection currentMostPop)
    {
        OOVMorphologyCollection nodeColl = getNodeCollection(node);
        if (nodeColl == null)
            return null;
        return nodeColl.getMostPopularGlossCollection(length, currentMostPop);
    }


    private void trim() throws DLTException
    {
        // Starts with nothing to remove and no parent, so a replaced root goes through
        // setFirstNode, at length 0 with switching allowed.
        trim((WritableNode) _fsa.first(), null, null, -1, 0, true);
    }


    private boolean trim(WritableNode node, GlossCollection currRemove,
        WritableNode parent, int parentTransIndex, int length,
        boolean canSwitchCollection) throws DLTException
    {
        // Stays true only when every present child was trimmed; a node without children reports
        // true.
        boolean canBeTrimmed = true;

        for (int transIndex = 0; transIndex < node.num_trans(); transIndex++) {
            WritableNode childNode = (WritableNode) node.get_trans(transIndex);
            char currChar = node.get_char(transIndex);

            if (childNode != null) {
                // The node's num_chars is added before descending, e.g. from length 3 a node with
                // 2 gives its children length 5.
                int childLen = length + node.num_chars();
                boolean trim =
                    trimChildNode(childNode, currRemove, node, transIndex, childLen,
                        canSwitchCollection);
                if (!trim) {
                    canBeTrimmed = false;
                }
                else {
                    // The trimmed edge is removed by copying this node without currChar; the copy
                    // is linked where the old node was.
                    node = dupRemoveChar(node, currChar);
                    if (parent != null)
                        parent.set_trans(parentTransIndex, node);
                    else
                        _fsa.setFirstNode(node);
                    // Removing a transition shifts the later ones down, so the same index is read
                    // again.
                    transIndex--;
                }

            }
        }
        return canBeTrimmed;
    }


    /**
     * A type 5 child is trimmable only for a word length of at least 5 and a gloss exactly equal
     * to currRemove; shorter words keep theirs.
     */
    private boolean trimChildNode(WritableNode childNode,
        GlossCollection currRemove, WritableNode parent,
        int childTransition, int length, boolean canSwitchCollection)
        throws DLTException
    {
        // type 5: gloss node, type 6: pointer gloss node
        if (childNode.getType() == 5)
            return (length >= OOV_SHORTWORD_THRESHOLD && childNode.getGloss().equals(
                currRemove));

        if (childNode.getType() == 6)
            return trimChildPtrGlossNode(childNode, currRemove, parent,
                childTransition, length, canSwitchCollection);

        // Asks the child's tally for a new dominant collection; null means the subtree continues
        // under currRemove.
        GlossCollection childCollection =
            ((canSwitchCollection) ? getNodeMostPopularGlossCollection(
                childNode, length, currRemove) : null);

        boolean sameContainer = (childCollection == null);
        if (sameContainer)
            return trim(childNode, currRemove, parent, childTransition, length,
                true);

        // container change requested!
        if (trim(childNode, childCollection, parent, childTransition, length,
            true)) {
            // A subtree that reduced wholly to the new collection becomes one type 5 node with its
            // generic form; the child is re-read from the parent because trim may have swapped it
            // for a copy.
            if (childCollection != null) {
                childNode = (WritableNode) parent.get_trans(childTransition);
                childNode.deallocate();

                WritableNode finalNode = _fsa.newNode(5, 0);
                finalNode.setGloss(getGenericCollection(childCollection,
                    _support));
                parent.set_trans(childTransition, finalNode);
            }

        }
        else if (childCollection != null) {
            // Otherwise a type 6 node with the generic form is placed in front of the remaining
            // subtree.
            childNode = (WritableNode) parent.get_trans(childTransition);

            WritableNode intermediateNode =
                _fsa.newNode(6, 1);
            intermediateNode.setGloss(getGenericCollection(childCollection,
                _support));
            intermediateNode.set_trans(0, childNode);
            parent.set_trans(childTransition, intermediateNode);
        }
        // Either way the edge survives, so the parent must not trim it.
        return false;
    }


    /**
     * The pointer node's own gloss is compared with currRemove, after a possible switch; its child
     * is processed with switching disabled for that one step, and trimChildNode allows switching
     * again below it.
     */
    private boolean trimChildPtrGlossNode(WritableNode childNode,
        GlossCollection currRemove, WritableNode parent, int childTransition,
        int length, boolean canSwitchCollection) throws DLTException
    {
        GlossCollection mostPopPtrCollection =
            (canSwitchCollection) ? getNodeMostPopularGlossCollection(
                childNode, length, currRemove) : null;

        boolean sameContainer = (mostPopPtrCollection == null);
        if (!sameContainer)
            currRemove = mostPopPtrCollection;

        // Only a long word whose pointer gloss already equals the collection being removed takes
        // this branch.
        if (length >= OOV_SHORTWORD_THRESHOLD && childNode.getGloss().equals(currRemove)) {
            boolean canTrim = trim(childNode, currRemove, parent, childTransition, length, false);
            if (!sameContainer) {
                if (canTrim) {
                    // The slot is expected to still hold a pointer gloss node; any other type
                    // raises a DLTException.
                    childNode = (WritableNode) parent.get_trans(childTransition);
                    if (childNode.getType() != 6) {
                        throw new DLTException(Messages.get("error.ptrglossex"));
                    }
                    WritableNode finalNode = _fsa.newNode(5, 0);
                    finalNode.setGloss(getGenericCollection(currRemove,
                        _support));
                    parent.set_trans(childTransition, finalNode);
                    childNode.deallocate();
                }
                else {
                    childNode.setGloss(getGenericCollection(currRemove,
                        _support));
                }
                return false;

            }
            // With no switch and a subtree that stays, the pointer node repeats the removed gloss,
            // so the parent links straight to its child and the node is deallocated.
            if (!canTrim) {
                parent.set_trans(childTransition, childNode.get_trans(0));
                childNode.deallocate();
            }
            // Returning canTrim lets the parent cut a subtree that is wholly covered.
            return canTrim;
        }

        // a container switch is (maybe) requested
        if (sameContainer) {
            // When the subtree reduces wholly, the pointer node collapses into a type 5 node
            // keeping the pointer's own gloss.
            if (trim(childNode, currRemove, parent, childTransition, length, false)) {
                childNode = (WritableNode) parent.get_trans(childTransition);
                if (childNode.getType() != 6)
                    throw new DLTException(Messages.get("error.ptrglossex"));

                WritableNode finalNode = _fsa.newNode(5, 0);
                finalNode.setGloss(childNode.getGloss());
                parent.set_trans(childTransition, finalNode);
                childNode.deallocate();
            }
        }
        else {
            // After a switch, a wholly reduced subtree becomes a generic type 5 node under the
            // pointer, which keeps its own gloss; otherwise a generic pointer node is inserted
            // between the pointer and its child.
            if (trim(childNode, currRemove, parent, childTransition, length, false)) {
                childNode = (WritableNode) parent.get_trans(childTransition);
                if (childNode.getType() != 6)
                    throw new DLTException(Messages.get("error.ptrglossex"));

                WritableNode finalNode = _fsa.newNode(5, 0);
                finalNode.setGloss(getGenericCollection(currRemove, _support));
                childNode.set_trans(0, finalNode);
            }
            else {
                childNode = (WritableNode) parent.get_trans(childTransition);
                if (childNode.getType() != 6)
                    throw new DLTException(Messages.get("error.ptrglossex"));

                WritableNode intermediateNode =
                    _fsa.newNode(6, 1);
                intermediateNode.setGloss(getGenericCollection(currRemove,
                    _support));
                intermediateNode.set_trans(0, childNode.get_trans(0));
                childNode.set_trans(0, intermediateNode);
            }
        }
        // In each of these cases the pointer node keeps its edge.
        return false;
    }


    private WritableNode dupRemoveChar(WritableNode node, char currChar)
        throws DLTException
    {
        WritableNode newNode;
        // For a pointer gloss node the copy is a new type 6 node holding the same gloss, with no
        // transition set.
        if (node.getType() == 6) {
            newNode = _fsa.newNode(6, 1);
            newNode.setGloss(node.getGloss());
        }
        else {
            newNode = (WritableNode) node.dupRemoveChar(currChar);
        }
        // The old node is deallocated in both cases, so callers must link the returned node in its
        // place.
        node.deallocate();
        return newNode;
    }
}
