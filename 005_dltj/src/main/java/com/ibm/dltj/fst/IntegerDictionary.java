package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.Merger;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.netgeneric.Statistics;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Manages a set of strings, mapped to integer indices.  Internally,
 *  this is done using an fst, whose values are the indices.
 **/

/* package */ class IntegerDictionary implements PerfectWordHash {

  /** Get the copyright string. */
  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Corp.\n5724-Z21 ASW16ZZ\n(C) Copyright Example Corp. 2003, 2012. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  /*-------------------------------------------------------------------------*/
  final NetGeneric net;

  final CharacterMap char_map;

  /**
   * Hash values already taken by stored entries. startModify fills it from the net, and endModify
   * and reset empty it, so it is only meaningful between startModify and endModify.
   */
  final GlossCollectionHandler glosses;

  final Set<Integer> hashes_used;
  /**
   * Gloss reference counts are taken at most once per constructed or loaded net. load clears this
   * flag so the next startModify counts the loaded payloads again.
   */
  private boolean glossesRefCountInitialized = false;

  final Normalizer normalizer;
  final StringHash hasher;

  /**
   * Transition indices 1 to 3 are reserved for these markers. Character transitions begin at
   * INDEX_FIRST_LINK.
   */
  static final int INDEX_UNMAPPED = 1;
  static final int INDEX_ENTRY = 2;
  static final int INDEX_LEMMA_GLOSS = 3;

  static final int INDEX_FIRST_LINK = 4; // first indexed character

  /** Used for the integer value entry when there is no gloss. */
  static final int GLOSS_NOT_PRESENT = -1;
  /**
   * getHash never returns less than INDEX_FIRST_LINK (4), so 1 can never be mistaken for a real
   * hash.
   */
  static final int ENTRY_NOT_PRESENT = 1;

  static final int HASH_INDEX_STAGES = 3;
  static final int HASH_BITS = 21;
  /**
   * 21 bits gives 2097151, so a hash before offset is kept to the range 0..2097151.
   */
  static final int HASH_MASK = (1 << HASH_BITS) - 1;

  /*-------------------------------------------------------------------------*/
  // UTILITIES

  /** Constructs a CharacterMap object, initializing it with
   *  INDEX_FIRST_LINK for the first interesting index.
   **/
  public static CharacterMap createCharacterMap() {
    return new CharacterMapImpl(INDEX_FIRST_LINK, INDEX_LEMMA_GLOSS);
  }

  public IntegerDictionary(Initializer initializer, CharacterMap char_map, GlossCollectionHandler glosses, 
                           Normalizer normalizer, StringHash hasher) throws DLTException {
    this.glosses = glosses;
    net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_DEFAULT,
                                   4,
                                   initializer==null ? this : initializer);
    net.setPayloadManipulator(INDEX_ENTRY, PayloadManipulator.SimpleInteger);
    net.setPayloadManipulator(INDEX_LEMMA_GLOSS, glosses);
    this.char_map = char_map == null ? createCharacterMap() : char_map;
    this.char_map.attachToNet(net);
    net.setTransitionToStringMapper(this);
    this.normalizer = normalizer;
    this.hasher = hasher;
    hashes_used = new HashSet<Integer>();
  }

  @Override
  public void reset() {
    net.reset();
    char_map.reset();
    hashes_used.clear();
  }


  /*-------------------------------------------------------------------------*/
  // MAIN PUBLIC INTERFACE

  @Override
  public void startModify() throws DLTException {
    net.startModify();
    char_map.startModify();
    // Rebuild the set of used hashes from every stored word so that words added in this session
    // cannot take a hash already in the net.
    applyForEachEntry("", net.first_base(), new EntryProcessor() {
        public void apply(String word, int hash_offset) {
          hashes_used.add(getHash(hasher.getHash(new StringCharacterIterator(word), word.length()),
                                  hash_offset));
        }
      });

    if (!glosses.buildStarted()) {
      glosses.startBuild(true);
      glosses.create_collections();
    }
    if (!glossesRefCountInitialized) {
      // Count one reference for every stored gloss payload, so later gloss adds and removals start
      // from counts that match the net.
      net.forAllInstances(INDEX_LEMMA_GLOSS, new NetGeneric.ChangeEncapsulator() {
          @Override
          public int Apply(int payload) throws DLTException {
            return glosses.reference(payload);
          }
        });
      glossesRefCountInitialized = true;
    }
  }

  @Override
  public void endModify() {
    net.endModify();
    char_map.endModify();
    hashes_used.clear();
  }

  public boolean isEmpty() {
    return net.isEmpty();
  }

  @Override
  public int getMaxHash() {
    // One past the largest value getHash can return: 2097151 + 4 is the largest, so this returns
    // 2097156.
    return HASH_MASK+INDEX_FIRST_LINK+1;
  }

  /*-------------------------------------------------------------------------*/
  // FILE I/O

  @Override
  public void load(DataInput dataInput) throws IOException, DLTException {
    // The character map must be read first because its size sets the net's max index before the
    // net itself is read. save writes in the same order.
    char_map.load(dataInput, net);
    net.setMaxIndex(char_map.getMaxIndex());
    NetGenericFactory.load(dataInput, net);
    glossesRefCountInitialized = false;
  }

  @Override
  public long save(DataOutput dataOutput) throws IOException, DLTException {
    // The leading 0L makes the whole sum a long.
    return 0L + char_map.save(dataOutput, net) 
      + NetGenericFactory.save(dataOutput, net);
  }

  /*-------------------------------------------------------------------------*/

  private interface EntryProcessor {
    void apply(String word, int hash_offset);
  }

  /** Iterate over each of the entries, passing the spelled word and
   *  its hash offset to the processor.
   *
   *  @param word the prefix spelled so far
   **/
  private void applyForEachEntry(String word, int base, EntryProcessor ep) {
    // The entry at this node is reported before its extensions are. Recursion depth equals the
    // word length.
    if (net.transitionPresent(base, INDEX_ENTRY)) {
      ep.apply(word, net.transitionValue(base, INDEX_ENTRY));
    }
    for (int i=INDEX_FIRST_LINK; i<net.getMaxIndex(); i++) {
      if (net.transitionPresent(base, i)) {
        applyForEachEntry(word + char_map.invert(i),
                          net.transitionValue(base, i),
                          ep);
      }
    }
  }

  /**
   * Finds an unused value for the hash into the net
   **/
  int selectHashOffset(int hash) throws DLTException {
    int hash_offset = 0;
    // Linear probing: the offset grows by one, wrapping through HASH_MASK, until the resulting
    // hash is not in hashes_used.
    while (hashes_used.contains(getHash(hash, hash_offset))) {
      hash_offset += 1;
    }
    
    // Reserve the hash at once, so a later word with the same raw hash probes past it.
    hashes_used.add(getHash(hash, hash_offset));

    return hash_offset;
  }

  @Override
  public void addEntry(Query query, Gloss gloss) throws DLTException {

    // The hasher consumes the iterator. Its index is restored each time before the net walks the
    // same characters.
    int orig_idx = query.normalized_form.getIndex();
    int hash = hasher.getHash(query.normalized_form, query.nf_length);
    query.normalized_form.setIndex(orig_idx);
    int hash_offset = -1;
    int gloss_idx = GLOSS_NOT_PRESENT;

    if (!net.isEmpty()) {
      int base = 
        net.getEntry(char_map.makeIterator(query.normalized_form, query.nf_length, 0));

      if (net.transitionPresent(base, INDEX_ENTRY)) {
        // there exists an entry in the table with this string
        hash_offset = net.transitionValue(base, INDEX_ENTRY);
        gloss_idx = net.takeTransition(base, INDEX_LEMMA_GLOSS, gloss_idx);
      }
    }
    // -1 means the word has no entry yet, either because the net is empty or because this node has
    // no entry transition.
    if (hash_offset == -1) {
      hash_offset = selectHashOffset(hash);
      query.normalized_form.setIndex(orig_idx);
      net.modifyEntry(char_map.makeAddingIterator(query.normalized_form, query.nf_length, INDEX_ENTRY),
                      new NetGeneric.ChangeEncapsulator.Setter(hash_offset));
    }
    if (gloss != null) {
      query.normalized_form.setIndex(orig_idx); // guarantee an identical ci state for subsequent calls
      LemmaGlossAdder adder = new LemmaGlossAdder(gloss);
      // The adder receives the current gloss-collection index and returns the index to store after
      // adding the gloss.
      net.modifyEntry(char_map.makeAddingIterator(query.normalized_form, query.nf_length, INDEX_LEMMA_GLOSS),
                      adder);
      query.gloss = adder.gc_after_add;
    } else {
      query.gloss = glosses.getGlossByIdx(gloss_idx);      
    }
    // Matches the value reserved in hashes_used: raw hash plus the stored offset, masked, plus 4.
    query.hash = getHash(hash, hash_offset);
  }

  @Override
  public Normalizer getNormalizer() {
    return normalizer;
  }

  /*-------------------------------------------------------------------------*/
  int getHash(int hash, int hash_offset) {
    // For example, hash 2097150 with offset 3 gives 2097153, which masks to 1 and returns 5, so
    // probing wraps around.
    return ((hash + hash_offset) & HASH_MASK) + INDEX_FIRST_LINK;
  }

  @Override
  public void performQuery(Query query) {
    // The normalizer may chain several forms through next. Each form is looked up on its own.
    normalizer.normalize(query);
    while (query != null) {
      int orig_idx = query.normalized_form.getIndex();
      int base = net.getEntry(char_map.makeIterator(query.normalized_form, query.nf_length, 0));

      if (net.transitionPresent(base, INDEX_ENTRY)) {
        query.normalized_form.setIndex(orig_idx); // guarantee an identical ci state for subsequent calls
        query.hash = getHash(hasher.getHash(query.normalized_form, query.nf_length),
                             net.transitionValue(base, INDEX_ENTRY));
        if (net.transitionPresent(base, INDEX_LEMMA_GLOSS)) {
          query.gloss = glosses.getGlossByIdx(net.transitionValue(base, INDEX_LEMMA_GLOSS));
          normalizer.filterResult(query);
        } else {
          query.gloss = null;
        }
      } else {
        // A word without an entry transition reports ENTRY_NOT_PRESENT and no gloss.
        query.hash = ENTRY_NOT_PRESENT;
        query.gloss = null;
      }
      query = query.next;
    }
  }

  private void buildInverseMap(int base, String prefix, final Map<Integer, String> map) {
    if (net.transitionPresent(base, INDEX_ENTRY)) {
      // Keys are rebuilt from the spelled word and its stored offset, the same way addEntry
      // computes query.hash.
      map.put(getHash(hasher.getHash(new StringCharacterIterator(prefix), prefix.length()),
                      net.transitionValue(base, INDEX_ENTRY)),
              prefix);
    }
    for (int i=INDEX_FIRST_LINK; i<net.getMaxIndex(); i++) {
      if (net.transitionPresent(base, i)) {
        buildInverseMap(net.transitionValue(base, i), prefix + char_map.invert(i), map);
      }
    }
  }

  /*-------------------------------------------------------------------------*/
  /** Make a map from unique id indices to the words that they map from. */
  @Override
  public Map<Integer, String> buildInverseMap() {
    Map<Integer, String> map = new HashMap<Integer, String>();
    buildInverseMap(net.first_base(), "", map);
    return map;
  }

  /** Obtains a MergerNode which will iterate through the net, looking only for
   *  transitions that we care about, and make a copy, whatever seems appropriate.
   *  We will need to replace the unique id with a new one, if there is a conflict.
   *
   *  @param new_gloss_processor an object which processes GlossCollections,
   *  making sure that they get added to the perfect word hash where they need
   *  to go, and returning a GlossCollection which matches the copied input. */
  private Merger.MergerNode getMergerNode(final IntegerDictionary dest,
                                          final Map<Integer, Integer> entry_map,
                                          final Map<Integer, Integer> lemmagroup_map,
                                          GlossProcessor new_gloss_processor) {
    final StringCharacterIterator it = new StringCharacterIterator("");
    // The net must have been created by this class's constructor.
    assert(net.getSignature() == NetGenericFactory.SIGNATURE_DEFAULT);

    class IDMergerNode implements Merger.MergerNode {
      private int base;
      private String string;
      private int new_offset = -1; // A value of -1 indicates that the transition shouldn't be present
      IDMergerNode(int base, String string) {
        this.base = base;
        this.string = string;
      }
      public boolean startCopy() throws DLTException {
        if (net.transitionPresent(base, INDEX_ENTRY)) {
          // dest_base is the destination's stored offset for this word, or -1 if the destination
          // lacks it.
          int dest_base = dest.net.getEntry(dest.char_map.makeIterator(string, 2));
          int source_offset = net.transitionValue(base, INDEX_ENTRY);

          // Equal offsets mean the word already has the same hash in both nets, so neither a remap
          // nor a new entry is needed.
          if (dest_base != source_offset) {
            // There is an entry that arises from the source network that maps to
            // a different entry from the destination network
            it.setText(string);
            int hash = hasher.getHash(it, string.length());

            if (dest_base == -1) {
              // The destination doesn't have this string
              dest_base = dest.selectHashOffset(hash);
              // Only a word new to the destination gets an entry transition copied; new_offset
              // stays -1 otherwise.
              new_offset = dest_base;
            }
            // Note that dest_base may have changed above, so this must be
            // predicated on the state once again
            if (dest_base != source_offset) {
              // Maps the word's full source hash to its full destination hash.
              entry_map.put(getHash(hash, source_offset), 
                            dest.getHash(hash, dest_base));
            }
          }
        }
        // Always convert to the destination's character map - this ensures that
        // the destination's character map will have the union of the two maps.
        for (int i=INDEX_FIRST_LINK; i<net.getMaxIndex(); i++) {
          if (net.transitionPresent(base, i)) {
            dest.char_map.translateAdding(char_map.invert(i));
          }
        }
        return true;
      }
      public int[] gatherLinks() {
        int[] links = net.gatherNodeLinks(base);
        // re-express each link in the destination's character indices
        for (int i=0; i<links.length; i++) {
          // Links come back as source character indices and are re-expressed as destination
          // indices. Sorting keeps them in ascending destination order.
          links[i] = dest.char_map.translate(char_map.invert(links[i]));
        }
        Arrays.sort(links);
        return links;
      }
      public void finalizeCopy() {
      }
      public boolean transitionPresent(int index) {
        switch (index) {
        case INDEX_UNMAPPED: return false;
        case INDEX_ENTRY: return new_offset != -1;
        case INDEX_LEMMA_GLOSS: return net.transitionPresent(base, index);
        default:
          // Other indices arrive in the destination's numbering and are mapped back through the
          // character to look up the source transition.
          return net.transitionPresent(base, char_map.translate(dest.char_map.invert(index)));
        }
      }
      public Object transitionValue(int index) throws DLTException {
        switch (index) {
        case INDEX_ENTRY: return new_offset;
        case INDEX_LEMMA_GLOSS: {
          GlossCollection gc = glosses.getGlossByIdx(net.transitionValue(base, index));
          GlossCollection new_gc = new GlossCollection();
          for (Gloss gloss : gc) {
            if (gloss instanceof MWEntryLemmaGloss) {
              MWEntryLemmaGloss lemmagloss = (MWEntryLemmaGloss)gloss;
              // Lemma groups are renumbered through lemmagroup_map, which append fills before the
              // copy starts.
              int new_lemmagroup = Utils.translateThroughMap(lemmagloss.getLemmaGroup(),
                                                             lemmagroup_map);
              new_gc.add(lemmagloss.copyNewLemmaGroup(new_lemmagroup));
            } else {
              new_gc.add(gloss);
            }
          }
          return new_gloss_processor.process(new_gc);
        }
        default: return null;
        }
      }
      public Merger.MergerNode getTransition(int index) {
        char ch = dest.char_map.invert(index);
        return new IDMergerNode(net.transitionValue(base, char_map.translate(ch)),
                                string + ch);
      }
    }
    return new IDMergerNode(net.first_base(), "");
  }

  private final void collectLemmaGroups(int base, String string,
                                        List<Collection<Utils.ModifiableObjectPair<String, MWEntryLemmaGloss>>> lemma_groups) {
    if (net.transitionPresent(base, INDEX_LEMMA_GLOSS)) {
      GlossCollection gc = glosses.getGlossByIdx(net.transitionValue(base, INDEX_LEMMA_GLOSS));
      for (Gloss gloss : gc) {
        if (gloss instanceof MWEntryLemmaGloss) {
          MWEntryLemmaGloss lemmagloss = (MWEntryLemmaGloss)gloss;
          int lemma_group = lemmagloss.getLemmaGroup();
          // The list is indexed by lemma group number and padded with empty collections. Group 3
          // seen first grows the list to size 4.
          while (lemma_groups.size() <= lemma_group) {
            lemma_groups.add(new ArrayList<Utils.ModifiableObjectPair<String, MWEntryLemmaGloss>>());
          }
          lemma_groups.get(lemma_group).add(new Utils.ModifiableObjectPair<String, MWEntryLemmaGloss>(string, lemmagloss));
        }
      }
    }
    int max_index = net.getMaxIndex();
    for (int i=INDEX_FIRST_LINK; i<max_index; i++) {
      if (net.transitionPresent(base, i)) {
        collectLemmaGroups(net.transitionValue(base, i),
                           string + char_map.invert(i),
                           lemma_groups);
      }
    }
  }

  /** Returns a lemma group which can represent all of the words given in entries.
   *  Calling this function twice with the same input (and unlocked bit set) should
   *  always give the same answer.
   *  
   *  This function currently returns the first acceptable lemma group that it can
   *  find. */
  public int assignLemmaGroup(Collection<Utils.ModifiableObjectPair<String, MWEntryLemmaGloss>> entries,
                              BitSet locked_bits) {
    if (entries.isEmpty()) {
      return -1; // error case
    }

    BitSet possible_lemma_groups = null;
    // Cloned so that marking clashing groups does not change the caller's locked bits.
    BitSet used_lemma_groups = (BitSet)locked_bits.clone();
    
    for (Utils.ModifiableObjectPair<String, MWEntryLemmaGloss> pair : entries) {
      String spelled_as = pair.l;
      MWEntryLemmaGloss wanted_gloss = pair.r;
      
      int gloss_baseIdx = net.getEntry(char_map.makeIterator(spelled_as, INDEX_LEMMA_GLOSS));
      
      GlossCollection gc = glosses.getGlossByIdx(gloss_baseIdx);
      BitSet lemma_groups_to_examine = new BitSet();
      if (gc != null) {
        for (Gloss gloss : gc) {
          // Every gloss stored under INDEX_LEMMA_GLOSS is treated as an MWEntryLemmaGloss.
          MWEntryLemmaGloss gloss_found = (MWEntryLemmaGloss)gloss;
          // A group holding the same gloss for this word is a candidate. A group holding a
          // different gloss is excluded from the fallback.
          if (wanted_gloss.equalsIgnoreLemmaGroup(gloss_found)) {
            int lemma_group = gloss_found.getLemmaGroup();
            lemma_groups_to_examine.set(lemma_group);
          } else {
            // This isn't the same gloss, so we should avoid this potential lemma group.
            int potential_lemma_group = gloss_found.getLemmaGroup();
            used_lemma_groups.set(potential_lemma_group);
          }
        }
      }

      // The first word seeds the candidates, minus locked groups. Each later word narrows them, so
      // a surviving group fits every word.
      if (possible_lemma_groups == null) {
        possible_lemma_groups = lemma_groups_to_examine;
        possible_lemma_groups.andNot(locked_bits);
      } else {
        possible_lemma_groups.and(lemma_groups_to_examine);
      }      
    }
    
    int selected_lemma_group = -1;

    if (possible_lemma_groups != null) {
      // Picking the lowest bit makes the answer repeatable for the same input.
      selected_lemma_group = possible_lemma_groups.nextSetBit(0);
    }

    if (selected_lemma_group == -1) {
      // If no other lemma group was acceptable, just pick the one 
      // that isn't used.
      selected_lemma_group = used_lemma_groups.nextClearBit(0);
    }

    return selected_lemma_group;
  }

  @Override
  public void append(PerfectWordHash pwh,
                     Map<Integer, Integer> entry_map, Map<Integer, Integer> lemmagroup_map,
                     GlossProcessor new_gloss_processor) throws DLTException {
    IntegerDictionary appendee = (IntegerDictionary) pwh;

    List<Collection<Utils.ModifiableObjectPair<String, MWEntryLemmaGloss>>> lemma_groups =
      new ArrayList<Collection<Utils.ModifiableObjectPair<String, MWEntryLemmaGloss>>>();
    appendee.collectLemmaGroups(appendee.net.first_base(), "", lemma_groups);
    BitSet locked_bits = new BitSet();
    // Each destination group chosen is locked, so two appendee groups never land in the same
    // destination group. Only groups whose number changes go into lemmagroup_map.
    for (int i=0; i<lemma_groups.size(); i++) {
      int lemma_group = assignLemmaGroup(lemma_groups.get(i), locked_bits);
      if (lemma_group == -1) {
        continue; // padded slot with no words
      }
      locked_bits.set(lemma_group);
      if (lemma_group != i)
      {
        lemmagroup_map.put(i,lemma_group);
      }
    }
    

    // Must follow lemma group assignment, because the merger nodes read lemmagroup_map while
    // copying glosses.
    net.attachFSA(NetGeneric.IndexIterator.Root,
                  appendee.getMergerNode(this, entry_map, lemmagroup_map, new_gloss_processor));
  }

  @Override
  public void dumpNet(PrintStream printstream, int maxNodes) {
    net.dumpNet(printstream, maxNodes);
  }
  
  @Override
  public boolean dumpNet(PrintStream printstream) {
    return net.dumpNet(printstream);
  }

  @Override
  public void printStatistics(PrintStream printstream) {
    net.printStatistics(printstream);
  }

  @Override
  public boolean verifyConsistency() {
    return net.verifyConsistency();
  }


  @Override
  public void setTransitionToStringMapper(Statistics mapper) {
    net.setTransitionToStringMapper(mapper);
  }

  /** Renders a transition of the net as text, mapping character
   *  indices back to their characters. */
  @Override
  public String transitionToString(int index, int value) {
    String ret;
    switch (index) {
    case INDEX_UNMAPPED:
      ret = "*** unused char should not be used ***";
      break;
    case INDEX_ENTRY:
      ret = "entry";
      break;
    case INDEX_LEMMA_GLOSS:
      {
        Object obj;
        try {
          // Rendering never throws. A lookup failure is shown next to the raw value instead.
          obj = net.getPayloadManipulator(index).getObject(value);
        }
        catch (DLTException ex) {
          obj = ""+value + '(' + ex + ')';
        }
        // Returns directly, so the "->value" suffix is not appended for gloss transitions.
        return "lemma->" + obj;
      }
    default:
      ret = "" + char_map.invert(index);
      break;
    }
    return ret + "->" + value;
  }


  /*-------------------------------------------------------------------------*/
  // INNER CLASS PARAMETER HANDLERS: ENTRY CHANGE

  final class GlossCollectionAdder implements NetGeneric.ChangeEncapsulator {
    final GlossCollection gc;
    GlossCollection gc_after_add;
    GlossCollectionAdder(GlossCollection gc) {
      this.gc = gc;
    }
    public int Apply(int gc_index) throws DLTException {
      // Returns the index of the collection that holds the old glosses plus gc, and records that
      // collection for the caller.
      gc_index = glosses.processGlossCollectionAdd(gc_index, gc);
      gc_after_add = glosses.getGlossByIdx(gc_index);
      return gc_index;
    }
  }

  final class LemmaGlossAdder implements NetGeneric.ChangeEncapsulator {
    final Gloss lemma_gloss;
    GlossCollection gc_after_add;
    LemmaGlossAdder(Gloss gloss) {
      this.lemma_gloss = gloss;
    }
    public int Apply(int gc_index) throws DLTException {
      // Returns the index of the collection after adding the gloss, and keeps that collection in
      // gc_after_add for addEntry.
      gc_index = glosses.processGlossAdd(gc_index, lemma_gloss);
      gc_after_add = glosses.getGlossByIdx(gc_index);
      return gc_index;
    }
  }
}
