package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;

/**
 * Configure the speller for spell aid. The engine is 
 * tuned to suggest near strings within a distance of one or two edits.
 */
class SpellAider extends ApproximateMatcher {
	static String getCopyright() {
        return "\n\n" +
            "(C) Copyright Sample Systems 2003, 2013." +
            "\n\n" ;
        }
    
    public SpellAider(CharacterBufferPool cbp, Pool options, Pool matches) {
        super(cbp, options, matches) ;
    }

    @Override
    public void assignIncrements() {
    	// With a rule dictionary each edit has its own cost. Without one, all five edits cost
    	// 4480.
    	if (rDict!=null) {
    		remInc = 5120 ;
    		subInc = 8320;
    		trnInc = 4480;
    		insInc = 4480;
    		whtInc = 23680;
    	}
    	else {
    		remInc = trnInc = insInc = subInc = whtInc = 4480;
    	}
    	
    	rulInc = 0;
        ext1Inc = 1280;
        ext2Inc = 1280;
        deltaCost = 5760 ;
        scale=128;
        caseInc = 1280 ;
    }

	/**
	 * Words longer than 6 characters allow 2: length 7 gives 2, length 6 gives 1.
	 */
	@Override
	public int getTolerance(int len) { return len>6? 2:1; }

    /**
     * Each nibble of skipFirstNPositions gives the skip count of one operation.
     */
    @Override
    public void assignOperations(AppmWalkerOptions options) {
    	// Nibble layout: bits 0-3 insertion, 4-7 substitution, 8-11 transposition, 12-15 removal,
    	// 16-19 rules. For example, 0x21 gives insertion 1 and substitution 2.
    	if (skipFirstNPositions>0) {
			options.skipInsertion = (skipFirstNPositions & 0x0F)>>0 ;
			options.skipSubstitution = (skipFirstNPositions & 0xF0)>>4;
			options.skipRemoval = (skipFirstNPositions & 0xF000)>>12;
			options.skipTransposition = (skipFirstNPositions & 0x0F00)>>8;
			options.skipRules = (skipFirstNPositions & 0x0F0000)>>16;
    	} else if (rDict!=null) {
			options.skipInsertion = 1 ;
			options.skipSubstitution = 1;
    	} else {
			options.skipInsertion = 0 ;
			options.skipSubstitution = 0;
    	}
    }
}
