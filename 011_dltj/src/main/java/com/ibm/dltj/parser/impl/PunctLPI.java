package com.ibm.dltj.parser.impl;

/**
 * location pattern information for a punctuation node.
 *
 */
public class PunctLPI
	extends LPI 
{
    /** 
     * Returns the copyright notice.
     */
    static String getCopyright()
    {
        return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    }

	
	/**
	 * Used for polymorphic behavior of resources.  
	 */
	public static final int 		
		type=4;
	public int	flags;
	
	/**
	 * default constructor
	 */
	public PunctLPI() {}
	
	/**
	 * constructor
	 * @param id
	 * @param sIdx
	 * @param eIdx
	 * @param flags
	 */
	public PunctLPI(int id, int sIdx, int eIdx, int flags)
	{
		// The id argument is not stored. The span runs from sIdx to eIdx, and flags are kept as
		// given.
		begin=sIdx;
		end=eIdx;
		this.flags=flags;
	}

	
	/**
	 * The type as returned by LPI - always type
	 * @return The type constant
	 */
	public final int getType() {return type;}
}
