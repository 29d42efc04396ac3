package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.MorphRuleGloss;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

/**
 * NetGenericDictionary implements a dictionary using a
 * {@link com.ibm.dltj.fst.NetGeneric NetGeneric} finite state automaton.
 * 
 * <p>
 * Transition indices below {@link #SPECIAL_VALUES_END} are reserved:
 * {@link #SPECIAL_VALUE_GENERIC_GLOSS} links the "gengloss" and
 * {@link #SPECIAL_VALUE_GLOSS} links the "gloss" of a word. Characters are
 * mapped by the {@link CharacterMap} to indices starting at
 * {@link #SPECIAL_VALUES_END}.
 * 
 * <p>
 * When the net is a {@link NetGenericImpl} backed by a
 * {@link NetCompact_Table_ByteChars} table and a
 * {@link java.text.StringCharacterIterator StringCharacterIterator} is passed,
 * some lookups read the table directly.
 * 
 * @see com.ibm.dltj.Dictionary
 * @see com.ibm.dltj.GlossCollection
 * @see com.ibm.dltj.fst.NetGeneric
 * @see com.ibm.dltj.fst.NetGenericGlossManipulator
 */
public final class NetGenericDictionary implements MultiNet,
		NetGenericStatistics, NetGenericInitializer {
	protected static final char SPECIAL_VALUE_UNASSIGNED_CELL = 0x00;

	/** Private character state not used internally. */
	protected static final char SPECIAL_VALUE_UNUSED_CHARACTER = 0x01;

	/** The "gengloss" gloss state. */
	public static final char SPECIAL_VALUE_GENERIC_GLOSS = 0x02;

	/** The "gloss" gloss state. */
	public static final char SPECIAL_VALUE_GLOSS = 0x03;

	/** One past last conventional special node identifier. */
	protected static final char SPECIAL_VALUES_END = 0x04;

	/** Dictionary net. */
	final NetGeneric net;

	/** Collection of glosses in this dictionary. */
	final GlossCollectionHandler glosses;

	/** Character map for the dictionary. */
	final CharacterMap char_map;

	private boolean glossesRefCountInitialized = false;

	private static BitSet GlossIndexSet = null;

	static String getCopyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nASW16ZZ\n(C) Copyright Example Corp. 2003, 2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	static synchronized BitSet getGlossIndexSet() {
		if (GlossIndexSet == null) {
			GlossIndexSet = new BitSet();
			// The range end is exclusive: set(2, 4) marks indices 2 and 3, the gengloss and gloss
			// slots.
			GlossIndexSet.set(SPECIAL_VALUE_GENERIC_GLOSS,
					SPECIAL_VALUES_END);
		}
		return GlossIndexSet;
	}

	/**
	 * Construct a new dictionary using the given gloss collection and character map
	 * handlers. The net is a {@link NetGenericImpl}.
	 * 
	 * @param glosses
	 *            handler for the gloss collection.
	 * @param char_map
	 *            character map for the dictionary.
	 */
	public NetGenericDictionary(GlossCollectionHandler glosses,
			CharacterMap char_map) {
		// glosses must be assigned before the net is built, because the gloss manipulator is
		// handed this.glosses.
		this.glosses = glosses;
		net = new NetGenericImpl(SPECIAL_VALUES_END,
				new NetGenericGlossManipulator(this.glosses, getGlossIndexSet()),
				this);

		this.char_map = char_map;
		// The character map can attach only after the net exists.
		this.char_map.attachToNet(net);
		net.setTransitionToStringMapper(this);
	}

	/**
	 * Construct an empty dictionary.
	 * This method is a convenience wrapper around
	 * {@link #NetGenericDictionary( GlossCollectionHandler, CharacterMap) the full
	 * constructor}, using a new {@link GlossCollectionHandler} and a character
	 * map from {@link #createCharacterMap()}.
	 */
	public NetGenericDictionary() {
		this(new GlossCollectionHandler(null), createCharacterMap());
	}

	/**
	 * Constructor using a specified net representation type. 
	 * 
	 * @param type representation of the net to be used.
	 * @param glosses handler for the gloss collection, or <code>null</code> for a new one.
	 * @param char_map character map for the dictionary, or <code>null</code> for a new one.
	 * @throws DLTException if the net cannot be created.
	 */
	public NetGenericDictionary(int type, GlossCollectionHandler glosses,
			CharacterMap char_map) throws DLTException {
		if (glosses == null) {
			glosses = new GlossCollectionHandler(null);
		}
		if (char_map == null) {
			char_map = NetGenericDictionary.createCharacterMap();
		}
		this.glosses = glosses;
		net = NetGenericFactory.create(type, SPECIAL_VALUES_END,
				new NetGenericGlossManipulator(this.glosses, getGlossIndexSet()),
				this);

		this.char_map = char_map;
		this.char_map.attachToNet(net);
		net.setTransitionToStringMapper(this);
	}

	public void reset() {
		char_map.reset();
		fileFstFormat = -1;
		glosses.reset();
		net.reset();
	}

	/** First node in the automaton. */
	public Node first() {
		return net.isEmpty() ? null
				: (net instanceof NetGenericStaged ? 
						(Node) new NetStagedNode(
					new DictionaryAccess(this), net.first_base()) :
						new NetGenericNode(
					new DictionaryAccess(this),	net.first_base()));
	}

	/**
	 * Retrieve the gloss collection of a word.
	 * 
	 * @param	word	
	 *            symbol sequence identifying the gloss collection.
	 * @param	length	
	 *            length of the symbol sequence.
	 * @return	gloss collection attached to the word, <code>null</code>
	 *          if the word is not in the dictionary.
	 */
	public Object get(CharacterIterator word, int length) {
		if (net.isEmpty()) {
			return null;
		}
		int node = 0;
		if (net instanceof NetGenericImpl
				&& ((NetGenericImpl) net).table instanceof NetCompact_Table_ByteChars 
				&& word instanceof StringCharacterIterator) {
			NetCompact_Table_ByteChars table = (NetCompact_Table_ByteChars) 
					((NetGenericImpl) net).table;
			char[] charMap = char_map.getCharMap();
			StringCharacterIterator sci = (StringCharacterIterator) word;
			// charMap is indexed by raw UTF-16 value. After the last character the iterator
			// returns CharacterIterator.DONE (0xFFFF), which is also looked up, so the map must
			// span all 65536 values.
			char ch = charMap[sci.current()];
			node = net.first_base();
			// Exactly length characters are consumed. The character read after the last step is
			// only looked up, never matched.
			while (--length >= 0) {
				// A transition is present only when the cell at node + ch stores ch itself.
				if (ch != table.getChar(node + ch)) {
					return null;
				}
				node = table.getLink(node + ch);
				ch = charMap[sci.next()];
			}
			if (SPECIAL_VALUE_GLOSS != table
					.getChar(node + SPECIAL_VALUE_GLOSS)) {
				return null;
			}
			return glosses.getGlossByIdx(table.getLink(node
				+ SPECIAL_VALUE_GLOSS));
		}
		NetGenericReadOnly readOnly = net.getReader();
		char[] charMap = char_map.getCharMap();
		char ch = charMap[word.current()];
		node = net.first_base();
		while (--length >= 0) {
			if (!readOnly.transitionPresent(node, ch)) {
				return null;
			}
			node = readOnly.transitionValue(node, ch);
			ch = charMap[word.next()];
		}
		if (!readOnly.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
			return null;
		}
		return glosses.getGlossByIdx(readOnly.transitionValue(node,
			SPECIAL_VALUE_GLOSS));
	}

	/**
	 * Retrieve the gloss collection of a word.
	 * 
	 * @param	word	
	 *            symbol sequence identifying the gloss collection.
	 * @return	gloss collection attached to the word, <code>null</code>
	 *          if the dictionary is empty.
	 */
	public Object get(String word) {
		if (net.isEmpty()) {
			return null;
		}
		return glosses.getGlossByIdx(net.getEntry(
			char_map.makeIterator(word)));
	}

	/** Retrieve the gloss collection given a node in the dictionary.
	 *
	 * @param node id of the node linking the gloss.
	 * @return gloss collection attached to the node.
	 */
	protected Object getGlossByNode(int node) {
		return glosses.getGlossByIdx(net.transitionValue(node,
			SPECIAL_VALUE_GLOSS));
	}

	/**
	 * Search for a word beginning at the iterator's index. 
	 * Each word match is added to the gloss buffer, 
	 * finally any found word information is pushed to the gloss buffer.
	 *
	 * @param word
	 *            the text seeking a word.
	 * @param buffer
	 *            the buffer to store any glosses which are matched
	 *            during lookup.
	 * @return length of the match in the buffer, -1 if the dictionary is empty.
	 */
	public int traverse(CharacterIterator word, MatchBuffer buffer) {
		if (net.isEmpty()) {
			return -1;
		}
		char[] charMap = char_map.getCharMap();
		int node = 0;
		char ch = charMap[word.current()];
		node = net.first_base();
		while (net.transitionPresent(node, ch)) {
			node = net.transitionValue(node, ch);
			ch = charMap[word.next()];
			if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
				// The index after next() is the exclusive end of the match just found.
				buffer.add(word.getIndex(), getGlossByNode(node));
			}
		}
		// The result is the buffer's match length: 0 when nothing matched, as opposed to -1 for an
		// empty net.
		int result = buffer.matchLength();
		if (result > 0)
			buffer.pushMatch();
		return result;
	}

	/**
	 * Search for a word reversed beginning at the iterator's index. 
	 * Each word match is added to the gloss buffer, finally the found
	 * word information is pushed to the gloss buffer.
	 *
	 * @param word
	 *            the text seeking a word.
	 * @param buffer
	 *            the buffer to store any glosses which are matched
	 *            during lookup.
	 * @return length of the match in the buffer, -1 if the dictionary is empty.
	 */
	public int traverseReversed(CharacterIterator word, MatchBuffer buffer) {
		if (net.isEmpty()) {
			return -1;
		}
		char[] charMap = char_map.getCharMap();
		int node = 0;
		char ch = charMap[word.current()];
		node = net.first_base();
		while (net.transitionPresent(node, ch)) {
			node = net.transitionValue(node, ch);
			ch = charMap[word.next()];
			if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
				buffer.addReversed(word.getIndex(), getGlossByNode(
					node));
			}
		}
		int result = buffer.matchLength();
		if (result > 0)
			buffer.pushMatch();
		return result;
	}


	public final int normalizingTraverse(CharacterIterator iterator,
				MatchBuffer buffer, Normalizer.Mode mode) {
		// With an empty net the walk is skipped, and the result comes only from what the buffer
		// already holds.
		Node ndep = first();
		if (ndep != null) {
			for (; ;) {
				Node nnext = ndep.next(iterator);
				if (nnext==null) {
					// retry with the normalized form of the current character
					String str = Normalizer.normalize(iterator.current(), mode);
					CharacterIterator iter = new StringCharacterIterator(str);
					do {
						nnext = ndep.next(iter);
						ndep = nnext;
					} while (nnext!=null && iter.current()!=CharacterIterator.DONE);
					if (nnext != null) {
						// When the whole normalized form matched, it stands for exactly one source
						// character, so the source iterator advances by one.
						iterator.setIndex(iterator.getIndex()+1);
					} else {
						break;
					}
				}
				ndep = nnext;
				if (nnext.isFinal()) {
					buffer.add(iterator.getIndex(), nnext.getGloss());
				}
			}
		}
		int result = buffer.matchLength();
		if (result > 0) buffer.pushMatch();
		return result;
	}

	public final int whitespaceIgnoringTraverse(CharacterIterator iterator,
			MatchBuffer buffer) {
		Node fd = first();
		Node ndep = fd;
		if (ndep != null) {
			for (;;) {
				Node nnext = ndep.next(iterator);
				if (nnext==null) {
					// Space characters are skipped only after at least one transition, so a
					// leading space never matches. A skipped space consumes no transition.
					if (ndep!=fd && java.lang.Character.isSpaceChar(iterator.current())) {
						iterator.next();
						continue;
					}
					break;
				}
				ndep = nnext;
				if (nnext.isFinal()) {
					buffer.add(iterator.getIndex(), nnext.getGloss());
				}
			}
		}
		int result = buffer.matchLength();
		if (result > 0) buffer.pushMatch();
		return result;
	}

	/**
	 * Search the longest match for a word starting at the iterator's index. The
	 * longest match is added to the gloss buffer and pushed.
	 *
	 * @param word
	 *            the text seeking a word.
	 * @param glosses
	 *            the buffer to store any glosses which are matched
	 *            during lookup.
	 * @return true if at least one match was found.
	 */
	public boolean traverseLongest(CharacterIterator word, MatchBuffer glosses) {
		if (net.isEmpty()) {
			return false;
		}
		char[] charMap = char_map.getCharMap();
		int node = 0, gloss = 0, mask;
		int lastIndex = 0;
		node = net.first_base();
		NetGenericReadOnly readOnly = net.getReader();
		// this block of optimized code is supposed to have the identical
		// behaviour as the else branch
		if (net instanceof NetGenericImpl
				&& ((NetGenericImpl) net).table instanceof NetCompact_Table_ByteChars 
				&& word instanceof StringCharacterIterator) {
			NetCompact_Table_ByteChars table = (NetCompact_Table_ByteChars) 
					((NetGenericImpl) net).table;
			int index = 0;
			int startIndex = word.getIndex();
			StringCharacterIterator sci = (StringCharacterIterator) word;
			char ch = charMap[sci.current()];
			while (table.getChar(node + ch) == ch) {
				node = table.getLink(node + ch);
				ch = charMap[sci.next()];
				++index;
				// mask is 0 if the node has a gloss link, -1 otherwise
				mask = -(table.getChar(node + SPECIAL_VALUE_GLOSS) ^ SPECIAL_VALUE_GLOSS) >> 16;
				// Branch-free select: with mask 0 the gloss link of this node is taken, and with
				// mask -1 the previously remembered gloss is kept.
				gloss = mask & gloss | ~mask & table.getLink(node + SPECIAL_VALUE_GLOSS);
				// lastIndex counts characters consumed up to the latest node with a gloss. Adding
				// startIndex below turns it into the absolute index that the generic branch takes
				// from word.getIndex().
				lastIndex = mask & lastIndex | ~mask & index;
			}
			if (lastIndex != 0) {
				// Example: startIndex 5 and a gloss two characters in give lastIndex 2, so the
				// match ends at index 7.
				glosses.addMax(lastIndex + startIndex,
					this.glosses.getGlossByIdx(gloss));
				glosses.pushMatch();
			}
			return (lastIndex != 0);
		} else {
			char ch = charMap[word.current()];
			while (readOnly.transitionPresent(node, ch)) {
				node = readOnly.transitionValue(node, ch);
				ch = charMap[word.next()];
				if (readOnly.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
					gloss = readOnly.transitionValue(node,
						SPECIAL_VALUE_GLOSS);
					lastIndex = word.getIndex();
				}
			}
			if (lastIndex != 0) {
				glosses.addMax(lastIndex, this.glosses
					.getGlossByIdx(gloss));
				glosses.pushMatch();
			}
			return (lastIndex != 0);
		}
	}

	/**
	 * Search for words starting at the iterator's index.
	 * Each word match is offered to the gloss buffer with <code>addMin</code>,
	 * finally any accepted match is pushed to the gloss buffer.
	 *
	 * @param word
	 *            the text seeking a word.
	 * @param buffer
	 *            the buffer to store any glosses which are matched
	 *            during lookup.
	 * @return true if at least one match was accepted.
	 */
	public boolean traverseLongestReversed(CharacterIterator word,
		MatchBuffer buffer) {
		if (net.isEmpty()) {
			return false;
		}
		char[] charMap = char_map.getCharMap();
		int node = 0;
		char ch = charMap[word.current()];
		node = net.first_base();
		boolean did_match = false;
		while (net.transitionPresent(node, ch)) {
			node = net.transitionValue(node, ch);
			ch = charMap[word.next()];
			if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
				// The |= operator does not short-circuit, so addMin is offered every match even
				// after one was accepted.
				did_match |= buffer.addMin(word.getIndex(),
					getGlossByNode(node));
			}
		}
		if (did_match)
			buffer.pushMatch();
		return did_match;
	}

	/**
	 * Look up a possibly unknown word starting at the iterator's index. While
	 * walking the net, the last "gengloss" seen is remembered; if the walk ends
	 * on a node with a "gloss", that gloss is used instead.
	 *
	 * @param word
	 *            the text seeking a word.
	 * @param lookahead
	 *            position bounding the number of characters examined; it is
	 *            raised to the iterator's begin index if below it.
	 * @return gloss found, looked up by index -1 if none.
	 */
	public Object oovLookup(CharacterIterator word, int lookahead) {
		if (net.isEmpty()) {
			return null;
		}
		if (lookahead < word.getBeginIndex()) {
			lookahead = word.getBeginIndex();
		}
		// Number of transitions to try. Example: index 10 and lookahead 5 give 6 steps. A
		// lookahead past index + 1 gives no steps, so only the first node's gloss is checked.
		int counter = word.getIndex() - (lookahead - 1);
		int gloss = -1;
		NetGenericReadOnly readOnly = net.getReader();

		char[] charMap = char_map.getCharMap();
		int node = 0;
		char ch = charMap[word.current()];
		node = net.first_base();
		while (--counter >= 0) {
			if (!readOnly.transitionPresent(node, ch))
				return glosses.getGlossByIdx(gloss);
			node = readOnly.transitionValue(node, ch);
			if (readOnly.transitionPresent(node, SPECIAL_VALUE_GENERIC_GLOSS))
				gloss = readOnly.transitionValue(node,
					SPECIAL_VALUE_GENERIC_GLOSS);
			ch = charMap[word.next()];
		}
		// A gloss on the node reached after every step replaces any gengloss remembered on the
		// way.
		if (readOnly.transitionPresent(node, SPECIAL_VALUE_GLOSS))
			gloss = readOnly
				.transitionValue(node, SPECIAL_VALUE_GLOSS);
		return glosses.getGlossByIdx(gloss);
	}

	/**
	 * Produce an iterator over the network starting at the first node. The iterator
	 * retrieves the strings written on the network and the associated glosses.
	 * 
	 * @return iterator for retrieving strings and gloss collections from the network.
	 */
	public Iterator iterator() {
		return new Net.WordIterator(first());
	}

	/**
	 * Return an iterator over the network filtered by the given string.
	 *
	 * @param filter	
	 *            string sequence on which to filter.
	 * @return iterator for retrieving matching strings and gloss
	 *            collections from the network.
	 */
	public Iterator iteratorAC(String filter) {
		return new Net.WordIterator(first(), filter, true);
	}

	/**
	 * Add an entry with a gloss to the dictionary.
	 *
	 * @param word
	 *            the text holding the word.
	 * @param length
	 *            length of the interval in the iterator.
	 * @param gloss
	 *            gloss to be merged to the gloss list at the
	 *            specified path.
	 * @throws DLTException if an error occurs.
	 * @see com.ibm.dltj.fst.NetGeneric#modifyEntry(CharacterIterator, NetGeneric.ChangeEncapsulator)
	 */
	public void add(final CharacterIterator word, int length,
			final Object gloss) throws DLTException {
		// The word's characters are registered before makeIterator translates it into transition
		// indices.
		char_map.addCharacters(word, length);

		class GlossAdder implements NetGeneric.ChangeEncapsulator {
			/**
			 * Receives the current gloss index of the entry and returns the index to store in its
			 * place.
			 */
			public int Apply(int gloss_old) throws DLTException {
				return glosses.processGlossAdd(gloss_old, gloss);
			}
		}
		net.modifyEntry(char_map.makeIterator(word, length),
			new GlossAdder());
	}

	/**
	 * Remove an entry from the dictionary.
	 *
	 * @param word
	 *            the text holding the word.
	 * @param length
	 *            length of the interval in the iterator.
	 * @return 0.
	 * @throws DLTException if an error occurs.
	 * @see com.ibm.dltj.fst.NetGeneric#modifyEntry(CharacterIterator, NetGeneric.ChangeEncapsulator)
	 */
	public int remove(final CharacterIterator word, int length)
		throws DLTException {
		net.modifyEntry(char_map.makeIterator(word, length),
			new NetGeneric.ChangeEncapsulator.Setter(-1));
		return 0;
	}

	public void removeGloss(final CharacterIterator word, int length,
		final Gloss gloss) throws DLTException {
		class GlossRemover implements NetGeneric.ChangeEncapsulator {
			public int Apply(int gloss_old) throws DLTException {
				return glosses.processGlossRemove(gloss_old, gloss);
			}
		}
		net.modifyEntry(char_map.makeIterator(word, length),
			new GlossRemover());
	}

	public WritableNode newNode(int source, int arc) throws DLTException {
		throw new DLTException(Messages.getString("wrong.call"));
	}

	public void setFirstNode(Node node) throws DLTException {
		throw new DLTException(Messages.getString("wrong.call"));
	}

	public void processGlosses(GlossProcessor processor) throws DLTException {
		glosses.processGlosses(processor);
	}

	/**
	 * Produce a merger node for the first node of this dictionary, translating
	 * characters into the target character map.
	 * 
	 * @param target_char_map character map of the receiving dictionary.
	 * @param processor the algorithm applied to glosses.
	 * @return merger node, <code>null</code> if the net has no first node.
	 */
	NetGenericMerger.MergerNode getMergerNode(final CharacterMap target_char_map,
			final GlossProcessor processor) {
		// A first index of -1 means the net has no first node.
		if (net.first_base() == -1) {
			return null;
		}

		class NGDicMergerNode implements NetGenericMerger.MergerNode {
			final int node;

			NGDicMergerNode(int id) {
				node = id;
			}

			public boolean startCopy() throws DLTException {
				// Registers every source character in the target map before links are translated.
				// Indices below SPECIAL_VALUES_END are gloss slots and are skipped.
				for (int ch_id = SPECIAL_VALUES_END; ch_id < net.getMaxIndex(); ++ch_id) {
					if (net.transitionPresent(node, ch_id))
						target_char_map.translateAdding(char_map.invert(ch_id));
				}
				return true;
			}

			public int[] gatherLinks() {
				int[] links = net.gatherNodeLinks(node);
				for (int i = 0; i < links.length; ++i) {
					// Uses translate, not translateAdding, because startCopy has already
					// registered these characters.
					links[i] = target_char_map.translate(char_map.invert(links[i]));
				}
				// Translation into the target map changes the order, so the links are sorted
				// again.
				Arrays.sort(links);
				return links;
			}

			public boolean transitionPresent(int index) {
				// Gloss slots share the same indices in both maps, so only character indices are
				// translated.
				if (index >= SPECIAL_VALUES_END)
					index = char_map.translate(target_char_map.invert(index));
				return net.transitionPresent(node, index);
			}

			public Object transitionValue(int index) {
				if (net.transitionPresent(node, index)) {
					try {
						return processor.process(glosses.getGlossByIdx(net
							.transitionValue(node, index)));
					} catch (DLTException e) {
						// This method declares no checked exception, so a DLTException from the
						// processor surfaces as UnsupportedOperationException.
						throw new UnsupportedOperationException();
					}
				}
				return null;
			}

			public NetGenericMerger.MergerNode getTransition(int index) {
				char ch = char_map.translate(target_char_map.invert(index));
				return new NGDicMergerNode(net.transitionValue(node, ch));
			}

			public void finalizeCopy() {
			}

			public int hashCode() {
				return node;
			}

			public boolean equals(Object o) {
				return node == ((NGDicMergerNode) o).node;
			}

			public String toString() {
				return Integer.toString(node);
			}
		}

		class NGStagedMergerNode extends NGDicMergerNode {
			int[] trans = null;

			NGStagedMergerNode(int id) {
				super(id);
			}

			public boolean startCopy() throws DLTException {
				gatherLinks();
				return true;
			}

			/**
			 * Registers characters with translateAdding on first use, instead of scanning every
			 * index up to getMaxIndex. Later calls return the same cached array.
			 */
			public int[] gatherLinks() {
				// translated links are computed once and cached
				if (trans == null) {
					trans = net.gatherNodeLinks(node);
					for (int i = 0; i < trans.length; ++i) {
						trans[i] = target_char_map.translateAdding(char_map.invert(trans[i]));
					}
					Arrays.sort(trans);
				}
				return trans;
			}

			public NetGenericMerger.MergerNode getTransition(int index) {
				char ch = char_map.translate(target_char_map.invert(index));
				return new NGStagedMergerNode(net.transitionValue(node, ch));
			}
		}

		return net instanceof NetGenericStaged ? new NGStagedMergerNode(net.first_base())
				: new NGDicMergerNode(net.first_base());
	}

	/** Append the contents of another dictionary onto this dictionary.
	 * @param nextStage the dictionary to be merged onto this network.
	 * @param processor the algorithm for merging glosses.
	 * @throws DLTException should any errors occur retrieving or adding glosses.
	 */
	public void append(NetGenericDictionary nextStage,
			GlossProcessor processor) throws DLTException {
		net.attachFSA(new NetGeneric.IndexIterator.Empty(), nextStage.getMergerNode(
			char_map, processor));
	}

	/** Stitch a light-ware node onto the dictionary. Nothing is done for a
	 * <code>null</code> node.
	 * @param lightWare being the first node of the light-ware network.
	 * @param processor to be used for merging glosses.
	 * @throws DLTException should any errors occur retrieving or adding glosses.
	 */
	public void append(Node lightWare, GlossProcessor processor)
			throws DLTException {
		if (lightWare != null) {
			net.attachFSA(new NetGeneric.IndexIterator.Empty(),
					new LWareMergerNode(lightWare, char_map, processor));
		}
	}

	public CharacterMap getCharacterMap() {
		return char_map;
	}

	public GlossCollectionHandler getGlossCollectionHandler() {
		return glosses;
	}

	public NetGeneric getNet() {
		return net;
	}

	/**
	 * Node implementation for use in {@link com.ibm.dltj.fst.MultiNet MultiNet}
	 * processing.
	 * 
	 * @see com.ibm.dltj.fst.MultiNet
	 */
	static class NetGenericNode implements Node {
		/** internal state identifier. */
		final int node;

		/** reader access to the dictionary. */
		final DictionaryAccess dic;

		/**
		 * Constructor.
		 * 
		 * @param reader
		 *            reader access to the dictionary.
		 * @param id
		 *            state id of the node.
		 */
		NetGenericNode(DictionaryAccess reader, int id) {
			node = id;
			dic = reader;
		}

		public boolean transitionPossible(char ch) {
			ch = dic.characters.translate(ch);
			return dic.net.transitionPresent(node, ch);
		}

		public Node next(char ch) {
			ch = dic.characters.translate(ch);
			if (dic.net.transitionPresent(node, ch))
				return new NetGenericNode(dic, dic.net.transitionValue(
					node, ch));
			else
				return null;
		}

		public Node next(CharacterIterator iterator) {
			char ch = dic.characters.translate(iterator.current());
			if (dic.net.transitionPresent(node, ch)) {
				iterator.next();
				return new NetGenericNode(dic, dic.net.transitionValue(
					node, ch));
			} else
				return null;
		}

		public int num_trans() {
			return dic.characters.getUsedCount();
		}

		public int num_chars() {
			return 1;
		}

		public Node get_trans(int ch_id) {
			// Child number 0 is the first character index, SPECIAL_VALUES_END. The gloss slots
			// below it are never reached here.
			ch_id += SPECIAL_VALUES_END;
			if (dic.net.transitionPresent(node, ch_id))
				return new NetGenericNode(dic, dic.net.transitionValue(node,
					ch_id));
			else
				return null;
		}

		public char get_char(int ch_id) {
			assert (ch_id >= 0 && ch_id < num_trans());
			return dic.characters.getUsedChar(ch_id);
		}

		public String get_chars(int ch_id) {
			assert (ch_id >= 0 && ch_id < num_trans());
			char[] c = { dic.characters.getUsedChar(ch_id) };
			return new String(c);
		}

		public boolean isFinal() {
			return dic.net.transitionPresent(node, SPECIAL_VALUE_GLOSS)
				|| dic.net.transitionPresent(node,
					SPECIAL_VALUE_GENERIC_GLOSS);
		}

		public Object getGloss() {
			GlossCollection glossSet = null;
			if (dic.net.transitionPresent(node, SPECIAL_VALUE_GLOSS))
				glossSet = (GlossCollection) dic.glosses
					.getGlossByIdx(dic.net.transitionValue(node,
						SPECIAL_VALUE_GLOSS));
			if (dic.net.transitionPresent(node,
				SPECIAL_VALUE_GENERIC_GLOSS)) {
				GlossCollection genGlossSet = (GlossCollection) dic.glosses
					.getGlossByIdx(dic.net.transitionValue(node,
						SPECIAL_VALUE_GENERIC_GLOSS));
				if (glossSet == null)
					glossSet = genGlossSet;
				else {
					// addAll goes into a new collection, not into the one held by the gloss
					// handler.
					glossSet = new GlossCollection(glossSet);
					glossSet.addAll(genGlossSet);
				}
			}
			return glossSet;
		}

		public Node nextRestricted(CharacterIterator iterator, int penalty) {
			if (penalty > 0) {
				// With a positive penalty the node advances on the current character. Otherwise it
				// stays put and consumes nothing.
				return next(iterator);
			} else {
				return this;
			}
		}

		public void dispose() {
		}

		public int hashCode() {
			return node;
		}

		public boolean equals(Object o) {
			// Nodes are compared only by state id, which is meaningful only within one dictionary.
			assert (((NetGenericNode) o).dic == dic);
			return ((NetGenericNode) o).node == node;
		}
	}

	static class NetStagedNode extends NetGenericNode implements
			Node {
		int[] transitions = null;

		NetStagedNode(DictionaryAccess reader, int id) {
			super(reader, id);
		}

		/**
		 * Fills transitions on first call. get_trans, get_char and get_chars index that array, so
		 * num_trans must run before them.
		 */
		public int num_trans() {
			if (transitions == null)
				transitions = dic.net.gatherNodeLinks(node);
			return transitions.length;
		}

		public Node get_trans(int ch_id) {
			return new NetStagedNode(dic, dic.net.transitionValue(node,
				transitions[ch_id]));
		}

		public char get_char(int ch_id) {
			assert (ch_id >= 0 && ch_id < num_trans());
			return dic.characters.invert(transitions[ch_id]);
		}

		public String get_chars(int ch_id) {
			assert (ch_id >= 0 && ch_id < num_trans());
			char[] c = { dic.characters.invert(transitions[ch_id]) };
			return new String(c);
		}

		public Node next(char ch) {
			ch = dic.characters.translate(ch);
			if (dic.net.transitionPresent(node, ch))
				return new NetStagedNode(dic, dic.net.transitionValue(
					node, ch));
			else
				return null;
		}

		public Node next(CharacterIterator iterator) {
			char ch = dic.characters.translate(iterator.current());
			if (dic.net.transitionPresent(node, ch)) {
				iterator.next();
				return new NetStagedNode(dic, dic.net.transitionValue(
					node, ch));
			} else
				return null;
		}
	}

	static class DictionaryAccess {
		final NetGenericReadOnly net;

		final CharacterMap characters;

		final GlossCollectionHandler glosses;

		DictionaryAccess(NetGenericDictionary dic) {
			net = dic.net.getReader();
			characters = dic.char_map;
			glosses = dic.glosses;
		}
	}

	/** Merger node adapting an in-memory node graph.
	 */
	static class LWareMergerNode implements
			NetGenericMerger.MergerNode {
		private final Node node;

		private Node tnode;

		Object gloss, genGloss;

		final CharacterMap char_map;

		GlossProcessor processor;

		LWareMergerNode(Node fsa, CharacterMap char_map,
			GlossProcessor processor) {
			node = fsa;
			this.char_map = char_map;
			this.processor = processor;
			gloss = genGloss = null;
		}

		public boolean startCopy() throws DLTException {
			Node dic_node = node;
			GlossCollection glossSet = null, genGlossSet = null;
			do {
				if (dic_node.isFinal()) {
					GlossCollection dict_gloss = (GlossCollection) dic_node
						.getGloss();
					if (glossSet==null) {
						glossSet= new GlossCollection();
					}
					if (genGlossSet==null) {
						genGlossSet = new GlossCollection();
					}
					Iterator iter = dict_gloss.iterator();
					while (iter.hasNext()) {
						Gloss gloss = (Gloss) iter.next();
						// A MidGloss holding a MorphRuleGloss goes to the gengloss set, and every
						// other gloss goes to the gloss set.
						if (gloss instanceof MidGloss
								&& ((MidGloss) gloss).getGloss(MorphRuleGloss.class) != null) {
							genGlossSet.add(gloss);
						} else {
							glossSet.add(gloss);
						}
					}
				}
				// Nodes with zero chars are followed through get_trans(0), and their glosses are
				// gathered into the same sets. The loop stops at the first node with characters,
				// or when get_trans(0) yields null.
				if (dic_node.num_chars() != 0 || (dic_node = dic_node
					.get_trans(0)) == null)
					break;
			} while (dic_node != null);
			if (glossSet !=null && !glossSet.isEmpty()) {
				gloss = processor.process(glossSet);
			}
			if (genGlossSet !=null && !genGlossSet.isEmpty()) {
				genGloss = processor.process(genGlossSet);
			}
			// tnode is the node whose character transitions are merged. It is null when the chain
			// ended on a missing get_trans(0).
			tnode = dic_node;
			if (tnode != null) {
				int num_trans = tnode.num_trans();
				for (int i = 0; i < num_trans; ++i) {
					// Only characters with a present transition are registered in the target map.
					if (tnode.get_trans(i) != null)
						char_map
							.translateAdding(tnode.get_char(i));
				}
			}
			return true;
		}

		public int[] gatherLinks() {
			if (tnode == null) {
				return new int[0];
			}
			int[] links = new int[tnode.num_trans()];
			int elided = 0;
			for (int i = 0; i < links.length; ++i) {
				links[i] = char_map.translate(tnode.get_char(i));
				if(tnode.get_trans(i) == null) {
					// Integer.MAX_VALUE sorts last, so dropping the final elided entries removes
					// exactly the marked ones. Example: [7, MAX, 5] sorts to [5, 7, MAX] and two
					// entries are kept.
					links[i] = Integer.MAX_VALUE; // mark for removal
					++elided;
				}
			}
			Arrays.sort(links);
			if (elided>0) {
				int[] result = new int[links.length - elided];
				System.arraycopy(links, 0, result, 0, result.length);
				return result;
			}
			return links;
		}

		public boolean transitionPresent(int index) {
			if (index >= SPECIAL_VALUES_END) {
				if (tnode == null)
					return false;
				return tnode.next(char_map.invert(index)) != null;
			} else
				return transitionValue(index) != null;
		}

		public Object transitionValue(int index) {
			switch (index) {
				case SPECIAL_VALUE_GLOSS:
					return gloss;
				case SPECIAL_VALUE_GENERIC_GLOSS:
					return genGloss;
				default:
					return null;
			}
		}

		public NetGenericMerger.MergerNode getTransition(
			int index) {
			if (tnode==null) {
				return null;
			}
			Node new_tnode = tnode.next(char_map.invert(index));
			if (new_tnode!=null) {
				return new LWareMergerNode(new_tnode, char_map, processor);
			}
			return null;
		}

		public void finalizeCopy() {
		}

		public int hashCode() {
			return node.hashCode();
		}

		public boolean equals(Object o) {
			return node.equals(((LWareMergerNode) o).node);
		}

		public String toString() {
			return node.toString();
		}
	}

	public static CharacterMap createCharacterMap() {
		return new CharacterMap(SPECIAL_VALUES_END, SPECIAL_VALUE_GLOSS);
	}

	public boolean getChainPolicy() {
		return false;
	}

	public void setChainPolicy(boolean chain) {
	}

	// file format of the loaded net, -1 if unknown
	private int fileFstFormat = -1;
	public int getFileFSTFormat() {
		return this.fileFstFormat;
	}

	public boolean isContracted() {
		return true;
	}

	public boolean isModifiable() {
		return true;
	}

	/**
	 * To fulfill the requirements of the {@link Dictionary} interface this method does
	 * nothing, as the network is always contracted.
	 */
	public void contract() throws DLTException {
	}

	public long readContents(DataInput in, int format) throws IOException,
			DLTException {
		int signature = in.readInt();
		if (signature != 0xBABEBEEF) {
			throw new DLTException(Messages
				.getString("error.dict.signature"));
		}
		// skip unused header fields
		in.readInt();
		in.readInt();
		int netType = in.readInt();
		int length = in.readInt();
		in.readInt();
		int nbfFlags = in.readInt();

		if (length < 0) {
			throw new DLTException(Messages.getString("error.dict.format"));
		}

		// Bit 0x2 of the flags marks a contracted net, and any other net is rejected.
		boolean contractedFormat = (nbfFlags & 0x2) != 0;
		if (!contractedFormat) {
			throw new DLTException(Messages
				.getString("error.dict.not.contracted"));
		}

		// A net type equal to the signature value selects the compact builder. Any other value
		// takes the counted-list layout below.
		if (netType == 0xBABEBEEF) {
			new NetCompact_Builder(net, char_map).readFSAContents(in,
				netType, length);
		} else {
			fileFstFormat = 3;
			// skip a counted list of ints
			int charcount = in.readInt();
			while (charcount-- > 0) {
				in.readInt();
			}

			// The character map is loaded first because its maximum index sizes the net before
			// readNet runs.
			char_map.load(in, net);
			net.setMaxIndex(char_map.getMaxIndex());
			net.readNet(in, netType, length);
		}
		// Reference counts are rebuilt from the loaded links on the next startModify.
		glossesRefCountInitialized = false;
		// Returns the length field from the header, not the number of bytes read.
		return length; // total length
	}

	public long writeNodes(DataOutput out) throws IOException, DLTException {
		int asciiCount = 0;
		// Writes a zero-length int list, the counted list that readContents skips. Its count takes
		// 4 bytes.
		out.writeInt(asciiCount);
		int length = 4;
		length += char_map.save(out, net);
		length += net.writeNet(out);
		return length;
	}

	public void load(DataInput in) throws IOException, DLTException {
		char_map.load(in, net);
		net.setMaxIndex(char_map.getMaxIndex());
		NetGenericFactory.load(in, net);
		glossesRefCountInitialized = false;
	}

	public long save(DataOutput out) throws IOException, DLTException {
		return 0 + char_map.save(out, net) + NetGenericFactory.save(out, net);
	}

	/**
	 * Starts modification of the dictionary; the argument is ignored.
	 */
	public void startBuild(boolean clear) throws DLTException {
		startModify();
	}

	public int endBuild() {
		endModify();
		return 0;
	}

	public void endReading() {
	}

	public void startModify() throws DLTException {
		net.startModify();
		char_map.startModify();
		// The gloss collections are started only once, even across repeated startModify calls.
		if (!glosses.buildStarted()) {
			glosses.startBuild(true);
			glosses.create_collections();
		}
		// Counts one reference for every gloss and gengloss link in the net. readContents and load
		// clear the flag, so loaded links are counted again.
		if (!glossesRefCountInitialized) {
			net.forAllInstances(SPECIAL_VALUE_GLOSS,
				new NetGeneric.ChangeEncapsulator() {
					public int Apply(int value) throws DLTException {
						return glosses.processNewReference(value);
					}
				});

			net.forAllInstances(SPECIAL_VALUE_GENERIC_GLOSS,
				new NetGeneric.ChangeEncapsulator() {
					public int Apply(int value) throws DLTException {
						return glosses.processNewReference(value);
					}
				});
			glossesRefCountInitialized = true;
		}
	}

	public void endModify() {
		net.endModify();
		glosses.endBuild();
		char_map.endModify();
	}

	public int getSize() {
		return net.getSize();
	}

	public int getSignature() {
		return net.getSignature();
	}

	// String mapper for dumping
	public String transitionToString(int transition_char, int reference) {
		String str = "";

		switch (transition_char) {
			case SPECIAL_VALUE_UNUSED_CHARACTER:
				str += "*** unused char should not be used ***";
				break;
			case SPECIAL_VALUE_GENERIC_GLOSS:
				// Gloss links return early, without the "->reference" suffix.
				return "gengloss->" + glosses.getGlossByIdx(reference);
			case SPECIAL_VALUE_GLOSS:
				return "gloss->" + glosses.getGlossByIdx(reference);
			default:
				str += "" + char_map.invert(transition_char);
				break;
		}

		str += "->" + reference;
		// Flags a negative reference, or a gloss link whose index resolves to no collection.
		if (reference < 0
				|| (transition_char == SPECIAL_VALUE_GLOSS && glosses
					.getGlossByIdx(reference) == null))
			str += "*** incorrect link ***";
		return str;
	}

	public boolean dumpNet(PrintStream out) {
		// Words are listed only when the net's own dump returns false on a non-empty net, and only
		// that case returns true.
		if (!net.dumpNet(out) && !net.isEmpty()) {
			out.print("  words in dict: ");
			Iterator listvals = this.iterator();
			while (listvals.hasNext()) {
				Map.Entry entry = (Map.Entry) listvals.next();
				String key = (String) entry.getKey();
				out.print(key);
				out.print(' ');
			}
			out.println("\n");
			return true;
		}

		if (net.isEmpty())
			out.println("Empty dictionary.\n");
		else
			out.println("Dictionary has loops.\n");

		return false;
	}

	boolean checkGlossReferences(final PrintStream out) {
		// Two extra slots: index highest + 1 is counted as a valid index, and the last slot marks
		// an out-of-range index. Example: highest 9 gives 11 slots, and a value of 10 or more is
		// reported as invalid.
		final int[] refCounts = new int[glosses.getHighestIndex() + 2];
		boolean result = true;
		try {
			NetGeneric.ChangeEncapsulator counter =
				new NetGeneric.ChangeEncapsulator() {
					public int Apply(int value) {
						if (value >= refCounts.length - 1) {
							out.println("Invalid gloss index "
								+ value);
							// The -1 marker in the last slot is compared against that slot's
							// refcount in the loop below.
							refCounts[refCounts.length - 1] = -1;
						} else
							refCounts[value]++;
						return -2;
					}
				};
			net.forAllInstances(SPECIAL_VALUE_GLOSS, counter);
			net.forAllInstances(SPECIAL_VALUE_GENERIC_GLOSS, counter);
		} catch (DLTException e) {
			result = false;
			e.printStackTrace(out);
		}
		for (int i = 0; i < refCounts.length; ++i) {
			if (glosses.getRefCount(i) != refCounts[i]) {
				out.println("Gloss refcount mismatch, gloss " + i + ", "
					+ glosses.getRefCount(i) + " vs " + refCounts[i]
					+ " actual references.");
				result = false;
			}
		}
		return result;
	}

	public boolean verifyConsistency() {
		return net.verifyConsistency();
	}

	public void dumpNet(PrintStream output, int numberPerLine) {
		net.dumpNet(output, numberPerLine);
	}

	public void printStatistics(PrintStream output) {
		net.printStatistics(output);
	}

	public void setTransitionToStringMapper(
			NetGenericStatistics transitionStringMapper) {
		net.setTransitionToStringMapper(transitionStringMapper);
	}

	public void setOwnerDictionary(Dictionary dictionary) {
		glosses.setOwnerDictionary(dictionary);
	}

	/** Guarantee the dictionary is ready for modification.
	 */
	public final void ensureInitialized() throws DLTException {
		// A net of size 0 is put into modification mode before use.
		if (net.getSize() == 0) {
			startModify();
		}
	}
}
