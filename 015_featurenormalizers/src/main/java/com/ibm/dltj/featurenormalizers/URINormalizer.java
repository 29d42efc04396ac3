/*
 * Builds a normalized http URI using strings[0] as the authority and each later element as a path
 * segment.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import java.net.URI;
import java.net.URISyntaxException;

@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class URINormalizer extends AbstractStringNormalizer
{
    private static final String SCHEME = "http";
    @Override
    public String normalize(String language, String[] strings)
    {
        if (strings == null || strings.length == 0)
            return "";

        StringBuffer sb = new StringBuffer();

        for (int i = 1; i < strings.length; i++)
        {
            for (int j = 0; j < strings[i].length(); j++)
            {
                char c = strings[i].charAt(j);
                /* have to put a slash in front of the rest, otherwise 
                 * we get the same host with no path.
                 * */
                if ((j == 0) && (c != '/'))
                    sb.append('/');
                if (c == ' ')
                    sb.append('_');
                else
                    sb.append(c);
            }
        }
        try {
        	URI uri = null;
        	// A single element is passed as the scheme-specific part "//" + host.
        	if (strings.length < 2)
        		uri = new URI(SCHEME,"//" + strings[0],null);
        	else
                uri = new URI(SCHEME,strings[0],sb.toString(),null);
            // URI.normalize removes "." segments and resolves ".." segments.
            return uri.normalize().toString();
        } catch (URISyntaxException e)
        {
            
        }
        // A URISyntaxException yields an empty string.
        return "";
    }
}
