/*
 * Gives a Turkish word or suffix a one-letter decomposition constraint code based on its final
 * character and its last vowel. getConstraintCode first lower-cases the input with lowerCaseTr. A
 * vowel ending then maps to A–D by vowel group. A consonant ending picks one of four consonant
 * groups, and the last vowel's group selects one of four codes within it, giving E–T. All members
 * are static, and no mutable state is shared.
 */
package com.ibm.dltj.builder.tr;

/**
 * Determine decomposition constraint codes for Turkish words/suffixes.
 */
public final class TrDecompConstraint
{
    
    /**
     * Returned by findLastVowel when there is no vowel; it is in none of the vowel groups, so
     * every later vowel test fails.
     */
    private static final char ILLEGAL_CHAR = '\uFFFE';
    
    private static final String     VOWELS = "ae\u0131io\u00F6u\u00FC";
    
    /**
     * The four vowel groups split the eight characters of VOWELS so that each vowel falls in
     * exactly one group.
     */
    private static final String     VOWEL_TYPE1 = "a\u0131";
    
    private static final String     VOWEL_TYPE2 = "ou";
    
    private static final String     VOWEL_TYPE3 = "ei";
    
    private static final String     VOWEL_TYPE4 = "\u00F6\u00FC";
    
    /**
     * The four consonant groups share no letter, so the order of the consonant checks in
     * getConstraintCode cannot change the result.
     */
    private static final String     DISCONTINUOUS_HARSH = "p\u00E7tk";
    
    private static final String     CONTINUOUS_HARSH = "fs\u015Fh";
    
    private static final String     DISCONTINUOUS_SOFT = "bcdg";
    
    private static final String     CONTINUOUS_SOFT = "\u011Fjlmnrvyz";
    
    /**
     * Lower-case the given string using the Turkish casing rules.
     * 
     * @param surfaceform   the surface form string
     * 
     * @return      the lower-cased string.
     */
    public static String lowerCaseTr(String surfaceform)
    {
        // Each character is mapped on its own, so the result has the same length as the input.
        StringBuffer lower = new StringBuffer(surfaceform);
        for (int i = 0; i < lower.length(); i++)
            lower.setCharAt(i, toLowerCase(lower.charAt(i)));
        return lower.toString();
    }
    
    /*
     * CRITICAL CASING RULE FOR TURKISH:
     * Dotless I -> lowercase dotless i
     * Dotted I -> lowercase dotted i
     */
    private static char toLowerCase(char c) {
    	
    	switch (c) {
    		case '\u0049': // dotless I
    			return '\u0131'; // dotless i
    		case '\u0130': // dotted I
    			return '\u0069'; // regular i
    		default:
    			return Character.toLowerCase(c);
    	}
    	
    }

    private static final char findLastVowel(String lower)
    {
        // Scans backwards, so the vowel nearest the end wins; for "kitap" this is 'a'.
        for (int i = lower.length() - 1; i > -1; i--)
        {
            char c  = lower.charAt(i);
            if (VOWELS.indexOf(c) > -1)
                return c;
        }
        
        return ILLEGAL_CHAR;
    }
    
    private static final boolean isVowelType1(char c)
    {
        if (VOWEL_TYPE1.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    private static final boolean isVowelType2(char c)
    {
        if (VOWEL_TYPE2.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    private static final boolean isVowelType3(char c)
    {
        if (VOWEL_TYPE3.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    private static final boolean isVowelType4(char c)
    {
        if (VOWEL_TYPE4.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    private static final boolean isDiscontinuousHarsh(char c)
    {
        if (DISCONTINUOUS_HARSH.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    private static final boolean isContinuousHarsh(char c)
    {
        if (CONTINUOUS_HARSH.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    private static final boolean isDiscontinuousSoft(char c)
    {
        if (DISCONTINUOUS_SOFT.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    private static final boolean isContinuousSoft(char c)
    {
        if (CONTINUOUS_SOFT.indexOf(c) < 0)
            return false;
        
        return true;
    }
    
    public static final String getConstraintCode(String _surface)
    {
        String lowerSurface = lowerCaseTr(_surface);
        
        // The surface form must be non-empty, otherwise charAt(-1) throws
        // StringIndexOutOfBoundsException.
        char lastChar = lowerSurface.charAt(lowerSurface.length() - 1);
        char lastVowel = findLastVowel(lowerSurface);
        
        // Vowel endings are tested first. "araba" ends in 'a' and returns "A" without looking at
        // lastVowel.
        if (isVowelType1(lastChar))
        	return "A";
        if (isVowelType2(lastChar))
        	return "B";
        if (isVowelType3(lastChar))
        	return "C";
        if (isVowelType4(lastChar))
        	return "D";
        // Example "kitap": 'p' is discontinuous harsh and the last vowel 'a' is type 1, giving
        // "E". For "okul", 'l' is continuous soft and 'u' is type 2, giving "R".
        if (isDiscontinuousHarsh(lastChar))
        {
            if (isVowelType1(lastVowel))
                return "E";
            if (isVowelType2(lastVowel))
                return "F";
            if (isVowelType3(lastVowel))
                return "G";
            if (isVowelType4(lastVowel))
                return "H";
        }
        if (isContinuousHarsh(lastChar))
        {
            if (isVowelType1(lastVowel))
                return "I";
            if (isVowelType2(lastVowel))
                return "J";
            if (isVowelType3(lastVowel))
                return "K";
            if (isVowelType4(lastVowel))
                return "L";
        }
        if (isDiscontinuousSoft(lastChar))
        {
            if (isVowelType1(lastVowel))
                return "M";
            if (isVowelType2(lastVowel))
                return "N";
            if (isVowelType3(lastVowel))
                return "O";
            if (isVowelType4(lastVowel))
                return "P";
        }
        if (isContinuousSoft(lastChar))
        {
            if (isVowelType1(lastVowel))
                return "Q";
            if (isVowelType2(lastVowel))
                return "R";
            if (isVowelType3(lastVowel))
                return "S";
            if (isVowelType4(lastVowel))
                return "T";
        }
        
        // Reached when the final character is in no group, such as a digit or 'x', or when a
        // consonant-final word has no vowel, such as "st".
        return null;
    }
    
}
