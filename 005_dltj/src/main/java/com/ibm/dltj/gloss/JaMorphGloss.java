package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.um.JPOS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Japanese morphology analysis gloss.
 */
public class JaMorphGloss extends Gloss {

    static String copyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n";
    }

    private int jkom;
    private int jpos;
    private int extra;  // packed bit-flags

    /**
     * Layout of extra: bit 16 holds the dividable flag and bits 24 to 31 hold the phrase-start
     * value. The constructors leave all other bits zero.
     */
    private static final int OFF_DIVIDABLE  = 16;  // bit position
    private static final int OFF_PHSTART    = OFF_DIVIDABLE + 8;

    private static final int MASK_DIVIDABLE = 1 << OFF_DIVIDABLE;
    /**
     * The phrase-start field is 8 bits wide and includes the sign bit, so this mask is negative as
     * an int.
     */
    private static final int MASK_PHSTART   = 0xff << OFF_PHSTART;
    /**
     * Construct an unspecified gloss object.
     * 
     * Used when de-serializing into an instance.
     */
    public JaMorphGloss() {
        // nothing to do
    }

    /**
     * Constructor.
     * 
     * @param jkom word identity code based on the Kana representation (kana komposition).
     * @param jpos
     *            part of speech code.
     * @param startofph
     *            set to 1 if this is the beginning of a phrase (e.g., the chunk has a slash in front of the first
     *            character).
     * @deprecated Replaced with: JaMorphGloss(int, int, boolean, boolean)
     */
    @Deprecated
    public JaMorphGloss(int jkom, int jpos, int startofph) {
        // Any value other than 1 counts as not a phrase start, and the dividable flag is always
        // cleared.
        this(jkom, jpos, startofph == 1, false);
    }

    /**
     * Constructor.
     * 
     * @param jkom word identity code based on the Kana representation (kana komposition).
     * @param jpos
     *            part of speech code.
     * @param phraseStart
     *            true if this is the beginning of a phrase (e.g., the chunk has a slash in front of the first
     *            character).
     * @param dividable
     *            true if this is a dividable stem
     */
    public JaMorphGloss(int jkom, int jpos, boolean phraseStart, boolean dividable) {
        this.jkom = jkom;
        this.jpos = jpos;
        // Both flags set gives 0x01010000; neither gives 0.
        this.extra = (dividable ? 1 : 0) << OFF_DIVIDABLE
                     | (phraseStart ? 1 : 0) << OFF_PHSTART; 
    }

    @Override
    public final void read(DataInputStream dis, int glossLen) throws IOException,
            DLTException {
        dis.readInt(); // the gloss index that write puts first
        jkom = dis.readInt();
        jpos = dis.readInt();
        // The three fields must stay in this order on both sides. glossLen is not used.
        extra = dis.readInt();
    }

    @Override
    public final void write(DataOutputStream dos, GlossMapper gmap)
            throws IOException, DLTException {
        dos.writeInt(gmap.getGlossIndex(this));
        dos.writeInt(jkom);
        dos.writeInt(jpos);
        dos.writeInt(extra);
    }

    @Override
    public String toString() {
        // Output looks like JaMorph(12:3:1:0), in the order jkom, jpos, phrase start, dividable.
        StringBuffer sb = new StringBuffer("JaMorph("); // JaMorph(kanjikom):pos:phrasestart:dividable
        sb.append(jkom).append(':').append(jpos).append(':');
        sb.append(getPhraseStart());
        sb.append(':');
        sb.append(getDividable());
        sb.append(')');
        sb.trimToSize();
        return sb.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (! (o instanceof JaMorphGloss))
            return false;
        JaMorphGloss jmg = (JaMorphGloss) o;
        // all the meta-data must be the same to be equal
        return jmg.jkom == jkom && jmg.jpos == jpos && jmg.extra == extra;
    }

    @Override
    public final int hashCode() {
        // Only the two flag fields of extra are hashed, while equals compares all of extra. Equal
        // objects still hash alike.
        return jkom ^ jpos ^ (extra & MASK_PHSTART) ^ (extra & MASK_DIVIDABLE);
    }

    /** Return the word identity code */
    public final int getJKOM() {
        return jkom;
    }

    /** Return the part of speech code. */
    public final int getJPOS() {
        return jpos;
    }

    /**
     * Return an indication of whether this is the beginning of a phrase or not.
     * 
     * This is cause by a slash in front of the first character of the phrase.
     * 
     * @return 1 if this is the beginning of a phrase.
     */
    public final int getPhraseStart() {
        // Unsigned shift because the field includes the sign bit: 0x01000000 gives 1, and a stored
        // 0xff000000 gives 255, not -1.
        return (extra & MASK_PHSTART) >>> OFF_PHSTART;
    }

    /** Return 1 if this is a dividable stem. */
    public final int getDividable() {
        return (extra & MASK_DIVIDABLE) >>> OFF_DIVIDABLE;
    }

    /** Return an indication of whether or not this is a dividable stem. */
    public final boolean isDividable() {
        return getDividable() == 1;
    }

    /**
     * Return an indication of whether or not this is a noun or not.
     */
    public final boolean isNoun() {
        final int part = JPOS.toPOS(jpos);

        // does the POS indicate noun (3) or an unspecified part of speech (0)?
        if (part == 3 || part == 0)
            return true;
        return false;
    }

    @Override
    public final int getType() {
        // See: Gloss.getType
        return TYPE_JAMORPH;
    }
}
