package com.ibm.dltj.uima_annotator.util;

import com.ibm.langware.annotator.Copyright;

/**
 * Text form of a grammar (morphology) bit mask: the numbers of its set bits in brackets,
 * e.g. 0x5 gives "[0.2]", no bits give "[]".
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public final class GrammarMaskUtils {

	private GrammarMaskUtils() {
	}

	public static String valueOf(final int mask) {
		final StringBuilder s = new StringBuilder("[");
		for (int bits = mask, i = 0; bits != 0; bits >>>= 1, ++i) {
			if ((bits & 1) != 0) {
				if (s.length() > 1) {
					s.append('.');
				}
				s.append(i);
			}
		}
		return s.append(']').toString();
	}
}
