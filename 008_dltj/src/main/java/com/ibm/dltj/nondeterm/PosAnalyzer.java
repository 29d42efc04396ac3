package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * Decides, one position at a time, whether a segmentation may go on; false stops parsing.
 */
interface PosAnalyzer {

 static final String COPYRIGHT="\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";

/**
 * Check if the string from start to end is acceptable acronyme 
 * If not return stop parsing,
 * @param ch the currect part of speech
 * @param end
 * @param len length of the currect subword
 * @param cBuffer
 * @return true if the word or acronyme can countinue
 */
boolean canContinueWithPos(int ch, int end, int len, CharacterBuffer cBuffer);
}
