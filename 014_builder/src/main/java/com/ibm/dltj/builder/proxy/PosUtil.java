/*
 * Maps part-of-speech names to the integer codes stored in collection glosses, stopping the build
 * on any name it does not know.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;

import java.util.Map;
import java.util.TreeMap;

class PosUtil {

    /**
     * Lookup is exact and case-sensitive. Names run from unknown = 0 to quantifier = 10.
     */
    private static final Map<String, Integer> POS_VALUE = new TreeMap<String, Integer>();
    
    static {
        POS_VALUE.put("unknown", new Integer(0));
        POS_VALUE.put("pronoun", new Integer(1));
        POS_VALUE.put("verb", new Integer(2));
        POS_VALUE.put("noun", new Integer(3));
        POS_VALUE.put("adjective", new Integer(4));
        POS_VALUE.put("adverb", new Integer(5));
        POS_VALUE.put("adposition", new Integer(6));
        POS_VALUE.put("interjection", new Integer(7));
        POS_VALUE.put("conjunction", new Integer(8));
        POS_VALUE.put("determiner", new Integer(9));
        POS_VALUE.put("quantifier", new Integer(10));
    }

    private PosUtil() {
        // this class is a "static only" class, so no public constructor
    }

    public static Integer getPosValue(final String posName, final ProxySupport support)
            throws BuildStopException {

        Integer result = null;
        // A null name skips the lookup and falls into the same error path as an unrecognised one.
        if (posName != null) {
            result = POS_VALUE.get(posName);
        }
        if (result == null) {
            Log.logError("error.badposname", posName, support.getCurrentLineNumber());
            throw new BuildStopException();
        }
        return result;
    }

}
