package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.Node;

/**
 * String traverser.
 *
 *
 * <p>While the Tranverse class is defined to be public, it is likely
 * only to be used internally.  One does not need more than a few
 * exotic searches on a lexicon, and adding new ones might be difficult.
 */
public abstract class Traverse {

    public static String getCopyright() {
        return "\n\n(C) Copyright Sample Software Ltd. 2003, 2008.\n\n"; 
    }    
    
    //
    // The basic traverser class; to do a traversal, user starts by
    // calling 'doTraverse', with 'root' as the root node.
    //
      
    //
    // The data-structure the traverser constructs; the class is really
    // meant to be subclassed to create new traversers.
    //
    public final StringBuffer so_far_str = new StringBuffer();

    /**
     * Called for each element found when performing a traversal.
     * When fully traversing a node, only final nodes are sent here.
     * However, prefix, longest prefix, and fuzzy searches may call
     * this method twice: once in advance (right after a final node was found)
     * and once after all children have been traversed. See the comments 
     * in the various search implementations for details.
     *
     * @param root Node to be processed.
     */
    public abstract void process(Node root) throws DLTException;

    /**
     * Starting with the given node and using the current instance as
     * the traverser object, do a full tree traversal.  (Note that
     * root may be null, so caution is required.)
     */
    public final int doTraverse(Node root)  throws DLTException {
        return visit(root);
    }

    /**
     * Visit the given node, and proceed with a full traversal.
     * If the node represents a final state, then process it.
     * Subclasses that wish to modify the depth-first traversal
     * (such as, for example, to search for potentially empty
     * prefixes) may also override this method.
     *
     * @param root Current node to be processed.  Note that it's assumed that
     * so_far_str holds the string corresponding to the path of 'root'.
     */
    public int visit(Node root) throws DLTException {

        if (root == null) {
            return 0;
        }
            
        // Do we have a word?
        if (root.isFinal())  {
            process(root);
        }

        // Save off pertinent information for fast access within the
        // while loop.
        final int old_so_far_str_length = so_far_str.length();
        final int num_chars = root.num_chars();
        final int num_trans = root.num_trans();

        // Expand all the branches; each child is disposed after its visit.
        if (num_chars > 1) {
            // We have a node with multiple characters for transitions.
            for (int i = 0 ; i < num_trans ; i++) {
                Node to_node = root.get_trans(i);
                if (to_node != null) {
                    so_far_str.append(root.get_chars(i));
                    visit(to_node);
                    so_far_str.setLength(old_so_far_str_length);
                    to_node.dispose();
                }
            }
        } else if (num_chars == 1) {
            // Arcs labeled with single characters.
            for (int i = 0 ; i < num_trans ; i++) {
                Node to_node = root.get_trans(i);
                if (to_node != null) {
                    so_far_str.append(root.get_char(i));
                    visit(to_node);
                    so_far_str.setLength(old_so_far_str_length);
                    to_node.dispose();
                }
            }
        } else {
            // char equivalence classes.
            for (int i = 0 ; i < num_trans ; i++) {
                Node to_node = root.get_trans(i);
                if (to_node != null) {
                    visit(to_node);
                    to_node.dispose();
                }
            }
        }
        return 0;
    }
}
