package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

/**
 * Normalizer that turns every whitespace character into a space, collapses
 * a sequence of spaces into one and trims the result.
 */
@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class MultipleWhitespaceNormalizer extends AbstractStringNormalizer
{
    @Override
    public String normalize(String language, String[] strings)
    {
        if (strings == null || strings.length == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        // Values are joined without a separator, so "a" and "b" give "ab", not "a b".
        for (String s: strings)
        {
            if (s != null)
            {
                for (int i = 0; i < s.length(); i++)
                {
                    char c = s.charAt(i);
                    if (Character.isWhitespace(c))
                        sb.append(' ');
                    else
                        sb.append(c);
                }
            }
        }

        // Runs of spaces collapse to one and the ends are trimmed, so " a\t\nb " gives "a b".
        return sb.toString().replaceAll("[ ]+", " ").trim();
    }
}
