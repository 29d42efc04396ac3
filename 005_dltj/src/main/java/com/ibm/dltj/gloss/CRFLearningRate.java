/*
 * Declares a learning-rate schedule that reset restarts and next advances one step, with getters
 * for its values and setters for C, eta0 and alpha.
 */
package com.ibm.dltj.gloss;

/**
 * Learning rate of the CRF weight updates.
 * 
 */
public interface CRFLearningRate {
	static String COPYRIGHT = "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
	double THRESHOLD = 1e-05;

	void reset();

	void next();
	
	void next(double weightsMaxNorm);
	
	double C();

	double eta();
	
	double u();
	
	double threshold();
	
	void C(double C);
	
	void eta0(double eta0);
	
	void alpha(double alpha);
	
}
