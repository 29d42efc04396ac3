/*
 * Classifier factory front that picks a backing factory once, at construction, and forwards every
 * call to it. The string constructor resolves the name through Generic_recommnder_impl.fromString,
 * so "native" or any unknown name gives the native factory. getClassifier(String) resolves the
 * type through ClassifierType.fromString, so an unknown type name yields OVA logistic regression
 * rather than an error.
 */
package com.ibm.smarts.generic.recommender.api.java.classifiers;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.ClassifiersFactoryNative;

import java.io.IOException;

public class Classifiers implements IClassifiersFactory {
	
	/**
	 * Assigned only by the constructor; the getClassifier, serialize and deserialize methods all
	 * delegate to it unchanged.
	 */
	private IClassifiersFactory factory;
	
	public Classifiers(String impl) {
		this(Generic_recommnder_impl.fromString(impl));
	}
	
	public Classifiers(Generic_recommnder_impl impl) {
		switch(impl) {
			case SPARK:
				throw new UnsupportedOperationException();
			case NATIVE:
			default:
				factory = new ClassifiersFactoryNative();
		}
	}
	
	public IClassifier getClassifier(String classifierType) {
		return factory.getClassifier(ClassifierType.fromString(classifierType));
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifiersFactory#getClassifier(com.ibm.smarts.generic.recommender.api.java.classifiers.ClassifierType)
	 */
	@Override
	public IClassifier getClassifier(ClassifierType type) {
		return factory.getClassifier(type);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifiersFactory#serliazeClassifier(com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifier)
	 */
	@Override
	public byte[] serliazeClassifier(IClassifier classifier) throws IOException {
		return factory.serliazeClassifier(classifier);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifiersFactory#deserliazeClassifier(byte[])
	 */
	@Override
	public IClassifier deserliazeClassifier(byte[] bytes)
			throws ClassNotFoundException, IOException {
		return factory.deserliazeClassifier(bytes);
	}
	
	
}
