/*
 * Checked exception for failures while transforming a feature row into numbers, as in
 * DatasetManager.transformVector.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

public class GenericTransformerException extends Exception {

    private static final long serialVersionUID = 2354039868708797128L;

    public GenericTransformerException(String msg, Throwable exception) {
        super(msg, exception);
    }

    public GenericTransformerException(String msg) {
        super(msg);
    }
}
