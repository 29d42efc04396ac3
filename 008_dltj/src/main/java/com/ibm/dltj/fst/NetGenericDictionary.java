/*
 * Stores words and their gloss collections in a generic transition net, where each word is a path
 * of translated characters from the root. The low transition indices below SPECIAL_VALUES_END are
 * reserved, and the two gloss indices hold payloads rather than child nodes. The character map
 * turns input characters into net indices, and the gloss collection handler owns the collections
 * that payload indices name. Lookups and traversals walk the net through a read-only reader or
 * through Node wrappers; edits rewrite an entry's payload through modifyEntry and must sit between
 * startModify and endModify. Merging another dictionary or a node graph feeds BuildNode or
 * MergerNode adapters to the net's transformBranch or attachFSA, and reading or writing always
 * handles the character map before the net.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.MorphRuleGloss;
import com.ibm.dltj.netgeneric.BuildNode;
import com.ibm.dltj.netgeneric.BuildNodeBase;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.Merger;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.NetGenericReadOnly;
import com.ibm.dltj.netgeneric.Permutations;
import com.ibm.dltj.netgeneric.Statistics;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The root class to access a dictionary. Contains a stack based
 * traversal API (new nodes depending only on the currently
 * previous or next character!
 * 
 * @see Node
 */

public class NetGenericDictionary implements MultiNet, Statistics, 
Initializer {

  /**
   * Indices 0 to 3 are reserved. Transitions at 2 and 3 carry gloss indices, and traversal code
   * treats indices from SPECIAL_VALUES_END up as translated characters.
   */
  protected static final char SPECIAL_VALUE_UNASSIGNED_CELL = 0;
  protected static final char SPECIAL_VALUE_UNUSED_CHARACTER = 1;
  /**
   * Payload slot for generic glosses; oovLookup picks it up at every step of its walk, and
   * getGloss merges it with the exact gloss.
   */
  public static final char SPECIAL_VALUE_GENERIC_GLOSS = 2;
  /**
   * Payload slot for the gloss of the word that ends at this node; when it is present, the node
   * counts as final.
   */
  public static final char SPECIAL_VALUE_GLOSS = 3;
  public static final char SPECIAL_VALUES_END = 4;
  
    
  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Acme Widgets\n5724-Z21 ASW16ZZ\n(C) Copyright Acme Widgets 2003, 2013. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Widgets.\n\n";
  }
  
  /**
   * The constructors use this map when no map is given, and each call builds a new one.
   */
  public static CharacterMap createCharacterMap() {
    return new CharacterMapImpl(SPECIAL_VALUES_END, SPECIAL_VALUE_GLOSS);
  }
    
  /**
   * The constructors register glosses as payload manipulator for both gloss indices, so payload
   * reads and merges on this net go through the handler.
   */
  final NetGeneric net;
  final GlossCollectionHandler glosses;
  final CharacterMap      char_map;
  /**
   * Records whether gloss reference counts have been rebuilt from the net contents. startModify
   * does this once, and load and readContents clear the flag so a loaded net is recounted.
   */
  private boolean glossesRefCountInitialized = false;
  /**
   * Static and shared by all dictionaries, built lazily on first request.
   */
  private static BitSet GlossIndexSet = null;
  
  // the transition indices that carry gloss payloads
  synchronized BitSet getGlossIndexSet() {
    // The lock is on the class because the set is static; a lock on the instance alone would not
    // stop two dictionaries from building it at once. The range end is exclusive, so bits 2 and 3
    // are set.
    synchronized (NetGenericDictionary.class) {
      if (GlossIndexSet == null) {
        GlossIndexSet = new BitSet();
        GlossIndexSet.set(SPECIAL_VALUE_GENERIC_GLOSS, SPECIAL_VALUES_END);
      }
      return GlossIndexSet;
    }
  }
  
 /**
  * Create a dictionary.
  */
  public NetGenericDictionary() throws DLTException {
    this (new GlossCollectionHandler(null), createCharacterMap());
  }
  
  public NetGenericDictionary (GlossCollectionHandler glosses, CharacterMap map) throws DLTException {
    this.glosses = glosses;
    
    // The net is created with this dictionary as its Initializer, and then both gloss indices are
    // bound to the handler before any entry can be read.
    net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT, SPECIAL_VALUES_END, this);
    net.setPayloadManipulator(SPECIAL_VALUE_GENERIC_GLOSS, glosses);
    net.setPayloadManipulator(SPECIAL_VALUE_GLOSS, glosses);
    
    this.char_map = map;
    char_map.attachToNet(net);
    
    // With this dictionary as mapper, net dumps and statistics print transitions through
    // transitionToString.
    net.setTransitionToStringMapper(this);
  }
  
  /**
   * Create a dictionary on a net with the given signature. Missing gloss handler
   * or character map are created with their defaults.
   */
  public NetGenericDictionary (int signature, GlossCollectionHandler glosses, CharacterMap char_map) throws DLTException {
  	// A null handler or map is replaced by the same defaults the no-argument constructor uses.
  	if( null == glosses ) glosses = new GlossCollectionHandler(null);
  	if( null == char_map ) char_map = createCharacterMap();
  	
    this.glosses = glosses;
    
    net = NetGenericFactory.create( signature, SPECIAL_VALUES_END, this);
    net.setPayloadManipulator(SPECIAL_VALUE_GENERIC_GLOSS, glosses);
    net.setPayloadManipulator(SPECIAL_VALUE_GLOSS, glosses);
    
    this.char_map = char_map;
    this.char_map.attachToNet(net);
    
    net.setTransitionToStringMapper(this);
  }
  
  /**
   * Stays -1 until readContents sets it to 3, and reset puts it back to -1.
   */
  private int fileFstFormat = -1;
  public void reset() {
    char_map.reset();
    fileFstFormat = -1; // ...should be set if any data are read.
    glosses.reset();
    net.reset();
  }
  
  /**
   * A lightweight view of one net node that holds only its index and a shared DictionaryAccess.
   * Characters are translated through the map before any lookup, and equality and hashing use the
   * node index alone.
   */
  static class NetGenericNode implements Node {
    final int node;
    final DictionaryAccess dic;
    
    NetGenericNode (DictionaryAccess d, int n) {
      node = n;
      dic = d;
    }
  	
    public boolean transitionPossible(char ch) {
      char ch2 = dic.characters.translate(ch);
      return dic.net.transitionPresent(node, ch2);
    }
    
    public Node next(char ch) {
      char ch2 = dic.characters.translate(ch);
      if (dic.net.transitionPresent(node, ch2))
        return new NetGenericNode(dic, dic.net.transitionValue(node, ch2));
      return null;
    }
    
    /**
     * The iterator advances only when the step succeeds, so after a failure it still sits on the
     * unmatched character.
     */
    public Node next(CharacterIterator iterator) {
      char ch2 = dic.characters.translate(iterator.current());
      if (dic.net.transitionPresent(node, ch2)) {
        iterator.next();
        return new NetGenericNode(dic, dic.net.transitionValue(node, ch2));
      }
      return null;
    }
    
    /**
     * The iterator is moved back before the lookup. On a failed step, next() restores it, which
     * leaves the position unchanged. On a successful step, it stays on the consumed character.
     */
    public Node previous(CharacterIterator iterator) {
      char ch2 = dic.characters.translate(iterator.previous());
      if (dic.net.transitionPresent(node, ch2))
        return new NetGenericNode
        (dic, dic.net.transitionValue(node, ch2));
      
      iterator.next();
      return null;
    }
    
    /**
     * Counts every character used in the map, not the links of this node, so get_trans(i) can
     * return null for characters that do not leave this node.
     */
    public int num_trans() {
      return dic.characters.getUsedCount();
    }
    
    public int num_chars() {
      // Every transition consumes exactly one character.
      return 1;
    }
    
    /**
     * Used-character number i is taken as net index i + SPECIAL_VALUES_END, so i = 0 looks at
     * index 4. The result is null when the node has no link there.
     */
    public Node get_trans(int i) {
      
      i += NetGenericDictionary.SPECIAL_VALUES_END;
      if (dic.net.transitionPresent(node, i)) {
        return new NetGenericNode(dic, dic.net.transitionValue(node, i));
      }
      return null;
    }
    
    public char get_char(int i) {
      assert (i >= 0 && i < num_trans());
      return dic.characters.getUsedChar(i);
    }
    
    public String get_chars(int i) {
      assert (i >= 0 && i < num_trans());
      char[] ch = { dic.characters.getUsedChar(i) };
      return new String(ch);
    }
    
    public boolean isFinal() {
      return dic.net.transitionPresent(node, SPECIAL_VALUE_GLOSS) ||
             dic.net.transitionPresent(node, SPECIAL_VALUE_GENERIC_GLOSS);
    }
    
    /**
     * When both kinds of gloss are present, a new collection is built from the exact glosses and
     * the generic ones are added to it. addAll is never called on the collection returned by the
     * handler.
     */
    public GlossCollection getGloss() {
      GlossCollection result = null;
      if (dic.net.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
          result = dic.glosses.getGlossByIdx(dic.net.transitionValue(node, SPECIAL_VALUE_GLOSS));
          
      }
      if (dic.net.transitionPresent(node, SPECIAL_VALUE_GENERIC_GLOSS)) {
        GlossCollection result2 = dic.glosses.getGlossByIdx(dic.net.transitionValue
                                           (node, SPECIAL_VALUE_GENERIC_GLOSS));
        if (result == null) result = result2;
        else {
          result = new GlossCollection(result);
          result.addAll(result2);
        }
      }
      return result;
    }
    
    /**
     * Steps forward only when costs is positive; otherwise it returns this node and leaves the
     * iterator where it was.
     */
    public Node nextRestricted(CharacterIterator i, int costs) {
      if (costs > 0) return next(i);
      return this;
    }
    
    public void dispose()
    {
      // we do nothing since we are only a reflection of a node in the dictionary
    }
    
    public int hashCode()
    {
      return node;
    }
    
    public boolean equals(Object o)
    {
      // The cast means comparing with any other type throws. The assert expects both nodes to come
      // from the same DictionaryAccess.
      assert dic == ((NetGenericNode) o).dic;
      return ((NetGenericNode) o).node == node;
    }    
  }
  
  /* Node of a staged net: only the links present in the node are enumerated,
   * gathered lazily on the first call to num_trans().
   */
  static class NetStagedNode extends NetGenericNode {
    /**
     * Holds the net indices of this node's links in the order gatherNodeLinks gives them. It is
     * filled by the first num_trans call, and get_trans and get_char index into it, so num_trans
     * must run before them.
     */
    int[] transitions = null;
    
    NetStagedNode (DictionaryAccess d, int n) {
      super(d, n);
    }
    
    public int num_trans() {
      if (transitions == null)
        transitions = dic.net.gatherNodeLinks(node);
      return transitions.length;
    }
    
    public Node get_trans(int i) {
      return new NetStagedNode(dic, dic.net.transitionValue(node, transitions[i]));
    }
    
    public char get_char(int i) {
      assert (i >= 0 && i < num_trans());
      // The map's invert turns a net index back into the character it stands for.
      return dic.characters.invert(transitions[i]);
    }
    
    public String get_chars(int i) {
      assert (i >= 0 && i < num_trans());
      char[] ch = { dic.characters.invert(transitions[i]) };
      return new String(ch);
    }
    
    /**
     * These overrides repeat the parent's stepping so that successors stay NetStagedNode and keep
     * enumerating only present links.
     */
    public Node next(char ch) {
      char ch2 = dic.characters.translate(ch);
      if (dic.net.transitionPresent(node, ch2))
        return new NetStagedNode(dic, dic.net.transitionValue(node, ch2));
      return null;
    }
    
    public Node next(CharacterIterator iterator) {
      char ch2 = dic.characters.translate(iterator.current());
      if (dic.net.transitionPresent(node, ch2)) {
        iterator.next();
        return new NetStagedNode(dic, dic.net.transitionValue(node, ch2));
      }
      return null;
    }
    
    public Node previous(CharacterIterator iterator) {
      char ch2 = dic.characters.translate(iterator.previous());
      if (dic.net.transitionPresent(node, ch2))
        return new NetStagedNode(dic, dic.net.transitionValue(node, ch2));
      
      iterator.next();
      return null;
    }
  }
  
  /**
   * Bundles the read-only reader, character map and gloss handler that node views need. first()
   * creates a new instance on each call.
   */
  static class DictionaryAccess {
    final NetGenericReadOnly net;
    final CharacterMap characters;
    final GlossCollectionHandler glosses;
    
    DictionaryAccess(NetGenericDictionary dict) {
      net = dict.net.getReader();
      characters = dict.char_map;
      glosses = dict.glosses;
    }
  }
  
  /**
   * Returns null for an empty net. Staged nets get NetStagedNode, whose enumeration lists only the
   * links that are present.
   */
  public Node first() {
    if (net.isEmpty())
      return null;
    else
      if( isStaged() )
        return new NetStagedNode( new DictionaryAccess( this ), net.first_base());
      else
        return new NetGenericNode( new DictionaryAccess( this ), net.first_base());
  }

  /**
   * Consumes exactly l characters starting at iter.current() and returns only the exact gloss,
   * never the generic one. With l = 0, it returns the root's gloss. For "ab" with l = 2, it steps
   * on 'a' and then on 'b', and iter ends just past 'b', because each step reads the next
   * character ahead.
   */
  public GlossCollection get (CharacterIterator iter, int l) {
    
    if (net.isEmpty())
      return null;
    
    NetGenericReadOnly access = net.getReader();
    
    char ch = char_map.translate(iter.current());
    int node = net.first_base();
    
    while (--l >= 0) {
      if (!access.transitionPresent(node, ch))
        return null;
      node = access.transitionValue(node, ch);
      ch = char_map.translate(iter.next());
    }
    
    char cc =  SPECIAL_VALUE_GLOSS;
    if (!access.transitionPresent(node, cc))
      return null;
    
    return glosses.getGlossByIdx(access.transitionValue(node, cc));
  }
  

  /**
   * getEntry walks the translated word, and the index it yields is handed straight to the handler.
   */
  public GlossCollection get(String word) {
    
    if (net.isEmpty())
      return null;
    
    return glosses.getGlossByIdx(net.getEntry(char_map.makeIterator(word)));
  }
  
  /**
   * The caller must already have checked that the node has a SPECIAL_VALUE_GLOSS transition.
   */
  protected GlossCollection getGlossByNode(int node)
  {
    node = net.transitionValue(node, SPECIAL_VALUE_GLOSS);
    return glosses.getGlossByIdx(node);
  }
  
  /**
   * Walks forward as far as the net allows and records every gloss found on the way, keyed by the
   * index just past the consumed characters. For entries "a" and "ab" with input "abc" from 0, it
   * adds matches at 1 and 2 and stops with the iterator on 'c'. The result is -1 for an empty net,
   * and otherwise the buffer's match length.
   */
  public int traverse(CharacterIterator input, MatchBuffer output) {
    if (net.isEmpty())
      return -1;
    
    NetGenericReadOnly access = net.getReader();
    
    char ch = char_map.translate(input.current());
    int node = access.first_base();
    
    while (access.transitionPresent(node, ch)) {
      node = access.transitionValue(node, ch);
      ch = char_map.translate(input.next());
      if (access.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
        output.add(input.getIndex(), getGlossByNode(node));
      }
    }
    
    int len = output.matchLength();
    if (len > 0)
      output.pushMatch();
    return len;
  }
  
  /**
   * Characters are taken right to left, starting with the one before the current position, so a
   * match is an entry whose key spells the text backwards. Each match is recorded with the index
   * of its leftmost character, because the gloss check runs before the next previous() call.
   */
  public int traverseReversed (CharacterIterator input, MatchBuffer output) {
    if (net.isEmpty())
      return -1;
    
    char ch = char_map.translate(input.previous());
    int node = net.first_base();
    
    while (net.transitionPresent(node, ch)) {
      node = net.transitionValue(node, ch);
      
      if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS))
        output.addReversed(input.getIndex(), getGlossByNode(node));
      
      ch = char_map.translate(input.previous());
    }
    
    int len = output.matchLength();
    if (len > 0)
      output.pushMatch();
    return len;
  }

  /**
   * When a character has no direct transition, it is normalized with the given ICU mode, and every
   * resulting character must match in turn before the walk goes on. Under NFD, for example, 'é'
   * becomes 'e' followed by a combining acute, which takes two steps. Only the node reached after
   * the whole normalized sequence is checked for finality.
   */
  public final int normalizingTraverse (CharacterIterator input, MatchBuffer output, Normalizer.Mode normalization) {
    Node node = first();
    if (node != null) {
      do {
        Node tnode = node.next(input);
        if (tnode == null) {
          String normalized = Normalizer.normalize(input.current(), normalization);
          CharacterIterator normalized_iterator = new StringCharacterIterator(normalized);
          do {
            tnode = node.next(normalized_iterator);
            node = tnode;
          } while (node != null && normalized_iterator.current() != CharacterIterator.DONE);
          if (node == null)
            break;
          // The normalized characters came from a separate iterator, so the input is moved past
          // the single source character by hand.
          input.setIndex(input.getIndex()+1);
        }
        if (tnode.isFinal()) {
          output.add(input.getIndex(), tnode.getGloss());
        }
        node = tnode;
      } while(true);
    }
    
    int len = output.matchLength();
    if (len > 0)
      output.pushMatch();
    return len;
  }

  /**
   * When a step fails on a space character (Character.isSpaceChar), the space is skipped and the
   * walk continues from the same node. At the root, a space ends the walk, so a match never starts
   * with a space. Each space in a run is skipped in turn, which lets "ice cream" reach an entry
   * "icecream".
   */
  public final int whitespaceIgnoringTraverse (CharacterIterator input, MatchBuffer output) {
    Node base = first();
    Node node = base;
    
    if (node != null) {
      do {
        Node tnode = node.next(input);
        if (tnode == null) {
          if (node != base && Character.isSpaceChar(input.current())) {
            input.next();
          } else {
            break;
          }
        } else {
          if (tnode.isFinal()) {
            output.add(input.getIndex(), tnode.getGloss());
          }
          node = tnode;
        }
      } while(true);
    }
    
    int len = output.matchLength();
    if (len > 0)
      output.pushMatch();
    return len;
  }


  /**
   * Keeps only the last gloss seen. maxNode holds the input index after that match, and maxIdx
   * holds its gloss index. Each match consumes at least one character, so its end index is at
   * least 1, and 0 means nothing matched. A gloss on the root is never reported, because the check
   * follows the first step.
   */
  public boolean traverseLongest (CharacterIterator input, MatchBuffer output) {
    if (net.isEmpty())
      return false;
    
    int maxIdx = 0;
    int maxNode = 0;

    int node = net.first_base();
    
    NetGenericReadOnly access = net.getReader();
    
    char ch = char_map.translate(input.current());
    while (access.transitionPresent(node, ch)) {
      node = access.transitionValue(node, ch);
      ch = char_map.translate(input.next());
      
      if (access.transitionPresent(node, SPECIAL_VALUE_GLOSS)) {
        maxIdx = access.transitionValue(node, SPECIAL_VALUE_GLOSS);
        maxNode = input.getIndex();
      }
    }
    if (maxNode != 0) {
      output.addMax(maxNode, glosses.getGlossByIdx(maxIdx));
      output.pushMatch();
    }
    return maxNode != 0;
  }
  
  /**
   * addMin decides whether each candidate is kept; found becomes true as soon as the buffer
   * accepts one.
   */
  public boolean traverseLongestReversed (CharacterIterator input, MatchBuffer output) {
    if (net.isEmpty())
      return false;

    boolean found = false;
    char ch = char_map.translate(input.previous());
    int node = net.first_base();

    while (net.transitionPresent(node, ch)) {
      node = net.transitionValue(node, ch);
      
      if (net.transitionPresent(node, SPECIAL_VALUE_GLOSS))
        if (output.addMin(input.getIndex(), getGlossByNode(node)))
          found = true;

      ch = char_map.translate(input.previous());
    }
    if (found)
      output.pushMatch();
    return found;
  }  
  
  /**
   * Walks backward over at most length characters. At each node, the current idx is passed as
   * takeTransition's third argument on the generic gloss index and replaced by the result. If a
   * character has no link, the index held so far is looked up; starting from -1, that is before
   * any step. After all length characters, the exact gloss index is taken in the same way, with
   * idx as the third argument.
   */
  public Object oovLookup (CharacterIterator input, int length) {
    if (net.isEmpty())
      return null;
    
    int idx = -1;
    int macro_node;
    
    int node = net.first_base();
    NetGenericReadOnly access = net.getReader();
    
    char ch = char_map.translate(input.previous());
    while(--length >= 0) {
      if (!access.transitionPresent(node, ch)) {
        return glosses.getGlossByIdx (idx);
      }
      node = access.transitionValue(node, ch);
      
      macro_node = access.takeTransition(node, SPECIAL_VALUE_GENERIC_GLOSS, idx);
      idx = macro_node;
      
      ch = char_map.translate(input.previous());
    }
    macro_node = access.takeTransition(node, SPECIAL_VALUE_GLOSS, idx);
    return glosses.getGlossByIdx (macro_node);
  }
  
  /**
   * Word enumeration starts from first(), which is null for an empty net.
   */
  public Iterator<Map.Entry<String, Object>> iterator() {
    return new Net.WordIterator(first());
  }
  
  public Iterator<Map.Entry<String, Object>> iteratorAC(String prefix) {
    return new Net.WordIterator(
      first(), prefix, true
    );
  }
  
  /**
   * The key's characters are added to the map first, because makeIterator can only translate
   * characters the map already holds.
   */
  public void add(CharacterIterator key, int key_length, final Object gloss)  throws DLTException {
    
    char_map.addCharacters(key, key_length);
    
    // modifyEntry calls Apply with the entry's current value and stores the index that
    // processGlossAdd returns.
    class GlossAdder implements NetGeneric.ChangeEncapsulator {
      public int Apply(int original_value) throws DLTException {
        return glosses.processGlossAdd(original_value, (Gloss) gloss);
      }
    }
    
    net.modifyEntry(char_map.makeIterator(key, key_length), new GlossAdder());
  }

  public int remove (CharacterIterator key, int key_length)  throws DLTException {
    // The entry's value is set to -1, and the method always returns 0.
    net.modifyEntry(char_map.makeIterator(key, key_length), new NetGeneric.ChangeEncapsulator.Setter(-1));
    return 0;
  }

  public void removeGloss(CharacterIterator key, int key_length, final Gloss entry_to_delete)  throws DLTException {
    class GlossRemover implements NetGeneric.ChangeEncapsulator {
      public int Apply(int original_value) throws DLTException {
        return glosses.processGlossRemove(original_value, entry_to_delete);
      }
    }
    
    net.modifyEntry(char_map.makeIterator(key, key_length), new GlossRemover());
  }
  
  /**
   * This dictionary is built through modifyEntry and merging only; node-by-node construction
   * always throws.
   */
  public WritableNode newNode(int num_chars, int num_trans) throws DLTException {
    throw new DLTException(Messages.getString("wrong.call"));
  }
  
  public void setFirstNode(Node node) throws DLTException {
    throw new DLTException(Messages.getString("wrong.call"));
  }
  
  public void processGlosses(GlossProcessor processor) throws DLTException {
    glosses.processGlosses(processor);
  }
  
  /**
   * deleteData is ignored, and building is the same as modifying.
   */
  public void startBuild(boolean deleteData) throws DLTException {
    startModify();
  }
  
  public int endBuild() {
    endModify();
    return 0;
  }
  
  public void endReading() {
  }
  
  /**
   * Initialize the dictionary completely empty.
   */
  public void startModify() throws DLTException {
    net.startModify();
    char_map.startModify();
    if (!glosses.buildStarted()) {
      glosses.startBuild(true);
      glosses.create_collections();
    }
    if (!glossesRefCountInitialized) {
      net.forAllInstances(NetGenericDictionary.SPECIAL_VALUE_GLOSS, new NetGeneric.ChangeEncapsulator() {
        public int Apply(int original_value)  throws com.ibm.dltj.DLTException {
          return glosses.reference(original_value);
        }
      });
      net.forAllInstances(NetGenericDictionary.SPECIAL_VALUE_GENERIC_GLOSS, new NetGeneric.ChangeEncapsulator() {
        public int Apply(int original_value)  throws com.ibm.dltj.DLTException {
          return glosses.reference(original_value);
        }
      });
      glossesRefCountInitialized = true;
    }
  }

  /**
   * The net is closed first, then the gloss build, then the map.
   */
  public void endModify() {
    net.endModify();
    glosses.endBuild();
    char_map.endModify();
  }
  
  /**
   * The header is seven ints. The first must equal a fixed signature. The second, third and sixth
   * are skipped. The fourth is a sum passed to readNet, the fifth is the compressed size, which
   * must not be negative, and the seventh holds options in which bit value 2 must be set.
   */
  public long readContents(DataInput in, int version) throws IOException, DLTException {
    if (in.readInt() != -1161904401)
      throw new DLTException(Messages.getString("error.dict.signature"));
    
    in.readInt();
    in.readInt();
    int sum = in.readInt();
    int compressed_size = in.readInt();
    in.readInt();
    int options = in.readInt();
    
    if (compressed_size < 0)
      throw new DLTException(Messages.getString("error.dict.format"));

    if ((options & 2) == 0) {
      throw new DLTException(Messages.getString("error.dict.not.contracted"));
    }

    fileFstFormat = 3;
    
    // Next comes a count of ints. The first of them, if any, is the start state (-1 when the count
    // is 0), and the rest are read and discarded.
    int rem = in.readInt();
    int start_state = -1;
    if (rem > 0) {
      start_state = in.readInt();
      --rem;
    }
    while (--rem >= 0) {
      in.readInt();
    }
    
    char_map.load(in, net);
    // The net's maximum index comes from the map, so the map has to be loaded before readNet.
    net.setMaxIndex(char_map.getMaxIndex());
    net.readNet(in, sum, compressed_size, start_state);
    glossesRefCountInitialized = false; // Should not really matter...

    return compressed_size;
  }

  /**
   * The two leading ints have the layout readContents reads after its header: a count of 1
   * followed by one value, which readContents takes as start_state. They are counted as 8 bytes,
   * and the map and net sizes are added to give the returned total.
   */
  public long writeNodes(DataOutput out) throws IOException, DLTException {
    int total_size = 0;
    int uncompressed_state_count = 1;
    out.writeInt(uncompressed_state_count);

    out.writeInt(net.getBiggestValue());

    total_size += 8;

    total_size += (int)char_map.save(out, net);

    total_size += (int)net.writeNet(out);
    
    return total_size;
  }
  
  /**
   * Same order as the tail of readContents: map, then the net's maximum index, then the net
   * itself.
   */
  public void load(DataInput in) throws IOException, DLTException {

    char_map.load(in, net);
    net.setMaxIndex(char_map.getMaxIndex());
    NetGenericFactory.load(in, net);
    glossesRefCountInitialized = false; // Should not really matter...
  }
  
  public long save(DataOutput out) throws IOException, DLTException {
    long size = 0;
    
    size += char_map.save(out, net);
    size += NetGenericFactory.save(out, net);
    
    return size;
  }
  
  public int getSize() {
    return net.getSize();
  }
  
  public int getSignature() {
    return net.getSignature();
  }

  /**
   * Always false; setChainPolicy ignores its argument.
   */
  public boolean getChainPolicy() {
		return false;
	}
  
	/**
	 * Chains are never followed; the policy cannot be changed.
	 */
	public void setChainPolicy(boolean allowFollowChains) {
	}
  
  /**
   * Add the given word with the gloss to the net, adding its characters to the
   * character map as needed.
   */
  public void addPermutations( String word, Gloss gloss ) throws DLTException {
    int[][] permutations = new int[word.length()][];
    for( int i = 0; i < word.length(); ++i ) {
      permutations[i] = new int[]{char_map.translateAdding(word.charAt(i))};
    }
    Permutations.addPermutations( net, NetGeneric.IndexIterator.Root, permutations,  null, SPECIAL_VALUE_GLOSS, gloss );
  }
    
  /**
   * Called on the source dictionary. It builds a BuildNode that walks one source node and one
   * destination node side by side in the destination's index space. The field depth serves as the
   * current transition index.
   */
  private BuildNode getSimpleMergingNode(final NetGenericDictionary dest_dict, final GlossProcessor glossProcessor,
                                         final int dest_node) {    
    class NGDicMergingNode extends BuildNodeBase {
      final int node;
      final int dest_node;
      
      NGDicMergingNode(int node, int dest_node) {
        this.node = node;
        this.dest_node = dest_node;
      }
      
      public BuildNode getChild() throws DLTException {
        // For a reserved index, the destination's existing payload (or -1) is merged with the
        // processed source payload, and the result becomes an assigned leaf.
        if (depth < SPECIAL_VALUES_END) {
          int result = dest_dict.net.takeTransition(dest_node, depth, -1);

          Object gloss = net.getPayload(node, depth, null);
          if (gloss != null)
            result = dest_dict.glosses.merge(result, glossProcessor.process(gloss));

          return makeAssignedNode(result);
        }
        else {
          // A destination index is mapped back to its character, and then to the source index. If
          // destination index 7 inverts to 'x', the source step uses whatever index the source map
          // gives 'x'.
          char ch = char_map.translate(dest_dict.char_map.invert(depth));
          return new NGDicMergingNode
            (net.takeTransition   (node,      ch, -1),
             dest_dict.net.takeTransition(dest_node, depth, -1)
             );
        }
      }
      
      public int getIndex() {
        return depth;
      }
      
      /**
       * Scans upward from depth + 1 and stops at the first index present in either node,
       * translating character indices into the source space first. It returns false on reaching
       * the destination's maximum index.
       */
      public boolean nextTransition() {
        int k = depth;
        int max = dest_dict.net.getMaxIndex();
        do {
          if (++k == max)
            return false;
        } while (!dest_dict.net.transitionPresent(dest_node, k) &&
                 (!net.transitionPresent(node, k < SPECIAL_VALUES_END ? k :
                                         char_map.translate(dest_dict.char_map.invert(k)))));
        depth = k;
        return true;
      }
      
      /**
       * Every character leaving this source node is added to the destination map before
       * enumeration, so the translations in nextTransition and getChild find it. depth is then set
       * to 0.
       */
      public void startEnumeration() throws DLTException {
        int m = net.getMaxIndex();
        for (int i = SPECIAL_VALUES_END; i < m; ++i)
          if (net.transitionPresent(node, i))
            dest_dict.char_map.translateAdding(char_map.invert(i));
        depth = 0;
      }
      
      /**
       * A build node is identified by its pair of source and destination nodes.
       */
      public int hashCode() {
        return Utils.combineHash(node, dest_node);
      }
      
      public boolean equals(Object other) {
        NGDicMergingNode o = (NGDicMergingNode) other;
        return node == o.node && dest_node == o.dest_node;
      }

      public String toString() {
        return "<" + Integer.toString(dest_node) + ',' + Integer.toString(node) + '>';
      }
    }
    
    return new NGDicMergingNode(net.first_base(), dest_node);
  }

  /* Link Warehouse Merging Node.
   */
  static class LWareMergerNode implements Merger.MergerNode  {
    private final Node node;
    private       Node tnode;
    Object        gloss;
    Object        gen_gloss;
    final CharacterMap char_map;
    GlossProcessor processor;
    
    LWareMergerNode(Node _node, CharacterMap _char_map, GlossProcessor _processor) {
      node = _node;
      char_map = _char_map;
      processor = _processor;
      gloss = gen_gloss = null;
    }
    
    /**
     * Follows a chain of zero-character nodes and collects the glosses of every final node on it.
     * A MidGloss that carries a MorphRuleGloss goes to the generic collection, and every other
     * gloss goes to the exact one. The chain stops at a node with one-character transitions, or
     * when a step returns null. More than one transition on a zero-character node, or more than
     * one character per transition, throws. The characters of the reached node are added to the
     * map, and the method always returns true.
     */
    public boolean startCopy() throws DLTException {
      GlossCollection v = null;
      GlossCollection u = null;
      
      Node curnode = node;
      do {
        if (curnode.isFinal()) {
          GlossCollection src = curnode.getGloss();
          if (v == null)
            v = new GlossCollection();
          if (u == null)
            u = new GlossCollection();
          for (Gloss g : src) {
            if (g instanceof MidGloss && ((MidGloss) g).getGloss(MorphRuleGloss.class) != null) {
              u.add(g);
            } else {
              v.add(g);
            }
          }
        }
        if (curnode.num_chars() == 0)  {
          if (curnode.num_trans() > 1) {
            throw new DLTException( Messages.getString("node.format"));
          }
          curnode = curnode.get_trans(0);
          if (curnode == null)  {
            break;
          }
        }
        else {
          if (curnode.num_chars() > 1) {
            throw new DLTException( Messages.getString("node.format"));
          }
          break;
        }
      } while(true);
      
      if (v != null && !v.isEmpty())
        gloss = processor.process(v);
      if (u != null && !u.isEmpty())
        gen_gloss = processor.process(u);
      tnode = curnode;
      if (tnode != null) {
        for (int i = 0; i < tnode.num_trans(); ++i) {
          if (tnode.get_trans(i) != null)
            char_map.translateAdding(tnode.get_char(i));
        }
      }
      return true;
    }

    /**
     * Absent transitions are set to Integer.MAX_VALUE, so sorting moves them to the end, where
     * they are cut off. For example, [7, MAX, 5] sorts to [5, 7, MAX] and is trimmed to [5, 7].
     */
    public int[] gatherLinks() {
      if (tnode == null)
        return new int[0];
      
      int[] result = new int[tnode.num_trans()];
      int zero_count = 0;
      for (int i = 0; i < result.length; ++i) {
        result[i] = char_map.translate(tnode.get_char(i));
        if (tnode.get_trans(i) == null)  {
          result[i] = Integer.MAX_VALUE;
          ++ zero_count;
        }
      }
      Arrays.sort(result);
      if (zero_count > 0) {
        int[] nr = new int[result.length - zero_count];
        System.arraycopy(result, 0, nr, 0, nr.length);
        result = nr;
      }
      return result;
    }

    /**
     * Reserved indices are answered from the glosses that startCopy stored. Character indices are
     * inverted back to a character and tried on the reached node.
     */
    public boolean transitionPresent(int trans) {
      if (trans < SPECIAL_VALUES_END)  {
        return transitionValue(trans) != null;
      }
      else {
        if (tnode == null)
          return false;
        return tnode.next(char_map.invert(trans)) != null;
      }
    }

    /**
     * Only the two gloss indices carry values; any other index gives null.
     */
    public Object transitionValue(int trans) {
      switch (trans) {
      case SPECIAL_VALUE_GLOSS: return gloss;
      case SPECIAL_VALUE_GENERIC_GLOSS: return gen_gloss;
      default: return null;
      }
    }

    /**
     * Each call wraps the successor in a new adapter that shares this adapter's map and processor.
     */
    public Merger.MergerNode getTransition(int trans) {
      if (tnode == null)
        return null;
      Node newnode = tnode.next(char_map.invert(trans));
      if (newnode == null)
        return null;
      return new LWareMergerNode(newnode, char_map, processor);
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
  
  
  /**
   * If either net is staged, combineMaps is asked for array traversal. When it returns no merge
   * data, the other dictionary is walked alongside this net through transformBranch. Otherwise,
   * the destination nodes listed in destDuplications are duplicated first, and then the other net
   * is attached through the multi-mapped adapter.
   */
  public void append(NetGenericDictionary other_dict, GlossProcessor glossProcessor) throws DLTException {
    boolean use_array_traversal = isStaged() || other_dict.isStaged();
    CharacterMap.MapMergeData merge_data = this.char_map.combineMaps(other_dict.char_map, use_array_traversal);
    
    if (merge_data == null)
      net.transformBranch(NetGeneric.IndexIterator.Root, other_dict.getSimpleMergingNode(this, glossProcessor, net.first_base()));
    else {
      if (merge_data.destDuplications != null)
        duplicateNodes(merge_data.destDuplications);
      net.attachFSA(NetGeneric.IndexIterator.Root, other_dict.getMultiMappedMergerNode(this, merge_data, glossProcessor));
    }
  }
  
  BuildNode getMultiMappedMergerNode(final NetGenericDictionary dest_dict, final CharacterMap.MapMergeData merge_data,
                                     final GlossProcessor glossProcessor) {
    class MultiMappedMergerNode extends BuildNodeBase {
      final int node;
      int[] trans = null;
      
      MultiMappedMergerNode(int node) {
        this.node = node;
      }
      
      /**
       * Builds the sorted list of destination indices for this source node. It takes the reserved
       * indices 1 to 3 that are present, plus every destination index that each source link maps
       * to through sourceToDest, since one source link can yield several destination indices.
       */
      public void startEnumeration() throws DLTException {
        int[] nodeLinks = net.gatherNodeLinks(node);
        IntArray transitions = new IntArray(nodeLinks.length +2);
        for (int i = 1; i < SPECIAL_VALUES_END; ++i) {
          if (net.transitionPresent(node, i))
            transitions.add(i);
        }
        for (int i : nodeLinks)
          transitions.addAll(merge_data.sourceToDest[i]);
        trans = transitions.toArray();
        Arrays.sort(trans);
        super.startEnumeration();
      }
      
      /**
       * Reserved indices become a new merged gloss, starting from -1. A character index is led
       * back through destToSource to the source link it came from.
       */
      public BuildNode getChild() throws DLTException {
        int j = trans[depth];
        if (j < SPECIAL_VALUES_END)
          return makeAssignedNode(dest_dict.glosses.merge(-1, glossProcessor.process(net.getPayload(node, j, null))));
        else
          return new MultiMappedMergerNode(net.transitionValue(node, merge_data.destToSource.get(j)));
        
      }
      
      public int getIndex() {
        return trans[depth];
      }
      
      /**
       * Here depth is a position in trans rather than an index, so stepping just advances it.
       */
      public boolean nextTransition() {
        return ++depth < trans.length;
      }
      
      public int hashCode() {
        return node;
      }
      
      public boolean equals(Object o) {
        return node == ((MultiMappedMergerNode) o).node;
      }
        
      public String toString() {
        return Integer.toString(node);
      }
    }
    
    return new MultiMappedMergerNode(net.first_base());
  }
  
  /**
   * Rebuilds this net through attachFSA so that every link k with an entry in merge_list also
   * appears at each duplicate index. invmap maps each original or duplicate index back to k, and
   * entries left at 0 count as absent. With links {5, 6} and merge_list[6] = {9}, trans becomes
   * [5, 6, 9], and invmap[9] = 6.
   */
  void duplicateNodes(final IntArray[] merge_list) throws DLTException {
    class DuplicationNode implements Merger.MergerNode {
      int   node;
      int[] trans;
      int[] invmap;
      
      public DuplicationNode(int n) {
        node = n;
      }
      
      public boolean startCopy() throws DLTException {
        int[] raw_transitions = net.gatherNodeLinks(node);
        invmap = new int[net.getMaxIndex()];
        IntArray xs = new IntArray(raw_transitions.length);
        xs.addAll(raw_transitions);
        for (int k : raw_transitions) {
          // map each link and its duplicates back to the original link
          invmap[k] = k;
          IntArray dupes = merge_list[k];
          if (dupes != null) {
            xs.addAll(dupes);
            for (int l = 0; l < dupes.size(); ++l)
              invmap[dupes.get(l)] = k;
          }
        }
        trans = xs.toArray();
        Arrays.sort(trans);
        return true;
      }
      
      public int[] gatherLinks() {
        return trans;
      }
      
      public boolean transitionPresent(int trans) {
        if (trans < net.getFirstLinkIndex())
          return net.transitionPresent(node, trans);
        else {
          return invmap[trans] != 0;
        }
      }
      
      public Object transitionValue(int trans) throws DLTException {
        return net.getPayload(node, trans, null);
      }
      
      public Merger.MergerNode getTransition(int trans) throws DLTException {
        return new DuplicationNode(net.transitionValue(node, trans));
      }
      
      public void finalizeCopy() {
      }
      
      public int hashCode() {
        return node;
      }
      public boolean equals(Object o) {
        DuplicationNode d =  (DuplicationNode) o;
        return node == d.node;
      }
    }
    
    net.attachFSA(NetGeneric.IndexIterator.Root, new DuplicationNode(net.first_base()));
  }
  
    
  /**
   * A depth-first walk that relies on Node equals and hashCode to visit each node once. It
   * registers every character in the map and throws on a node with more than one character per
   * transition. The recursion depth grows with the longest path.
   */
  private void addNetCharacters ( Node node, Set<Node> nodes_visited ) throws DLTException {
    if (nodes_visited.contains(node))
      return;
    nodes_visited.add(node);
    
    switch (node.num_chars()) {
      case 0:
        for( int i = 0; i < node.num_trans(); i++ ) {
          addNetCharacters(node.get_trans (i), nodes_visited);
        }
        break;
      case 1:
        for( int i = 0; i < node.num_trans(); i++ ) {
          char_map.translateAdding(node.get_char(i));
          addNetCharacters(node.get_trans (i), nodes_visited);
        }
        break;
      default:
        throw new DLTException( Messages.getString("node.format"));
    }
  }
  
  /**
   * Append to the net any additional language ware in this link warehouse.
   */
  public void append(Node node, GlossProcessor glossProcessor) throws DLTException {
    if (node == null)
      return;

    if (isStaged()) {
      Set<Node> nodes_visited = new HashSet<Node>();
      addNetCharacters (node, nodes_visited);
    }
      
    net.attachFSA(NetGeneric.IndexIterator.Root, new LWareMergerNode(node, char_map, glossProcessor));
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

  public int getFileFSTFormat() {
    return fileFstFormat;
  }

public boolean isContracted() {
    return true;
  }
  
  public boolean isModifiable() {
    return true;
  }
  
  public void contract() throws DLTException{
  }
  
  /**
   * Lists every word and returns true only when net.dumpNet returns false on a non-empty net.
   * Otherwise, it prints an empty-net or loop message and returns false.
   */
  public boolean dumpNet (PrintStream out) {
    if (!net.dumpNet(out) && !net.isEmpty()) {
      out.print("  words in dict: ");
      Iterator i = iterator();
      while (i.hasNext()) {
        Map.Entry e = (Map.Entry) i.next();
        out.print(e.getKey());
        out.print(' ');
      }
      out.println("\n");
      return true;
    }
    else {
      if (net.isEmpty())
        out.println("Empty dictionary.\n");
      else
        out.println("Dictionary has loops.\n");
      return false;
    }
  }
  
  /**
   * Counts the references at both gloss indices across the whole net and compares them with the
   * handler's reference counts. The last slot of refs is not compared. Any value from refs.length
   * - 1 upward is reported as invalid, and an exception during counting makes the result false.
   */
  boolean checkGlossReferences (final PrintStream out) {
    final int[] refs = new int[glosses.getHighestIndex() + 1];
    boolean retval = true;
    
    try {
      NetGeneric.ChangeEncapsulator counter =
          new NetGeneric.ChangeEncapsulator() {
        public int Apply(int original_value) {
          if (original_value >= refs.length - 1) {
            out.println("Invalid gloss index " + original_value);
            refs[refs.length - 1] = -1;
          }
          else
            ++refs[original_value];
          return -2;
        }
      };
      net.forAllInstances(SPECIAL_VALUE_GLOSS, counter);
      net.forAllInstances(SPECIAL_VALUE_GENERIC_GLOSS, counter);
    } catch (DLTException e) {
      retval = false;
      e.printStackTrace(out);
    }
    
    for (int i = 0; i < refs.length - 1; ++i)  {
      if (glosses.getRefCount(i) != refs[i]) {
        out.println("Gloss refcount mismatch, gloss " + i + ", " + glosses.getRefCount(i) + " vs " + refs[i] + " actual references.");
        retval = false;
      }
    }
    return retval;
  }
  
  /**
   * Gloss references are checked only when the net itself is consistent and the map is not shared
   * by several nets. On a mismatch, the net is dumped to System.err.
   */
  public boolean verifyConsistency() {

    boolean retval = net.verifyConsistency();
    if (retval && !char_map.attachedToMultipleNets()) {
      retval = checkGlossReferences(System.err);
      if (!retval)
        dumpNet(System.err);
    }
    return retval;
  }

	public void dumpNet(PrintStream out, int verbose) {
		net.dumpNet(out, verbose);
	}
	
	public void printStatistics(PrintStream out) {
		net.printStatistics(out);
	}

	public void setTransitionToStringMapper(Statistics mapper) {
		net.setTransitionToStringMapper(mapper);
	}
	
	public String transitionToString(int arr_index, int ptr) {
		String retval;
		
    switch( arr_index ) {
    case SPECIAL_VALUE_GENERIC_GLOSS:
      return "gengloss->" + glosses.getGlossByIdx( ptr );
    case SPECIAL_VALUE_GLOSS:
      return "gloss->" + glosses.getGlossByIdx( ptr );
    case 1:
      retval = "*** unused char should not be used ***";
      break;
    default:
      char ch = char_map.invert( arr_index );
      if( Character.isJavaIdentifierPart(ch) ) {
        retval = "" + ch;
      }
      else {
        retval = "\\u" + Integer.toHexString( ch );
      }
    }
    retval = retval + "->" + ptr;
    
    if( ptr < 0 || (arr_index == SPECIAL_VALUE_GLOSS && glosses.getGlossByIdx(ptr) == null) ) {
      retval += "*** incorrect link ***";
    }
    
    return retval;
	}
	
	public void setOwnerDictionary( Dictionary dictionary ) {
		glosses.setOwnerDictionary(dictionary);
	}

  /**
   * Whether the net is staged depends only on its signature.
   */
  public boolean isStaged() {
    return NetGenericFactory.isStaged( net.getSignature() );
  }

  /**
   * An empty net is taken as uninitialized, and startModify prepares it.
   */
  public final void ensureInitialized() throws DLTException {
    if (net.getSize() == 0)
      startModify();
  }

  
  // These are special-cases... this dict has no rules. 
  public GlossCollection get (CharacterIterator iter, int l, int offset, int loops) {
    return get( iter, l);
  }
  
  public boolean traverseLongest (CharacterIterator input, MatchBuffer output, int minLength, int matchLength) {
    return traverseLongest( input, output);
  }

  public int traverse(CharacterIterator input, MatchBuffer output, int offset, int loops) {
    return traverse(input, output);
  }
    
  public MultiNet getMultiNet() {
    return this;
  }



}
