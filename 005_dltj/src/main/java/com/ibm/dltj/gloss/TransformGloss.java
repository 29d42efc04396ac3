/*
 * Groups a transform class with its rules as one gloss whose elements are, in order, the class and
 * then each rule. Reading, writing, hashing and most of equality are handled by
 * AbstractGlossVectorGloss, and this class adds only the element layout and a class check.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A transform: its class followed by its rules, kept as references to glosses of the dictionary.
 */
public class TransformGloss extends AbstractGlossVectorGloss {

    public TransformGloss() {
    }

    public TransformGloss(TransformClassGloss transformClass, TransformRuleGloss[] rules) {
        super(elements(transformClass, rules));
    }

    private static Gloss[] elements(TransformClassGloss transformClass, TransformRuleGloss[] rules) {
        // With 3 rules this makes an array of 4: the class at index 0 and the rules at 1 to 3.
        // rules must be non-null, but a null class is stored as given.
        Gloss[] e = new Gloss[rules.length + 1];
        e[0] = transformClass;
        System.arraycopy(rules, 0, e, 1, rules.length);
        return e;
    }

    public int getType() {
        return TYPE_TRANSFORM;
    }

    public void read(DataInputStream in, int version) throws IOException {
        read_(in, version);
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException, DLTException {
        write_(out, mapper);
    }

    @Override
    public boolean equals(Object obj) {
        // Besides the inherited element comparison, the other gloss must itself be a
        // TransformGloss.
        return obj instanceof TransformGloss && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return hashCode_();
    }

    @Override
    public String toString() {
        // Prints the inherited element array, so the class appears first, followed by each rule.
        return "Transform" + java.util.Arrays.toString(element);
    }
}
