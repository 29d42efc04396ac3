package com.ibm.dltj.tagger.feature;

/**
 * Bit utilities.
 * 
 * @tag part-of-speech-tagging
 */
abstract class BitUtil {

	/**
	 * Encode bits.
	 * 
	 * @param values bit values
	 * @return bit encoded as a long
	 */
	public static long encode(int... values) {
		// Sets one bit per value, e.g. encode(9, 4) = 512 | 16 = 528. Duplicates add nothing and
		// no values give 0. Values must lie in 0..63, and the assert checks this only when
		// assertions are enabled.
		long value = 0L;
		for (int v : values) {
			assert v >= 0 && v < Long.SIZE;
			value |= (0x1L << v);
		}
		return value;
	}
		
	/**
	 * Match bits.
	 * 
	 * @param value bit field
	 * @param index bit index
	 * @return <code>true</code> if the given index matched
	 */
	public static boolean matches(long value, int index) {
		// Same 0..63 range as encode.
		assert index >= 0 && index < Long.SIZE;
		return 0L != (value & (0x1L << index));		
	}
	
}
