package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.icu.text.UnicodeSet;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * Character rule state of a regular expression automaton.
 * 
 */
public class CharRuleState implements RegExBuilder.RegExElement
{
	/**
	 * Copyright notice.
	 */
	static String copyright()
	{
		return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
	}

	/**
	 * True if this state accepts.
	 */
	boolean final_state = false;

	/**
	 * UnicodeSet based transition codes.
	 */
	List<UnicodeSet> transition_sets = new ArrayList<UnicodeSet>();

	/**
	 * Transition code target states.
	 */
	List<String> transition_states = new ArrayList<String>();

	/**
	 * SetToCode transition compile map.
	 */
	UnicodeSetTransition.SetToCode codemap;

	/**
	 * RegExBuilder being used.
	 */
	RegExBuilder builder;

	/**
	 * Lookup map, used for lookup up of names.
	 */
	Map<String, CharRuleState> states;

	/**
	 * Epsilon (recursion) links.
	 */
	List<String> epsilons = new ArrayList<String>();

	/**
	 * Create a state for inclusion in a CharRuleSet.
	 * 
	 * @param codemap
	 *          coding mapper to use for UnicodeSet Transitions
	 * @param builder
	 *          used to access primary Merger and Loop generators
	 * @param states
	 *          map by name for recursion lookups
	 */
	public CharRuleState(final UnicodeSetTransition.SetToCode codemap, final RegExBuilder builder,
			final Map<String, CharRuleState> states)
	{
		this.codemap = codemap;
		this.builder = builder;
		this.states = states;
	}

	/**
	 * Mark this state as final.
	 */
	public void markFinal()
	{
		final_state = true;
	}

	/**
	 * Add a transition to this state via a Unicode regular set.
	 * 
	 * @param code
	 * @param target
	 */
	public void addTransition(final UnicodeSet code, final String target)
	{
		transition_sets.add(code);
		transition_states.add(target);
	}

	/**
	 * Add an Epsilon (recursion) transition to this state.
	 * 
	 * @param target
	 */
	public void addEpsilonTransition(final String target)
	{
		epsilons.add(target);
	}

	@Override
	public int build(final int start) throws DLTException
	{
		final NetGenericFullAccess net = builder.net;
		final int settag = builder.loopnest;
		final BitSet loopnest = new BitSet();
		loopnest.set(settag);
		// The loop marker is the -1 payload merged with a set holding only the current loop
		// nesting tag, at payload index 1.
		final int markertag = net.getPayloadManipulator(1).merge(-1, loopnest);
		final RegExBuilder.RegExNode regnode = new RegExBuilder.RegExNode(1, Integer.valueOf(markertag));
		final BuildNode build_ref = net.adaptBuildNode(NonDeterministicNodeAdapter.createAdapter(new Node(regnode), net));
		final int subnet = builder.merger.buildAndIntegrate(build_ref);
		// Temporary references keep start and subnet allocated while the trail is attached. They
		// are released afterwards, with trail passed to the second release.
		net.getReferences().addReference(-1, start);
		net.getReferences().addReference(-1, subnet);
		final int trail = builder.loopMaker.attachTrail(subnet, start, settag);
		net.getReferences().removeReference(-1, start);
		net.getReferences().removeReferenceKeeping(-1, subnet, trail);
		return trail;
	}

	/**
	 * Get the DLTJ RegEx state object for a string category name.
	 * 
	 * @param state
	 *          string category name
	 * @return CharRuleState object.
	 */
	CharRuleState getState(final String state)
	{
		final CharRuleState res = states.get(state);
		// An unknown state name is an error, never a null state.
		if (res == null) throw new IllegalArgumentException(Messages.format("error.argument.unknownstate", state));
		return res;
	}

	@Override
	public NonDeterministicBuildNode getNode(final Object payload) throws DLTException
	{
		return new Node(NonDeterministicNodeAdapter.nonDeterministicNode(builder.net, payload));
	}

	@Override
	public String toString()
	{
		// This is a linear search by identity over the name map. A state not registered there
		// prints as "??".
		for (final Map.Entry<String, CharRuleState> entry : states.entrySet())
			if (entry.getValue() == this) return entry.getKey();
		return "??";
	}

	class Node implements NonDeterministicBuildNode
	{
		/**
		 * Build node to terminate rule branches to.
		 */
		NonDeterministicBuildNode trail;

		/**
		 * Current position: transition rule during transition enumeration, epsilon link during
		 * epsilon enumeration, where -1 yields the trail.
		 */
		int index;

		/**
		 * Subvalue (within code set value) for regular transitions for this Node.
		 */
		int subindex;

		/**
		 * BitSet for the current code set to be enumerated for subvalues.
		 */
		BitSet cur_set;

		/**
		 * Child state expression to enumerate for the current rule code.
		 */
		Object cur_state;

		/**
		 * Create a node for enumeration with a specific trailing node expression as the terminal branches
		 * to be inserted.
		 * 
		 * @param trail
		 *          build tree expression by which the Loop branch should terminate
		 */
		Node(final NonDeterministicBuildNode trail)
		{
			this.trail = trail;
		}

		@Override
		public boolean startEpsilonEnumeration() throws DLTException
		{
			// nextEpsilonTransition increments before use, so a final state yields the trail first
			// (-2 becomes -1) and then epsilons 0..n-1. A non-final state yields only its
			// epsilons. The result is true exactly when at least one transition will be yielded.
			index = final_state ? -2 : -1; // final states start at -2 so the trail is enumerated first
			return epsilons.size() > index + 1;
		}

		@Override
		public NonDeterministicBuildNode nextEpsilonTransition()
		{
			++index;
			if (index == -1)
				return trail;
			else if (index < epsilons.size())
				return getState(epsilons.get(index)).new Node(trail);
			else
				return null;
		}

		@Override
		public void updateMaxIndex() throws DLTException
		{
		}

		@Override
		public void startEnumeration() throws DLTException
		{
			// -1 means no code set is loaded yet, so the first nextTransition loads set 0.
			index = -1;
		}

		@Override
		public void endEnumeration()
		{
		}

		@Override
		public Object getChild() throws DLTException
		{
			return cur_state;
		}

		@Override
		public int getIndex()
		{
			return subindex;
		}

		@Override
		public boolean nextTransition()
		{
			// Continue from the bit after the current subvalue within the loaded set. The loop
			// below moves to the next set when the current one is exhausted and skips sets with no
			// codes.
			if (index >= 0)
				subindex = cur_set.nextSetBit(subindex + 1);
			else
				subindex = -1;
			while (subindex < 0)
			{
				if (++index >= transition_sets.size()) return false;
				cur_set = codemap.getCodes(transition_sets.get(index));
				// Every code in one set shares a single child Node for the target state, with the
				// same trail.
				cur_state = getState(transition_states.get(index)).new Node(trail);
				subindex = cur_set.nextSetBit(0);
			}
			return true;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			// Hash and equality use only the owning state and the trail. index, subindex and the
			// cursor fields are ignored, so two nodes in different enumeration positions compare
			// equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((trail == null) ? 0 : trail.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			final Node other = (Node) obj;
			if (!getOuterType().equals(other.getOuterType())) return false;
			if (trail == null)
			{
				if (other.trail != null) return false;
			}
			else if (!trail.equals(other.trail)) return false;
			return true;
		}

		private CharRuleState getOuterType()
		{
			return CharRuleState.this;
		}

		@Override
		public String toString()
		{
			return CharRuleState.this.toString() + trail;
		}
	}
}
