package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives Merger a view of the network where each stage head's link labels are grouped
 * into chunks of stage_size, each chunk becoming an intermediate child node.
 */
class StageRebuilder {
    public static final String COPYRIGHT = 
    "\n\n(C) Copyright Contoso Ltd. 2003, 2008.\n\n";

    final NetGeneric fsa;
    final int /* uint32_t */ stage_size;
    final int /* uint32_t */ first_link;
    final int /* uint32_t */ max_index_mfli;
    final int /* uint32_t */ stages;


    StageRebuilder (NetGeneric fsa, int /* uint32_t */ stages, int /* uint32_t */ stageBits) {
        this.fsa = fsa;
        this.stages = stages;
        // Example: stageBits 4 gives chunks of 16 labels.
        this.stage_size = 1<<stageBits;

        this.first_link = this.fsa.getFirstLinkIndex();
        // Number of link labels, from first_link up to the maximum index.
        this.max_index_mfli = this.fsa.getMaxIndex()-this.first_link;
    }


    Merger.MergerNode getMergerNode(int /* uint32_t */ base, int /* uint32_t */ depth) {
        // Every stages-th depth is a head, so stages must be nonzero. Example: stages 3 makes
        // depths 0, 3 and 6 heads.
        if (depth%stages != 0) {
            return new NoChangeMergerNode(base, depth);
        } else {
            return new SBMergerHeadNode(base, depth);
        }
    }

    private class NoChangeMergerNode implements Merger.MergerNode {
        final int /* uint32_t */ base;
        final int /* uint32_t */ depth;

        public NoChangeMergerNode(int /* uint32_t */ base, int /* uint32_t */ depth) {
            this.base = base;
            this.depth = depth;
        }

        @Override
        public boolean startCopy() throws DLTException{
            // always true if the depth is not a head
            return true;
        }

        @Override
        public int /** offset_t */[]  gatherLinks() {
            return fsa.gatherNodeLinks(base);
        }


        @Override
        public boolean transitionPresent(int /* uint32_t */ n) {
            return fsa.transitionPresent(base, n);
        }


        @Override
        public Object transitionValue(int /* uint32_t */ n)  throws DLTException{
            // The network's value manipulator turns the stored cell into an object.
            return fsa.getPayloadManipulator(n).getObject(fsa.transitionValue(base, n));
        }

        @Override
        public Merger.MergerNode getTransition(int /* uint32_t */ n) {
            return getMergerNode(fsa.transitionValue(base,n), depth+1);
        }

        @Override
        public void finalizeCopy() {
        }
    }

    private class SBMergerChildNode implements Merger.MergerNode {
        final int /* uint32_t */ base;
        final int /* uint32_t */ depth;
        /**
         * offset is the chunk's start relative to first_link; local label n maps to label n +
         * offset of the base node.
         */
        final int /* uint32_t */ offset;
        final int /* uint32_t */ range;

        public SBMergerChildNode(int /* uint32_t */ base, int /* uint32_t */ depth, int /* uint32_t */ offset, int /* uint32_t */ range) {
            this.depth = depth;
            this.base = base;
            this.offset = offset;
            this.range = range;
        }

        @Override
        public boolean startCopy() throws DLTException{
            // always true if the depth is not a head
            return true;
        }

        @Override
        public int /** offset_t */[]  gatherLinks() {
            int /* uint32_t */ links = 0;
            {
                for (int /* uint32_t */ i = 0; i<range; i++) {
                    if (fsa.transitionPresent(base, offset+i+first_link)) {
                        links++;
                    }
                }
            }
            int /** offset_t */[] ret;
            {
                ret = new int [links];
                int /* uint32_t */ j = 0;
                for (int /* uint32_t */ i = 0; i<range; i++) {
                    if (fsa.transitionPresent(base, offset+i+first_link)) {
                        // Local labels run from first_link to first_link + range - 1.
                        ret[j++]= i + first_link;
                    }
                }
            }
            return ret;
        }

        @Override
        public boolean transitionPresent(int /** offset_t */ n) {
            // Chunks carry no labels below first_link, and labels past the chunk's range do not
            // exist.
            if (n < first_link || n>=range+first_link) {
                return false;
            } else {
                return fsa.transitionPresent(base, n+offset);
            }
        }


        @Override
        public Object transitionValue(int /* uint32_t */ n)  throws DLTException{
            // Chunks hold no values, so this is never to be called.
            assert(false);
            return null;
        }

        @Override
        public Merger.MergerNode getTransition(int /* uint32_t */ n) {
            // Chunk nodes keep the head's depth, so the real child gets depth + 1 and the inserted
            // level does not count toward stage spacing.
            return getMergerNode(fsa.transitionValue(base,n+offset), depth+1);
        }

        @Override
        public void finalizeCopy() {
        }
    }

    class SBMergerHeadNode implements Merger.MergerNode
    {
        final int /* uint32_t */ base;
        final int /* uint32_t */ depth;

        /*StageBuilderChildNode */ List children;

        public SBMergerHeadNode(int /* uint32_t */ base, int /* uint32_t */ depth) {
            this.base = base;
            this.depth = depth;
            assert(depth%stages == 0);
            children = null;
        }



        @Override
        public boolean startCopy() throws DLTException {
            children = new ArrayList();

            // Example: 40 link labels with stage_size 16 give chunks starting at 0, 16 and 32, of
            // sizes 16, 16 and 8.
            for (int /* uint32_t */ i=0; i < max_index_mfli; i+= stage_size) {
                // fill the children in from the first to the next stage size
                // entries.
                // as we fill, count the number of entries in the children
                int /* uint32_t */ max = Math.min(stage_size, max_index_mfli-i);
                int /* uint32_t */ nodes = 0;
                for (int /* uint32_t */ n = 0; n < max; n++) {
                    if (fsa.transitionPresent(base, i+n+first_link)) {
                        nodes++;
                    }
                }
                SBMergerChildNode child = null;
                if (nodes > 0) {
                    child = new SBMergerChildNode(base, depth, i, max);
                }
                // Empty chunks stay as null so a list position equals its chunk number.
                children.add(child);
            }
            return true;
        }


        @Override
        public int /** offset_t */[]  gatherLinks() {
            // count the # of links:
            int /** offset_t */ links = 0;
            for (int /* index_t */ j = 0; j<children.size(); j++) {
                if (children.get(j) != null) {
                    links++;
                }
            }

            // allocate the array:
            int /** offset_t */[] ret = new int [links];

            // re-run through the array of children and map out the links
            links = 0;
            for (int /* uint32_t */ i = 0; i<children.size(); i++) {
                if (children.get(i) != null) {
                    // Chunk j is exposed as label j + first_link.
                    ret[links++] = i + first_link;
                }
            }
            return ret;
        }


        @Override
        public boolean transitionPresent(int /** offset_t */ n) {
            if (n < first_link) {           // embedded value
                return fsa.transitionPresent(base, n);
            } else if (n >= children.size()+first_link) {
                // Labels past the last chunk do not exist.
                return false;
            } else {
                Object child = children.get(n-first_link);
                return child != null;
            }
        }

        @Override
        public Object transitionValue(int /* uint32_t */ n)  throws DLTException{
            return fsa.getPayloadManipulator(n).getObject(fsa.transitionValue(base, n));
        }

        @Override
        public Merger.MergerNode getTransition(int /* uint32_t */ n)  {
            // Null for an empty chunk; transitionPresent tells which labels exist.
            return (Merger.MergerNode) children.get(n-first_link);
        }

        @Override
        public void finalizeCopy() {
            // Releases the chunks; the other methods need startCopy to have run first.
            children = null;
        }
    }
}
