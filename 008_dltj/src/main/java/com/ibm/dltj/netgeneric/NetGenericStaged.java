/*
 * Presents a net whose logical links can go past what one physical node holds, storing each link
 * at or above first_link_index as stage_count+1 chunks of STAGE_SHIFT bits, one per physical
 * transition, through intermediate nodes of the wrapped NetGenericImpl. Links below
 * first_link_index, and every link while stage_count is zero, go straight to that net. setMaxIndex
 * adds stages as the logical range grows and rebuilds a non-empty net into the deeper layout.
 * Lookups split links on the fly, path iterators are wrapped in StagingIterator, and BuildNode
 * trees are wrapped in StagedBuildNode/StagedBuildLast so builders see chunked indices. Link
 * gathering, dumping and forEachNode walk back through the intermediate levels to report logical
 * links and nodes.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

///////////////////////////////////////////////////////////////////////////
//
//
//                  A staged net implementation
//
//
///////////////////////////////////////////////////////////////////////////

final class NetGenericStaged implements NetGenericFullAccess
    {
    public static final String COPYRIGHT =
        "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";

    public static final int DEFAULT_SIGNATURE = -2018189263;

    /**
     * Physical store: every logical node and every intermediate stage node lives here, and all
     * reads and writes end in it.
     */
    final NetGenericImpl net;

    /**
     * Exclusive bound on the unmasked top chunk of an offset; setMaxIndex adds stages until
     * (max_index - first_link_index) >> (stage_count*STAGE_SHIFT) falls below it.
     */
    final int STAGING_THRESHOLD;
    final int STAGE_SHIFT;
    /**
     * Keeps the low STAGE_SHIFT bits; with the default shift of 7 it is 127, so each lower stage
     * spans 128 links.
     */
    final int STAGE_MASK;
    final int first_link_index;

    /**
     * Logical maximum reported to callers; once staging starts, the inner net's own maximum is
     * capped at STAGING_THRESHOLD + first_link_index.
     */
    int max_index;

    /**
     * Zero means links pass through unchanged; otherwise each staged link takes stage_count+1
     * physical transitions.
     */
    int stage_count;

    NetGenericStaged(int first_link_index, int sthreshold, int sshift, Initializer initializer)
    //--------------------------------------------------------------------------------------
        {
        net = new NetGenericImpl(first_link_index, initializer);

        STAGING_THRESHOLD = sthreshold;
        STAGE_SHIFT = sshift;
        STAGE_MASK = (1 << STAGE_SHIFT) - 1;
        this.first_link_index = first_link_index;
        max_index = first_link_index;
        stage_count = 0;
        }

    NetGenericStaged(int first_link_index, Initializer initializer)
    //-----------------------------------------------------
        {
        // Default layout uses 7-bit stages and a threshold that keeps the top link below 256;
        // first_link_index 3, for example, gives a threshold of 253.
        this(first_link_index, 256 - first_link_index, 7, initializer);
        }

    NetGenericStaged(PayloadManipulator[] manipulators, Initializer initializer)
    //--------------------------------------------------
        {
        // The manipulator count becomes first_link_index, so links 0..length-1 carry payloads and
        // are never staged; null slots are skipped.
        this(manipulators.length, initializer);

        for (int i = 0; i < manipulators.length; i++)
            {
            if (manipulators[i] != null)
                net.setPayloadManipulator(i, manipulators[i]);
            }
        }

    public void reset()
    //-----------------
        {
        // Returns to the unstaged layout together with the inner net; max_index is not touched
        // here.
        stage_count = 0;
        net.reset();
        }

    public int first_base()
    //---------------------
        {
        return net.first_base();
        }

    /**
     * Follows the chunked path one physical transition per stage and returns false at the first
     * missing stage. With first_link_index 3, STAGE_SHIFT 7, stage_count 1 and link 300: offset
     * 297, top link (297>>7)+3 = 5, last link (297&127)+3 = 44, so node must have link 5 to some
     * n, and n must have link 44.
     */
    public final boolean transitionPresent(int node, int link)
    //--------------------------------------------------------
        {
        if ((link >= net.getFirstLinkIndex()) && (stage_count != 0))
            {
            int offset = link - first_link_index;
            int shift = stage_count*STAGE_SHIFT;
            // The top chunk is not masked; setMaxIndex keeps it below STAGING_THRESHOLD.
            link = ((offset >> shift) + first_link_index);

            if (!net.transitionPresent(node, link)) return false;
            node = net.transitionValue(node, link);
            shift -= STAGE_SHIFT;

            // Middle stages only; the loop exits with shift at 0, and the lowest chunk is taken
            // after it.
            while (shift > 0)
                {
                link = (((offset >> shift) & STAGE_MASK)+ first_link_index);
                if (!net.transitionPresent(node, link)) return false;
                node = net.transitionValue(node, link);
                shift -= STAGE_SHIFT;
                }

            link = (((offset >> shift) & STAGE_MASK)+ first_link_index);
            return net.transitionPresent(node, link);
            }

        else
            return net.transitionPresent(node, link);
        }

    /**
     * Same split as transitionPresent but with no presence tests, so it is meant for logical links
     * known to exist.
     */
    public final int transitionValue(int node, int link)
    //--------------------------------------------------
        {
        if ((link >= net.getFirstLinkIndex()) && (stage_count != 0))
            {
            int offset = link - first_link_index;
            int shift = stage_count*STAGE_SHIFT;
            link = (((offset >> shift) + first_link_index));
            node = net.transitionValue(node, link);
            shift -= STAGE_SHIFT;

            while (shift > 0)
                {
                link = (((offset >> shift) & STAGE_MASK) + first_link_index);
                node = net.transitionValue(node, link);
                shift -= STAGE_SHIFT;
                }

            link = (((offset >> shift) & STAGE_MASK) + first_link_index);
            }

        return net.transitionValue(node, link);
        }

    /**
     * Presence is tested only at the top stage; lower stages are read directly, and the last chunk
     * goes to the inner net's takeTransition along with default_transition.
     */
    public final int takeTransition(int node, int link, int default_transition)
    //-------------------------------------------------------------------------
        {
        if ((link >= net.getFirstLinkIndex()) && (stage_count != 0))
            {
            int offset = link - first_link_index;
            int shift = stage_count*STAGE_SHIFT;
            link = (((offset >> shift) + first_link_index));
            if (!net.transitionPresent(node, link)) return default_transition;
            node = net.transitionValue(node, link);
            shift -= STAGE_SHIFT;

            while (shift > 0)
                {
                link = (((offset >> shift) & STAGE_MASK) + first_link_index);
                node = net.transitionValue(node, link);
                shift -= STAGE_SHIFT;
                }

            link = (((offset >> shift) & STAGE_MASK) + first_link_index);
            }

        return net.takeTransition(node, link, default_transition);
        }

    public final Object getPayload(int node, int link, Object defaultPayload) throws DLTException
    //-------------------------------------------------------------------------------------------
        {
        if (!transitionPresent(node, link)) return defaultPayload;
        // The manipulator is picked by the logical link number, while the value handed to it is
        // the final physical transition value.
        return net.manipulators[link].getObject(transitionValue(node, link));
        }

    //  Looks up the entry for the specified path.
    public int getEntry(NetGeneric.IndexIterator entry)
    //---------------------------------------
        {
        if (stage_count == 0)
            return net.getEntry(entry);
        else
            return net.getEntry(new StagingIterator(entry));
        }

    /**
     * Rebuilds logical link numbers by descending level stages below node. At each level, offset
     * grows by fanout = 1<<(level*STAGE_SHIFT) for every candidate link, present or not, and at
     * level 0 each present link l is reported as l+offset. With first_link_index 3, shift 7 and
     * one stage, the path 5 then 44 gives offset 2*128 = 256 and link 300. Fills array from index
     * on, or only counts when array is null, and returns the count.
     */
    private final int gatherSubNodeTransitions(int level, int node, int[] array, int index, int offset)
    //---------------------------------------------------------------------------------------------------
        {
        // The scan bound is the inner net's per-stage range, not the logical max_index, which this
        // local hides.
        int max_index = net.getMaxIndex();
        int count;

        if (level == 0)
            {
            count = 0;
            if (array != null)
                {
                // Links below first_link_index are never gathered.
                for (int l = first_link_index; l < max_index; l++)
                    if (net.transitionPresent(node, l))
                        array[index+(count++)] = l+offset;
                }

            else
                {
                for (int l = first_link_index; l < max_index; l++)
                    if (net.transitionPresent(node, l))
                        count++;
                }

            return count;
            }

        int fanout = 1<<(level*STAGE_SHIFT);
        count = 0;
        level--;

        for (int l = first_link_index; l < max_index; l++)
            {
            if (net.transitionPresent(node, l))
                {
                // index+count places a child's links after those already written.
                count += gatherSubNodeTransitions(level, net.transitionValue(node, l), array, index+count, offset);
                }

            // Advanced for absent links too, so the offset matches each link's chunk value.
            offset += fanout;
            }

        return count;
        }

    public final int gatherNodeLinks(int node, int[] array, int index)
    //-----------------------------------------------------------------
        {
        return gatherSubNodeTransitions(stage_count, node, array, index, 0);
        }

    public final int gatherNodeLinksCount(int node)
    //---------------------------------------------
        {
        return gatherSubNodeTransitions(stage_count, node,  null, 0, 0);
        }

    public final int[] gatherNodeLinks(int node)
    //------------------------------------------
        {
        // Two passes: count to size the array exactly, then fill it.
        int[] links = new int[gatherNodeLinksCount(node)];
        gatherNodeLinks(node, links, 0);
        return links;
        }

    //  First usable link number.
    public int getFirstLinkIndex()
    //----------------------------
        {
        return first_link_index;
        }

    //  Returns the current maximum index.
    public int getMaxIndex()
    //----------------------
        {
        return max_index;
        }

    //  Return true if this net is empty.
    public boolean isEmpty()
    //----------------------
        {
        return net.isEmpty();
        }

    //  Sets the maximum index to the specified value, adding stages as needed.
    public void setMaxIndex(int max_index) throws DLTException
    //---------------------------------------------------------
        {
        // Adds one stage per pass until the top chunk of the largest offset fits. With the
        // defaults and first_link_index 3, max_index 1000 gives offset 997: 997 >= 253 adds a
        // stage, then 997>>7 = 7 < 253 stops with stage_count 1.
        while (((max_index - first_link_index) >> (stage_count * STAGE_SHIFT)) >= STAGING_THRESHOLD)
            {
            if (stage_count == 0)
                net.setMaxIndex(STAGING_THRESHOLD + first_link_index);

            if (isEmpty())
                stage_count++;
            else
                {
                // Expresses the current root as a BuildNode tree with one more stage, which is
                // merged back as the new root.
                StageRebuilder sr = new StageRebuilder(net, stage_count+1, STAGE_SHIFT);
                int base_addr = net.first_base();

                // Prevent base from being deallocated.
                net.getReferences().addReference(REFERRER_NONE, base_addr);

                // Set root to NIL.
                net.modifyEntry(NetGeneric.IndexIterator.Root, new NetGeneric.ChangeEncapsulator.Setter(-1));

                // Rebuild the root from the old base with one more stage.
                net.modifyEntry(NetGeneric.IndexIterator.Root, new Merger(net, sr.getMergerNode(base_addr, 0)));

                // Allow the node to be deallocated.
                net.getReferences().removeReference(REFERRER_NONE, base_addr);
                stage_count++;
                }
            }

        // Only a maximum inside the single-stage range is passed to the inner net.
        if (max_index < STAGING_THRESHOLD + first_link_index)
            net.setMaxIndex(max_index);

        // The logical maximum is stored even when the inner net was capped.
        this.max_index = max_index;
        }

    public void startModify()
    //-----------------------
        {
        net.startModify();
        }

    public void endModify()
    //---------------------
        {
        net.endModify();
        }

    public void modifyEntry(NetGeneric.IndexIterator entry, NetGeneric.ChangeEncapsulator change) throws DLTException
    //-----------------------------------------------------------------------------------------
        {
        if (stage_count == 0)
            net.modifyEntry(entry, change);
        else
            net.modifyEntry(new StagingIterator(entry), change);
        }

    public NetGenericReadOnly getReader()
    //-----------------------------------
        {
        return this;
        }

    public int getSignature()
    //----------------

        {
        // Sets the top byte to 0x87 and keeps the low 24 bits of the inner net's signature.
        return (net.getSignature() & ~(0xFF<<24)) | (0x87<<24);
        }

    public int getSize()
    //----------------
        {
        return net.getSize();
        }

    public void readNet(DataInput in, int first_link_index, int max_index, int signature) throws DLTException, IOException
    //---------------------------------------------------------
        {
        // The stage count comes before the inner net's data, as writeNet writes it; the assertion
        // keeps stage_count*STAGE_SHIFT a valid int shift.
        stage_count = in.readInt();
        assert(stage_count >= 0 && stage_count*STAGE_SHIFT < 32);
        net.readNet(in, first_link_index, max_index, signature);
        }

    public long writeNet(DataOutput out) throws IOException
    //---------------------------------------------
        {
        out.writeInt(stage_count);
        // 4 counts the bytes of the stage_count int.
        return 4+net.writeNet(out);
        }

    public final void attachFSA(NetGeneric.IndexIterator branch, Merger.MergerNode n) throws DLTException
    //----------------------------------------------------------------------------------------
        {
        if (stage_count == 0)
            net.attachFSA(branch, n);
        else
            {
            // The MergerNode is turned into a BuildNode, then wrapped so its indices are split
            // into stages before merging into the branch.
            BuildNode bn = adaptBuildNode(new MergerNodeAdapter(n, this));
            modifyEntry(branch, new BuildNodeMerger(net, bn));
            }
        }

    public final void attachFSA(NetGeneric.IndexIterator branch, BuildNode n) throws DLTException
    //---------------------------------------------------------------------------------
        {
        if (stage_count == 0)
            net.attachFSA(branch, n);
        else
            {
            n = adaptBuildNode(n);
            modifyEntry(branch, new BuildNodeMerger(net, n));
            }
        }

    final public void transformBranch(NetGeneric.IndexIterator branch, Merger.MergerNode n) throws DLTException
    //---------------------------------------------------------------------------------------
        {
        if (stage_count == 0)
            net.transformBranch(branch, n);
        else
            {
            ensureModifyStarted();
            BuildNode bn = adaptBuildNode(new MergerNodeAdapter(n, this));
            // Builds the staged tree into the inner net, then points the branch at the handle
            // returned.
            int h = new BuildEngine(net).buildAndIntegrate(bn);
            modifyEntry(branch, new NetGeneric.ChangeEncapsulator.Setter(h));
            }
        }

    final public void transformBranch(NetGeneric.IndexIterator branch, BuildNode n) throws DLTException
    //---------------------------------------------------------------------------------------
        {
        if (stage_count == 0)
            net.transformBranch(branch, n);
        else
            {
            ensureModifyStarted();
            n = adaptBuildNode(n);
            int h = getInPlaceMerger().buildAndIntegrate(n);
            modifyEntry(branch, new NetGeneric.ChangeEncapsulator.Setter(h));
            }
        }

    public RegExBuilder getRegExBuilder()
    //-----------------------------------
        {
        return new RegExBuilder(this, net);
        }

    public void forAllInstances(int account_id, NetGeneric.ChangeEncapsulator change) throws DLTException
    //----------------------------------------------------------------------------------------
        {
        net.forAllInstances(account_id, change);
        }

    public PayloadManipulator getPayloadManipulator(int i)
    //----------------------------------------------------
        {
        return net.getPayloadManipulator(i);
        }

    public PayloadManipulator setPayloadManipulator(int i, PayloadManipulator p)
    //------------------------------------------------------------------------
        {
        return net.setPayloadManipulator(i, p);
        }

    private final int recursiveModifyNode(int stage, int node, int l, int v) throws DLTException
    //--------------------------------------------------------------------------------------------
        {
        // stage is a bit shift, not a stage number: it starts at stage_count*STAGE_SHIFT and drops
        // by STAGE_SHIFT per level. l is the offset with higher chunks already removed, so the
        // current chunk needs no mask. For offset 297 and shift 7: link (297>>7)+3 = 5, remainder
        // 297&127 = 41, and the last level writes link 44. Each level writes the subnode handle
        // from below into its parent link.
        if (stage == 0)
            return net.modifyNode(node, l+first_link_index, v);
        else
            {
            int next_stage = stage-STAGE_SHIFT;
            int link = (l >> stage) + first_link_index;
            // -1 stands for no subnode, the same value setMaxIndex writes as the NIL root.
            int old_subnode = -1;
            if (net.transitionPresent(node, link)) old_subnode = net.transitionValue(node, link);
            int subnode = recursiveModifyNode(next_stage, old_subnode, l&((1<<stage)-1), v);
            return net.modifyNode(node, link, subnode);
            }
        }

    public int modifyNode(int node, int l, int v) throws DLTException
    //---------------------------------------------------------------
        {
        // Links below first_link_index are set directly even when staged.
        if (stage_count == 0 || l < first_link_index)
            return net.modifyNode(node, l, v);
        else
            return recursiveModifyNode(stage_count*STAGE_SHIFT, node, l-first_link_index, v);
        }

    public int addNode(final int[] trans, final int[] link, final int cnt) throws DLTException
    //-----------------------------------------------------------------------------------------
        {
        if (stage_count == 0) return net.addNode(trans, link, cnt);

        // Enumerates cnt transitions, each from index trans[depth] to the existing node
        // link[depth]; depth is the cursor inherited from BuildNodeBase.
        class AddBuildNode extends BuildNodeBase
            {
            public BuildNode getChild() throws DLTException {return makeAssignedNode(link[depth]);}
            public int getIndex() {return trans[depth];}
            public boolean nextTransition() {return ++depth < cnt;}
            }

        // Wrapping splits the indices into stages before the inner merger builds the node.
        return net.merger.buildAndIntegrate(adaptBuildNode(new AddBuildNode()));
        }

    public int addNode(final int[] idx, final int link, final int cnt) throws DLTException
    //------------------------------------------------------------------------------------
        {
        if (stage_count == 0) return net.addNode(idx, link, cnt);

        // All cnt indices lead to the same target, so one assigned child is shared.
        class AddBuildNode extends BuildNodeBase
            {
            BuildNode link_node = makeAssignedNode(link);

            public BuildNode getChild() throws DLTException {return link_node;}
            public int getIndex() {return idx[depth];}
            public boolean nextTransition() {return ++depth < cnt;}
            }

        return net.merger.buildAndIntegrate(adaptBuildNode(new AddBuildNode()));
        }

    /**
     * Used both as the referrer id of a temporary reference and as the mark meaning a wrapper
     * starts its own enumeration instead of resuming one.
     */
    static final int REFERRER_NONE = -1;

    public LoopReferenceCounter getReferences()
    //-----------------------------------------
        {
        return net.references;
        }

    public void printStatistics(PrintStream out)
    //------------------------------------------
        {
        // Reports stage_count+1 stages, counting the lowest chunk.
        out.println("Staging FSA, max_index " + max_index + " stages " + (stage_count+1) + " stage shift " + STAGE_SHIFT);
        net.printStatistics(out);
        }

    public boolean verifyConsistency()
    //--------------------------------
        {
        return net.verifyConsistency();
        }

    /**
     * Turns an iterator over logical links into one over physical links, emitting stage_count+1
     * chunks per staged link. shift is the bit shift of the chunk last returned; 0 means that link
     * is done, so the next call reads a new one. With stage_count 1, first_link_index 3 and link
     * 300: first gives 5, next gives 44, and the following next reads another logical link.
     */
    class StagingIterator implements NetGeneric.IndexIterator
        {
        final NetGeneric.IndexIterator it;
        int v;
        int shift;

        StagingIterator(NetGeneric.IndexIterator it)
        //-------------------------------
            {
            this.it = it;
            this.shift = 0;
            }

        public int first()
        //----------------
            {
            v = it.first()-NetGenericStaged.this.first_link_index;
            // Unstaged links go out unchanged, with shift 0 so the next call moves on.
            if (v < 0)
                {
                shift = 0;
                return v + NetGenericStaged.this.first_link_index;
                }
            else
                {
                shift = stage_count*NetGenericStaged.this.STAGE_SHIFT;
                return (v >> shift) + NetGenericStaged.this.first_link_index;
                }
            }

        public int next()
        //---------------
            {
            if (shift == 0)
                {
                shift = stage_count*NetGenericStaged.this.STAGE_SHIFT;
                v = it.next() - first_link_index;
                if (v < 0)
                    {
                    shift = 0;
                    return v+first_link_index;
                    }
                else
                    return (v >> shift) + first_link_index;
                }

            shift -= NetGenericStaged.this.STAGE_SHIFT;
            return ((v >> shift)&STAGE_MASK) + first_link_index;
            }
        }

    /**
     * Presents the lowest stage of an underlying BuildNode: it lists the underlying transitions
     * with index below span_end and reports each by its lowest chunk. When mark is not
     * REFERRER_NONE, it shares the underlying node with its parent and resumes at the parent's
     * mark instead of starting anew. depth holds the reported chunk index, and is -1 before the
     * first transition.
     */
    class StagedBuildLast extends BuildNodeBase
        {
        BuildNode node;
        int mark;
        int span_end;


        public StagedBuildLast(BuildNode node, int mark, int span_end)
        //------------------------------------------------------------
            {
            this.node = node;
            this.mark = mark;
            this.span_end = span_end;
            }

        public void endEnumeration()
        //--------------------------
            {
            node.endEnumeration();
            }

        public BuildNode getChild() throws DLTException
        //---------------------------------------------
            {
            // The real child gets its own top-stage wrapper, so each logical node is staged
            // afresh.
            return adaptBuildNode(node.getChild());
            }

        public int getIndex()
        //-------------------
            {
            return depth;
            }

        public boolean nextTransition()
        //-----------------------------
            {
            // The first call of a marked wrapper resumes at the parent's current transition; later
            // calls, and calls on unmarked wrappers, advance normally.
            if (mark == REFERRER_NONE || depth != -1)
                {
                if (!node.nextTransition()) return false;
                }

            else
                node.resumeEnumeration(mark);

            int node_index = node.getIndex();
            // Indices at or past span_end lie in the next chunk's run, so enumeration ends.
            if (node_index >= span_end) return false;
            else
                {
                depth = indexToStageIndex(node_index, 0);
                return true;
                }
            }

        public void startEnumeration() throws DLTException
        //------------------------------------------------
            {
            // A marked wrapper must not restart the shared enumeration.
            if (mark == REFERRER_NONE)
                node.startEnumeration();

            depth = -1;
            }

        public int markEnumeration()
        //--------------------------
            {
            // Marks are taken on the underlying node (see StagedBuildNode.getChild), not on a
            // wrapper.
            throw new UnsupportedOperationException();
            }

        public void resumeEnumeration(int h)
        //----------------------------------
            {
            throw new UnsupportedOperationException();
            }

        /**
         * mark is left out of hashCode and equals, so wrappers that differ only in mark compare
         * equal.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((node == null) ? 0 : node.hashCode());
            result = prime * result + span_end;
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final StagedBuildLast other = (StagedBuildLast) obj;
            if (span_end != other.span_end)
                return false;
            if (node == null) {
                if (other.node != null)
                    return false;
            } else if (!node.equals(other.node))
                return false;
            return true;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(node.toString());
            sb.append('S');
            sb.append('0');
            return sb.toString();
        }



        /**
         * Only an unmarked wrapper forwards the update; if stage_count changed during it, the
         * chunking already applied no longer matches the net and a DLTException is thrown.
         */
        public void updateMaxIndex() throws DLTException {
          if (mark == REFERRER_NONE) {
            final int s = stage_count;
            node.updateMaxIndex();
            if (stage_count != s)
                throw new DLTException(Messages.getString("NetGenericStaged.error.growth.unsupported")); //$NON-NLS-1$
            }
        }
        }


    /**
     * Presents stage stage (1 or more) of an underlying BuildNode: consecutive transitions sharing
     * one chunk at this stage fold into one transition, whose child is a wrapper one stage lower
     * over the same underlying node, bounded by that chunk's span end. Indices below
     * first_link_index pass through with their real children. Here depth holds the raw underlying
     * index, and getIndex maps it to the chunk.
     */
    class StagedBuildNode extends StagedBuildLast
        {
        /**
         * The last child given out; its span_end is where the next chunk's run starts.
         */
        StagedBuildLast currentChild;

        int stage;

        public StagedBuildNode(BuildNode node, int stage, int mark, int span_end)
        //--------------------------------------------------------
            {
            super(node, mark, span_end);
            this.stage = stage;
            }

        public BuildNode expandNode() throws DLTException
        //-----------------------------------------------
            {
            BuildNode expansion = node.expandNode();
            // Keeps the staging parameters when the underlying node expands into another node.
            if (expansion != node) return new StagedBuildNode(expansion, stage, mark, span_end);
            else return this;
            }

        public int getIndex()
        //-------------------
            {
            if (depth < first_link_index) return depth;
            return indexToStageIndex(depth, stage);
            }

        public BuildNode getChild() throws DLTException
        //---------------------------------------------
            {
            if (depth < first_link_index) return node.getChild();
            // stageSpanEnd(depth, stage-1) shifts by stage*STAGE_SHIFT; for stage 1, shift 7,
            // first_link_index 3 and depth 300: ((297>>7)+1)<<7 = 384, plus 3 gives 387, so the
            // child covers indices up to 386.
            int new_span_end = stageSpanEnd(depth, stage-1);

            if (stage == 1)
                {
                // Marking lets the child resume at the current transition, the first of this
                // chunk's run.
                currentChild = new StagedBuildLast(node, node.markEnumeration(), new_span_end);
                }
            else
                {
                currentChild = new StagedBuildNode(node, stage-1, node.markEnumeration(), new_span_end);
                }

            return currentChild;
            }

        public boolean nextTransition()
        //-------------------------------
            {
            int node_index;

            if (mark == REFERRER_NONE || depth != -1)
                {
                if (!node.nextTransition()) return false;
                }

            else
                node.resumeEnumeration(mark);

            node_index = node.getIndex();
            if (node_index < first_link_index)
                {
                depth = node_index;
                return true;
                }

            if (node_index >= span_end) return false;

            // Underlying transitions below the current child's span_end belonged to that child's
            // run and are skipped, so each chunk is reported once; before any child, the run
            // starts at first_link_index.
            int span_start = (currentChild == null ? NetGenericStaged.this.first_link_index : currentChild.span_end);

            while (node_index < span_start)
                {
                if (!node.nextTransition()) return false;
                node_index = node.getIndex();
                }

            if (node_index >= span_end) return false;
            depth = node_index;
            return true;
            }

        /**
         * stage joins span_end and node in the hash and in equals; mark does not.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((node == null) ? 0 : node.hashCode());
            result = prime * result + span_end;
            result = prime * result + stage;
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final StagedBuildNode other = (StagedBuildNode) obj;
            if (span_end != other.span_end)
                return false;
            if (stage != other.stage)
                return false;
            if (node == null) {
                if (other.node != null)
                    return false;
            } else if (!node.equals(other.node))
                return false;
            return true;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder(node.toString());
            sb.append('S');
            sb.append(stage);
            return sb.toString();
        }
        }


    /**
     * Depth-first over logical links; seen stops revisits of shared or cyclic nodes.
     */
    public void dumpBranch(PrintStream out, int base, HashSet<Integer> seen) {
        final Integer b = base;
        if (seen.contains(b)) return;
        seen.add(b);
        dumpBase(out, base);
        final int[] links = gatherNodeLinks(base);
        for (final int l : links) {
            final int transitionValue = transitionValue(base, l);
            dumpBranch(out, transitionValue, seen);
        }
    }

    @Override
    public void dumpNet(PrintStream out, int base) {
        dumpBranch(out, base, new HashSet<Integer>());
        out.println();
    }

    /**
     * Links from 1 up to first_link_index are printed by direct lookups, since gatherNodeLinks
     * reports only links from first_link_index up.
     */
    public void dumpBase(PrintStream out, int base_addr) {
        final int[] links = gatherNodeLinks(base_addr);

        out.print("Base "+base_addr+": ");
        for (int k = 1; k < first_link_index; k++) {
            if (transitionPresent(base_addr, k)) {
                final int tran = transitionValue(base_addr, k);
                out.print(net.transToString.transitionToString(k, tran));
                out.print(' ');
            }
        }

        for (final int k : links)
            {
            final int tran = transitionValue(base_addr, k);
            out.print(net.transToString.transitionToString(k, tran));
            out.print(' ');
            }

        out.println();
    }

    @Override
    public boolean dumpNet(PrintStream out)
    {
        out.println("First base: " + first_base());
        dumpNet(out, first_base());
        return true;
    }


    @Override
    public void setTransitionToStringMapper(Statistics mapper)
    {
        net.setTransitionToStringMapper(mapper);
    }

    @Override
    public String transitionToString(int index, int value)
    {
        return net.transitionToString(index, value);
    }

    @Override
    public void ensureModifyStarted() throws DLTException
    //---------------------------------------------------
        {
        net.ensureModifyStarted();
        }

    @Override
    public int getBiggestValue() {
        return net.getBiggestValue();
    }
    
    /**
     * When staged, func is applied only to logical nodes, reached every stage_count+1 physical
     * steps; intermediate nodes are walked but neither passed to func nor put in visited. Results
     * are OR-ed together.
     */
    @Override
    public int forEachNode(NetGeneric.ChangeEncapsulator func) throws DLTException
    //-----------------------------------------------------------------------------
        {
        if (stage_count == 0) 
            return net.forEachNode(func);
        else 
            {
            class ForEachNode
                {
                Set<Integer> visited = new HashSet<Integer>();
                
                int recurse(int node, int depth) throws DLTException
                    {
                    int result = 0;
                    
                    // depth 0 marks a logical node; its children are visited with depth 1.
                    if (depth == 0) 
                        {
                        if (visited.contains(node)) return 0;
                        
                        result |= func.Apply(node);
                        visited.add(node);
                        depth = 1;
                        }
                    else 
                        {
                        depth++;
                        // After stage_count intermediate levels the counter wraps to 0. With
                        // stage_count 1, an intermediate node entered with 1 goes to 2, wraps to
                        // 0, and its children are logical.
                        if (depth == stage_count + 1) depth = 0;
                        }
                    
                    // Only links from the first link index up are followed.
                    for (int index=net.getFirstLinkIndex(); index<net.getMaxIndex(); index++) 
                        {
                        if (net.transitionPresent(node, index)) result |= recurse(net.transitionValue(node, index), depth);
                        }
                    
                    return result;
                    }
                }
        
            return new ForEachNode().recurse(net.first_base(), 0);
            }
        }
  
    public BuildNode adaptBuildNode(BuildNode node)
    //---------------------------------------------
        {
        // A node already assigned in the net is linked as it is; any other is wrapped at the top
        // stage, with no mark and an unbounded span.
        if (node.getAssignedNode() != Integer.MIN_VALUE) return node;
        return new StagedBuildNode(node, stage_count, REFERRER_NONE, Integer.MAX_VALUE);
        }

    public InPlaceMerger getInPlaceMerger() { return net.merger; }

    final int indexToStageIndex(int index, int stage)
    //-----------------------------------------------
        {
        // Extracts the chunk for stage of a logical index; for 300, with first_link_index 3 and
        // shift 7, stage 0 gives 44 and stage 1 gives 5.
        return ((((index - first_link_index) >> (stage*STAGE_SHIFT)) & STAGE_MASK) + first_link_index);
        }

    final int stageSpanEnd(int index, int stage)
    //------------------------------------------
        {
        // Rounds the offset up to the next multiple of 1<<((stage+1)*STAGE_SHIFT) above it, giving
        // the first index past the run that shares index's chunks from stage+1 upward.
        stage = (1+stage)*STAGE_SHIFT;
        index = ((index - first_link_index) >> stage) + 1;
        return (index << stage) + first_link_index;
        }

    public boolean isCyclic()
    //-----------------------
        {
        return net.isCyclic();
        }

    public boolean isEquivalent(BuildNode o) throws DLTException
    //----------------------------------------------------------
        {
        return net.isEquivalent(adaptBuildNode(o));
        }
    }
