/*
 * Stores a finite-state network whose transition link indexes can exceed what one node holds. Each
 * link at or above first_link_index is split into STAGE_SHIFT-bit chunks, and those chunks are
 * followed through chains of intermediate staging nodes kept in the same inner NetGenericImpl.
 * When stage_count is zero, every operation is passed straight to the inner net. Otherwise the
 * recursive helpers walk or rebuild the staging nodes, and StagingIterator expands input paths so
 * the inner getEntry and modifyEntry traverse them. setMaxIndex adds stages and rebuilds existing
 * content, and findLastStage hands its result to callers through two shared fields.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

final class NetGenericStaged implements NetGenericFullAccess
{
    public static final String COPYRIGHT =
						 "\n" +
						 "\n" +
						 "(C) Copyright IBM Corp. 2003, 2008.\n" +
						 "\n" ;
    public static final int DEFAULT_SIGNATURE = -2018189263;

	/** the maximum number of links which might need to be reached from a single staging node */
	final int STAGING_THRESHOLD;

    /** the log2 of the staging log modulus */
	final int STAGE_SHIFT;

    /**	a mask to retrieve the link value from a uniform link index value */
    final int STAGE_MASK;

    /** first available link index value which represents a real transition link */ 
	final int	first_link_index;

	/** the highest index which is currently accommodated in staging */
	int max_index;

	/** the number of staging steps at which it is necessary to find nodes */
	int stage_count;

    /** the contained NetGeneric */
	final NetGenericImpl net;

    /**
     * Used both as the referrer id for temporary references held by this class and as a base
     * meaning "no existing node" when passed to modifyNode.
     */
    static final int REFERRER_NONE = -1;

    NetGenericStaged(int	_first_link_index,
					 int _staging_limit,
					 int _stage_shift,
					 IntegerValueManipulator _value_manipulator,
					 NetGenericInitializer _initializer)
    {
		net = new NetGenericImpl(_first_link_index, _value_manipulator, _initializer);
		STAGING_THRESHOLD = _staging_limit;
		STAGE_SHIFT = _stage_shift;
		// With the default shift of 7 this gives 127, so each lower stage selects one of 128
		// links.
		STAGE_MASK = (1 << STAGE_SHIFT) - 1;
		first_link_index = _first_link_index;
		max_index = _first_link_index;
		stage_count = 0;
    }

    NetGenericStaged(int _first_link_index,
					 IntegerValueManipulator _value_manipulator,
					 NetGenericInitializer _initializer)
    {
		// Uses a threshold that fills one 256-entry node above the direct links, with 7-bit
		// stages. For example, a first index of 10 gives a threshold of 246.
		this(_first_link_index, 256-_first_link_index, 7, _value_manipulator, _initializer);
    }


    public void reset()
    {
		// With stage_count back at zero, later calls go straight to the inner net without staging.
		stage_count = 0;
		net.reset();
    }

    /** gets the base index of the front state */
    public int first_base()
    {
		return net.first_base();
    }

    /** determines whether or not a link is present */
    public final boolean transitionPresent(int base, int link)
    {
		// Links below first_link_index are held directly in the top node and never staged.
		if(link < net.getFirstLinkIndex() || stage_count == 0)
			return net.transitionPresent(base, link);
	
		// search staged links
		int shift = stage_count * STAGE_SHIFT;
		// The top chunk is left unmasked, so it carries every bit above the lower stages. Example
		// with first index 10, shift 7, one stage, link 310: (300 >> 7) + 10 = 12.
		int offset = (((link - first_link_index) >> shift) + first_link_index);

		// A missing intermediate link means no deeper stage exists, so the lookup stops early.
		if(!net.transitionPresent(base, offset))
			return false;

		base = net.transitionValue(base, offset);

		// find links within stages transition nodes
		for(shift -= STAGE_SHIFT ; shift > 0 ; shift -= STAGE_SHIFT)
		{
			offset = (((link - first_link_index) >> shift)&STAGE_MASK) + first_link_index;
	
			if(!net.transitionPresent(base, offset))
				return false;
	
			base = net.transitionValue(base, offset);
		}
		// The lowest chunk selects the real link in the leaf stage. Continuing the example: (300 &
		// 127) + 10 = 54.
		offset = (((link - first_link_index) >> shift)&STAGE_MASK) + first_link_index;
	
		return net.transitionPresent(base, offset);
    }

	/**
	 * Output of findLastStage. The shared fields must be read right after the call, before any
	 * other staged lookup overwrites them.
	 */
	int _lastStageBase = 0;
	int _lastStageIndex = 0;
	
	/**
	 * Walks the same chunk path as transitionPresent but without presence checks, so the whole
	 * path must already exist. It leaves the leaf stage node and link index in the shared fields.
	 */
	private void findLastStage(int base, int link)
	{
		if(link < net.getFirstLinkIndex() || stage_count == 0) {
			_lastStageBase = base;
			_lastStageIndex = link;
			return;
		}

		// search staged links
		int shift = stage_count * STAGE_SHIFT;
		int offset = (((link - first_link_index) >> shift) + first_link_index);

		base = net.transitionValue(base, offset);

		// find links within stages transition nodes
		for(shift -= STAGE_SHIFT ; shift > 0 ; shift -= STAGE_SHIFT)
		{
			offset = (((link - first_link_index) >> shift)&STAGE_MASK) + first_link_index;
	
			base = net.transitionValue(base, offset);
		}
		_lastStageBase = base;
		_lastStageIndex = (((link - first_link_index) >> shift)&STAGE_MASK) + first_link_index;
	}
		
	/** gets the value associated with a link */
    public final int transitionValue(int base, int link)
    {
		// The real value lives only in the leaf stage, so the link is resolved there first.
		findLastStage(base, link);
		return net.transitionValue(_lastStageBase, _lastStageIndex);
    }

    
    public int getEntry(IndexIterator input)
    {
		// When staged, each input link is expanded into its chain of stage links before the inner
		// net follows it.
		if(stage_count == 0)
			return net.getEntry(input);
		else
			return net.getEntry(new StagingIterator(input));
    }

    /**
     * Here level counts stages, not bits. At each upper level, link accumulates range once per
     * slot, so a leaf link index is offset by the sum of all chunk ranges above it. Example with
     * one stage and first index 10: slot 12 adds 2 * 128, and leaf index 54 yields 256 + 54 = 310.
     * A null values array only counts, and count is passed as the offset so results fill
     * consecutively. Only links from first_link_index upward are gathered.
     */
    private final int gatherSubNodeTransitions(int level, int base, int[] values, int values_offset, int link)
    {
		int length = net.getMaxIndex();

		if(level == 0)
		{
			int count = 0;

			if(values != null)
			{
				for(int linkindex = first_link_index; linkindex < length; linkindex ++)
					if(net.transitionPresent(base, linkindex))
						values[values_offset + count ++] = link + linkindex;
			}
			else
			{
				for(int linkindex = first_link_index; linkindex < length; linkindex ++)
					if(net.transitionPresent(base, linkindex))
						count ++;
			}

			return count;
		}
		else
		{
			int range = 1 << (level * STAGE_SHIFT);
			int count = 0;
	
			level --;
	
			for(int linkindex = first_link_index; linkindex < length; linkindex ++)
			{
				if(net.transitionPresent(base, linkindex))
					count += gatherSubNodeTransitions(level, net.transitionValue(base, linkindex), values, values_offset + count, link);
	
				link += range;
			}
	
			return count;
		}
    }

    public final int gatherNodeLinks(int base, int[] values, int offset)
    {
		return gatherSubNodeTransitions(stage_count, base, values, offset, 0);
    }

    public final int gatherNodeLinksCount(int base)
    {
		return gatherSubNodeTransitions(stage_count, base, null, 0, 0);
    }

    public final int[] gatherNodeLinks(int base)
    {
		// The count pass sizes the array exactly, so the fill pass cannot overrun it.
		int[] target = new int[gatherNodeLinksCount(base)];
		gatherNodeLinks(base, target, 0);
		return target;
    }

    public int getFirstLinkIndex()
    {
		return first_link_index;
    }
    
	/** The maximum index offset which can be considered a transition index */
    public int getMaxIndex()
    {
		return max_index;
    }

    public boolean isEmpty()
    {
		return net.isEmpty();
    }

    public void setMaxIndex(int _max_index)
		throws DLTException
    {
		// add staging levels until the top stage can reach the requested index
		while(((_max_index - first_link_index) >> (stage_count * STAGE_SHIFT)) >= STAGING_THRESHOLD)
		{
			// Once staging begins, the inner node width is fixed at the threshold, since every
			// staged level uses only links below first_link_index + STAGING_THRESHOLD.
			if(stage_count == 0)
				net.setMaxIndex(first_link_index+ STAGING_THRESHOLD);
	
			if(!isEmpty())
			{
				// Existing content must be restaged, because the old front node holds links under
				// the previous chunk layout.
				NetGenericStageRebuilder rebuilder = new NetGenericStageRebuilder(net, stage_count+1, STAGE_SHIFT);
		
				int out_base = net.first_base();
		
				// The old front node is held by a temporary reference while the front entry is
				// overwritten and then merged with the rebuilt node derived from it.
				net.getReferences().addReference(REFERRER_NONE, out_base);
		
				net.modifyEntry(new IndexIterator.Empty(), new ChangeEncapsulator.Setter(REFERRER_NONE));
		
				net.modifyEntry(new IndexIterator.Empty(), new NetGenericMerger(net, rebuilder.getMergerNode(out_base, 0), null));
		
				net.getReferences().removeReference(REFERRER_NONE, out_base);
		
				stage_count	++;
			}
			else
				stage_count	++;
		}

		// When the requested index fits in one node, the inner net takes it directly. For larger
		// values, the inner width stays at the threshold set above.
		if(_max_index < first_link_index + STAGING_THRESHOLD)
			net.setMaxIndex(_max_index);

		max_index = _max_index;
    }

    public void startModify()
		{ net.startModify(); }

    public void endModify()
		{ net.endModify(); }



    public void modifyEntry(IndexIterator iter, ChangeEncapsulator handler)
		throws DLTException
    {
		// Iterator expansion is needed only when stages exist. Otherwise paths address the inner
		// net directly.
		if(stage_count == 0)
			net.modifyEntry(iter, handler);
		else
			net.modifyEntry(new StagingIterator(iter), handler);
    }

    public NetGenericReadOnly getReader()
    {
    	return this;
    }

    public int getSignature()
    {
		// Keeps the low 24 bits of the inner net's signature and sets the top byte to 0x87,
		// marking the staged form.
		return (net.getSignature()&0xffffff) | 0x87000000;
    }

    public int getSize()
    {
		return net.getSize();
    }

    public void readNet(java.io.DataInput source, int max_bases, int link_payloads)
		throws DLTException, java.io.IOException
    {
		// The stage count precedes the inner net in the stream, matching writeNet's order.
		stage_count = source.readInt();
		// Keeps every shift of stage_count * STAGE_SHIFT within the 32-bit width of an int.
		assert(stage_count >= 0 && stage_count*STAGE_SHIFT < 32);

		net.readNet(source, max_bases, link_payloads);
    }

    public long writeNet(java.io.DataOutput target)
    	throws java.io.IOException
    {
		target.writeInt(stage_count);
    	// The 4 counts the stage count int written before the inner net.
    	return 4+net.writeNet(target);
    }

    public final void attachFSA(IndexIterator iter, NetGenericMerger.MergerNode node)
		throws DLTException
    {
		modifyEntry(iter, new NetGenericMerger(this, node, null));
    }


	/*	Extraneous operations */
	
	// Consuming node final in a list connected to state current_value traversing in 
	// reverse to the first node	
    private int buildMultiple(java.util.Iterator build, int current_value)
		throws DLTException
    {
		// The list must hold at least one element. Recursing before addNode builds the last node
		// first, attached to current_value, so the first node ends up in front and its value is
		// returned.
		int[] nodeArray = (int[])build.next();

		if(build.hasNext())
			current_value = buildMultiple(build, current_value);

		// Every link in nodeArray is pointed at the same target state.
		current_value = addNode(nodeArray, current_value, nodeArray.length);

		return current_value;
	}
	
	/** Build an FSA for a set of paths to connect at a given base and link index. */
	public void addMultiple(IndexIterator iter, java.util.List lists, int initial_index, int final_value)
		throws DLTException
	{
		if(stage_count == 0)
			net.addMultiple(iter, lists, initial_index, final_value);

		else
		{
			// Creates a fresh node whose link initial_index leads to final_value. This is the tail
			// every built path ends on.
			initial_index = modifyNode(REFERRER_NONE, initial_index, final_value);
	
			int merge_base = buildMultiple(lists.iterator(), initial_index);
			
			// The built chain is referenced while the merger grafts it onto the entry reached by
			// iter, then released.
			getReferences().addReference(REFERRER_NONE, merge_base);
			
			net.merger.reset(merge_base);
	
			modifyEntry(iter, net.merger);
	
			getReferences().removeReference(REFERRER_NONE, merge_base);
		}
	}

	/**
	 * For each element in turn, the element is removed, the permutations of the remaining elements
	 * are built, and a node for the removed element is prefixed. The results are merged into one
	 * state, so calls grow factorially with the number of lists. An empty list returns
	 * current_value unchanged.
	 */
	private int buildPermutations(java.util.List build, int current_value, NetGenericInPlaceMerger merger)
		throws DLTException
	{
		if(build.isEmpty())
			return current_value;

		// Works on a copy so the ListIterator's remove and add leave the caller's list, and any
		// outer iteration over it, untouched.
		java.util.List build1 = new java.util.LinkedList();
		build1.addAll(build);

		java.util.ListIterator iter = build1.listIterator();

		int merge_base = REFERRER_NONE;

		while(iter.hasNext())
		{
			int[] nodeArray = (int[])iter.next();

			iter.remove();

			int next_value = buildPermutations(build1, current_value, merger);

			// add puts the element back at the position it was removed from, restoring the order
			// for the next iteration.
			iter.add(nodeArray);

			next_value = addNode(nodeArray, next_value, nodeArray.length);

			getReferences().addReference(REFERRER_NONE, next_value);

			if(merge_base != REFERRER_NONE)
			{
				merger.reset(merge_base);

				// The merged result takes its own reference, and both inputs release theirs, so
				// only the accumulated state stays held for the next round.
				int merged_value = merger.Apply(next_value);

				getReferences().addReference(REFERRER_NONE, merged_value);
				getReferences().removeReference(REFERRER_NONE, next_value);
				getReferences().removeReference(REFERRER_NONE, merge_base);

				next_value = merged_value;
			}

			merge_base = next_value;
		}

		// Drops the last temporary reference while returning the accumulated state.
		return getReferences().removeReferenceKeeping(REFERRER_NONE, merge_base, merge_base);
	}

	/** Build an FSA for all possible permutations of a given set of paths to connect at a given base and link index. */
	public void addPermutations(IndexIterator iter, java.util.List lists, int initial_index, int final_value)
		throws DLTException
	{
		if(stage_count == 0)
			net.addPermutations(iter, lists, initial_index, final_value);

		else
		{
			initial_index = modifyNode(REFERRER_NONE, initial_index, final_value);
	
			NetGenericInPlaceMerger merger = net.merger;
			int merge_base = buildPermutations(lists, initial_index, merger);
			
			getReferences().addReference(REFERRER_NONE, merge_base);
			
			merger.reset(merge_base);
	
			modifyEntry(iter, merger);
	
			getReferences().removeReference(REFERRER_NONE, merge_base);
		}
	}

	/** Issue the ModifyEntry event for every instance of a given link within an FSA */
	public void forAllInstances(int link_chosen, ChangeEncapsulator changes)
		throws DLTException
	{
		// short cut-out of staging function
		net.forAllInstances(link_chosen, changes);
	}

	public IntegerValueManipulator	getIntegerValueManipulator()
	{
		return net.getIntegerValueManipulator();
	}

	/** sets a targeting link on a state according to abstract information */
	public void	setNodeCell(int	base, int link, int value)
	{
		findLastStage(base, link);
		net.setNodeCell(_lastStageBase, _lastStageIndex, value);
	}

	/** sets a targeting link on a state according to abstract information */
	public void	setOrFree(int base, int link, int value)
	{
		findLastStage(base, link);
		net.setOrFree(_lastStageBase, _lastStageIndex, value);
	}
	


	/*	Staging methods */

	private final int getMaxStageIndex()
	{
		return first_link_index + STAGING_THRESHOLD;
	}

	private final int recursiveReserveFitForCopy(int level, int base, int input_index, int input_field)
	{
		if(level == 0)
		{
			// At the leaf level, input_index is relative to first_link_index. The -1 -
			// first_link_index marker used for "no new link" becomes -1 here.
			return net.reserveFitForCopy(base, input_index+first_link_index, input_field);
		}
		else

		{
			// Here level is a bit count that drops by STAGE_SHIFT per stage. memory_index stays -1
			// when no new link is being added, so the loop below copies every present staged link.
			int memory_index = -1;
			int tmp_index, tmp_field, 
                child_index;
	
			int next_level = level - STAGE_SHIFT;
	
			if(input_index >= 0)
			{
				// The chunk above the remaining low bits picks the intermediate link. The masked
				// remainder is passed down.
				memory_index = (input_index >> level)+first_link_index;
	
				int src_base = -1;
				if(net.transitionPresent(base, memory_index))
					src_base = net.transitionValue(base, memory_index);
	
				// Children are copied first, so the parent's new cell can point at the child copy.
				input_field =
				recursiveReserveFitForCopy(next_level,	src_base,
										   input_index&((1<<level)-1), input_field);
				child_index = net.reserveFitForCopy(base, memory_index, input_field);
	
				if(input_field != -1)
					net.setNodeCell(child_index, memory_index, input_field);
			}
			else
			{
				child_index = net.reserveFitForCopy(base, -1-first_link_index, -1);
	
				assert(child_index >= 0);
			}

			// A base of -1 means no existing node, so there is nothing else to copy.
			if(base != -1)
			{
				int node_altitude = getMaxStageIndex();
	
				for(tmp_index = first_link_index; tmp_index < node_altitude; tmp_index ++)
					if(tmp_index != memory_index && net.transitionPresent(base, tmp_index))
					{
						// Sibling subtrees are copied whole, with no new link, so the parent copy
						// points at independent children.
						tmp_field = recursiveReserveFitForCopy(next_level, net.transitionValue(base, tmp_index), -1-first_link_index, -1);
	
						net.setNodeCell(child_index, tmp_index, tmp_field);
					}
			}
		
			return child_index;
		}
	}

	public int reserveFitForCopy(int base, int input_index, int input_field)
	{
		if(stage_count == 0)
			return net.reserveFitForCopy(base, input_index, input_field);

		else if(input_index >= 0 && input_index < first_link_index) // unstaged transitions
		{
			int tmp_index, tmp_field, child_index;
	
			child_index = net.reserveFitForCopy(base, input_index, input_field);
			int next_level = (stage_count-1)*STAGE_SHIFT;

			if(base != -1)
			{
				int node_altitude = getMaxStageIndex();
	
				for(tmp_index = first_link_index; tmp_index < node_altitude; tmp_index ++)
					if(net.transitionPresent(base, tmp_index))
					{
						tmp_field = recursiveReserveFitForCopy(next_level, net.transitionValue(base, tmp_index), -1-first_link_index, -1);
						net.setNodeCell(child_index, tmp_index, tmp_field);
					}
			}
		
			return child_index;
		}
		else // staged or new transition
		{
			// The bit count starts at stage_count * STAGE_SHIFT, and the index is made relative to
			// first_link_index.
			return recursiveReserveFitForCopy(stage_count*STAGE_SHIFT, base, input_index-first_link_index, input_field);
		}
	}

	/**
	 * Here level counts stages. Each staging link present in either node gets a merged child node
	 * reserved recursively, with -1 standing for a missing side.
	 */
	private int recursiveReserveFitForMerge(int node0, int node1, int level)
	{
		int out_base = net.reserveFitForMerge(node0, node1);

		if(level == 0)
			return out_base;

		int	node_altitude = getMaxStageIndex();

		for(int	index = first_link_index; index < node_altitude ; index ++)
		{
			int	node0_child = -1,
				node1_child = -1;

			if(net.transitionPresent(node0, index))
				node0_child = net.transitionValue(node0, index);

			if(net.transitionPresent(node1, index))
				node1_child = net.transitionValue(node1, index);

			if(node0_child != -1 || node1_child != -1)
				net.setNodeCell(out_base, index, recursiveReserveFitForMerge(node0_child, node1_child, level - 1));
		}

		return out_base;
	}

	/** Return the node with the minimum size in which a merge with a given base and a given set of links may be performed */
	public int reserveFitForMerge(int node0, int node1)
	{
		return recursiveReserveFitForMerge(node0, node1, stage_count);
	}

    private final int recursiveReserveFitForTrans(int level, int first_index, int last_index,
												  int[] values, int values_offset, int[] nodes, boolean head_level)
	{
		if(level == 0)
		{
			// At the leaf, keeps only values in [first_index, last_index) and maps each to its
			// lowest chunk. The shared nodes buffer is filled and consumed here before the next
			// block reuses it.
			int i = 0;
			for(int j = 0; j < values_offset; j ++)
				if(values[j] >= first_index && values[j] < last_index)
					nodes[i ++] = (((values[j] - first_link_index) & STAGE_MASK) + first_link_index);

			return net.reserveFitForTrans(nodes, i);
		}
		else
		{
			// Splits the range into blocks of 1 << level links, one per staging link n. Example
			// with first index 10, one stage, max 300: blocks [10,138), [138,266) and [266,300)
			// map to links 10, 11 and 12. Link 200 goes to link 11 and leaf index ((200 - 10) &
			// 127) + 10 = 72.
			int	offset = 1 << level;
			int next_level = level - STAGE_SHIFT;
			int	j = 0;

			int max_range = STAGING_THRESHOLD + (head_level ? first_link_index : 0);
			int[] lower_nodes = new int[max_range];
			int[] lower_values = new int[max_range];

			// Only the top node also carries direct links below first_link_index. Their cell
			// values are left at 0 in lower_values.
			if(head_level)
				for(int i = 0; i < values_offset; i ++)
					if(values[i] < first_link_index)
					{
						lower_nodes[j] = values[i];
						lower_values[j] = 0;
						j ++;
					}

			for(int i = first_index, n = first_link_index; i < last_index; i += offset, n ++)
			{
				int copy_result = recursiveReserveFitForTrans(next_level, i,
															  i + offset < last_index ?
															  i + offset : last_index,
															  values, values_offset, nodes, false);

				// A -1 result is not given a link at this level.
				if(copy_result != -1)
				{
					lower_nodes[j] = n;
					lower_values[j] = copy_result;
					j ++;
				}
			}

        	int out_node = net.reserveFitForTrans(lower_nodes, j);

			// Cells are written after reservation so that each staging link points at its reserved
			// child node.
			for(int i = 0; i < j; i ++)
				net.setNodeCell(out_node, lower_nodes[i], lower_values[i]);

			return out_node;
		}
	}

    /** Return the node with minimum size in which links with the given values may be stored. */
    public int reserveFitForTrans(int[] link_values, int link_count)
	{
		if(stage_count == 0)
			return net.reserveFitForTrans(link_values, link_count);

		else
		{
			// Scratch buffer for the leaf level, which holds at most STAGE_MASK + 1 chunk values
			// per block.
			int nodes[] = new int[STAGE_MASK + 1];

			int out = recursiveReserveFitForTrans(stage_count * STAGE_SHIFT,
												  first_link_index,
												  max_index,
												  link_values, link_count, nodes, true);
			return out;
		}
	}

	/**
	 * Here level is a bit count. The child is modified first, then the parent's link is set to
	 * whatever node the child modification returned, so changes propagate bottom-up. A missing
	 * child is passed as -1.
	 */
	private final int recursiveModifyNode(int level, int base, int input_index, int input_field)
		throws DLTException
	{
		if(level == 0)
		{
			return net.modifyNode(base, input_index+first_link_index, input_field);
		}
		else
		{
			int	next_level = level - STAGE_SHIFT;

			int	memory_index = (input_index >> level)+first_link_index;

			int	src_base = -1;
			if(net.transitionPresent(base, memory_index))
				src_base = net.transitionValue(base, memory_index);

			int	tmp_field = recursiveModifyNode(next_level,	src_base,
										  		input_index&((1<<level)-1), input_field);
			return net.modifyNode(base, memory_index, tmp_field);
		}
	}

	public int	modifyNode(int base, int input_index, int input_field)
		throws DLTException
	{
		if(stage_count == 0 || input_index < first_link_index)
			return net.modifyNode(base, input_index, input_field);

		// the transition has entries in the staging area

		return recursiveModifyNode(stage_count*STAGE_SHIFT, base, input_index-first_link_index, input_field);
	}


	/**
	 * Here level counts stages. Children are attached bottom-up, and each parent cell is updated
	 * to the attached child before the node itself is attached.
	 */
	private final int recursiveAttachNonloopingNode(int level, int base)
	{
		int node_altitude = getMaxStageIndex();

		if(level > 0)

		{
			for(int link = first_link_index; link < node_altitude; link ++)
				if(net.transitionPresent(base, link))
				{
					int	subset_base = 
					recursiveAttachNonloopingNode(level-1, net.transitionValue(base, link));
					
					net.setOrFree(base, link, subset_base);
				}
		}

		return net.attachNonloopingNode(base);
	}

    /** Return a node index in which a node may be stored if being built. */
	public int attachNonloopingNode(int base)
	{
		return recursiveAttachNonloopingNode(stage_count, base);
	}

	

    /** Add an entire node to a staged FSA */
    public int addNode(int[] link_indexes, int[] link_values, int node_size)
		throws DLTException
	{
		// The staging nodes for all link indexes must exist before setNodeCell can walk through
		// them to the leaf cells.
		int base = reserveFitForTrans(link_indexes, node_size);

		for(int link_index = 0; link_index < node_size; link_index ++)
			setNodeCell(base, link_indexes[link_index], link_values[link_index]);

		return attachNonloopingNode(base);
	}

    /** Add an entire node to a staged FSA */
	public int addNode(int[] link_indexes, int value, int node_size)
		throws DLTException
	{
		int base = reserveFitForTrans(link_indexes, node_size);

		for(int link_index = 0; link_index < node_size; link_index ++)
			setNodeCell(base, link_indexes[link_index], value);

		return attachNonloopingNode(base);
	}

	/**
	 * Post-order: the staging subtree is deleted before the node that links to it.
	 */
	private final void recursiveDeleteNode(int level, int input_index)
	{
		if(level == 0)
		{
			net.deleteNodeNoMapRef(input_index);
		}
		else
		{
			int	node_altitude = getMaxStageIndex();

			for(int	head_index = first_link_index; head_index < node_altitude; head_index ++)
				if(net.transitionPresent(input_index, head_index))
					recursiveDeleteNode(level - 1, net.transitionValue(input_index, head_index));

			net.deleteNodeNoMapRef(input_index);
		}
	}

	/** Delete an entire node from a staged FSA */
    public void deleteNodeNoMapRef(int input_index)
	{
		recursiveDeleteNode(stage_count, input_index);
	}

	/** return the base of the first equivalent state among the staged nodes */
    private final int recursiveFindNodeMatch(int level, int input_index)
	{
		if(level == 0)
		{
			return net.findNodeMatch(input_index);
		}
		else
		{
			int	node_altitude = getMaxStageIndex();

			int	temporary_node = net.reserveFitForCopy(input_index, -1, -1);

			// Direct links are copied from index 1 upward, so index 0 is not copied.
			for(int link = 1; link < first_link_index; link ++)
				if(net.transitionPresent(input_index, link))
				{
					net.setNodeCell(temporary_node, link, net.transitionValue(input_index, link));
				}

			int	head_index;
			for(head_index = first_link_index; head_index < node_altitude; head_index ++)
				if(net.transitionPresent(input_index, head_index))
				{
					int	trial_match = recursiveFindNodeMatch(level - 1, net.transitionValue(input_index, head_index));

					// -3 marks "no match". One unmatched child means the whole node cannot match,
					// so the scan stops.
					if(trial_match == -3)
						break;

					net.setOrFree(temporary_node, head_index, trial_match);
				}

 		    int	matching_node;
			// The node is looked up only if the loop ran to the end without a break.
			if(head_index == node_altitude)
				matching_node = net.findNodeMatch(temporary_node);
			else
				matching_node = -3;

			// The copied direct links are set to -1 on the temporary node before it is deleted.
			for(int link = 1; link < first_link_index; link ++) // ZAP down
				if(net.transitionPresent(input_index, link))
					net.setOrFree(temporary_node, link, -1);

			net.deleteNodeNoMapRef(temporary_node);

			return matching_node;
		}
	}

	/** data and leaf nodes should match completely; other nodes match implies target link matching */
    public int findNodeMatch(int input_index)
    {
		return recursiveFindNodeMatch(stage_count, input_index);
    }

	private final int recursiveAddNodeToMatchMap(int level, int input_index)
	{
		if(level == 0)
		{
			// A leaf equal to an existing one is deleted, and the existing node is returned in its
			// place. Otherwise the leaf becomes the registered match.
			int	matched_node = net.findNodeMatch(input_index);

			if(matched_node != -3)
			{
				net.deleteNodeNoMapRef(input_index);

				return matched_node;
			}
			else
			{
				net.addNodeToMatchMap(input_index);
				return input_index;
			}
		}
		else
		{
			int	out_base = input_index;

			int	node_altitude = getMaxStageIndex();

			for(int	head_index = first_link_index; head_index < node_altitude; head_index ++)
				if(net.transitionPresent(input_index, head_index)) // check all global address: staged links always referenced by other nodes
				{
					int subset_node = net.transitionValue(input_index, head_index);

					int matched_target = recursiveAddNodeToMatchMap(level - 1, subset_node);

					// The cell is rewritten only when the child was replaced by an earlier
					// equivalent.
					if(matched_target != subset_node)
						net.setOrFree(out_base, head_index, matched_target);
				}

			return net.attachNonloopingNode(out_base);
		}
	}

	/** Add a node as a singular match point for future equivalence matches */
	public void addNodeToMatchMap(int input_index)
	{
		int checked_index = recursiveAddNodeToMatchMap(stage_count, input_index);
		// The top node must stay in place. Only nodes below it may be replaced by equivalents.
		assert(checked_index == input_index);
	}

	private final void recursiveRemoveNodeFromMatchMap(int level, int input_index)
	{
		// A node is taken out of the match map only while one referrer holds it. Shared staging
		// nodes stay registered.
		if(net.getReferences().singlyReferenced(input_index))
			net.removeNodeFromMatchMap(input_index);
	
		if(level == 0)
			return;

		int	node_altitude = getMaxStageIndex();

		for(int index = first_link_index; index < node_altitude; index ++)
			if(net.transitionPresent(input_index, index)) // check all global address: staged links always referenced by other nodes
			{
				int subset_node = net.transitionValue(input_index, index);

				recursiveRemoveNodeFromMatchMap(level - 1, subset_node);

				// Drops this node's reference to the child after the child's subtree has been
				// processed.
				net.getReferences().removeReferenceKeeping(input_index, subset_node, subset_node);
			}
	}

	/** Remove a node as a singular match point */
	public void removeNodeFromMatchMap(int input_index)
	{		
		recursiveRemoveNodeFromMatchMap(stage_count, input_index);
	}

	private final void recursiveAddNodeReferences(int level, int input_index)
	{
		if(level == 0)
		{
			net.addNodeReferences(input_index);
			return;
		}

		int	node_altitude = getMaxStageIndex();

		for(int index = first_link_index; index < node_altitude; index ++)
			if(net.transitionPresent(input_index, index)) // check all global address: staged links always referenced by other nodes
			{
				int subset_node = net.transitionValue(input_index, index);

				// Only singly-referenced staging children are descended into, so shared subtrees
				// are not counted twice.
				if(net.getReferences().singlyReferenced(subset_node))
					recursiveAddNodeReferences(level - 1, subset_node);
			}
	}

    /** Add all the references from the outgoing links of a singly-referenced node */
    public void addNodeReferences(int base)
    {
        recursiveAddNodeReferences(stage_count, base);        
    }

	/** Debugging hook */
	public void checkNodeHistory(int input_index)
	{ net.checkNodeHistory(input_index); }

	/**	Return the last available base index */
    public int getLastBase()
		{ return net.getLastBase(); }

	public LoopReferenceCounter getReferences()
		{ return net.references; }

	public void printStatistics(java.io.PrintStream out)
	{
		// Adds one to stage_count, so the figure includes the top level as well as the staging
		// levels.
		out.println("Staging FSA, max_index "+max_index+" stages "+(stage_count+1)+" stage shift "+STAGE_SHIFT);
		net.printStatistics(out);
	}

	public void setTransitionToStringMapper(NetGenericStatistics mapper)
	{
	}

    public String transitionToString(int source_base, int transition_index)
    {
    	return net.transitionToString(source_base, transition_index);
    }
	
    public boolean verifyConsistency()
	{
		return net.verifyConsistency();
	}

    public void dumpNet(java.io.PrintStream out, int display_size)
	{
		net.dumpNet(out, display_size);
	}

	public boolean dumpNet(java.io.PrintStream out)
	{
		out.println("Stages count: " + (stage_count+1) + " shift " + STAGE_SHIFT + " mask " + STAGE_MASK);
		return net.dumpNet(out);
	}
	
	public void ensureModifyStarted()
		throws DLTException
	{
		net.ensureModifyStarted();
	}

	/**
	 * Expands each input link into a sequence of stage links. A direct link is emitted as is. A
	 * staged link is emitted first as its top chunk and then as each lower chunk. shift holds the
	 * bits still to emit, and 0 means the next call reads a new input link.
	 */
	class StagingIterator implements IndexIterator
	{
		final IndexIterator inner;
		int value, shift;

		StagingIterator(IndexIterator _inner)
		{
			inner = _inner;
			shift = 0;
		}

		public int first()
		{
			// Values below zero are direct links, restored by adding first_link_index back.
			value = inner.first()-first_link_index;

			if(value < 0)
			{
				shift = 0;
				return value+first_link_index;
			}
			
			shift = stage_count * STAGE_SHIFT;
			return (value >> shift)+first_link_index;
		}

		public int next()
		{
			// Example with first index 10, one 7-bit stage, input 310: first() returns 12 and
			// leaves shift at 7. This call then drops shift to 0 and returns 54, and the following
			// call reads the next input.
			if(shift == 0)
			{
				shift = stage_count * STAGE_SHIFT;
				value = inner.next() - first_link_index;

				if(value < 0)
				{
					shift = 0;
					return value+first_link_index;
				}

				return (value >> shift)+first_link_index;
			}
			else
			{
				shift -= STAGE_SHIFT;
				return ((value >> shift)&STAGE_MASK)+first_link_index;
			}
		}
	}
}
