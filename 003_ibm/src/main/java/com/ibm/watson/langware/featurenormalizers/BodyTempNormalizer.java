package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

/**
 * Converts body temperatures as directed: If the user specifies a temperature
 * of 90 or more, convert it from Fahrenheit to Celsius. If the user specifies
 * a temperature less than 90, keep it as entered.
 */
public class BodyTempNormalizer extends AbstractStringNormalizer
{
  /**
   * @see com.ibm.talent.jfst.norm.StringNormalizer#normalize
   * (java.lang.String, java.lang.String[])
   */
  public String normalize(String language, String[] args) throws JFSTNormalizerException
  {
    if (args == null)
      return "-1";
    try
    {
      float temp = Float.valueOf(args[0]);
      // Below 90 the original string is returned as given. Otherwise it is converted, so 98.6
      // becomes about 37.
      return (temp < 90) ? args[0] : (((temp - 32) * (5.0 / 9.0)) + "");
    }
    catch (NumberFormatException e)
    {
      // Unparsable input yields "-1".
      return "-1";
    }
    catch (NullPointerException e)
    {
      // A null first argument also yields "-1".
      return "-1";
    }

  }
}
