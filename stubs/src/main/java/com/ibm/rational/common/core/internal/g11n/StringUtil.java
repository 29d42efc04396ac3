/*
 * Stand-in for the common core's g11n StringUtil (common.core.internal.g11n): compares strings by the
 * default locale's collation (flags 0); other flags are not used by 027.
 */
package com.ibm.rational.common.core.internal.g11n;

import java.text.Collator;

public class StringUtil {
	public static int compare(String s1, String s2, int flags) {
		return Collator.getInstance().compare(s1, s2);
	}
}
