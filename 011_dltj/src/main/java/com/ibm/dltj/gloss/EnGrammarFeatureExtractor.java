/*
 * Gives each English grammatical feature a fixed bit offset by setting the offset fields inherited
 * from GrammarFeatureExtractor. The offsets run from 31 for the infinitive down to 18 for the
 * possessive.
 */
package com.ibm.dltj.gloss;

/**
 * Grammatical feature offsets for English.
 */

public class EnGrammarFeatureExtractor extends GrammarFeatureExtractor
{  
  static String copyright()
  {
    return "\n\n" + "(C) Copyright Sample Holdings 2003, 2008.\n\n";
  }

  //------------------------------------------------
  // Constructors
  //

  public EnGrammarFeatureExtractor()
  {
    // The superclass constructor runs first, so the assignments below replace any offsets it set.
    super();
    OFF_INFINITIVE           = 31;
    OFF_PRESENT              = 30;
    OFF_PAST                 = 29;
    OFF_PRESENT_PARTICIPLE   = 28;
    OFF_PAST_PARTICIPLE      = 27;
    OFF_FIRST_P              = 26;
    OFF_SECOND_P             = 25;
    OFF_THIRD_P              = 24;
    OFF_SINGULAR             = 23;
    OFF_PLURAL               = 22;
    OFF_POSITIVE             = 21;
    OFF_COMPARATIVE          = 20;
    OFF_SUPERLATIVE          = 19;
    OFF_POSSESSIVE           = 18;
  }

}
