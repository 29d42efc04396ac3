package com.ibm.dltj.util;

import java.math.BigDecimal;
import java.text.CharacterIterator;

/**
 * Rewrites Han numeral runs in part of a CharacterIterator as decimal numbers and copies every
 * other char through unchanged. The classifier decides the role of each char. A char that is not a
 * digit, multiplier, comma or point ends the current number; a comma with no number before it, or
 * a point with no number before it and no digit after it, is copied like any other char.
 */
final class HanNumeralCharacterNormalizer {
    public static final String COPYRIGHT =  
        "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
    
    private final HanNumeralCharacterClassfier classifier;
    
    public HanNumeralCharacterNormalizer(HanNumeralCharacterClassfier c) {
        classifier = c;
    }

    /**
     * Perform Japanese numeric string normalization on a character iterator.
     * The characters are processed one at a time.
     */
    public final String normalize(CharacterIterator i, int beginIndex, int endIndex) 
    {
        // Make sure we preserve input character iterator properties and revert after.
        int oldIndex = i.getIndex();
        i.setIndex(beginIndex);

        // These are the accumulators in the algorithm
        StringBuilder outputBuilder = new StringBuilder();
        long accumulatedExpansion = 0;  // low (no) values after a point
        long accumulatedLarge = 0;  // the over-expanded values under 10K 
        long accumulatedAmount = 0; // the low values before a 10K element
        long multiplierAmount = 0;  // a small number multiplied by 10K or less
        long bigMultiplier = -1;    // multiplied by numbers larger than 10K
        boolean afterDecimal = false;  // switch for accumulating expansions
        int expansionDigits = 0;  // count of digits after a point
        boolean hasDigits = false;  // a digit char is part of the pending number
            
        i.setIndex(beginIndex);
        // The range is [beginIndex, endIndex) and is read one char at a time, so a supplementary
        // code point is seen as two separate chars.
        for ( ; i.getIndex() < endIndex; i.next()) {
            char c = i.current();
            long amount = 0;
            
            // Try to figure out what we've got in terms of the ordered pair (classifier, value).
            // Mostly, the value is assumed to be an integer, although the unicode 
            // standard does not guarantee it.
            if ((amount = classifier.toRadix(c)) != -1) {
                
                // With radix character, we just add the value to the appropriate
                // accumulator.
                if (multiplierAmount >= 10000) {
                    // A pending value of 10000 or more belongs to a finished group, so it moves to
                    // accumulatedLarge before new digits start the next lower group. For example,
                    // digit 2 and then a big factor of 10000 leave 20000; a following digit 3
                    // moves that out, and the number flushes as 20003.
                    accumulatedLarge += multiplierAmount;
                    multiplierAmount = 0;
                }
                hasDigits = true;
                if (afterDecimal) {
                    accumulatedExpansion = accumulatedExpansion*10 + amount;
                    expansionDigits++;
                } else 
                    accumulatedAmount = accumulatedAmount*10 + amount;
                
            } else if ((amount = classifier.toTensMultiple(c)) != -1) {
                
                // The tens multiplier is a little different behavior here.
                // This value represents the sum of digits to be multiplied by 
                // 10, 100, 1000, etc.
                if (multiplierAmount >= 10000) {
                    accumulatedLarge += multiplierAmount;
                    multiplierAmount = 0;
                }
                // A tens multiple is added as it stands and needs no preceding digit.
                multiplierAmount += amount;
                
            } else if ((amount = classifier.toSmallMultiplierFactor(c)) != -1) {
                
                // The multiplier is a little different behavior here.  This
                // value represents the sum of digits to be multiplied by 
                // smaller symbols such as 10, 100, and 1000.
                
                // We first fold in the amount that is accumulated into the sum.
                if (multiplierAmount >= 10000) {
                    accumulatedLarge += multiplierAmount;
                    multiplierAmount = 0;
                }
                
                // If we have something to accumulate AND we have expansion to add,
                // then we create and add it to this result.
                if (accumulatedExpansion > 0) {
                    // Precondition: multiplier amount must be less than 10K
                    multiplierAmount += amount * concat(accumulatedAmount == 0 ? 1 : accumulatedAmount, accumulatedExpansion, expansionDigits);
                    // The += above narrows the double product to long and drops any fraction. For
                    // example, 1 point 5 before a factor of 1000 gives concat(1, 5, 1) = 1.5, so 1500
                    // is added.
                    accumulatedExpansion = 0;  // reset the expansion when we're done
                    expansionDigits = 0;
                    accumulatedAmount = 0;  // reset the accumulated amount
                } else {
                    
                    // If we have no expansion to add (and no amount to add),
                    // the digits are just missing and count as one.
                    multiplierAmount += (accumulatedAmount == 0 ? 1 : accumulatedAmount ) * amount;
                    // The factor consumes the digits before it. 3 and then a factor of 100 adds
                    // 300, and the factor alone adds 100.
                    accumulatedAmount = 0;
                }
                
            } else if ((amount = classifier.toBigMultiplierFactor(c)) != -1) {
                // this case is a big multiplier or decimalizer 
                
                if (accumulatedExpansion > 0) {
                    // There is something to accumulate with the expansion.
                    long digitSum = accumulatedAmount + multiplierAmount;
                    // Everything pending, digits plus multiplied groups, is scaled by the big
                    // factor and replaces multiplierAmount. The cast drops any fraction, so 1
                    // point 5 before a factor of 10000 gives 15000.
                    multiplierAmount = (long) (amount * concat(digitSum == 0 ? 1 : digitSum,  accumulatedExpansion, expansionDigits));
                    accumulatedExpansion = 0;  // reset the expansion when we're done
                    expansionDigits = 0;
                    
                    accumulatedAmount = 0;  // reset the accumulated amount
                } else {
                    // accumulatedExpansion == 0
                    // need to add to the accumulated amount   
                    long digitSum = accumulatedAmount + multiplierAmount;
                    // For example, 3, a factor of 100 and then 2 leave 302 pending, and a factor
                    // of 10000 turns that into 3020000. A factor with nothing pending counts as
                    // one.
                    multiplierAmount = (digitSum == 0 ? 1 : digitSum ) * amount;
                    
                    accumulatedAmount = 0;  // reset the accumulated amount
                }   
            
                
            } else if (classifier.isComma(c) && (hasDigits || multiplierAmount > 0 || accumulatedLarge > 0)) {
                // here the amount variable is useless since we have special comma
                // chars that we will just ignore
            } else if (classifier.isPoint(c) && (hasDigits || multiplierAmount > 0 || accumulatedLarge > 0 || digitFollows(i, endIndex))) {  
                
                // if we hit a point then the state of decimalation
                // changes.
                afterDecimal = true;
                
            } else {
                // otherwise we drop down to the case where we have a 
                // regular string token
                
                // Two things to do: first, flush the accumulators into the string; 
                // and second, dump out the current code point.
                
                accumulatedLarge = accumulatedAmount + accumulatedLarge + multiplierAmount;
                
                // We need to look at accumulatedExpansion and then dump
                // the accumulatedExpansion as a float or the summed
                // values as a long.  Then reset all three.
                if (accumulatedExpansion > 0) {
                    // A fraction makes the number print in plain decimal digits, for
                    // example 12.5; otherwise it prints as a long.
                    double large = HanNumeralCharacterNormalizer.concat(accumulatedLarge, accumulatedExpansion, expansionDigits);
                    outputBuilder.append(BigDecimal.valueOf(large).toPlainString());
                } else {
                    // A total of zero with no digit char writes no digits, only the current char.
                    if (accumulatedLarge > 0 || hasDigits) {
                        outputBuilder.append(accumulatedLarge);
                    }
                }
                
                // Now append the current code point from the text.
                outputBuilder.append(c);
                
                // Reset the per-number accumulators.
                afterDecimal = false;
                accumulatedExpansion = 0;
                expansionDigits = 0;
                hasDigits = false;
                accumulatedLarge = 0;
                accumulatedAmount = 0;
                multiplierAmount = 0;
            }
        }
        
        // home free.  Grab final result.
        accumulatedLarge = accumulatedAmount + accumulatedLarge + multiplierAmount;
        // The same flush runs once more so that a number ending the range is still written.
        if (accumulatedExpansion > 0) {
            double large = HanNumeralCharacterNormalizer.concat(accumulatedLarge, accumulatedExpansion, expansionDigits);
            outputBuilder.append(BigDecimal.valueOf(large).toPlainString());
        } else {
            if (accumulatedLarge > 0 || hasDigits) {
                outputBuilder.append(Long.toString(accumulatedLarge));
            }
        }
        
        // Return the iterator to its original state
        i.setIndex(oldIndex);
        
        // Trim the output size
        outputBuilder.trimToSize();
        return outputBuilder.toString();
    }
    
    /**
     * Whether the char after the current one, inside the range, is a digit. The iterator stays
     * where it is.
     */
    private boolean digitFollows(CharacterIterator i, int endIndex) {
        int at = i.getIndex();
        boolean digit = at + 1 < endIndex && classifier.toRadix(i.next()) != -1;
        i.setIndex(at);
        return digit;
    }

    /**
     * Append two integers together with the lower number being fractional
     * Examples: (1, 2, 1) = 1.2;   (100, 527, 3) = 100.527;   (1, 5, 2) = 1.05
     * 
     * @param high
     * @param low
     * @param digits the number of digits written after the point, leading zeros included
     * @return
     */
    private static final double concat(long high, long low, int digits) {
        return high + low / Math.pow(10, digits);
    }
}
