/*
 * Decides, for French, whether a dictionary walk may join another part onto the current path. A
 * first part, with pathLength 0, is always allowed. After that, a part is allowed only when the
 * buffer contains an apostrophe or a hyphen, pathLength is exactly 1, and the buffer starts with
 * an elided d', l' or t' whose required earlier position code matches.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * An implementation of the PosAnalyzer interface for french.
 * Helps walker avoid traveling between incompatible parts of speech.
 */
class FrPosAnalyzer implements PosAnalyzer
{
    /**
     * Shared search patterns; a match at index 0 means the buffer starts with that elision, and
     * both upper and lower forms are listed.
     */
    private static final CharacterBuffer apostrohe = new CharacterBuffer("'");
    private static final CharacterBuffer hyphen = new CharacterBuffer("-");
    private static final CharacterBuffer Dapostrohe = new CharacterBuffer("D'");
    private static final CharacterBuffer Lapostrohe = new CharacterBuffer("L'");
    private static final CharacterBuffer Tapostrohe = new CharacterBuffer("T'");
    private static final CharacterBuffer dapostrohe = new CharacterBuffer("d'");
    private static final CharacterBuffer lapostrohe = new CharacterBuffer("l'");
    private static final CharacterBuffer tapostrohe = new CharacterBuffer("t'");
    
    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
    
    @Override
    public boolean canContinueWithPos(int oldPos, int newPos, int pathLength, CharacterBuffer cBuffer)
    {
        // YES FOR NEUTRAL POS
        if (pathLength==0) return true;
        if ( cBuffer.indexOf( apostrohe ) == -1 && cBuffer.indexOf( hyphen ) == -1)
        	return false;
        else
        	if ( pathLength == 1)
        	{
        		// d' accepts the widest set of earlier codes (1, 2, 3 and 5), l' accepts 2 and 3,
        		// and t' accepts only 2; for example, l'eau with earlier code 2 passes.
        		if ( cBuffer.indexOf( Dapostrohe ) == 0 || cBuffer.indexOf( dapostrohe ) == 0 )
        		{
        			if (oldPos==1 // CONTRACTION
    					|| oldPos==3 /*NAME*/ || oldPos==2 /*LOCATION*/ || oldPos==5 /*NOTHING*/)
        				return true;
        			else
        				return false;
        		}
        		else
        		{
        			if ( cBuffer.indexOf( Lapostrohe ) == 0 || cBuffer.indexOf( lapostrohe ) == 0 )
        			{        		
        				if (oldPos==3 || oldPos==2 /*LOCATION*/)
        					return true;
        				else
        					return false;
        			}
        			else
        			{
            			if ( cBuffer.indexOf( Tapostrohe ) == 0 || cBuffer.indexOf( tapostrohe ) == 0 )
            			{        		
            				if (oldPos==2 /*LOCATION*/)
            					return true;
            				else
            					return false;
            			}
            			else
            				return false;
        			}
        		}
        	}
        	else
        		return false;
   }
}
