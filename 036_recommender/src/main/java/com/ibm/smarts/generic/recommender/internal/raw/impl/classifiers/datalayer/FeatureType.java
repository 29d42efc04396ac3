/*
 * Encoding kinds that DatasetManager uses to pick each column's transformer.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

public enum FeatureType
{
    CATEGORICAL_NONORDINAL, CATEGORICAL_ORDINAL, NUMERICAL
}
