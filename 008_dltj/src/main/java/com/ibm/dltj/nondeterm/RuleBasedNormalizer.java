package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

/**
 * Approximate matcher configured for rule-based normalisation: only rule
 * operations are allowed, so a rule dictionary is required.
 */

public class RuleBasedNormalizer extends ApproximateMatcher {

	static String getCopyright() {
		return "\n\n" +
		"(C) Copyright Sample Systems 2003, 2013." +
		"\n\n" ;
	}
	/**
	 * Constructs the normalizer from the given pools.
	 */
	public RuleBasedNormalizer(CharacterBufferPool cbp, Pool options, Pool matches) {
		super(cbp, options, matches) ;
	}
	/**
	 * @deprecated
	 */
	@Deprecated
	public RuleBasedNormalizer(CharacterBufferPool cbp) {
		super(cbp) ;
	}


	@Override
	public void assignIncrements() {
	}
	/**
	 * Only rule operations remain enabled. A missing rule dictionary raises an exception, since
	 * nothing else could match.
	 */
	@Override
	public void assignOperations(AppmWalkerOptions options) throws DLTException {
		if (rDict!=null) {
			options.skipInsertion = 0x7F ;
			options.skipSubstitution = 0x7F;
			options.skipRemoval = 0x7F;
			options.skipTransposition = 0x7F;
			options.skipRules = 0x00;
		}
		else throw new DLTException(Messages.getString("error.dict.rule"));
	}

    /**
     * Words longer than 5 characters allow 2: length 6 gives 2, length 5 gives 1.
     */
    @Override
    public int getTolerance(int len) { return len>5? 2:1; }
	
}
