package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * An implementation of the PosAnalyzer.
 * Helps walker avoid traveling between incompatible parts of speech.
 */
class EsPosAnalyzer implements PosAnalyzer
{
    @Override
    public boolean canContinueWithPos(int oldPos, int newPos, int pathLength, CharacterBuffer cBuffer)
    {
        // Accepted only when pathLength is 0, either POS is 0, or the move is 1 to 1 or 1 to 2.
        // Despite the indentation this is a flat else-if chain, so a move from 2 to 1 is rejected.
        boolean flag = false;
        // YES FOR NEUTRAL POS
        if (pathLength==0)
            flag = true;
        else
            // YES FOR OLD NEUTRAL
            if (oldPos == 0)
                flag = true;
        else
        // YES FOR NEW NEUTRAL
            if (newPos==0)
            flag = true;
        else
        // YES FOR case in which new==2 or new==1
        if ( newPos==2 && oldPos==1)
            flag = true;
        else
            if ( newPos==1 && oldPos==1)
                flag = true;
        
        return flag;
    }
    
    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
    }
}
