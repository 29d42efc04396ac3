package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Iterator;
import java.util.Map;

/**
 * The automaton of a dictionary: maps words to the glosses (a {@link GlossCollection}) of their
 * final states. The traversal methods record matches in a {@link MatchBuffer}: the end index of
 * each prefix of the input that is a word, with its glosses.
 */
public interface MultiNet {

    /** The start state, or null when the net is empty. */
    Node first();

    /** Makes node the start state. */
    void setFirstNode(Node node) throws DLTException;

    /** A new node for the builder. */
    WritableNode newNode(int sigma, int index) throws DLTException;

    /** Adds the gloss (a Gloss or a GlossCollection) to the word of length characters. */
    void add(CharacterIterator word, int length, Object gloss) throws DLTException;

    /** Removes the word; returns the number of entries removed. */
    int remove(CharacterIterator word, int length) throws DLTException;

    /** Removes one gloss of the word (the word itself when gloss is null or no gloss remains). */
    void removeGloss(CharacterIterator word, int length, Gloss gloss) throws DLTException;

    /** The glosses of the word of length characters, or null. */
    GlossCollection get(CharacterIterator word, int length);

    /** The glosses of the word, or null. */
    GlossCollection get(String word);

    /** The glosses of the word whose case permits the given case flags, or null. */
    GlossCollection get(CharacterIterator word, int length, int caseIn, int caseOtherThan);

    /** Records every prefix of the input that is a word; returns the number of matches. */
    int traverse(CharacterIterator input, MatchBuffer output);

    /** As {@link #traverse(CharacterIterator, MatchBuffer)}, keeping matches of the given case. */
    int traverse(CharacterIterator input, MatchBuffer output, int caseLower, int caseHigher);

    /** Records the words ending before the index of the input, reading backwards. */
    int traverseReversed(CharacterIterator input, MatchBuffer output);

    /** Records the longest prefix of the input that is a word; true if there is one. */
    boolean traverseLongest(CharacterIterator input, MatchBuffer output);

    /** As {@link #traverseLongest(CharacterIterator, MatchBuffer)}, filtered by case. */
    boolean traverseLongest(CharacterIterator input, MatchBuffer output, int caseSubset, int prefType);

    /** Records the longest word ending before the index of the input, reading backwards. */
    boolean traverseLongestReversed(CharacterIterator input, MatchBuffer output);

    /** As traverse, trying the normalized form of a character that has no transition. */
    int normalizingTraverse(CharacterIterator input, MatchBuffer output, Normalizer.Mode mode);

    /** As traverse, skipping spaces inside a word. */
    int whitespaceIgnoringTraverse(CharacterIterator input, MatchBuffer output);

    /** The glosses of the longest known ending of the length characters before the index. */
    Object oovLookup(CharacterIterator input, int length);

    /** Words and their glosses, in character order. */
    Iterator<Map.Entry<String, Object>> iterator();

    /** Words that start with prefix and their glosses. */
    Iterator<Map.Entry<String, Object>> iteratorAC(String prefix);

    void startBuild(boolean destroyExisting) throws DLTException;

    int endBuild();

    boolean isContracted();

    void contract() throws DLTException;

    /** Replaces each gloss object of the net by the result of the processor. */
    void processGlosses(GlossProcessor processor) throws DLTException;

    /** Reads the net from a dictionary file; returns the number of glosses read. */
    long readContents(DataInput in, int signature) throws DLTException, IOException;

    void endReading();

    void setOwnerDictionary(Dictionary dictionary);

    int getFileFSTFormat();

    void setChainPolicy(boolean value);

    boolean getChainPolicy();

    boolean isModifiable();
}
