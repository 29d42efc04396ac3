/*
 * Holds a plain string value; reading, writing and hashing go to the shared helpers of
 * AbstractCharVectorGloss, and this class adds only its type, a class check in equals and its text
 * form.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss holding a plain string value.
 */
public class StringGloss extends AbstractCharVectorGloss {

    public StringGloss() {
    }

    public StringGloss(String value) {
        super(value);
    }

    public int getType() {
        return TYPE_STRING;
    }

    public void read(DataInputStream in, int version) throws IOException {
        read_(in, version);
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException, DLTException {
        write_(out, mapper);
    }

    @Override
    public boolean equals(Object o) {
        // Besides the inherited comparison, the other gloss must itself be a StringGloss, so a
        // SynonymGloss with the same text is not equal to it.
        return o instanceof StringGloss && super.equals(o);
    }

    @Override
    public int hashCode() {
        return hashCode_();
    }

    @Override
    public String toString() {
        // Reads the inherited value field for the text form.
        return "String(" + value + ")";
    }
}
