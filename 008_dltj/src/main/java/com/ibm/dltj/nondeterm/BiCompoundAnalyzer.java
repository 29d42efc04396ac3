package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * PosAnalyzer for compounds of at most two parts.
 */
class BiCompoundAnalyzer implements PosAnalyzer
{
    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
    /*
     * @see com.ibm.dltj.nondeterm.PosAnalyzer#canContinueWithPos(int, int, int, com.ibm.dltj.CharacterBuffer)
     */
    @Override
    public boolean canContinueWithPos(int oldPos, int newPos, int pathLength, CharacterBuffer cBuffer)
    {
        // NO FOR MORE THAN ONE COMPOUND JOIN
        if (pathLength>1) return false;
        // AN APOSTROPHE IS ONLY ALLOWED AFTER AN 's' AND WITH newPos 3
        if ( cBuffer.string[cBuffer.length-1]=='\'' && pathLength==1 )
        {
        	// A lone apostrophe has no preceding character to test; this also guards the read at
        	// length-2 below.
        	if (cBuffer.length==1) return false;// never...
        	if (cBuffer.string[cBuffer.length-2]=='s' || cBuffer.string[cBuffer.length-2]=='S')
        	{
        		// For example "James'" passes only when the new POS is 3.
        		if (newPos != 3 ) return false;
        	}
        	else 
        		return false;
        }
        
        // Reached when pathLength is 0, or when pathLength is 1 and the buffer does not end in an
        // apostrophe.
        return true;
    }

}
