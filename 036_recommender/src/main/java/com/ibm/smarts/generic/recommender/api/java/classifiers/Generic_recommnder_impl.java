package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * Selects the backing implementation. fromString matches lower-case "spark" exactly and treats
 * anything else, including "SPARK", as NATIVE.
 */
public enum Generic_recommnder_impl {
	SPARK, NATIVE;
	
	public static Generic_recommnder_impl fromString(String impl) {
		switch(impl) {
			case "spark":
				return SPARK;
			case "native":
			default:
				return NATIVE;
		}
	}
}
