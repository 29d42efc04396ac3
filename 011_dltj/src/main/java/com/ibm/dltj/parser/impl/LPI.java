package com.ibm.dltj.parser.impl;

/**
 * Location pattern information, linked into a list through {@link #next}.
 */
public abstract class LPI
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
    public static final int type = 0;

    /**
     * Next LPI in the list.
     */
    public LPI next;

    /**
     * Begin and end
     */
    int begin, end;

    /**
     * Returns the type constant of this LPI.
     */
    public abstract int getType();

    /**
     * @return The begin index for this lpi.
     */
    public final int getBegin()
    {
        // Fields are package-private; subclass constructors in this package assign begin and end
        // directly.
        return begin;
    }

    /**
     * @return The end index for this lpi.
     */
    public final int getEnd() 
	{
        // For a BreakLPI this always equals getBegin.
        return end;
    }
}
