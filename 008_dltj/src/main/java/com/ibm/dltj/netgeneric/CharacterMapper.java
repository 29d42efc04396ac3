package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/**
 * Builds a net that maps each UTF-16 character to its lowercase offset, splitting the
 * character code into a number of stages. The built net can also be transformed into a
 * direct access transition table and compacted by overlapping table nodes.
 * 
 */
public class CharacterMapper implements RegExBuilder.RegExElement
{
	/**
	 * Copyright notice.
	 */
	static String copyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
	}

	/**
	 * Build Node with a single final transition carrying a case offset.
	 * 
	 */
	class FinalNode extends BuildNodeBase
	{
		/** Offset to add. */
		int diff;

		@Override
		public String toString()
		{
			return "F" + diff;
		}

		/**
		 * @param diff Offset to add to the input.
		 */
		public FinalNode(final int diff)
		{
			this.diff = diff;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + diff;
			return result;
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			final FinalNode other = (FinalNode) obj;
			if (!getOuterType().equals(other.getOuterType())) return false;
			if (diff != other.diff) return false;
			return true;
		}

		private CharacterMapper getOuterType()
		{
			return CharacterMapper.this;
		}

		@Override
		public BuildNode getChild() throws DLTException
		{
			return makeAssignedNode(diff);
		}

		@Override
		public int getIndex()
		{
			return 3;
		}

		@Override
		public boolean nextTransition()
		{
			// Only the step that brings depth to 0 succeeds, so at most one transition, at index
			// 3, is produced.
			return ++depth == 0;
		}
	}

	/**
	 * Build Node for one stage of the character code; the last stage yields the lowercase
	 * offset of each character.
	 * 
	 */
	class LowercaseMapperNode extends BuildNodeBase
	{
		@Override
		public String toString()
		{
			return "S" + stagemul + ',' + stageofs;
		}

		/** Stage multiplier for this stage */
		final int stagemul;

		/** Stage offset for this rule node. */
		final int stageofs;

		/**
		 * Create a node for one stage.
		 *
		 * @param stagemul Multiplier of this stage's transition index within the character code.
		 * @param stageofs Character code offset covered by this node.
		 */
		public LowercaseMapperNode(final int stagemul, final int stageofs)
		{
			this.stagemul = stagemul;
			this.stageofs = stageofs;
		}

		@Override
		public boolean nextTransition()
		{
			// With 3 stages the top digit can reach 63*4096, past the UTF-16 range. Nodes starting
			// at 0x10000 or above therefore have no transitions.
			if (stageofs >= 0x10000) return false;
			return ++depth <= stagemask;
		}

		@Override
		public BuildNode getChild() throws DLTException
		{
			if (stagemul == 1)
			{
				final int offset0 = stageofs + depth;
				final char cur = (char) offset0;
				final char low = Character.toLowerCase(cur);
				// The difference wraps in char arithmetic. 'A' gives 0x20, and a lower-case form
				// below the input is stored as 65536-n, so adding it back in char arithmetic wraps
				// to the right code. A zero difference becomes the -1 assigned node.
				final char diff = (char) (low - cur);
				if (diff == 0)
					return makeAssignedNode(-1);
				else
					return new FinalNode(diff);
			}
			final int newmul = stagemul >> stagebits;
			return new LowercaseMapperNode(newmul, stageofs + depth * stagemul);
		}

		@Override
		public int getIndex()
		{
			return depth + 4;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + stagemul;
			result = prime * result + stageofs;
			return result;
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			final LowercaseMapperNode other = (LowercaseMapperNode) obj;
			if (!getOuterType().equals(other.getOuterType())) return false;
			if (stagemul != other.stagemul) return false;
			if (stageofs != other.stageofs) return false;
			return true;
		}

		private CharacterMapper getOuterType()
		{
			return CharacterMapper.this;
		}
	}

	/** Number of stages per character. */
	final int stages;

	/** Number of bits per stage. */
	final int stagebits;

	/** Mask of the bits of one stage. */
	final int stagemask;

	/** The layer of net being built. */
	final NetGenericFullAccess net;

	/**
	 * Transition table.
	 */
	char[] map;

	/** Offset of the start node within the transition table. */
	int first;

	/** Size of each transition table node. */ 
	int nodesize;

	/**
	 * Create this special purpose builder class with a specific stage.
	 * @param stages Number of stages per character.
	 * @param net Net type expected to hold the final built data.
	 * @throws DLTException if the net cannot be set up.
	 */
	public CharacterMapper(final int stages, final NetGeneric net)
	throws DLTException
	{
		this.stages = stages;
		// Bits per stage are chosen so that stages*stagebits >= 16 covers every UTF-16 unit. For
		// example, 1 stage uses 16 bits (mask 0xFFFF), 2 stages use 8 bits (0xFF), and 3 stages
		// use 6 bits (63, 18 bits in total).
		this.stagebits = 15 / stages + 1;
		this.stagemask = (1 << stagebits) - 1;
		this.net = (NetGenericFullAccess) net;
		// Stage digits occupy indices 4..4+stagemask and the final offset uses index 3, so the
		// maximum index is 4+stagemask+1.
		net.setMaxIndex(Math.max(net.getMaxIndex(), 4 + stagemask + 1));
	}

	@Override
	public int build(final int start) throws DLTException
	{
		net.setMaxIndex(Math.max(net.getMaxIndex(), 4 + stagemask + 1));
		final BuildNode root = getNode(null);
		final BuildNode net_root = net.adaptBuildNode(root);
		final int first_general = net.getInPlaceMerger().buildAndIntegrate(net_root);
		return first_general;
	}

	@Override
	public BuildNode getNode(final Object payload) throws DLTException
	{
		net.setMaxIndex(Math.max(net.getMaxIndex(), 4 + stagemask + 1));
		// The root takes the most significant digit. With 2 stages its multiplier is 1<<8 = 256.
		return new LowercaseMapperNode(1 << ((stages-1) * stagebits), 0);
	}

	/**
	 * Transform to a direct access transition table.
	 */
	void transform( )
	{
		int base;
		int trail;
		int maxgen = net.getMaxIndex();
		int nnodes = net.getSize();
		final int[] start = new int[nnodes];
		base = 0;
		// nnodes is reused here as the row width: one cell per stage digit.
		nnodes = maxgen - 4;
		for (int state = 0; state < start.length; state++)
			if (net.getReferences().allocated(state) && !net.transitionPresent(state, 3))
				start[state] = base += nnodes;
		final char[] newmap = new char[base+nnodes];
		for (int state = 0; state < start.length; state++)
			if (start[state] != 0)
				for (int code = 0; code < nnodes; code++)
					if (net.transitionPresent(state, code+4))
					{
						trail = net.transitionValue(state, code+4);
						int value;
						// A target that is final stores its case offset in the cell. Any other
						// target stores the start offset of its row. Both are truncated to char.
						if (net.transitionPresent(trail, 3))
						{
							final int v = net.transitionValue(trail, 3);
							value = v;
						}							
						else
							value = start[trail];
						newmap[start[state]+code] = (char) value;						
					}
		map = newmap;
		first = (char) start[net.first_base()];
		nodesize = (char) nnodes;
		System.out.println("First: "+first);
		System.out.println("Transformed size: "+map.length);
	}

	/**
	 * Find the place matching the new transition to what is in the matrix.
	 * @param newmap 
	 * @param newmapused 
	 * @param start 
	 */
	int findFullFit(final char[] newmap, final int newmapused, final int start)
	{
		int lead=0;
		nextlead: while (lead < newmapused)
		{
			for (int pos = 0; pos < nodesize; pos++)
				if (newmap[lead+pos] != map[start+pos])
				{
					++lead;
					continue nextlead;
				}
			return lead;
		}
		return lead;
	}

	/**
	 * Find the maximum overlap to re-use in the matrix.
	 * @param newmap 
	 * @param newmapused 
	 * @param start 
	 */
	int calcOverlap(final char[] newmap, final int newmapused, final int start)
	{
		// This is the longest prefix of the candidate row that equals a suffix of the last placed
		// row. It is 0 if none.
		int maxover;
		int lead=0;
		nextlead: while (lead < nodesize)
		{
			for (int pos = 0; lead+pos < nodesize; pos++)
				if (newmap[newmapused+lead+pos] != map[start+pos])
				{
					++lead;
					continue nextlead;
				}
			maxover = nodesize - lead;
			return maxover;
		}
		return nodesize - lead;
	}
	
	void optimize()
	{
		int nnodes = map.length / nodesize;
		final int[] start = new int[nnodes];
		// Rows are first tagged by generation: -1 for the root, and -1-i for rows reached after i
		// steps.
		start[first/nodesize] = -1;
		for (int i=1; i<stages; i++)
		{
			for (int parent = 0; parent < nnodes; parent++)
				if (start[parent]==-i)
					for (int j=0; j<nodesize; j++)
						if (map[parent*nodesize+j] != 0)
							start[map[parent*nodesize+j]/nodesize] = -1-i;
		}
		
		final char[] newmap = new char[map.length];
		int newmapused = 0;
		int saved = 0;
		// Row 0 stays mapped to 0, so empty cells (value 0) remain 0 after relocation.
		start[0] = 0;
		// Generations are placed deepest first, so child rows already have new positions when
		// parent cells are rewritten to them.
		for (int gen = -stages; gen <= -1; gen++)
		{
			if (gen != -stages)
				for (int parent = 0; parent < nnodes; parent++)
					if (start[parent] == gen)
						for (int j=0; j<nodesize; j++)
							map[parent*nodesize+j] = (char) start[map[parent*nodesize+j]/nodesize];
			nextfit: for (;;)
			{
				int lead=0;
				int maxmatch = -1;
				int maxover = -1;
				for (lead=0; lead<nnodes; lead++)
					if (start[lead]==gen)
					{
						final int match = findFullFit(newmap, newmapused, lead*nodesize);
						// A row identical to placed data is reused without being copied.
						// findFullFit returns newmapused when there is no such match.
						if (match < newmapused)
						{
							start[lead] = match;
							saved += nodesize;
							continue nextfit;
						}
						final int over = calcOverlap(newmap, newmapused, lead*nodesize);
						if (over > maxover)
						{
							maxover = over;
							maxmatch = lead;
						}
					}
				if (maxmatch == -1)
					break;
				// The row is placed so that its first maxover cells coincide with the tail of the
				// last placed row. newmapused always holds the start of the last placed row, so
				// the used length is newmapused+nodesize.
				start[maxmatch] = newmapused + nodesize - maxover;
				saved += maxover;
				newmapused = start[maxmatch];
				final int startpos = maxmatch*nodesize;
				for (int j=maxover; j<nodesize; j++)
					newmap[newmapused+j] = map[startpos+j];
			}
		}
		if (saved > 0)
		{
			System.out.format("Saving %d cells with overlap to %d\n", saved, map.length-saved);
			map = new char[newmapused+nodesize];
			System.arraycopy(newmap, 0, map, 0, map.length);
			first = (char) start[first / nodesize];
		}
	}
	
}
