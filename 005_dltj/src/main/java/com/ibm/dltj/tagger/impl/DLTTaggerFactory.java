/*
 * Maps a type string to a new tagger or trainer instance. Tagger types are UNSUPERVISED_RULE_BASED
 * and MAPPING_BASED; trainer types are BASIC_ASSUMPTION and UNSUPERVISED_RULE_BASED.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.Messages;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.TaggerFactory;

public class DLTTaggerFactory 
    implements TaggerFactory {

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2012.\n\n";  //$NON-NLS-1$
  }
  
  public static final String BASIC_ASSUMPTION = "BASIC_ASSUMPTION"; //$NON-NLS-1$
  public static final String UNSUPERVISED_RULE_BASED = "UNSUPERVISED_RULE_BASED"; //$NON-NLS-1$
  public static final String MAPPING_BASED = "MAPPING_BASED"; //$NON-NLS-1$
 
  protected DLTTaggerFactory() {
    super();
  }
  
  /**
   * Each call returns a new factory, which holds no state.
   */
  public static DLTTaggerFactory newInstance() {
    return new DLTTaggerFactory();
  }
  
  public <G, T> Tagger<G, T> createTagger(String taggerType) {
    
    // Calling equals on the constant makes a null type fall through to the exception rather than
    // throw NullPointerException.
    if (UNSUPERVISED_RULE_BASED.equals(taggerType)) {
      return new UnsupervisedRuleBasedTagger<G, T>();
    }

    if (MAPPING_BASED.equals(taggerType)) {
      return new MappingBasedTagger<G, T>();
    }
    
    // Any other type, including BASIC_ASSUMPTION, is rejected with UnsupportedOperationException.
    throw new UnsupportedOperationException(
        Messages.format("error.tagger.factory.unsupported", taggerType)); //$NON-NLS-1$
  }
  
  public <G, T> Tagger<G, T> createTrainer(String trainerType) {

    if (BASIC_ASSUMPTION.equals(trainerType)) {
      // The trainer has one type parameter, so it is cast through the raw Tagger type to fit the
      // two-parameter signature.
      return (Tagger<G, T>) (Tagger) new BasicAssumptionTrainer<T>();
    }
    
    if (UNSUPERVISED_RULE_BASED.equals(trainerType)) {
      return new UnsupervisedRuleBasedTrainer<G, T>();
    }
    
    throw new UnsupportedOperationException(
        Messages.format("error.tagger.factory.unsupported", trainerType )); //$NON-NLS-1$
  }

}
