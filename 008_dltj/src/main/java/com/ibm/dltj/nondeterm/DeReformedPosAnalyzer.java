package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * DeReformedPosAnalyzer - works for German and Austrian
 * 
 */
class DeReformedPosAnalyzer implements PosAnalyzer
{

	@Override
	public boolean canContinueWithPos(int oldPos, int newPos, int pathLength, CharacterBuffer buf)
	{
		// The first segment of a path is always accepted.
		if (pathLength==0) return true;
		// cannot switch to Proper name if old pos is Propper name and we have a path length
		if (oldPos==2 && (newPos==3 || newPos==2 || newPos==4 || newPos==5 )) return false;
		// Every other pair is allowed, including a move from 2 to 1 or 6.
		return true;
	}


	static String getCopyright()
	{
		return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
	}
}
