package com.ibm.dltj.fst;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>This implements a node in a constraint Finite State Automata (FSA).
 * Transitions and finality are looked up in a map from a code to the
 * features of the following codes.  The nodes created for a code are kept by
 * the first node, so each code has a single node.</p>
 */
public class ConstraintStateNode extends NodeEmpty
{
static String getCopyright ()
   {
   return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
   }


   /* This begins a clause associated with a constraint */
	private final ConstraintStateNode	first;
	private Character						code;
	
	//	This is a map of code + text characters to constraint features.
	private Map twoKeyMap = null;

	//	This map holds the nodes created from the constraint feature map above.
	//	There is a single node for each code; the key is the code.
	private Map nodeMap = null;
		
	//	These variables are used for special characters
	
	//	First transition code is used for getting the starting nodes
	public static final char	FIRST_TRANSITION_CODE	= '^';
	//	Last transition code is used for validating the final nodes
	public static final char	LAST_TRANSITION_CODE	= '$';
	private static final Character	FIRST_NODE_CODE			= new Character(FIRST_TRANSITION_CODE);
	private static final Character	LAST_NODE_CODE			= new Character(LAST_TRANSITION_CODE);
	
	/**
	 *	Creates the first node of the automaton.
	 */	
	public ConstraintStateNode(Map twoKeyMap) {
		//	Construct the base, empty node.  Set the key to FIRST_NODE_CODE
		this.first = this;
		// The map is kept by reference. Its value for a code is a map from a following code to an
		// Integer feature.
		this.twoKeyMap = twoKeyMap;
		nodeMap = new HashMap();
		
		this.code = FIRST_NODE_CODE;
	}
	
	/**
	 * Constructs a non-base node.
	 *
	 * @param first the first node of the constraint
	 * @param code the coded character for the feature code
	 */	
	private ConstraintStateNode(ConstraintStateNode first, Character code) {
		// Nodes other than the first hold no maps, so every lookup goes through first.
		this.first = first;
		this.code = code;
	}	
	
	/**
	 * implement Node.next()
	 */	
	public Node next(char ch) {
		Node node;
		// A transition is allowed only when the feature for this code followed by ch is at least
		// 1.
		Character code = new Character(ch);

		//	See if this transition is permissible.
		if (getConstraintCodeFeature(this.code, code) < 1) {
			return null;
		}
		
        //	Have we seen it before?
		node = (Node) first.nodeMap.get(code);
		// Nodes are cached per code in the first node, so reaching a code from any node gives the
		// same node.
		if (null == node) {
			node = new ConstraintStateNode(first, code);
			first.nodeMap.put(code, node);			
		}

		return node;
	}
	
    /**
     * implement Node.isFinal()
     */
	public boolean isFinal() {
		// The node is final when the feature for this code followed by '$' is at least 1.
		if (getConstraintCodeFeature(this.code, LAST_NODE_CODE) < 1) {
			return false;
		}
		
		return true;
	}	
	
	/**
	 * De-allocate any resources that this node is holding on to.
	 */
	public void dispose() {
		// Clears the caller's map itself, so afterwards no node of this automaton has transitions
		// or is final.
		first.twoKeyMap.clear();
	}
	
	/**
	 * Get the key's feature for the syntax declaration.
	 * 
	 * @param mainKey the main key for the syntax map
	 * @param feature the feature entry for the key
	 * @return the feature code
	 */
	private int getConstraintCodeFeature(Character mainKey, Character feature) {

		//	Get the secondary map
		Map secondaryMap = (Map) first.twoKeyMap.get(mainKey);
		// A missing code or following code counts as feature 0, which allows nothing.
		if (null == secondaryMap) {
			return 0;
		}
		
		/* get the resulting feature */
		Integer result = (Integer) secondaryMap.get(feature);
		if (null == result) {
			return 0;
		}
		return result.intValue();
	}		
}
