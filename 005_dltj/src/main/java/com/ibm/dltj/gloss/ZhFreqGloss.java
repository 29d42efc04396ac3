/*
 * Holds a frequency with two tag bytes and stores them as a fixed six-byte record: a four-byte
 * int, then the two bytes, read back in the same order.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Chinese word's frequency (the trellis weight of the word) with its keyword tag and its
 * "clear" tag.
 */
public class ZhFreqGloss extends Gloss {

    private int freq;
    private byte kwetag;
    private byte clrtag;

    public ZhFreqGloss() {
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public byte getKwetag() {
        return kwetag;
    }

    public void setKwetag(byte kwetag) {
        this.kwetag = kwetag;
    }

    public byte getClrtag() {
        return clrtag;
    }

    public void setClrtag(byte clrtag) {
        this.clrtag = clrtag;
    }

    public int getType() {
        return TYPE_ZHFREQ;
    }

    /**
     * read must follow write's field order, since the record has no field markers.
     */
    public void read(DataInputStream in, int version) throws IOException {
        freq = in.readInt();
        kwetag = in.readByte();
        clrtag = in.readByte();
    }

    public void write(DataOutputStream out, GlossMapper mapper) throws IOException {
        out.writeInt(freq);
        out.writeByte(kwetag);
        out.writeByte(clrtag);
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing classes instead of using instanceof means a ZhMorphGloss never equals a
        // ZhFreqGloss with the same fields.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ZhFreqGloss g = (ZhFreqGloss) obj;
        return g.freq == freq && g.kwetag == kwetag && g.clrtag == clrtag;
    }

    @Override
    public int hashCode() {
        // kwetag is sign-extended and shifted while clrtag is masked to 0 to 255, so both bytes
        // fit in one int: kwetag 1 and clrtag -1 give 256 | 255 = 511.
        return (getType() * 31 + freq) * 31 + (kwetag << 8 | (clrtag & 0xff));
    }

    @Override
    public String toString() {
        return "ZhFreq(" + freq + "," + kwetag + "," + clrtag + ")";
    }
}
