package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.netgeneric.Merger;
import com.ibm.dltj.netgeneric.Multiples;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.Permutations;
import com.ibm.dltj.netgeneric.Statistics;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implementation of MWUDictionary for FST technology.
 *
 */
class MWUDictionaryImpl implements MWUDictionary {
	
	/*** constants that define FSA indices ***/
	final static int INDEX_UNMAPPED	= 1; /* PerfectHash dictionary */
	/**
	 * Indices below INDEX_FIRST_LINK are non-word transitions. Word hash values are used as
	 * transitions from INDEX_FIRST_LINK upward.
	 */
	final static int INDEX_RESERVED	= 2; /* Unassigned */
	final static int INDEX_GLOSS	= 3;
	final static int INDEX_FIRST_LINK	= 4;
	
	public static final int SIGNATURE = 813112604;
	
	public int getSignature() { return SIGNATURE; }
	
	/**
	 * 
	 * @return (copyright)
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
	}
	
	/**
	 * Construct an empty object with default parameters.
	 */
	public MWUDictionaryImpl() throws DLTException {
		this(new GlossCollectionHandler(null), IntegerDictionary.createCharacterMap(), null, true);
	}

	/**
	 * @param glosses
	 * @param map
	 * @param new_gloss_processor
	 * @param is_to_lowercase
	 * @throws DLTException
	 */
	public MWUDictionaryImpl(
		GlossCollectionHandler glosses,
		CharacterMap map,
		GlossProcessor new_gloss_processor,
		boolean is_to_lowercase) throws DLTException {
		// Lowercasing selects the case normalizer over the map. The hash is always JavaStringHash.
		this(glosses, map, new_gloss_processor, is_to_lowercase? new MWUCaseNormalizer(map): new EmptyNormalizer(), new JavaStringHash());
	}

	/**
	 * @param glosses
	 * @param map
	 * @param new_gloss_processor
	 * @param normalizer
	 * @param shash
	 * @throws DLTException
	 */
	public MWUDictionaryImpl(
		GlossCollectionHandler glosses,
		CharacterMap map,
		GlossProcessor new_gloss_processor,
		PerfectWordHash.Normalizer normalizer,
		PerfectWordHash.StringHash shash) throws DLTException {
		
		this.glosses = glosses;

		entries = new IntegerDictionary(this, map, this.glosses, normalizer, shash);

		this.new_gloss_processor = new_gloss_processor;
		
		net = NetGenericFactory.create(NetGenericFactory.SIGNATURE_STAGED,INDEX_FIRST_LINK,this);

		/* associate the GlossCollectionHandler with NetGeneric */
		net.setPayloadManipulator(INDEX_GLOSS, this.glosses);

		// Transitions are spelled through this dictionary, so word indices can be shown as words.
		net.setTransitionToStringMapper(this);
	}
	
	/**
	 * remove all glosses and MWUs from the dictionary.
	 */
	public void reset() {
		// Net, words and glosses are all cleared together, so no index refers into a cleared
		// store.
		net.reset();
		entries.reset();
		glosses.reset();
	}
	
	/**
	 * Return the maximum MWU length (# entries).
	 */
	int getMaxMWULength() {
		return max_mwu_length;
	}
	
	/**
	 * Return the maximum MWU mismatch count.
	 */
	int getMaxMWUMisses() {
		// -1 means not yet known. writeNodes does not store this value, so after a load it is
		// rebuilt from the validation glosses. If none exist it stays -1 and the scan repeats on
		// the next call.
		if (max_mwu_misses == -1) {
			/*
			 * Not known yet: find it by interrogating the validation glosses.
			 */
			Gloss mwvalidation;
			MWValidationGloss mwv;
			for (int i = 0; i < glosses.getHighestIndex(); i++) {
				GlossCollection gc = glosses.getGlossByIdx(i);
				mwvalidation = null;
				if (gc != null
						&& (mwvalidation = gc
								.getGloss(MWValidationGloss.class)) != null) {
					mwv = (MWValidationGloss) mwvalidation;
					if (max_mwu_misses < mwv.getSeparationNumber())
						max_mwu_misses = mwv.getSeparationNumber();
				}
			}
		}
		return max_mwu_misses;
	}

	public boolean isEmpty() {
		return net.isEmpty();
	}

	/**
	 * 
	 * @param in
	 * @throws IOException
	 * @throws DLTException
	 */
	public void readContents(DataInput in) throws IOException, DLTException {
		max_mwu_length				= in.readInt();
		entries.load(in);

		// Must be called post "entries.load" so the data is available to
		// NetGeneric.
		net.setMaxIndex(entries.getMaxHash());

		NetGenericFactory.load(in, net);

		// Loaded glosses have no reference counts yet; the next startModify rebuilds them.
		glossesRefCountInitialized = false;		
	}
	
	/**
	 * 
	 * @param out
	 * @return
	 * @throws IOException
	 * @throws DLTException
	 */
	public long writeNodes(DataOutput out) throws IOException, DLTException {
		long rc = 0;
		
		// This write order (length, word hash, net) must match the read order in readContents.
		out.writeInt(max_mwu_length);
		final PerfectWordHash eref = entries;
		
		rc += eref.save(out);
		return rc += NetGenericFactory.save(out, net);
	}
	
	/*** glosses access ***/
	final GlossCollectionHandler glosses;
	
	boolean glossesRefCountInitialized = false;

	/*** control ***/
	public void startModify() throws DLTException {
		// As with loading, the net needs the word hash's maximum before it starts modifying.
		net.setMaxIndex(entries.getMaxHash());
		net.startModify();
		entries.startModify();
		// The gloss build is started only once, even across repeated startModify calls.
		if (! glosses.buildStarted() ) {
			glosses.startBuild(true);
			glosses.create_collections();
		}
		// Each gloss index stored in the net gets one reference, and only once per load. Repeating
		// this would double-count.
		if (!glossesRefCountInitialized) {
			net.forAllInstances(INDEX_GLOSS, new NetGeneric.ChangeEncapsulator() {
				public int Apply(int gci) {
					return glosses.reference(gci);
				}
			});
			glossesRefCountInitialized = true;
		}
	}
	
	public void endModify() /* nothrow */ {
		net.endModify();
		entries.endModify();
		glosses.endBuild();
	}
	
	/******** required for MWUDictionary ********/
	/******** ********/
	public void addSimple(List<String> entries, Gloss term) throws DLTException {
		addMWU(entries, 0, term);
	}

	public void addMWU(List<String> entries, int max_mismatches, Gloss term) throws DLTException {
		
		List<Dictionary.MWUElement> elements = new ArrayList<Dictionary.MWUElement>(entries.size());
		for (String entry:entries) {
			// Each plain string becomes a mandatory element with one surface form, which is also
			// its lemma.
			Dictionary.MWUElement element = new Dictionary.MWUElement(Arrays.asList(new String[] {entry}), entry, false);
			elements.add(element);
		}

		addMWU(elements, max_mismatches, false, term);
	}

	public void addMWU(final List<Dictionary.MWUElement> elements, int max_mismatches, 
			boolean is_optional_words_permutable, Gloss term) throws DLTException {

		net.ensureModifyStarted();
		
		// One query and iterator serve every surface form; only the iterator's text is replaced
		// each time.
		PerfectWordHash.Query query = new PerfectWordHash.Query(); {
			StringCharacterIterator it = new StringCharacterIterator("");
			query.surface_form = it;
		}
		
		/* Enter strings into Dictionary. We have a conundrum about UNIQUEness here: a
		 * string cannot be both optional and mandatory within one MWU. However, a string
		 * in one MWU may be optional and non-optional in another.
		 * 
		 * In addition to all that, the use of the lemma can cause the spelling
		 * used by the term to be different for the same word.
		 * 
		 * Attempt to resolve this by the following:
		 * 1) to establish the lemma group, find the LemmaGlosses in the new entries that are lemma members.
		 * 2) the non-lemma members of the same group will also be used here; this forces the group
		 *    declaration.
		 * 3) for each of the non-lemma entries in all the old entries, and each entry in the new
		 *    construction, put the non-lemma group back in.
		*/
		
		int element_array[][] = new int[elements.size()][];
		MWEntryLemmaGloss old_element_array[][] = new MWEntryLemmaGloss[elements.size()][];
		/* set bit means the group is used by a preexisting entry. This avoids
		 * expensive checks into the dictionary for disused indices; and
		 * ensures consistent use.
		 */
		BitSet words_with_group = null;
		BitSet groups_for_words = new BitSet();
		
		boolean optional_words[] = getOptionalWords(elements);
		int[] word_order_ranking = getWordOrder(elements);
		
		/* for the internal representation of the optional glosses. */
		List<Gloss> optional_glosses = optional_words != null && word_order_ranking != null?
				new ArrayList<Gloss>(): null;
		int element_array_p = 0;
		for (Dictionary.MWUElement element : elements) {
			String lemma = null;
			int element_p = 0;
			int surface_forms[] = new int[element.surfaceForms.size()];
			MWEntryLemmaGloss entryLemmaGloss[] = new MWEntryLemmaGloss[element.surfaceForms.size()];
			old_element_array[element_array_p] = entryLemmaGloss;
			lemma = element.lemma;
			// With no lemma, the first surface form stands in as the lemma.
			if (lemma == null) lemma = element.surfaceForms.get(0);
			
			/* encode the lemma in an unambiguous fashion. */
			for (String surface_form : element.surfaceForms ) {
				((StringCharacterIterator)query.surface_form).setText(surface_form);
				query.sf_length = surface_form.length();
				
				// Normalization must run before getNormalizationData and addEntry, since both work
				// from the normalized form.
				entries.getNormalizer().normalize(query);

				/* query: source data augmented with normalization data
				 * surface_form: source word
				 * sf_length: length of string
				 * normalized_form: normalized version of the source word (maybe same)
				 * nf_length: length of nf
				 * gloss: glosses already stored under the key.
				 * hash: hash value of the key.
				 */
				Gloss normalizationData = entries.getNormalizer().getNormalizationData(query);
				
				// Registering the word without a gloss fills query.hash and query.gloss, which the
				// code below reads. It must come after normalize.
				entries.addEntry(query, null);
				
				/* pass the normalization data through the gloss processor. */
				if (normalizationData != null) {
					normalizationData = (Gloss) new_gloss_processor.process(normalizationData);
				}
				
				Gloss cpg = (Gloss) new_gloss_processor.process(new CutPasteGloss(surface_form, lemma));
				MWEntryLemmaGloss entryLemmaGloss2 = new MWEntryLemmaGloss(cpg, normalizationData, -1);
				
				entryLemmaGloss[element_p] = entryLemmaGloss2;
				
				/* can only be special processed here; we do not know the entry
				 * used by the lemma of the whole MWU yet.
				 */
				surface_forms[element_p++] = query.hash;
				
				if (lemma != null) {
					BitSet recorded_lemmas = new BitSet();
					/* if we have a list of existing entries under this key
					 * then each entry may have a different lemma.
					 */
					if (query.gloss != null) {
						for (Gloss gloss : query.gloss) {
							MWEntryLemmaGloss existing = (MWEntryLemmaGloss)gloss;
							/* the below test provides for the equals() operator to
							 * be working on the cpg; and we do not necessarily
							 * know what its lemma is yet.
							 */
							if (entryLemmaGloss2.equalsIgnoreLemmaGroup(existing)) {
								/* a match. Our method/technique errs on the side
								 * of permissivity.
								 */
								recorded_lemmas.set(existing.getLemmaGroup());
							} else {
								// A group used by an existing entry with a different cut/paste
								// gloss is marked here so that nextClearBit below never hands it
								// out again.
								groups_for_words.set(existing.getLemmaGroup());
							}						
						}
					}
					
					/* on first entry, do not set. Other entries must set bit. If
					 * recorded_lemmas is zero on any, the test fails. OK as this
					 * implies a new entry and end early (group = "new").
					 */
					if (words_with_group == null) {
						// The first surface form seeds the set and each later one is ANDed in.
						// Only groups in which every surface form already exists with the same
						// cut/paste gloss survive, so one empty set forces a new group.
						words_with_group = recorded_lemmas;
					} else {
						/* turn off bits for group(s) that are not shared by
						 * all words.
						 */
						words_with_group.and(recorded_lemmas);						
					}
				}
			}
			
			/* keep track of optional words. */
			if (element.optional && optional_glosses != null)
				optional_glosses.add((Gloss) new_gloss_processor.process(new LemmaGloss(lemma)));
			
			/* insure that sets are increasing. */
			element_array[element_array_p++] = Utils.removeDuplicates(surface_forms);
		}				

		/* iterate over the old elements to get the highest numbered group for
		 * these objects. If group "new" set, we can skip this.
		 */
		int lemma_group = words_with_group != null ? words_with_group.nextSetBit(0): -1;
		// No group is shared by all words, so take the lowest group no conflicting entry uses. The
		// words are then re-added with that group so their key entries agree with the term's
		// validation gloss.
		if (lemma_group == -1) {
			lemma_group = groups_for_words.nextClearBit(0);
			
			/* insure that the objects now have the same lemma groups in both
			 * their key entries and entry glosses.
			 */
			{
				int old_idx = 0;
				for (Dictionary.MWUElement element : elements) {
					String lemma = null;
					lemma = element.lemma;
					// This must use the same lemma fallback as the first loop, or the rebuilt
					// entries would not match old_element_array.
					if (lemma == null) lemma = element.surfaceForms.get(0);
					if (lemma != null) {
						int idx = 0;
						for (String surface_form: element.surfaceForms) {
							((StringCharacterIterator)query.surface_form).setText(surface_form);
							query.sf_length = surface_form.length();
							entries.getNormalizer().normalize(query);
							/* there is no need to update the lemma. */
							MWEntryLemmaGloss mweggloss = old_element_array[old_idx][idx++].copyNewLemmaGroup(lemma_group);
							entries.addEntry(query, 
									(Gloss) new_gloss_processor.process(mweggloss));
						}
					}				
					old_idx++;
				}				
			}
		}
		
		if ( !(lemma_group == -1 && max_mismatches == 0 && word_order_ranking == null) ) {
			if (optional_glosses != null) {
				term = (Gloss) new_gloss_processor.process(new MWValidationGloss(term, max_mismatches, word_order_ranking,
						optional_glosses.toArray(new Gloss[optional_glosses.size()]), lemma_group));
			} else {
				term = (Gloss) new_gloss_processor.process(new MWValidationGloss(term, max_mismatches, word_order_ranking, null, lemma_group));				
			}
		}
		
		assert optional_words == null || optional_words.length == element_array.length;
		if (! is_optional_words_permutable) {
			Multiples.addMultiple(
					net,
					NetGeneric.IndexIterator.Root,
					element_array,
					optional_words,
					INDEX_GLOSS,
					term);			
		} else {
			Permutations.addPermutations(
					net,
					NetGeneric.IndexIterator.Root,
					element_array,
					optional_words,
					INDEX_GLOSS,
					term);			
		}
		// The recorded length allows for mismatched words, so 3 words with max_mismatches 2 record
		// 5.
		updateMaxLength(element_array.length, max_mismatches);
	}
	
	/**
	 * append an external gloss collection to the current gloss collection.
	 * The decision about whether two glosses are equal, and whether to
	 * keep one or both, are left to the GlossProcessor.
	 * 
	 * @param dma	dictionary from which to append to this dictionary
	 * @param processor processor applied to the appended glosses.
	 * @throws DLTException
	 */
	public void append(MWUDictionary dma, GlossProcessor processor) throws DLTException {
		// Only the exact same class is accepted, because doAppend casts the source and reads its
		// fields directly.
		if (dma.getClass() != this.getClass()) 
			throw new DLTException(Messages.getString("error.mwu.incompatible")); //ERR: dictionaries are not compatible.
		doAppend(dma, processor);
	}
		
	void doAppend(MWUDictionary dma,GlossProcessor processor) throws DLTException {

		class MyMap extends HashMap<Integer, Integer> {
		}
		;

		final MWUDictionaryImpl src = (MWUDictionaryImpl)dma;

		net.ensureModifyStarted();

		final MyMap table = new MyMap();

		/*
		 * Always create a lemma group hash table, whether or not glosses are
		 * mapped.
		 */
		final MyMap gloss_group_table = new MyMap();

		// This fills table (source word index to this dictionary's index) and gloss_group_table
		// (source lemma group to this dictionary's group). Both are used below while copying the
		// net.
		entries.append(src.entries, table, gloss_group_table, processor);

		// The inverse maps this dictionary's transition indices back to the source net's indices.
		final Map<Integer, Integer> inverseTable = Utils.invertMap(table, null);

		class MWUMergerNode implements Merger.MergerNode {
			final int base;

			MWUMergerNode(int source_node) {
				base = source_node;
			}

			public boolean startCopy() throws DLTException {
				return true;
			}

			public int[] gatherLinks() {
				int[] links = src.net.gatherNodeLinks(base);
				int i = 0;
				while (i < links.length) {
					links[i] = Utils.translateThroughMap(links[i], table);
					++i;
				}
				// Translation does not keep the order of indices, so the links are sorted again.
				Arrays.sort(links);
				return links;
			}

			public boolean transitionPresent(int i) {
				int j = Utils.translateThroughMap(i, inverseTable);
				return src.net.transitionPresent(base, j);
			}

			public Object transitionValue(int i) throws DLTException {
				if (i != INDEX_GLOSS)
					return null;

				/* process the old glosses */
				GlossCollection old_bits = src.glosses
						.getGlossByIdx(src.net.transitionValue(base, i));

				GlossCollection new_bits = new GlossCollection();
				Iterator<Gloss> it = old_bits.iterator();

				while (it.hasNext()) {
					Gloss gloss = it.next();
					// Validation glosses carry a lemma group, so they are renumbered into this
					// dictionary's groups. Other glosses are copied unchanged.
					if (gloss instanceof MWValidationGloss) {
						MWValidationGloss old_c = (MWValidationGloss) gloss;
						Integer newgroup = null;
						if (gloss_group_table != null) {
							Integer oldgroup = old_c.getLemmaGroupIndex();
							newgroup = (Integer) Utils.translateThroughMap(
									oldgroup, gloss_group_table);
						}

						MWValidationGloss new_c = (MWValidationGloss) old_c
								.copyNewLemmaGroup(newgroup);
						new_bits.add(new_c);
					} else {
						new_bits.add(gloss);
					}
				}
				return processor.process((new_bits));
			}

			public Merger.MergerNode getTransition(int i) {
				int j = Utils.translateThroughMap(i, inverseTable);
				int p = src.net.transitionValue(base, j);
				return new MWUMergerNode(p);
			}

			public void finalizeCopy() {
			}
		}
		;

		net.attachFSA(NetGeneric.IndexIterator.Root, new MWUMergerNode(
				src.net.first_base()));
		// Appending can only raise the maximum length, never lower it.
		max_mwu_length = Math.max(max_mwu_length, src.max_mwu_length);
		max_mwu_misses = Math.max(getMaxMWUMisses(), src.getMaxMWUMisses());
	}

	void updateMaxLength(int element_array_length, int max_mismatches) {
		// For example, 4 elements and 1 mismatch give 5, and the maximum only ever grows.
		int len = element_array_length + max_mismatches;
		if (max_mwu_length < len)
			max_mwu_length = len;
		if (max_mwu_misses < max_mismatches)
			max_mwu_misses = max_mismatches;
	}


	/**
	 * add an entry that forces an entry that is inserted without gloss info to
	 * exist.
	 */
	void addMultiple(final int[][] translated, final Object gloss)
			throws DLTException {

		class MultipleMergerNode implements Merger.MergerNode {
			int[] trans;
			Merger.MergerNode child;

			MultipleMergerNode(int p) {
				// Node p offers the words of translated[p], and every one of them leads to node p
				// + 1. The node past the last row has no links and carries the gloss.
				if (p == translated.length) {
					child = null;
					trans = new int[0];
				} else {
					child = new MultipleMergerNode(p + 1);
					trans = translated[p];
				}
			}

			public boolean startCopy() throws DLTException {
				return true;
			}

			public int[] gatherLinks() {
				return trans;
			}

			public boolean transitionPresent(int i) {
				if (i == INDEX_GLOSS)
					return child == null;

				if (i < INDEX_FIRST_LINK)
					return false;

				// binarySearch requires each row of translated to be sorted ascending.
				return Arrays.binarySearch(trans, i) >= 0;
			}

			public Object transitionValue(int i) throws DLTException {
				if (i != INDEX_GLOSS) {
					assert false;
					return null;
				}
				return gloss;
			}

			public Merger.MergerNode getTransition(int i) {
				return child;
			}

			public void finalizeCopy() {
			}
		}

		net.attachFSA(NetGeneric.IndexIterator.Root, new MultipleMergerNode(0));
	}



	/**
	 * include the basic parameters that control the behavior of this object.
	 */
	protected int max_mwu_length = 0;
	protected int max_mwu_misses = -1;
	
	/**
	 * extract the word order
	 * @param terms
	 * @return word order, or null if none or any invalid
	 */
	protected int[] getWordOrder(List<Dictionary.MWUElement> terms) {
		int numwords = terms.size();
		
		/* insure that terms lemmas are sorted pre-order. */
		Iterator<Dictionary.MWUElement> it = terms.iterator();
		boolean checkOrder = true;
		SortedSet<String> retain_order = new TreeSet<String>();
		int[] word_order_ranking = null;
		while(it.hasNext()) {
			Dictionary.MWUElement word = it.next();
			// If any element lacks a lemma, no word order is produced and null is returned.
			if (word.lemma != null) {
				retain_order.add(word.lemma);
			} else {	/* word list does not require canonical order. Any ordering is OK. */
				checkOrder = false;
				break;
			}
		}
		if (checkOrder) {
			// Each element's rank is its lemma's position in sorted order, and equal lemmas share
			// a rank. Lemmas b, a, b give [1, 0, 1].
			word_order_ranking = new int[numwords];
			
			int i = 0;
			Iterator<String> it2 = retain_order.iterator();
			while (it2.hasNext()) {
				String order_string = it2.next();

				for (int j = 0; j < numwords; j++) {
					if (order_string.equals(terms.get(j).lemma))
						word_order_ranking[j] = i;
				}
				++i;
			}
		}
		return word_order_ranking;
	}
	
	/**
	 * calculate and validate which words are optional from the list. Requirements are:
	 * a) not all words are optional.
	 * @param terms
	 * @return optional fields if any declared, null if none declared
	 * @throws DLTException if all optional
	 */
	protected boolean[] getOptionalWords(List<Dictionary.MWUElement> terms) throws DLTException {
		boolean any_optional = false;
		boolean all_optional = true;
		int numwords = terms.size();
		boolean optional_words[] = new boolean[numwords];
		for (int opt_word_i = 0; opt_word_i < numwords; opt_word_i++) {
			boolean optional_fl;
			if (
					(optional_fl = terms.get(opt_word_i).optional) == true
					) {
				any_optional = true;
				optional_words[opt_word_i] = true;
			} else {
				all_optional = false;
				optional_words[opt_word_i] = false;
			}
		}
		
		// An empty element list also lands here, since all_optional starts true.
		if (all_optional)
			throw new DLTException(Messages.getString("invalid.mwu.all.optional")); //ERR: all words for this MWU are marked as optional.
		
		// Null means every word is mandatory.
		return any_optional? optional_words: null;
	}
	
	/**
	 * the actual FSA entrypoint.
	 */
	final NetGeneric net;
	
	/**
	 * hash of the words used by the MWUs.
	 */
	final PerfectWordHash entries;
	
	/**
	 * a conversion processor of gloss collections (for compacting).
	 */
	final GlossProcessor new_gloss_processor;

	Map<Integer, String> dumpInverseMap = null;
	
	//
	// Public API
	//;
	
	public void printStatistics(PrintStream where) {
		where.print("Index ");
		entries.printStatistics(where);
		where.print("MWU ");
		net.printStatistics(where);
		where.println("Glosses " + glosses.getGlossCollectionCount() + " max index "  + glosses.getHighestIndex());
	}
	
	/**
	 * Debug; print contents.
	 * @param where stream to write to
	 */
	public boolean dumpNet(PrintStream where) {
		where.print("Entries ");
		entries.dumpNet(where);
		dumpInverseMap = entries.buildInverseMap();
		where.print("MWUs ");
		return net.dumpNet(where);
	}
	
	/**
	 * Debug; print contents.
	 * @param where stream to write to
	 * @param depth depth limit
	 */
	public void dumpNet(PrintStream where, int depth) {
		dumpInverseMap = entries.buildInverseMap();
		net.dumpNet(where, depth);
	}
	
	/**
	 * Debug; verify consistency of dictionary.
	 *
	 */
	public boolean verifyConsistency() {
		return  entries.verifyConsistency() && net.verifyConsistency();
	}

	public void setTransitionToStringMapper(Statistics mapper) {
		net.setTransitionToStringMapper(mapper);
	}

	public String transitionToString(int transition, int state) {
		/*
		 * Word transitions are spelled with the inverse map built by dumpNet.
		 */
		if (transition >= INDEX_FIRST_LINK && dumpInverseMap != null) {
			String spelling = dumpInverseMap.get(transition);
			return (spelling == null)? net.transitionToString(transition, state): spelling + "->" + state;
		}
		return net.transitionToString(transition, state);
	}

	//
	// Node interface operations implementation
	//
	
	public Node getNodeInterface() {
		return new MWUNode(net.first_base(), entries.buildInverseMap());
	}

	// Node implementation
	private class MWUNode implements Node {
		
		private final int node;
		private final int[] trans;
		private final Map<Integer,String> inverseMap; // Character map
		
		MWUNode(int node, Map<Integer,String> inverseMap) {
			this.node = node;
			this.inverseMap = inverseMap;
			trans = net.gatherNodeLinks(this.node);
		}
		
		public void dispose() {
			
		}

		public GlossCollection getGloss() {
			if (net.transitionPresent(node, INDEX_GLOSS)) {
				return glosses.getGlossByIdx(net.transitionValue(node, INDEX_GLOSS));
			} else {
				return null;
			}
		}

		public char get_char(int trans_id) {
			return 0;
		}
		
		public String get_chars(int trans_id) {
			// A space is appended so that successive words read as separate words.
			return inverseMap.get(trans[trans_id]) + ' ';
		}

		public Node get_trans(int trans_id) {
			return new MWUNode(net.transitionValue(node, trans[trans_id]), inverseMap);
		}

		public boolean isFinal() {
			return net.transitionPresent(node, INDEX_GLOSS);
		}

		public Node next(char c) {
			return null;
		}

		public Node next(CharacterIterator it) {
			// Find a word boundary by scanning ahead
			int locationInMarkedWord = it.getIndex();
			char c = it.current();
			while (!(c == ' ' || c == CharacterIterator.DONE)) {
				c = it.next();
			}
			// The length excludes the blank or end that stopped the scan.
			int wordLength = it.getIndex() - locationInMarkedWord;
			// Move back to the start of the marked word
			it.setIndex(locationInMarkedWord);
			Node node = nextRestricted(it, wordLength);
			if (node != null) {
				// On a match, the iterator moves past the blank after the word. On no match, it
				// stays at the start of the word.
				it.setIndex(locationInMarkedWord + wordLength);
				it.next();
			}
			return node;
		}

		public Node previous(CharacterIterator it) {
			// Find a word boundary by scanning backward
			int location = it.getIndex();
			char c = it.previous();
			while (!(c == ' ' || c == CharacterIterator.DONE)) {
				c = it.previous();
			}
			int wordStart = it.getIndex();
			boolean atBegin = (c == CharacterIterator.DONE);
			// Size does not include the blank
			int wordLength = location - (atBegin ? wordStart : wordStart + 1);
			// Move forward to setup
			if (!atBegin) it.next();
			Node node = nextRestricted(it, wordLength);
			if (node != null) {
				it.setIndex(wordStart);
			}
			return node;
		}

		public Node nextRestricted(CharacterIterator surface_form, int sf_length) {
			PerfectWordHash.Query query = new PerfectWordHash.Query();
			query.surface_form = surface_form;
			query.sf_length = sf_length;
			entries.performQuery(query);
			
			if (net.transitionPresent(node, query.hash)) {
				return new MWUNode(net.transitionValue(node, query.hash), inverseMap);
			} else {
				return null;
			}
		}

		public int num_chars() {
			return 2;
		}

		public int num_trans() {
			return trans.length;
		}	
		
	}
	
	/**
	 * return no normalization; retrieve words and place them into dictionary.
	 */
	static class EmptyNormalizer implements PerfectWordHash.Normalizer {		
		public void normalize(PerfectWordHash.Query query) {
			query.nf_length = query.sf_length;
			// The normalized form is the same iterator object as the surface form.
			query.normalized_form = query.surface_form;
		}
		public void filterResult(PerfectWordHash.Query queryAndResult) {
			/* no op. */
		}
		public Gloss getNormalizationData(PerfectWordHash.Query queryAndResult) {
			return null;
		}
		public void clearThreadLocalData() {
			/* no op: no thread local storage */
		}
	}
	
	/**
	 * simply hashes the strings using a Java hash.
	 */
	static class JavaStringHash implements PerfectWordHash.StringHash {
		public int getHash(CharacterIterator it, int length) {
			int hash = 0, multiplier = 1;
			int first_c = it.getIndex();
			int last_c = first_c + length - 1;

			for (int p = last_c; p >= first_c; p--) {
				// Walks the characters from last to first while the multiplier grows by 31 each
				// step ((m << 5) - m), so the result matches String.hashCode of the same
				// characters, with the same int overflow. For "ab": 'b' 98 * 1 + 'a' 97 * 31 =
				// 3105. A length of 0 gives 0.
				hash += it.setIndex(p) * multiplier;
				multiplier = (multiplier << 5) - multiplier;
			}
			return hash;
		}
	}
	
	/**
	 * Clear any thread local storage. This is a means of freeing up thread
	 * local storage based on the CaseNormalizer, so the dictionary can be
	 * garbage collected if necessary.
	 */
	public void clearThreadLocalStorage() {
		this.entries.getNormalizer().clearThreadLocalData();
	}
}
