package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.FSTRunTimeException;

import java.util.List;

import org.apache.uima.cas.CAS;

/**
 *  The interface to the JFST evaluation engine.
 * 
 */
public interface JFSTEvaluationEngine {

	/**
	 * Copyright notice
	 */
	public static final String COPYRIGHT = "\n\n"
			+ "(C) Copyright IBM Corp. 2003, 2013.\n\n";

	/**
	 * Process  
	 * @param mItr
	 * @param localMatchRegime
	 * @param transitions
	 * @param metadata
	 * @return true if transitions were taken
	 * 
	 * @throws FSTRunTimeException
	 */
   public boolean process(
		MixedTypeSetSubIterator mItr, 
		int localMatchRegime, 
		List<Transition> transitions,
		CAS metadata) throws FSTRunTimeException;

}
