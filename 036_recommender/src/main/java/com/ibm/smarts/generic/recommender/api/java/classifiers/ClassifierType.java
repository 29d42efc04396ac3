/*
 * Names the classifier kinds a factory can be asked for; fromString maps their exact upper-case
 * names to constants.
 */
package com.ibm.smarts.generic.recommender.api.java.classifiers;

public enum ClassifierType {
	NAIVE_BAYES, 
	LOGISTIC_REGRESSION, 
	RANDOM_FOREST, 
	DECISION_TREE, 
	NEURAL_NET, 
	OVA_LOGISTIC_REGRESSION, // default 
	DEFAULT,
	AUTO;
	
	public static ClassifierType fromString(String type) {
		switch(type) {
			case "NAIVE_BAYES":
				return NAIVE_BAYES;
			case "RANDOM_FOREST":
				return RANDOM_FOREST;
			case "DECISION_TREE":
				return DECISION_TREE;
			case "NEURAL_NET":
				return NEURAL_NET;
			case "LOGISTIC_REGRESSION":
				return LOGISTIC_REGRESSION;
			case "AUTO":
				return AUTO;	
			// DEFAULT, OVA_LOGISTIC_REGRESSION and any unrecognised or lower-case name all map to
			// OVA_LOGISTIC_REGRESSION, so fromString never returns DEFAULT; a null name throws
			// NullPointerException from the switch.
			case "DEFAULT":
			case "OVA_LOGISTIC_REGRESSION":
			default:
				return OVA_LOGISTIC_REGRESSION;
		}
	}
}
