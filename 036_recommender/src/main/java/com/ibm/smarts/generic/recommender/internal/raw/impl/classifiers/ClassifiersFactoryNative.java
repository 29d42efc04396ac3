/*
 * Maps a ClassifierType to a classifier instance and routes byte conversion to the static methods
 * on Classifier. Only the one-vs-all logistic regression classifier is built, whether
 * OVA_LOGISTIC_REGRESSION or DEFAULT is requested.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers;

import com.ibm.smarts.generic.recommender.api.java.classifiers.ClassifierType;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifier;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifiersFactory;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression.OvALogisticRegressionClassifier;

import java.io.IOException;

public class ClassifiersFactoryNative implements IClassifiersFactory {

    @Override
    public IClassifier getClassifier(ClassifierType type) {
        IClassifier classifier = null;
        // A null type throws NullPointerException here, because switching on an enum dereferences
        // it.
        switch (type) {
            case NEURAL_NET:
            case NAIVE_BAYES:
            case DECISION_TREE:
            case LOGISTIC_REGRESSION:
            case RANDOM_FOREST:
                // These types are declared but have no implementation, so requesting one fails at
                // once.
                throw new UnsupportedOperationException();
            case OVA_LOGISTIC_REGRESSION:
            case DEFAULT:
                classifier = new OvALogisticRegressionClassifier();
                break;
            default:
                // Reached only by enum constants not listed above.
                throw new IllegalArgumentException();
        }
        return classifier;
    }

    @Override
    public byte[] serliazeClassifier(IClassifier classifier) throws IOException {
        Classifier cls = null;
        // The argument must extend Classifier; any other IClassifier makes this cast throw
        // ClassCastException.
        cls = (Classifier) classifier;
        return Classifier.serialize(cls);
    }

    @Override
    public IClassifier deserliazeClassifier(byte[] bytes) throws ClassNotFoundException, IOException {
        return Classifier.deserialize(bytes);
    }

}
