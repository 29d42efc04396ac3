package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.um.KMorph;
import com.ibm.dltj.um.KPOS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EnumSet;

/**
 * Stores a morph code, a part of speech and two flags.
 */
public class KoMorphGloss extends Gloss
{
	private int morph;
	private int pos;
	private int extra;

	// bitcoded values
	private static final int	OFF_DIVIDABLE		=  16;	// starts at bit 16, length is 1
	/**
	 * Constructor flags are 0 or 1, so this field holds only 0 or 1 when built here; read can load
	 * any value.
	 */
	private static final int	OFF_PHSTART		=  24;	// starts at bit 24, length is 8
	private static final int	MASK_DIVIDABLE		= 0x10000;
	private static final int	MASK_PHSTART		= 0xff000000;

	/** The endings that can follow a verb, each one bit (from bit 16) of an encoded POS. */
	private static final KPOS[] INFLECTIONS = {
		KPOS.EP1, KPOS.EP2, KPOS.EP3, KPOS.EP4, KPOS.EP5, KPOS.EC, KPOS.EF, KPOS.ETM, KPOS.ETN
	};
	private static final int	OFF_INFLECTIONS	= 16;
	private static final int	MASK_SHORT_MORPH	= 0xffff;

	/** The endings set by setInflectionFlags, folded into pos by encodeShortMorphCode. */
	private EnumSet<KPOS> inflections = EnumSet.noneOf(KPOS.class);

	public KoMorphGloss() {
	}

	public KoMorphGloss(int morphInt, int posInt, boolean phraseStart, boolean dividable) {
		this.morph = morphInt;
		this.pos   = posInt;
		this.extra = ((dividable?1:0) << OFF_DIVIDABLE) | ((phraseStart?1:0) << OFF_PHSTART);
	}

	@Override
	public final void read(DataInputStream input, int length) throws IOException {
		input.readInt(); // the gloss index that write puts first
		this.morph = input.readInt();
		this.pos   = input.readInt();
		this.extra = input.readInt();
	}

	@Override
	public final void write(DataOutputStream output, GlossMapper mapper) throws IOException, DLTException {
		// The gloss index comes before the three ints.
		output.writeInt(mapper.getGlossIndex(this));
		output.writeInt(this.morph);
		output.writeInt(this.pos  );
		output.writeInt(this.extra);
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer("KoMorph(");
		result.append(morph).append(':').append(pos).append(':');
		result.append(getPhraseStart());
		result.append(':');
		result.append(getDividable());
		result.append(')');
		result.trimToSize();
		return result.toString();
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof KoMorphGloss))
			return false;

		KoMorphGloss other = (KoMorphGloss) obj;
		return other.morph == this.morph
			&& other.pos   == this.pos
			&& other.extra == this.extra;
	}

	@Override
	public final int hashCode() {
		// Only the two flag fields of extra are hashed; equal objects still hash equally because
		// equals compares all of extra.
		return morph ^ pos ^ (extra & 0xff000000) ^ (extra & 0x00010000);
	}

	public final int getMorph() { return morph; }
	public final int getPOS() { return pos; }
	public final int getPhraseStart() 	{ return (extra & MASK_PHSTART) >>> OFF_PHSTART; }
	public final int getDividable() 	{ return (extra & MASK_DIVIDABLE) >>> OFF_DIVIDABLE; }
	public final boolean isDividable() { return getDividable() == 1; }
	public final boolean isNoun()
	{
		// Uses the part of speech decoded from morph, not the pos field.
		KMorph kmorph = KMorph.createFromIntegerCode(morph);
		int pos = kmorph.getPos();
		return pos == 3 || pos == 0;
	}
	/** Sets the endings that follow this (verb) unit. */
	public final void setInflectionFlags(EnumSet<KPOS> flags) {
		this.inflections = EnumSet.noneOf(KPOS.class);
		this.inflections.addAll(flags);
	}

	/**
	 * Stores the morph code in the low 16 bits of extra and the inflection flags above the part of
	 * speech; returns the encoded part of speech, or 0 (nothing changed) when the morph code or
	 * the part of speech does not fit 16 bits.
	 */
	public final int encodeShortMorphCode(int morphCode) {
		if (morphCode <= 0 || morphCode > MASK_SHORT_MORPH || (pos & ~MASK_SHORT_MORPH) != 0) {
			return 0;
		}
		int bits = 0;
		for (int i = 0; i < INFLECTIONS.length; i++) {
			if (inflections.contains(INFLECTIONS[i])) {
				bits |= 1 << i;
			}
		}
		this.extra = (this.extra & ~MASK_SHORT_MORPH) | morphCode;
		this.pos = (bits << OFF_INFLECTIONS) | pos;
		return this.pos;
	}

	/** The inflection flags of the encoded part of speech, each as "_" and its name. */
	public final String getEncodedTags() {
		StringBuilder sb = new StringBuilder();
		int bits = pos >>> OFF_INFLECTIONS;
		for (int i = 0; i < INFLECTIONS.length; i++) {
			if ((bits & (1 << i)) != 0) {
				sb.append('_').append(INFLECTIONS[i].name());
			}
		}
		return sb.toString();
	}

	@Override
	public final int getType() { return 30; }
};
