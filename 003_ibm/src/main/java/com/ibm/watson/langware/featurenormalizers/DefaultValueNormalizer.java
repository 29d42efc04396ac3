/*
 * Returns args[1] when it is non-null and non-blank, otherwise args[0]. For example, {"none", " "}
 * gives "none".
 */
package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

public class DefaultValueNormalizer extends AbstractStringNormalizer
{
  @Override
  public String normalize(String language, String[] args) throws JFSTNormalizerException
  {
    switch (args.length)
    {
      case 0 :
        return null;
      case 1 :
        return args[0];
      case 2 :
        return (args[1] != null && args[1].trim().length() != 0) ? args[1] : args[0] ;
      default :
        // More than two arguments behave like two, so the extra elements are ignored.
        return (args[1] != null && args[1].trim().length() != 0) ? args[1] : args[0];
    }
  }
}
