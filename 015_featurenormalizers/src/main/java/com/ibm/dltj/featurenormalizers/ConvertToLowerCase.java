/*
 * Lower-cases each non-null value under a locale taken from the language tag and joins the results
 * with no separator. The locale lookup in getLocale is shared with ConvertToUpperCase.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.icu.util.ULocale;
import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.util.Locale;

/**
 * Normalizer that converts the field value to lower-case.
 */
@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class ConvertToLowerCase extends AbstractStringNormalizer
{
    @Override
    public String normalize(String language, String[] strings)
    {
        if (strings == null || strings.length == 0)
            return "";
        
        // The locale changes the result for some letters; for example, under "tr" an "I" becomes a
        // dotless "ı".
        Locale locale = getLocale(language);
        StringBuilder sb = new StringBuilder();
        for (String s: strings)
        {
            if (s != null)
                sb.append(s.toLowerCase(locale));
        }
        return sb.toString();
    }

    static final Locale getLocale(String language)
    {
        // A null, empty or "x-unspecified" tag (in any letter case) falls back to Locale.US.
        if (language == null || language.length() == 0 || "x-unspecified".equalsIgnoreCase(language))
            return Locale.US;  // the default
        
        // Any other tag is parsed by ICU's ULocale and then converted to a JDK Locale.
        return new ULocale(language).toLocale();
    }
}
