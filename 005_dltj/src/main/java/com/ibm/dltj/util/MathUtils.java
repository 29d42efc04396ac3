package com.ibm.dltj.util;

/**
 * This class contains various mathematical utilities.
 * 
 *
 */

public class MathUtils {
	
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	/**
	 * Calculate the log of the sum of one or more exponentiated logs.
	 * <br> log(e^a + e^b) = logsumexp(a,b)
	 * <br> this is safe for subnormal inputs and shouldn't overflow either.
	 * <br> 
	 * @param a   an array of natural log values to sum
	 * @return the natural logarithm of the sum.
	 * @throws IllegalArgumentException
	 */
	public static double logsumexp(double[] a) 
		throws IllegalArgumentException 
	{
		if (a.length == 0)
		{
			throw new IllegalArgumentException();
		}
		if (a.length == 1)
		{
			return a[0];
		}
		// subtract off biggest value to avoid overflow
		int index = ArrayUtils.maxAt(a);

		// Shifting by the largest value keeps each exponent at or below zero, so exp cannot
		// overflow and the sum lies between 1 and a.length. For {1000, 1000} the sum is 2 and the
		// result is 1000 + ln 2.
		double sum = 0.0;
		ExpUtils e = new ExpUtils();
		for (int j = 0; j < a.length; j++)
		{
			// Entries equal to the maximum contribute exactly 1 without calling exp.
			if (j == index || a[j] == a[index])
			{
				// a difference of 0 => exp(0) = 1
				sum += 1.0;
			} else {
				sum += e.exp(a[j] - a[index]);
			}
		}
		return (a[index] + Math.log(sum));
	}

	/**
	 * Calculate the log of the sum of one or more exponentiated logs,
	 * returning zero if the absolute value of the result is below the
	 * threshold value.
	 * 
	 * @param a           array of natural log value to sum
	 * @param threshold   threshold to compare to
	 * @return the natural logarithm of the sum, or zero if its absolute
	 *         value is below the threshold
	 */
	public static double logsumexp(double[] a, double threshold) 
		throws IllegalArgumentException
	{
		double result = logsumexp(a);
		// Results close to zero in either direction are snapped to exactly 0.
		if (Math.abs(result) < threshold) 
			return 0.0;
		return result;
	}
	
}
