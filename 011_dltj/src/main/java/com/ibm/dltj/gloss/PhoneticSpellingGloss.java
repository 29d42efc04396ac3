/*
 * Holds a phonetic spelling string. Storage, comparison and hashing come from
 * AbstractCharVectorGloss; this class adds its type code, a type check in equals and a
 * PhoneticSpelling(...) wrapper in toString.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss holding a phonetic spelling
 * 
 */
public class PhoneticSpellingGloss extends AbstractCharVectorGloss {
    
    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public PhoneticSpellingGloss() {
        super();
    }

    public PhoneticSpellingGloss(String string) {
        super(string);
    }

    public final void read(DataInputStream in, int length) throws IOException {
        super.read_(in, length);
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException {
        super.write_(out, mapper);
    }

    public final boolean equals(Object obj) {
        // The instanceof test means only another PhoneticSpellingGloss can be equal, whatever the
        // shared superclass compares.
        return obj instanceof PhoneticSpellingGloss && super.equals(obj);
    }
    
    public int compareTo(Gloss obj) {
        // Any other gloss type causes a ClassCastException.
        return super.compareTo((PhoneticSpellingGloss)obj);
    }

    public final int hashCode() {
        return super.hashCode_();
    }

    public final int getType() {
        return TYPE_PHONETICSPELLING;
    }

    public final String toString() {
        return new StringBuffer("PhoneticSpelling(").append(super.toString())
                .append(")").toString();
    }
}
