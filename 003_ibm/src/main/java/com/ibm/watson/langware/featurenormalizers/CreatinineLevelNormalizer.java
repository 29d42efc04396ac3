package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

public class CreatinineLevelNormalizer extends AbstractStringNormalizer
{
  public String normalize(String language, String[] args) throws JFSTNormalizerException
  {
    // If there is a units code,use it, otherwise, assume analyte is mg/dl,
    // unless the number is > 30,
    // If number is > 30, assume it is micromoles and convert to mg/dl.
    //
    String unit = (args.length > 1) ? args[1].toLowerCase(): "";
    try
    {
      float f = Float.parseFloat(args[0]);
      // The unit is compared in lowercase, so "μmol/L" matches.
      if ( unit.equals("\u03BCmol/l") )
      {
        // Dividing by 88.4 converts μmol/l to mg/dl, so 176.8 becomes 2.0.
        f = (float) (f / 88.4);
      }
     else if ( ! unit.equals("mg/dl"))
      {
        // Without a known unit, values above 30 are treated as μmol/l; exactly 30 is kept.
        if (f > 30)
        {
          f = (float) (f / 88.4);
        }
      }
      return Float.toString(f);
    }
    catch (NumberFormatException e)
    {
      // An unparsable number yields null.
      return null;
    }
  }
}
