/*
 * Base class for classifiers that can be turned into bytes with Java serialization and restored.
 * serialize writes the ClassifierType first and then the classifier object, and deserialize reads
 * them back in that order. The leading type decides whether restoring is allowed before the object
 * itself is read. Both static methods are synchronized on the class, so only one serialize or
 * deserialize call runs at a time.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers;

import com.ibm.smarts.generic.recommender.api.java.classifiers.ClassifierType;
import com.ibm.smarts.generic.recommender.api.java.classifiers.IClassifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class Classifier implements IClassifier, Serializable {

    private static final long serialVersionUID = -7192093523177448814L;

    private ClassifierType type;

    public Classifier(ClassifierType type) {
        this.type = type;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public ClassifierType getClassifierType() {
        return this.type;
    }

    /**
     * The type is written ahead of the object so deserialize can inspect it without reading the
     * object; changing this order breaks existing byte arrays.
     */
    public static synchronized byte[] serialize(Classifier classifier) throws IOException{
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objOutputStream = new ObjectOutputStream(byteOutputStream);
        objOutputStream.writeObject(classifier.getClassifierType());
        objOutputStream.writeObject(classifier);
        objOutputStream.close();
        return byteOutputStream.toByteArray();
    }

    /**
     * Reads the leading ClassifierType, rejects any type other than OVA_LOGISTIC_REGRESSION with
     * UnsupportedOperationException, then reads and casts the classifier object.
     */
    public static synchronized Classifier deserialize(byte[] bytes) throws IOException, ClassNotFoundException{
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream);
        ClassifierType classifierType = (ClassifierType) objInputStream.readObject();
        Classifier classifier = null;
        try{
            // only the one-vs-all logistic regression classifier can be restored
            if (classifierType != ClassifierType.OVA_LOGISTIC_REGRESSION) {
                throw new UnsupportedOperationException();
            }
            classifier = (Classifier) objInputStream.readObject();
        }finally{
            // Runs on success and on the rejection path, so both streams are closed before the
            // exception propagates.
            byteInputStream.close();
            objInputStream.close();            
        }
        return classifier;
    }
}
