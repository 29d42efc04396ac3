/*
 * Keeps a leading T, N or M, or a leading pT or pN, exactly as written, and lowercases the rest of
 * args[0]. For example, "T1A" becomes "T1a". Text with no such prefix is lowercased whole.
 */
package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

public class CancerStagingNormalizer extends AbstractStringNormalizer
{
  @Override
  public String normalize(String language, String[] args) throws JFSTNormalizerException
  {


    String value = args[0];
    StringBuffer result = new StringBuffer();
    StringBuffer remainder = new StringBuffer();

    // The single-letter test runs first, and a "p" prefix falls through to the next branch.
    // "pTis(DCIS)" therefore keeps "pT" and yields "pTis(dcis)".
    if (value.startsWith("T") || value.startsWith("N") || value.startsWith("M"))
    {
      result.append(value.charAt(0));
      remainder.append(value.substring(1));
    }
    else if (value.startsWith("pT") || value.startsWith("pN"))
    {
      result.append(value.substring(0, 2));
      remainder.append(value.substring(2));
    }
    else
    {
      remainder.append(value);
    }

    result.append(remainder.toString().toLowerCase());

    return result.toString();
  }

  public static void main(String[] args) throws JFSTNormalizerException
  {
    // The results are discarded, so running main prints nothing.
    CancerStagingNormalizer c = new CancerStagingNormalizer();
    String[] arr = { "T1A" };
    c.normalize("en", arr);
    String[] arr1 = { "pTis(DCIS)" };
    c.normalize("en", arr1);
    String[] arr2 = { "pTis (LCIS)" };
    c.normalize("en", arr2);
    String[] arr3 = { "pTis(Paget's)" };
    c.normalize("en", arr3);
  }
}
