package com.ibm.dltj.fst;

import java.util.ArrayList;

/**
 * Shared buffer and maximum MWU length.
 */

public class MWUParserSharedParams
{
	/**
	 * Every holder of this object sees the same list.
	 */
	public ArrayList buffer = new ArrayList();
	public int maxMWULength = -1;//negative until initialized
	
    static String getCopyright()
    { return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n"; }
}
