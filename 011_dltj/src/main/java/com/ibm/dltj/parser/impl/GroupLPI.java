package com.ibm.dltj.parser.impl;

/**
 * location pattern information for a Group node. 
 */ 
public class GroupLPI 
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
		type=5;
	
	/**
	 * Group type.
	 */
	public int 				gType;		// the type of object associated with the grouping
	
	/**
	 * The immediately following LPI.
	 */
	LPI immediateNext;
	
	/**
	 * default constructor
	 */
	public GroupLPI() {}
	
	/**
	 * constructor
	 * @param id
	 * @param sIdx
	 * @param eIdx
	 * @param type
	 */
	public GroupLPI(int id, int sIdx, int eIdx, int type)
	{
		// The id argument is not stored. sIdx and eIdx become begin and end, and type goes to
		// gType, not to the static type constant.
		begin=sIdx;
		end=eIdx;
		gType=type;
	}
	
	/**
	 * The type as returned by LPI. 
	 * @return The type constant
	 */
	public final int getType() {return type;}
}
