package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

/**
 * Normalizer that will concatenate a list of values with intervening spaces.
 */
@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class ConcatenateWithSpace extends AbstractStringNormalizer
{
    @Override
    public String normalize(String language, String[] strings)
    {
        if (strings == null || strings.length == 0)
            return "";
        
        StringBuilder sb = new StringBuilder();
        for (String s: strings)
        {
            // Null and empty values are skipped so they never add a double space; {"a", "", "b"}
            // gives "a b".
            if (s != null && s.length() != 0)
            {
                sb.append(s);
                sb.append(' ');
            }
        }
        
        // The guard stops an input where every value was skipped from shrinking an empty buffer.
        if (sb.length() != 0)
            sb.setLength(sb.length() - 1);  // remove the space from the end of the buffer
        
        return sb.toString();
    }
}
