package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gloss carrying only a regular expression class code. It cannot be read or written.
 */
public class RegExpGloss extends Gloss {
    protected int expCls; // The type of the regular expression used in the gloss

    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }

    public RegExpGloss() {
        super();
        expCls = 0;
    }

    public RegExpGloss(int expCls) {
        super();
        this.expCls = expCls;
    }

    public int getExpCls() {
        return expCls;
    }

    /**
     * Return the gloss type.
     * 
     * @return the gloss type.
     */
    public int getType() {
        // Type 0 is returned for every instance.
        return 0;
    }

    public void read(DataInputStream in, int byteLength) throws IOException,
            DLTException {
        // Throws an unchecked exception rather than DLTException, so callers that catch only
        // DLTException do not catch it. The same holds for write.
        throw new UnsupportedOperationException(Messages.getString("notsupport"));        
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException {
        throw new UnsupportedOperationException(Messages.getString("notsupport"));
    }

    /**
     * Returns true if this gloss is equal to the submitted gloss.
     * 
     * @param obj the object to compare against.
     * @return true if the objects are equal.
     */
    public boolean equals(Object obj) {
        return (obj instanceof RegExpGloss) &&
            ((RegExpGloss)obj).expCls == this.expCls;
    }

    /**
     * Return the hash code of this object.
     * @return the hash code of this object.
     */
    public int hashCode() {
        // This equals 17*17 + expCls. For example, expCls 3 gives 292; equal expCls values give
        // equal hashes, consistent with equals.
        int hash = 17;
        hash *= 17;
        hash += this.expCls;
        return hash;
    }

    /**
     * Returns the string representation of this gloss.
     * 
     * @return the string representation of this gloss.
     */
    public String toString() {
        StringBuffer str = new StringBuffer("RegExp(");
        // The class code is followed by a colon, for example "RegExp(3:)".
        str.append(this.getExpCls()).append(":");
        str.append(")");
        return str.toString();
    }
}
