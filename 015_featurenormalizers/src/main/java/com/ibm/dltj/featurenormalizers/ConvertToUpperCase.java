/*
 * Upper-cases each non-null value and concatenates them with no separator.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.util.Locale;

/**
 * Normalizer that converts the field value to upper-case.
 */
@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class ConvertToUpperCase extends AbstractStringNormalizer
{
    @Override
    public String normalize(String language, String[] strings)
    {
        if (strings == null || strings.length == 0)
            return "";
        
        // Uses the same tag-to-locale rule as ConvertToLowerCase, so a null or "x-unspecified" tag
        // means Locale.US.
        Locale locale = ConvertToLowerCase.getLocale(language);
        StringBuilder sb = new StringBuilder();
        for (String s: strings)
        {
            if (s != null)
                sb.append(s.toUpperCase(locale));
        }
        return sb.toString();
    }
}
