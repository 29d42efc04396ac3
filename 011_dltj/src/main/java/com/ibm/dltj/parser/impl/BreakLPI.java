package com.ibm.dltj.parser.impl;

/**
 * location pattern information for a break node.
 */
public class BreakLPI
	extends LPI 
{
    /** 
     * Returns the copyright notice.
     */
    static String getCopyright()
    {
        return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    }

    /** The type of break. */
	public int breakType;
	
	/**
	 * Used for polymorphic behavior of resources.  
	 */
	public static final int 		
		type=7;
	
	/**
	 * default constructor
	 */
	public BreakLPI() {}
	
	/**
	 * constructor
	 * @param id
	 * @param index
	 * @param breakType
	 */
	public BreakLPI(int id, int index, int breakType)
	{
		// A breakpoint has no extent, so begin and end both take the index. The id argument is not
		// stored.
		begin=index;
		end=index;
		this.breakType=breakType;
	}
	
	/**
	 * The type as returned by LPI - always 7 
	 * @return The type constant
	 */
	public final int getType() {return type;}
}
