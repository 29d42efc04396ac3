package com.ibm.dltj.util;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.MapperGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * This Traversal method is used to detect whether or not a 
 * Finite state automaton contains MapperGloss objects or not.
 *
 */
public class MapperGlossFinder extends Traverse {
	
	public static String getCopyright() 
	{ 
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	/**
	 * Prints a message for every MapperGloss on the node, and a message with so_far_str when a
	 * MidGloss has a MapperGloss as its first child. Only child 0 is checked.
	 */
	@Override
	public void process(Node node)
	{
		for (Gloss g : node.getGloss())
		{
			if (g instanceof MapperGloss)
			{
				System.out.println(Messages.getString("mappergloss.here"));
			}
			if (g instanceof MidGloss)
			{
				MidGloss g2 = (MidGloss)g;
				if (g2.getChild(0) instanceof MapperGloss)
				{
					System.out.println(Messages.format("mappergloss.there", so_far_str));
				}
			}
		}
	}
}
