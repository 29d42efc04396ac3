/*
 * Holds a Chinese word's decomposition as raw bytes, stored behind a two-byte length, with
 * equality and hashing by content.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * How a Chinese word decomposes: (start, end) offset pairs of its parts, from the word start.
 */
public class ZhDecompGloss extends Gloss {

    public byte[] value;

    public ZhDecompGloss() {
        this.value = new byte[0];
    }

    public ZhDecompGloss(byte[] value) {
        // The array is kept as given, so the caller and this gloss share it.
        this.value = value;
    }

    public int getType() {
        return TYPE_ZHDECOMP;
    }

    public void read(DataInputStream in, int version) throws IOException {
        // The length is read unsigned, giving 0 to 65535 bytes, the range that write's short
        // length can carry.
        value = new byte[in.readUnsignedShort()];
        in.readFully(value);
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeShort(value.length);
        out.write(value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ZhDecompGloss && Arrays.equals(((ZhDecompGloss) obj).value, value);
    }

    @Override
    public int hashCode() {
        // With an empty array this is getType() * 31 + 1, since Arrays.hashCode of an empty array
        // is 1.
        return getType() * 31 + Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return "ZhDecomp" + Arrays.toString(value);
    }
}
