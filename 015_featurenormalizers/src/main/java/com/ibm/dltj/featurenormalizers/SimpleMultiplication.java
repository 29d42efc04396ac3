/*
 * Multiplies strings[0] by strings[1], both parsed as float, and returns the product as text. The
 * result is empty when either is missing or unparsable.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

import org.apache.uima.util.Level;

@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class SimpleMultiplication extends AbstractStringNormalizer
{
    @Override
    public String normalize(String language, String[] strings)
    {
        StringBuilder sb = new StringBuilder();
        if (strings != null && strings.length > 1 && strings[0] != null && strings[1] != null)
        {
            try
            {
                Float operand = new Float(strings[0]);
                Float convFactor = new Float(strings[1]);

                // The product is computed in float and then widened, so its text can show float
                // rounding digits.
                double result = operand * convFactor;
                sb.append(String.valueOf(result));
            }
            catch (NumberFormatException e)
            {
                // Parse failures are logged only when a logger is set.
                if (logger != null)
                    logger.log(Level.WARNING,e.getMessage());
            }
        }
        return sb.toString();
    }
}
