package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

public class BilirubinLevelNormalizer extends AbstractStringNormalizer
{
  public String normalize(String language, String[] args) throws JFSTNormalizerException
  {
    // If there is a units code,use it, otherwise, assume analyte is mg/dl,
    // unless the number is > 5,
    // If number is > 5, assume it is micromoles and convert to mg/dl.
    //
    String unit = (args.length > 1) ? args[1].toLowerCase(): "";
    // The unit is lowercased first, so "μmol/L" also matches.
    try
    {
      float f = Float.parseFloat(args[0]);
      if ( unit.equals("\u03BCmol/l") )
      {
        // Dividing by 17.1 converts μmol/l to mg/dl, so 34.2 becomes 2.0.
        f = (float) (f / 17.1);
      }
      else if ( ! unit.equals("mg/dl"))
      {
        // Without a known unit, values above 5 are treated as μmol/l; exactly 5 is kept.
        if (f > 5)
        {
          f = (float) (f / 17.1);
        }
      }
      return Float.toString(f);
    }
    catch (NumberFormatException e)
    {
      // An unparsable number yields null rather than an error.
      return null;
    }
  }
}
