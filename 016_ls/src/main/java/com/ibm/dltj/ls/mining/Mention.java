package com.ibm.dltj.ls.mining;

/**
 * This interface is used to store information about a word in a
 * corpus;  this information includes the word, the number of
 * times the word appears in that corpus, and confidence information
 * (e.g. linguistic score, tagging probability, etc.) for that word.
 *
 *
 */
public interface Mention {

  /**
   * A null id marks a mention as still ambiguous. The determiners set it once a single referent
   * wins, and only mentions with a null id are disambiguated further. Because getFocusList also
   * stops once every id is non-null, a mention reused with an id already set is never
   * reconsidered. Confidence and frequency both scale the weight a mention contributes.
   */
  public static final String COPYRIGHT =
    "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    //$NON-NLS-1$

  /**
   * Return the word that this Mention represents.
   * @return the mentioned word
   */
  public String getWord();


  /**
   * Return the mention's frequency in some context.
   * @return the mention's frequency
   */
  public double getFrequency();


  /**
   * Return the confidence one has in categorizing a word as a mention.
   * @return the confidence
   */
  public double getConfidence();


  /**
   * Return the ID that disambiguates the mention into a context unique to
   * the dictionary.  This <i>should</i> correspond to
   * {@link com.ibm.dltj.ls.resource.GraphNode#getId()}.
   * In any case, there is a strong binding between the ID and all data
   * contained within a dictionary; thus, this is closer in concept to a
   * pointer value than anything else.
   *
   * @return the ID
   */
  public String getId();

  /**
   * Score the node in some manner.
   * @return the score
   */
  public double getScore();


  /**
   * mutator method for setting the mention term
   *
   * @param word
   *            mention term
   */

  public void setWord(String word);

  /**
   * mutator method for setting the mention frequency
   *
   * @param frequency
   *            the mention frequency to be set
   */
  public void setFrequency(double frequency);

  /**
   * mutator method for setting the knowledge confidence associated with the
   * mention term
   *
   * @param confidence
   *            the kConfidence to be set
   */
  public void setConfidence(double confidence);

  /**
   * mutator method for setting the mention id
   *
   * @param id
   *            the mention ID to be set
   */
  public void setId(String id);

  /**
   * mutator method for setting a score
   *
   * @param score
   *            the mention score to be set
   */
  public void setScore(double score);
  
}
