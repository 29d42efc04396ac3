/*
 * Formats strings[0] as a number using the grouping and decimal conventions of a locale built from
 * strings[1] (language) and optional strings[2] (country). Extra elements are ignored.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.icu.util.ULocale;
import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.text.NumberFormat;

public class NumberFormatByLocale extends AbstractStringNormalizer {

    @Override
    public String normalize(String language, String[] strings) {
        if (strings == null || strings.length == 0)
            return "";

        ULocale locale = null;
        if (strings.length > 2) {
            locale = new ULocale(strings[1], strings[2]);
        } else if (strings.length == 2) {
            locale = new ULocale(strings[1]);
        }

        // A one-element array has no locale and yields an empty result.
        if (locale == null || strings[0] == null) {
            return "";
        } else {
            NumberFormat formatter = NumberFormat.getNumberInstance(locale.toLocale());
            Double dbl = null;
            try {
                dbl = new Double(strings[0]);
                // Example: "1234.5" with "de" and "DE" gives "1.234,5".
                return formatter.format(dbl);
            } catch (NumberFormatException e) {

            } catch (java.lang.IllegalArgumentException e) {

            }
        }
        // Unparsable numbers fall through to here and also yield an empty string.
        return "";
    }
}
