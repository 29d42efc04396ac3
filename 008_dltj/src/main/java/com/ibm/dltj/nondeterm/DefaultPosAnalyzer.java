package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * An implementation of the PosAnalyzer.
 */
class DefaultPosAnalyzer implements PosAnalyzer
{
    /**
     * Any buffer containing one of these is rejected whatever the POS values are.
     */
    private static final String[] outcasts = {"\'-","-\'", "--"};
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canContinueWithPos(int oldPos, int newPos, int pathLength, CharacterBuffer cBuffer)
    {
        // YES FOR NEUTRAL POS
        if (pathLength==0) return true;
        // These text checks run before any POS comparison, so even a same-POS join fails on them.
        for (int idx=0;idx<outcasts.length;idx++)
        	if (cBuffer.toString().indexOf(outcasts[idx])!= -1) return false;
        
        // An apostrophe and a hyphen anywhere in the buffer, e.g. "l'a-b", reject the join even
        // when they are not adjacent.
        if (cBuffer.toString().indexOf("\'")!= -1 && cBuffer.toString().indexOf("-")!= -1)  return false;
        
        // YES FOR SAME POS.
        if (newPos==oldPos) return true;
        // YES FOR OLD NEUTRAL OR NEW NEUTRAL
        if (oldPos == 0 || newPos==0 ) return true;
        
        // Allowed moves: to 1 from 2 or 3, to 2 from 5, to 3 from 4, and to 6 from 1..5.
        switch (newPos)
        {
            case 1: // we want to go to contraction...
                if (oldPos==3 || oldPos==2)
                    return true;
                else
                    return false;
                
            case 2: // we want to go to Location
                if (oldPos==5)
                    return true;
                else
                    return false;
                
            case 3: // we want to go to Name
                if (oldPos==4)
                    return true;
                else
                    return false;
                
                // we want to go to Name/Hyphen
            case 6:
            	if (oldPos==3 || oldPos==2 || oldPos==4 || oldPos==5 || oldPos==1)
                	return true;
            	else 
            		return false;
                	
            default:// OTHER IS A NO FOR MISMATCH POS
                return false;
        }
    }
    
    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
}
