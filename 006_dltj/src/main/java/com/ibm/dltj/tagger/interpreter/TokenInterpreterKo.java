/*
 * Overrides the shared Chinese/Japanese interpreter so that only the word class decides the tag:
 * it is mapped to a Korean part-of-speech constant, and that constant's integer code is returned
 * as a decimal string, while the text, offsets, ident, flags and dictionary flag are ignored.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.um.KPOS;

class TokenInterpreterKo extends TokenInterpreterCJ {

    @Override
    public String toTag(CharSequence text, int begin, int end, int wclass, int ident, int[] flags, int n, boolean dict) {
        // Map the word class to a Korean part-of-speech code.
        switch (wclass) {
            case 1:
                return String.valueOf(KPOS.SW.getIntegerCode());
            case 2:
                return String.valueOf(KPOS.SW.getIntegerCode());
            case 8:
            	return String.valueOf(KPOS.SF.getIntegerCode());
            case 11:
            case 13:
                return String.valueOf(KPOS.SF.getIntegerCode());
            case 103:
            case 105:
            case 106:
            case 109:
                return String.valueOf(KPOS.SN.getIntegerCode());
            case 201:
            case 202:
            case 203:
            case 206:
                return String.valueOf(KPOS.SL.getIntegerCode());
            case 302:
            	return String.valueOf(KPOS.SH.getIntegerCode());
            case 303:
            	return String.valueOf(KPOS.SH.getIntegerCode());
            case 400:
                return String.valueOf(KPOS.NR.getIntegerCode());
            // Any unlisted class, such as 0, 4 or 500, falls to the UNK code instead of throwing.
            default:
                return String.valueOf(KPOS.UNK.getIntegerCode());
        }
    }

}
