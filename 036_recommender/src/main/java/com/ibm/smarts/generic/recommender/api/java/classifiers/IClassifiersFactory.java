package com.ibm.smarts.generic.recommender.api.java.classifiers;

import java.io.IOException;

/**
 * Contract for obtaining a classifier by type and for turning a classifier into a byte array and
 * back again.
 */
public interface IClassifiersFactory {

	public abstract IClassifier getClassifier(ClassifierType type);

	public abstract byte[] serliazeClassifier(IClassifier classifier)
			throws IOException;

	public abstract IClassifier deserliazeClassifier(byte[] bytes)
			throws ClassNotFoundException, IOException;

}
