package com.ibm.dltj;

/**
 * This class reflects the output from a language guesser (for example,
 * {@link LangIDSession}). It is a simple wrapper around
 * a language identifier, a computed score, and a computed confidence value.
 *
 */
public final class LanguageGuess implements Comparable<LanguageGuess> {

    /**
     * The copyright message.
     * @return The copyright message.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor Ltd. 2003, 2013.\n\n";
    }

    /** The computed confidence for the {@link #language} value. */
    private int confidence;

    /** The configured confidence threshold. */
    private int confThres;

    /** The configured normalization factor. */
    private int normFactor;
    
    /** The related computed score. */
    private long score;

    /** The language for which the array element is reporting. */
    private String language;
    
    /**
     * Instantiate the object with initial values for all fields. The
     * confThres field is set to 1 and the normFactor field to 100.
     *
     * @param language the language code; for example: "ENU"
     * @param score the computed score for this language
     * @param confidence the computed confidence for this score
     */
    public LanguageGuess(String language, int score, int confidence) {
        this.language = language;
        // The int score is widened to long. Later setScore calls may store values beyond the int
        // range.
        this.score = score;
        this.confidence = confidence;
        this.confThres = 1;
        this.normFactor = 100;
    }

    /**
     * @return the confidence
     */
    public int getConfidence() {
        return confidence;
    }

    /**
     * @param confidence the confidence to set
     */
    void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the score
     */
    public long getScore() {
        return score;
    }

    /**
     * @param score the score to set
     */
    void setScore(long score) {
        this.score = score;
    }

    /**
     * @return the configured confidence threshold
     */
    int getConfThres() {
        return confThres;
    }

    /**
     * @param confThres the confThres to set
     */
    void setConfThres(int confThres) {
        this.confThres = confThres;
    }

    /**
     * @return the configured norm factor
     */
    int getNormFactor() {
        return normFactor;
    }

    /**
     * @param normFactor the normFactor to set
     */
    void setNormFactor(int normFactor) {
        this.normFactor = normFactor;
    }
    
    /** 
     * Returns the raw score times the normalization factor.
     * 
     * @return the raw score times the normalization factor
     * @see #getScore()
     * @see #getNormFactor() 
     */
    long getNormalizedScore()
    {
        // The product is computed as long. For example, score 250 with factor 100 gives 25000.
        return score * normFactor;
    }
    
    /**
     * Tests if this score is high enough for the token count using attributes 
     * of this class. Returns false if the number of tokens is 0, or the score is 0.
     * 
     * @param tCount token count on which to base the confidence assessment
     * @return true if the score is 
     *      <code>(getNormalizedScore()/tCount) > (getConfThres()*getNormFactor())</code>,
     *      otherwise returns false.
     * @see #getNormalizedScore()
     * @see #getNormFactor()
     * @see #getConfThres()
     */
    boolean isConfident4Tokens(int tCount)
    {
        // This guard prevents division by zero and rejects a zero score before any arithmetic.
        if (0 == tCount || 0 == score)
            return false;

        // Integer division truncates. With the defaults (threshold 1, factor 100): score 10 over
        // 10 tokens gives 1000/10 = 100, which is not > 100, so false; score 11 gives 110 > 100,
        // so true.
        return (getNormalizedScore()/ tCount) > (getConfThres() * getNormFactor());
    }

    /**
     * Compare this LanguageGuess object with another, based on the normalized 
     * score. The comparison is used as a sorting order in which the object with
     * the highest normalized score comes first.
     * 
     * @param otherLg the LanguageGuess object with which to compare
     * @return 1 if this object has the lower normalized score, -1 if it has the
     *      higher; equal scores are ordered by language, giving 0 only if the
     *      languages are equal too
     */
    @Override
    public int compareTo(LanguageGuess otherLg) {
        long nMyScore = this.getNormalizedScore();
        long nOtherScore = otherLg.getNormalizedScore();
        // Higher normalized scores sort first. The result is 0 only when both the normalized score
        // and the language match. Unlike equals, confidence and threshold are not compared.
        return (nMyScore < nOtherScore) ? 1  :
            (nMyScore > nOtherScore) ? -1 : Integer.signum(language.compareTo(otherLg.getLanguage()));
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The parenthesised values are confThres, normFactor and score, in that order.
        return "LanguageGuess [language=" + language + ", "
                + "confidence=" + confidence
                + " (" + confThres + "," + normFactor + "," + score + ")]";
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((language == null) ? 0 : language.hashCode());
        result = prime * result + confidence;
        result = prime * result + confThres;
        result = prime * result + normFactor;
        // This folds the 64-bit score into 32 bits so that both halves affect the hash.
        result = prime * result + (int) (score ^ (score >>> 32));
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // All five fields take part, which is consistent with hashCode.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LanguageGuess other = (LanguageGuess) obj;
        if (confThres != other.confThres)
            return false;
        if (confidence != other.confidence)
            return false;
        if (language == null) {
            if (other.language != null)
                return false;
        } else if (!language.equals(other.language))
            return false;
        if (normFactor != other.normFactor)
            return false;
        if (score != other.score)
            return false;
        return true;
    }

}
