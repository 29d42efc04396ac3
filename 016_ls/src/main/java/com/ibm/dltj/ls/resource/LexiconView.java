package com.ibm.dltj.ls.resource;

import java.text.CharacterIterator;

/**
 * Represents a lexical analyzer of text. The stock must be a container for nodes. The view
 * then allows for quick text analysis and mining. A simple implementation
 * is a hash on any element identifier and a string. Another possible 
 * implementation is a Trie structure. A more advanced implementation is
 * a Suffix Tree, but this implementation is much more memory intensive.
 * 
 *
 */
public interface LexiconView<T> extends NodeView<T> {
	/**
	 * add, remove and iterator read the lexeme from the CharacterIterator starting at offset.
	 * traverse scans the whole query and reports its matches into the given MatchNodeSet instead
	 * of returning them.
	 */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2008.\n\n";

    //----------------------------------------------------------------------
    /**
     * Adds a new term to the lexicon view.
     * @param string The lexeme.
     * @param offset The offset.
     * @param node The element reference.
     */
    void add(CharacterIterator string, int offset, NodeReference<T> node);

    /**
     * Removes an entry from the lexicon.
     * @param string the lexeme.
     * @param offset the offset.
     * @param node The element reference.
     * @return <b>true</b> if entry was removed.
     */
    boolean remove(CharacterIterator string, int offset, NodeReference<T> node);

    /**
     * Fetchs all elements in the lexicon associated with the lexemes. 
     * @param string The lexeme.
     * @param offset The offset to start searching.
     * @return An iterator to all elements.
     */    
    NodeReferenceIterator<T> iterator(CharacterIterator string, int offset);
    
    /**
     * Scans a text query and returns all matches in the query.
     * This is used typically for Named Entity Recognition (NER),
     * where the UNL Knowledge Bases are filtered by a text
     * document.
     * @param string query document.
     * @param result result object.
     */
    void traverse(CharacterIterator string, MatchNodeSet<T> result);
    //----------------------------------------------------------------------
}
