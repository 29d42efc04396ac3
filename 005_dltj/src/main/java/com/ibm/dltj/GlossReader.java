package com.ibm.dltj;

public abstract class GlossReader
	{
	static String getCopyright()
		{ return "\n\n(C) Copyright Example Software 2003, 2012.\n\n"; }

	public abstract Object recalc  (long encoded)
		throws DLTException;
	
	public static final int	decode_ordinal  (int ordinal)
		/* Non-zero multiples of four are rejected as invalid; other values
		 * are mapped back to consecutive ordinals.
		 * */
    throws DLTException
		{
		if (ordinal != 0 && ((ordinal % 4) == 0))
			throw new DLTException ();
			
		// Removes one for each multiple of four below the value: 5 becomes 4, 9 becomes 7.
		return ordinal - (ordinal / 4);
		}
	}
