/*
 * Matcher variant that charges every edit operation, including whitespace changes, the same cost
 * of 35, while rule use is free and extra-suffix and case changes cost 10. Its tolerance equals
 * the word length. It unpacks the per-operation skip counts from the packed value set through
 * AdvancedLookupDriver.OperationsConfigurator.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;

/**
 * A variation of matching facility that use
 * same cost to all operations.
 */
class AggregateMatcher extends ApproximateMatcher
{
	static String getCopyright()
	{
		return "\n\n(C) Copyright Sample Works 2003, 2013.\n\n";
	}
	
	/**
	 * Creates the matcher with the given pools.
	 */
	public AggregateMatcher(CharacterBufferPool chPool,Pool optionsPool, Pool matchPool)
	{
		super(chPool,optionsPool, matchPool);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.nondeterm.ApproximateMatcher#assignIncrements()
	 */
	@Override
	public void assignIncrements()
	{
		this.whtInc = 35;
		this.insInc = 35;
		this.trnInc = 35;
		this.subInc = 35;
		this.remInc = 35;
		
		this.rulInc = 0;
		this.ext1Inc= 10;
		this.ext2Inc= 10;
		this.caseInc= 10;
	}
	
    /*
     * @see com.ibm.dltj.nondeterm.ApproximateMatcher#assignOperations(com.ibm.dltj.nondeterm.AppmWalkerOptions)
     */
    @Override
    public void assignOperations(AppmWalkerOptions options) throws DLTException
	{
		if (skipFirstNPositions>0)
		{
			// Each operation's count sits in its own four-bit field, and masking then shifting
			// right recovers it, so 0x21 gives insertion 1 and substitution 2.
			options.skipInsertion = ( ( skipFirstNPositions & AdvancedLookupDriver.OperationsConfigurator.MASK_INSERTION ) >>AdvancedLookupDriver.OperationsConfigurator.OP_INSERTION);
			options.skipSubstitution = ( ( skipFirstNPositions & AdvancedLookupDriver.OperationsConfigurator.MASK_SUBSTITUTION ) >>AdvancedLookupDriver.OperationsConfigurator.OP_SUBSTITUTION);
			options.skipRemoval = ( ( skipFirstNPositions & AdvancedLookupDriver.OperationsConfigurator.MASK_REMOVAL ) >>AdvancedLookupDriver.OperationsConfigurator.OP_REMOVAL);
			options.skipTransposition = ( ( skipFirstNPositions & AdvancedLookupDriver.OperationsConfigurator.MASK_TRANSPOSITION ) >>AdvancedLookupDriver.OperationsConfigurator.OP_TRANSPOSITION);
			options.skipRules = ( ( skipFirstNPositions & AdvancedLookupDriver.OperationsConfigurator.MASK_RULES ) >>AdvancedLookupDriver.OperationsConfigurator.OP_RULES);
		}
		else
		{
			// A packed value of 0 means no operation skips any leading characters.
			options.skipInsertion = 0;
			options.skipSubstitution = 0;
			options.skipRemoval = 0;
			options.skipTransposition = 0;
			options.skipRules = 0;
		}
	}
    
    /* (non-Javadoc)
	 * @see com.ibm.dltj.nondeterm.ApproximateMatcher#getTolerance(int)
	 */
	@Override
	public int getTolerance(int wordLength)
	{
    	// The allowed tolerance grows with the input, so a five-character word gets 5.
    	return wordLength;
	}

}
