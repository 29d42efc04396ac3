/*
 * Guesses a normalized form of a word by running the shared RuleBasedLookup against the analyzer's
 * dictionaries and the first tcr dictionary. Both lookup paths first check through checkDicts that
 * those dictionaries exist, and they return null when they do not. The latest LookupResult is
 * stored in resultSet, a field written by both lookup methods.
 */
package com.ibm.dltj;

import com.ibm.dltj.nondeterm.LookupResult;
import com.ibm.dltj.nondeterm.RuleBasedLookup;
import com.ibm.dltj.util.Guesser;
import com.ibm.dltj.util.GuesserUtil;

import java.text.CharacterIterator;

public class ApproximateGuesser extends Guesser {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Software Inc. 2003, 2012.\n\n";
    }

    private final UniMorphoSyntax morphoSyntax;

    private final RuleBasedLookup normalizer= RuleBasedLookup.getInstance();
    private LookupResult resultSet;

    public ApproximateGuesser(UniLexAnalyzer analyzer) {
        morphoSyntax = analyzer.morphoSyntax;
    }

    /**
     * Returns the lookup's surface only when it is non-empty and differs from the input. A
     * DLTException, a null result, an empty surface or a surface equal to the input word each give
     * null.
     */
    public String guess(String simpleword) {
        if(!valid()) {
            return null;
        }
        try {
        resultSet= normalizer.lookup(simpleword, morphoSyntax.dictionaries, morphoSyntax.tcr_dictionaries[0]);
        } catch (DLTException e) {
            e.printStackTrace();
            return null;
        }
        if(resultSet != null) {
             String resultStr = resultSet.getSurface();
             //Guard against false positives
             if(resultStr != null &&  resultStr.length() != 0 && ! resultStr.equals(simpleword))
                    return resultStr;
             }
        return null;
    }

    /**
     * Builds the word from the given range with UniLexAnalyzer.memcpy and delegates to
     * guess(String).
     */
    public String guess(CharacterIterator ci, int offset, int len) {
        StringBuilder simpleword= new StringBuilder(len - offset);
        UniLexAnalyzer.memcpy(simpleword,ci,offset,len);
        return guess(simpleword.toString());
    }

    /**
     * Unlike guess, this returns glosses that GuesserUtil adapts from the lookup's surface and
     * gloss. It does not reject a surface equal to the input, and it returns null on DLTException
     * without printing it.
     */
    public GlossCollection guessingLookup(CharacterIterator ci, int offset, int len) {
        if(!valid()) {
            return null;
        }
        GlossCollection retList=null;
        StringBuilder simpleword= new StringBuilder(len - offset);
        UniLexAnalyzer.memcpy(simpleword,ci,offset,len);
        try {
            resultSet= normalizer.lookup(simpleword.toString(), morphoSyntax.dictionaries, morphoSyntax.tcr_dictionaries[0]);
            } catch (DLTException e) {
                return null;
            }

        if(resultSet != null) {
            retList=GuesserUtil.adaptLemmaForGuess(resultSet.getSurface(), resultSet.getGloss());
        }
      return retList;
    }

    public int getType() {
        return 1;
    }

    /**
     * A lookup needs a non-empty dictionaries array and a non-empty tcr_dictionaries array whose
     * first entry is non-null. Any missing piece gives false.
     */
    public static boolean checkDicts(UniMorphoSyntax morphoSyntax) {
        if( morphoSyntax.tcr_dictionaries == null ||  morphoSyntax.tcr_dictionaries.length == 0)
            return false;
        if( morphoSyntax.tcr_dictionaries[0] == null)
            return false;
        if( morphoSyntax.dictionaries == null || morphoSyntax.dictionaries.length == 0)
            return false;
        return true;
    }

    private boolean valid() {
        return checkDicts(morphoSyntax);
    }

}
