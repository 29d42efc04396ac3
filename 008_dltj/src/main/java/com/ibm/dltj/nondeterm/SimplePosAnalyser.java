package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * Part-of-speech analyser that accepts every position.
 */

class SimplePosAnalyser implements PosAnalyzer {
    static String getCopyright() {
        return "\n\n" +
            "(C) Copyright Sample Systems 2003, 2013." +
            "\n\n" ;
        }

	/* (non-Javadoc)
	 * @see com.ibm.dltj.nondeterm.PosAnalyzer#canContinueWithPos(int, int, int, com.ibm.dltj.CharacterBuffer)
	 */
	@Override
	public boolean canContinueWithPos(int pos, int length, int min_len,
			CharacterBuffer buffer) {
		// Never refuses, so no position-based pruning happens, whatever the position, lengths or
		// buffer.
		return true;
	}
	
}
