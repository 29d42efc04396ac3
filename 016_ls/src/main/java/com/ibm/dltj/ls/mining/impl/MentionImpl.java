package com.ibm.dltj.ls.mining.impl;

import com.ibm.dltj.ls.mining.Mention;

import java.text.DecimalFormat;

/**
 * Implementation of the {@link Mention} interface.
 *
 */
class MentionImpl implements Mention  {
    //----------------------------------------------------------------------
    static String getCopyright() { return "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n"; }
    //----------------------------------------------------------------------
    
    private String word;
    /**
     * The three-argument constructor sets word, frequency and confidence only; id stays null and
     * score 0.0 until set.
     */
    private double frequency;
    private double confidence;
    private String id;
    private double score;
    
    
    /** Constructor */
    public MentionImpl() {
        /* Do Nothing */
    }
    
    /**
     * Constructor.
     * 
     * @param word The word.
     * @param frequency The frequency.
     * @param confidence The confidence of the word.
     */
    public MentionImpl(String word, double frequency, double confidence) {
        this.word = word;
        this.frequency = frequency;
        this.confidence = confidence;
    }

    /** @return Returns the confidence. */
    public double getConfidence() { return confidence; }

    /** @return Returns the frequency. */
    public double getFrequency() { return frequency; }

    /** @return Returns the id. */
    public String getId() { return id; }

    /** @return Returns the score. */
    public double getScore() { return score; }

    /** @return Returns the word. */
    public String getWord() { return word; }

    /** @param confidence The confidence to set. */
    public void setConfidence(double confidence) { this.confidence = confidence; }

    /** @param frequency The frequency to set. */
    public void setFrequency(double frequency) { this.frequency = frequency; }

    /** @param id The id to set. */
    public void setId(String id) { this.id = id; }

    /** @param score The score to set. */
    public void setScore(double score) { this.score = score; }

    /** @param word The word to set. */
    public void setWord(String word) { this.word = word; }
    //----------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.dltj.ls.mining.Mention#toString()
     */
    @Override
    public String toString() {
        // Created on each call because DecimalFormat is not thread-safe. "0.###" prints at most
        // three decimals and drops trailing zeros: 3.0 gives "3" and 0.2 gives "0.2". The decimal
        // separator follows the default locale.
        DecimalFormat doubleFormat = new DecimalFormat("0.###");
        // Confidence is printed only when it is not exactly 1, and the id only when it is
        // non-null. For example, word "x" with frequency 3, confidence 0.2 and no id gives "(x, 3,
        // 0.2)".
        return 
            "(" + getWord() + 
            ", " + doubleFormat.format(getFrequency()) + 
            (getConfidence() == 1 ? "" : ", " + doubleFormat.format(getConfidence())) +
            (getId() == null ? "" : ", " + getId()) +
            ")";
    }
    //----------------------------------------------------------------------
}
