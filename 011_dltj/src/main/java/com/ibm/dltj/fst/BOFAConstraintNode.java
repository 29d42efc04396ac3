package com.ibm.dltj.fst;

/**
 * <p>
 * This implements a node in a constraint Finite State Automata (FSA). Its
 * transitions depend on the accepted coded escape character instead of
 * individual characters.
 * 
 * <p>
 * The nodes are shared through {@link #values}, indexed by their code.
 * 
 * <p>
 * All transitions are the code char as char
 */
public class BOFAConstraintNode extends NodeEmpty {
	
	/**
	 * One shared node for each code from 0 to 0x10. values[0x10] is the root.
	 */
	public static final BOFAConstraintNode[] values
		= new BOFAConstraintNode[0x11];
		
	private byte code;
		
	static String getCopyright()
	{
		return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
	}
	
	static {
		for (char ch = 0; ch < 0x11; ++ch) {
			values[ch] = new BOFAConstraintNode(ch);
		}
	}

	public BOFAConstraintNode(char ch) {
		this.code=(byte)ch;
	}

	/**
	 * implement Node.next()
	 */
	public Node next(char code) {
		// The root uses only the low two bits of the code. For example, code 6 leads to values[2].
		if (this == values[0x10]) {//if this is root, next is direct
			char c = (char)(code & 3);
			return c!=0? values[c]:null;
		}
		// Nodes with bit 2 or 4 set lead on by bits 4 and 8 of the code. For example, values[2]
		// with code 6 goes to values[4].
		if (0!=(this.code & 6)) {//otherwise only the higher code bits lead on
			char c = (char)(code & 12);
			return c!=0? values[c]:null;
		}
		return null;
	}


	/**
	 * implement Node.num_trans()
	 * returns a nonzero value if this node has transitions
	 */
	public int num_trans() {
		return this.code & 6;
	}

	/**
	 * returns true if this Node is corresponded with final clause of constraint 
	 */
	public final boolean isFinal() {
		// A node with bit 1 or 8 set, such as values[1] or values[9], ends a clause.
		return 0!=(this.code & 9);
	}



	/**
	 * Every transition is labelled with this node's own code, whatever the index.
	 */
	public char get_char(int index) {
		return (char)this.code;
	}
}
