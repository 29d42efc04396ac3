package com.ibm.watson.langware.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

/**
 * 
 * Converts gene change notations into a normalized representation.
 * 
 * Also converts any single amino acid abbreviations to the single character
 * notation.
 * 
 * examples : p.V600E, p.Val600Glu, val, Fred -> p.V600E, p.V600E, V, [error]
 *
 */
public class AminoAcidAbbreviationNormalizer extends AbstractStringNormalizer
{

  /*
   * Table mapping three character amino acid abbreviations to the corresponding
   * single character notation.
   */
  private static String[][] aminoAcidMapping = { { "A", "ala" }, // Alanine
      { "R", "arg" }, // Arginine
      { "N", "asn" }, // Asparagine
      { "D", "asp" }, // Aspartic Acid (Aspartate)
      { "C", "cys" }, // Cysteine
      { "Q", "gln" }, // Glutamine
      { "E", "glu" }, // Glutamic acid (Glutamate)
      { "G", "gly" }, // Glycine
      { "H", "his" }, // Histidine
      { "I", "ile" }, // Isoleucine
      { "L", "leu" }, // Leucine
      { "K", "lys" }, // Lysine
      { "M", "met" }, // Methionine START Codon
      { "F", "phe" }, // Phenylalanine
      { "P", "pro" }, // Proline
      { "S", "ser" }, // Serine
      { "T", "thr" }, // Threonine
      { "W", "trp" }, // Tryptophan
      { "Y", "tyr" }, // Tyrosine
      { "V", "val" }, // Valine
      { "U", "sec" }, // Selenocysteine (Sec)
      { "O", "pyl" }  // Pyrrolysine (Pyl)
  };


  /**
   * Get the single character representation of this amino acid. If input string
   * is not a 3 character recognized abbreviation then returns a "?"
   * 
   * @param input
   * @return
   */
  private String getOneChar(String input)
  {

    // Matching ignores case and accepts only exactly three characters; anything else yields "?".
    if (input != null && input.length() == 3)
    {
      String testString = input.toLowerCase();
      for (int i = 0; i < aminoAcidMapping.length; i++)
      {
        if (testString.equals(aminoAcidMapping[i][1]))
        {
          return aminoAcidMapping[i][0];
        }
      }
    }

    // no match, return "unknown" value
    return "?";
  }

  /**
   * normalize protein string. if anything is wrong, return [error] string
   * 
   * @param input
   * @return
   */
  private String normalizeProtein(String input)
  {
    // Input that does not start with "p." keeps this error value.
    String answer = "[error:invalid format]";
    if (input != null && input.length() > 4)
    {
      if (input.startsWith("p."))
      {
        int lastCharPos = input.length() - 1;
        answer = "p.";
        // see if this uses 3 char amino abbrev or a single character
        // examples may be p.V600E, p.L34F or p.Val600Glu
        String aminoAcid1 = input.substring(2, 3);
        String aminoAcid2 = input.substring(lastCharPos, lastCharPos + 1);
        int codonStartPos = 3;
        int codonStopPos = lastCharPos;
        // something like p.Val600Glu has 3 letter abbreviations
        if (Character.isLetter(input.charAt(2)) && Character.isLetter(input.charAt(3))
            && Character.isLetter(input.charAt(4)))
        {
          // 3 letter char abbrev.
          aminoAcid1 = input.substring(2, 5);
          // convert to single char representation
          aminoAcid1 = getOneChar(aminoAcid1);
          // The codon digits start after the three-letter code. For example, "p.Val600Glu" gives
          // V, codon "600" ending at 8, and trailing "Glu", so the result is "p.V600E".
          codonStartPos = 5;
        }
        // advance beyond the codon to get the amino acid for the stop
        // position
        for (codonStopPos = codonStartPos + 1; codonStopPos <= lastCharPos && Character.isDigit(input.charAt(codonStopPos)); codonStopPos++)
        {
        }
        // get the codon
        String codon = input.substring(codonStartPos, codonStopPos);
        // we should have a pointer to the character right after the codon
        // last part must be original amino acid.
        // if 3 letter amino acid, - convert to single char
        if (codonStopPos <= lastCharPos)
        {
          aminoAcid2 = input.substring(codonStopPos, lastCharPos + 1);
          // Only a trailing part of exactly three characters is looked up, so "fs" in "p.Thr256fs"
          // stays as written.
          if (lastCharPos - codonStopPos == 2)
          {
            String abbreviation = getOneChar(aminoAcid2);
            // A three-character suffix that is not an amino acid, such as "del", is kept
            // unchanged.
            if (!abbreviation.equals("?"))
            {
              // was a valid abbreviation
              aminoAcid2 = abbreviation;
            }
          }
        }
        else
        {
          aminoAcid2 = "";
        }
        answer = "p." + aminoAcid1 + codon + aminoAcid2;
      }
    }
    return answer;
  }


  /**
   * @see com.ibm.talent.jfst.norm.StringNormalizer#normalize
   * (java.lang.String, java.lang.String[])
   */
  public String normalize(String language, String[] args) throws JFSTNormalizerException
  {
    /*
     * Get the body of the annotation as the normalizer argument. Assuming there
     * is only one of this annotation type in the text.
     */

    String answer = "[error:improper args]";

    // Any argument count other than one returns the improper-args error.
    if (args.length == 1)
    {
      String input = args[0];
      switch (input.length())
      {
        // Empty and one-character inputs pass through unchanged; two-character input falls to the
        // protein branch.
        case 0:
        case 1:
          answer = input;
          break;
        // A bare three-letter code becomes one letter, for example "Val" becomes "V", or "?" if
        // unknown.
        case 3:
          answer = getOneChar(input);
          break;
        default:
          answer = normalizeProtein(input);
      }
    }
    return answer;
  }


  // ==========================================================================
  // TEST CODE
  // ==========================================================================
  /** Test the normalizer with sample inputs. */
  public static void main(String args[])
  {

    AminoAcidAbbreviationNormalizer normalizer = new AminoAcidAbbreviationNormalizer();

    // pairs of [ input, expected output ]
    String[][] testVals = {
        { "p.V600E", "p.V600E" }, 
        { "p.Val600Glu", "p.V600E" }, 
        { "Val", "V" }, 
        { "E", "E" }, 
        { "p.Thr256fs", "p.T256fs" }, 
        { "p.K390del", "p.K390del" },
        { "p.G168fs*", "p.G168fs*" }, 
        { "p.L34F", "p.L34F" }, 
        { "p.P1723S", "p.P1723S" },
        { "", "" }, 
        { "p.Gln61His", "p.Q61H" }, 
        { "p.G5E","p.G5E"},
        { "p.gly5glu","p.G5E"},
        { "Fred Flintstone", "[error:invalid format]" } 
    };

    try
    {
      for (int i = 0; i < testVals.length; i++)
      {
        String[] input = new String[1];
        input[0] = testVals[i][0];
        String response = normalizer.normalize("",input);
        // A result passes only on an exact string match with the expected value.
        String testResult = (response.equals(testVals[i][1]))?"PASS":"FAIL";
        System.out.println(testResult + " = input:" + testVals[i][0] + ", output:" + response);
      }
    }
    catch (Exception e)
    {
      System.err.println("Exception: " + e.getMessage());
    }
  }
}
