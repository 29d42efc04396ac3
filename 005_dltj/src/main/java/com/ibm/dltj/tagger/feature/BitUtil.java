/*
 * Packs positions 0 to 63 into a long mask and tests single positions against such a mask.
 */
package com.ibm.dltj.tagger.feature;

abstract class BitUtil {
    static String getCopyright() { return "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n"; }

    /**
     * encode(1, 3) sets bits 1 and 3, giving 10; no positions give 0.
     */
    public static long encode(int... positions) {
        long result = 0L;
        for(int position : positions) {
            assert (position >= 0 && position < 64);
            result |= (1L << position);
        }
        return result;
    }

    public static boolean matches(long bits, int position) {
        assert (position >= 0 && position < 64);
        return (0L != (bits & (1L << position)));
    }
}
