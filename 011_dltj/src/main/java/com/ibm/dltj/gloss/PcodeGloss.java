/*
 * Holds a pcode string, which write stores after the gloss index, the character count and rtData
 * as one byte per character.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss holding a pcode string
 * 
 */
public class PcodeGloss extends AbstractCharVectorGloss {
       
    static String copyright()
    {
        return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";
    }
    
    public PcodeGloss() {
        super();
    }

    public PcodeGloss(String str) {
        super(str);
    }

    public final void read(DataInputStream in, int length) throws IOException {               
        
        // read starts at rtData and takes the character count as length. It consumes every byte
        // even after a zero so the stream stays aligned, but keeps only the bytes before the first
        // zero.
        value = "";
        this.rtData = in.readInt();
        // characters after the first zero byte are ignored
        boolean hit0 = false;
        for (int i = 0; i < length; i++) {
            char c = (char) in.readByte();
            if (c == 0) {
                hit0 = true;
            } else {
                if (!hit0) {
                    value = value + c;
                }
            }
        }
    }

    public void write(DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException {
        out.writeInt(mapper.getGlossIndex(this));
        out.writeInt(value.length());
        out.writeInt(rtData);
        for (int i = 0; i < value.length(); i++) {
            // writeByte keeps only the low eight bits of each char, so only characters up to 0xFF
            // keep their value.
            out.writeByte(value.charAt(i));
        }
    }

    public final boolean equals(Object obj) {
        return obj instanceof PcodeGloss && super.equals(obj);
    }
    
    public int compareTo(Gloss obj) {
        // Comparing against any other gloss type throws ClassCastException.
        return super.compareTo((PcodeGloss) obj);
    }

    public final int hashCode() {
        return super.hashCode_();
    }

    public final int getType() {
        return TYPE_PCODE;
    }

    public final String toString() {
        return new StringBuffer("PCODE(\"").append(value).append("\")")
                .toString();
    }
}
