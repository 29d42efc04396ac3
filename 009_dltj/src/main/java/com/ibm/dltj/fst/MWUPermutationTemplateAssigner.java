/*
 * Builds merger nodes over a read-only net so that a merge copies it with each link index widened
 * into a group of symbols. The list holds one int array per link index, in order from
 * src.getFirstLinkIndex(). A PTANode maps every symbol of that group to one child PTANode over the
 * linked source node. The merger calls startCopy before it asks for links or transitions, and
 * finalizeCopy afterwards.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Provides merger nodes that permutate all combinations of every multi-transition
    as they crawl down the merge. */

class MWUPermutationTemplateAssigner
{
    MWUPermutationTemplateAssigner(NetGenericReadOnly src, List list, Object gloss) {
        this.list = list;
        this.src = src;
        this.gloss = gloss;
    }
    
    final NetGenericReadOnly src;
    final List list;
    final Object gloss;
    
    /**
     * Wraps the source entry the iterator points to, which PTANode requires to be other than -1.
     */
    NetGenericMerger.MergerNode getMergerNode(NetGeneric.IndexIterator it) {
        return new PTANode(src.getEntry(it));
    }
    
    class PTANode implements NetGenericMerger.MergerNode
    {
        private int[] trans;
        private Map trans_map;
        private final int node;
        
        PTANode(int node) {
            assert(node != -1);
            this.node = node;
        }
        
        /**
         * Both passes count link indices from the first link index, so list position i stands for
         * link index first+i. The first pass sizes trans and the second fills it and trans_map.
         * For example, list [{5,7},{9}] with only the first index linked gives trans {5,7}, with
         * both symbols mapping to one shared child.
         */
        public boolean startCopy() throws DLTException {
            int trans_size = 0;
            int idx = src.getFirstLinkIndex();
            for(Iterator it = list.iterator(); it.hasNext(); ) {
                int sub_trans[] = (int[])it.next();
                if(src.transitionPresent(node, idx))
                    trans_size += sub_trans.length;
                idx ++;
            }
            trans = new int[trans_size];
            trans_map = new HashMap();
            trans_size = 0;
            
            idx = src.getFirstLinkIndex();
            for(Iterator it = list.iterator(); it.hasNext(); ) {
                int sub_trans[] = (int[])it.next();
                if(src.transitionPresent(node, idx)) {
                    PTANode next = new PTANode(src.transitionValue(node, idx));
                    for(int i = 0; i < sub_trans.length; i ++) {
                        trans[trans_size ++] = sub_trans[i];
                        trans_map.put(sub_trans[i], next);
                    }
                }
                idx ++;
            }
            Arrays.sort(trans);
            return true;
        }
        
        public boolean transitionPresent(int idx) {
            if(idx < src.getFirstLinkIndex())//special transitions are invariant
                return src.transitionPresent(node, idx);
            // Other symbols are present only if startCopy put them in the map, where the keys are
            // boxed ints.
            return trans_map.containsKey(new Integer(idx));
        }

        public int[] gatherLinks() {
            return trans;
        }

        public Object transitionValue(int idx) throws DLTException {
            // Only special transition 3 carries a value, and that value is the assigner's gloss
            // for every node.
            if(idx == 3)
                return gloss;
            assert(false);
            return null;
        }

        /**
         * Returns null for a symbol that was not taken from any linked group.
         */
        public NetGenericMerger.MergerNode getTransition(int symbol) {
            return (NetGenericMerger.MergerNode)trans_map.get(new Integer(symbol));
        }
        
        public void finalizeCopy() {
            trans_map = null;
            trans = null;
        }
    }
    
    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n"; }
}
