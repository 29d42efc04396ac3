package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

/**
 * A normalizer that concatenates all of the values of the field without
 * inserting any spaces.
 */
@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class Concatenate extends AbstractStringNormalizer
{
    @Override
    public String normalize(String language, String[] strings)
    {
        if (strings == null || strings.length == 0)
            return "";
        
        StringBuilder sb = new StringBuilder();
        // Null entries are skipped, so {"a", null, "b"} gives "ab". A null or empty array gives
        // "".
        for (String s: strings)
        {
            if (s != null)
                sb.append(s);
        }
        return sb.toString();
    }
}
