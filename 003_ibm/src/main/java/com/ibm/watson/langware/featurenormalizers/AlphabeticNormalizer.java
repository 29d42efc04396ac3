/*
 * Turns the comma-separated string in args[0] into trimmed, distinct tokens, sorted
 * case-insensitively and joined with ", ". Any further elements of args are ignored.
 */
package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * For a comma separated set of tokens, alphabetize them, and take the unique
 * ones. Returns them in a comma separate list.
 */
public class AlphabeticNormalizer extends AbstractStringNormalizer
{
  @Override
  public String normalize(String language, String[] args) throws JFSTNormalizerException
  {
    String[] temp;
    // A null array or a null first element yields the empty string.
    if (args != null && args[0] != null && (temp = args[0].split(",")) != null)
    {
      Set<String> temp2 = new TreeSet<String>();
      // A single token is returned trimmed with no further work, e.g. " Dasatinib " gives
      // "Dasatinib".
      if (temp.length == 1)
      {
        return temp[0].trim();
      }
      else
      {
        for (int i = 0; i < temp.length; i++)
        {
          // The TreeSet drops exact duplicates only, so "abc" and "Abc" both survive into the
          // sorted list.
          temp2.add(temp[i].trim());
        }
        List<String> tokens = new ArrayList<String>(temp2);
        Collections.sort(tokens, String.CASE_INSENSITIVE_ORDER);
        // The first token seeds the builder, so ", " is placed only between tokens and never
        // leads.
        StringBuilder sb = new StringBuilder(tokens.get(0));
        for (int i = 1; i < tokens.size(); i++)
        {
          sb.append(", ");
          sb.append(tokens.get(i));
        }
        return sb.toString();
      }
    }
    else
    {
      return "";
    }
  }

  /**
   * Test method
   * 
   * @param args
   * @throws JFSTNormalizerException
   */
  public static void main(String[] args) throws JFSTNormalizerException
  {
    // Prints "Adriamycin, Cyclophosphamide, Dasatinib, Dexamethasone, Vincristine": the repeats
    // collapse and the rest is sorted.
    AlphabeticNormalizer an = new AlphabeticNormalizer();
    System.out
        .println(an
            .normalize(
                "en",
                new String[] { "Adriamycin, Cyclophosphamide, Dexamethasone, Vincristine, "
                        + "Cyclophosphamide, Vincristine, Adriamycin, Dasatinib" }));
  }
}
