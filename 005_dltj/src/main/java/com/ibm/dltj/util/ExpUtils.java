package com.ibm.dltj.util;

/**
 * Provides an object for finite domain Exp queries
 */
public class ExpUtils {

    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n"; }
    
    private double _x = Double.NaN;
    private double _e = Double.NaN;

    /**
     * Returns e raised to the passed in value, reusing the result of the
     * previous call for the same value; values below -50 give 0.
     */
    public double exp(double x) {
        // exp(-50) is about 1.9e-22 and is treated as 0.
        if (x < -50.) {
            return(0);
        }
        // Only the last argument is cached; the initial NaN never compares equal, so the first
        // call always computes.
        if (x == _x) {
            return(_e);
        } else {
            _x = x;
            _e = Math.exp(x);
        }
        return(_e);
    }

}
