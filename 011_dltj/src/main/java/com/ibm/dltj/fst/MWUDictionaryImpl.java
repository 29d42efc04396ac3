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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implementation of the Multi-Word Unit dictionary.
 */
class MWUDictionaryImpl implements MWUDictionary
{

	final PerfectWordHash entries;
	final GlossCollectionHandler glosses;

	final GlossProcessor new_gloss_processor;

	NetGenericFullAccess permutations = null;
	
	boolean glossesRefCountInitialized = false;

	/**
	 * Transition labels below INDEX_FIRST_LINK are reserved. INDEX_GLOSS labels the transition
	 * whose value is a gloss collection index.
	 */
	static final int INDEX_UNMAPPED = 1; /* not mapped to a hash index */
	static final int INDEX_RESERVED = 2;
	static final int INDEX_GLOSS = 3;
	static final int INDEX_FIRST_LINK = INDEX_GLOSS + 1; /* first link index */

	public static final int SIGNATURE = 813112604;

	/**
	 * same idea as max_word_length
	 */
	protected int max_mwu_length = 0;

	/**
	 * Multi-Word Unit finite state automaton. Presently, all forms used for the
	 * MWU must exist as entries in the IntegerDictionary. Any encountered
	 * multi-word unit is decomposed into integer components, and only these
	 * components includeIn() the MWU.
	 */
	final NetGenericFullAccess net;

	// ---------------------------------------------------------------------------------

	public int getSignature() {
		return SIGNATURE;
	}

	// ---------------------------------------------------------------------------------

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Corp. 2003, 2008.\n\n";
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Construct a MWUDictionaryImpl.
	 */
	public MWUDictionaryImpl() {
		this(new GlossCollectionHandler(null), IntegerDictionary
				.createCharacterMap(), null);
	}

	public MWUDictionaryImpl(GlossCollectionHandler glosses,
			CharacterMap char_map, GlossProcessor new_gloss_processor) {
		this(glosses, char_map, new_gloss_processor, new EmptyNormalizer(),
				new JavaStringHash());
	}

	public MWUDictionaryImpl(GlossCollectionHandler glosses,
			CharacterMap char_map, GlossProcessor new_gloss_processor,
			PerfectWordHash.Normalizer normalizer,
			PerfectWordHash.StringHash string_hash) {
		this.glosses = glosses;
		entries = new IntegerDictionary(this, char_map, this.glosses, normalizer,
				string_hash);
		this.new_gloss_processor = new_gloss_processor;
		net = new NetGenericStaged(INDEX_FIRST_LINK,
				new NetGenericGlossManipulator(this.glosses, null), this);

	}

	// ---------------------------------------------------------------------------------

	public void reset() {
		net.reset();
		entries.reset();
		glosses.reset();
	}

	// ---------------------------------------------------------------------------------

	int getMaxMWULength() {
		return max_mwu_length;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Return true if this dictionary is empty.
	 */
	public boolean isEmpty() {
		return net.isEmpty();
	}

	// ---------------------------------------------------------------------------------

	public void readContents(DataInput in) throws IOException, DLTException {
		// Reads fields in exactly the order writeNodes writes them: max length, entries, then the
		// net.
		max_mwu_length = in.readInt();

		entries.load(in);
		net.setMaxIndex(entries.getMaxHash());

		NetGenericFactory.load(in, net);
		
		glossesRefCountInitialized = false;
	}

	// ---------------------------------------------------------------------------------

	public long writeNodes(DataOutput out) throws IOException, DLTException {
		long size = 0;

		out.writeInt(max_mwu_length);

		size += entries.save(out);
		size += NetGenericFactory.save(out, net);
		return size;
	}

	// ---------------------------------------------------------------------------------

	public void startModify() throws DLTException {
		// Entry hashes are used as transition labels in the net, so its maximum index must cover
		// them before modification starts.
		net.setMaxIndex(entries.getMaxHash());
		net.startModify();
		entries.startModify();

		if (!glosses.buildStarted()) {
			glosses.startBuild(true);
			glosses.create_collections();
		}

		// After readContents the stored gloss indices have no reference counts. One pass over
		// every INDEX_GLOSS value registers them before any change can add or drop references, and
		// the flag keeps this from running twice.
		if (!glossesRefCountInitialized) {
			net.forAllInstances(INDEX_GLOSS,
					new NetGeneric.ChangeEncapsulator() {
						public int Apply(int value) {
							return glosses.processNewReference(value);
						}
					});
			glossesRefCountInitialized = true;
		}
	}

	// ---------------------------------------------------------------------------------

	public void endModify() {
		net.endModify();
		entries.endModify();
		glosses.endBuild();
		// Dropping the permutation net here is safe because addPermutations rebuilds it on demand.
		permutations = null; // gc the permutations
	}

	// ---------------------------------------------------------------------------------

	public void addSimple(final List entry_strings, final Gloss gloss)
			throws DLTException {
		net.ensureModifyStarted();

		// The extra last slot holds INDEX_GLOSS, so the path ends at the transition that stores
		// the gloss.
		int[] indices = new int[entry_strings.size() + 1];
		for (int i = 0; i < entry_strings.size(); ++i) {
			String s = (String) entry_strings.get(i);

			PerfectWordHash.Query handle = entries.addEntry(
					new StringCharacterIterator(s), s.length(), null);
			indices[i] = handle.hash;
		}
		indices[entry_strings.size()] = INDEX_GLOSS;
		class GlossAdder implements NetGeneric.ChangeEncapsulator {
			public int Apply(int value) throws DLTException {
				return glosses.processGlossAdd(value, gloss);
			}
		}

		net.modifyEntry(new NetGeneric.IndexIterator.Array(indices),
				new GlossAdder());

		updateMaxLength(entry_strings.size(), 0);
	}

	// ---------------------------------------------------------------------------------

	public void addMWU(List entry_strings, int tense, Gloss gloss)
			throws DLTException {
		net.ensureModifyStarted();

		int[] indices = new int[entry_strings.size() + 1];
		for (int i = 0; i < entry_strings.size(); ++i) {
			String s = (String) entry_strings.get(i);

			PerfectWordHash.Query handle = entries.addEntry(
					new StringCharacterIterator(s), s.length(), null);
			indices[i] = handle.hash;
		}
		indices[entry_strings.size()] = INDEX_GLOSS;
		// A nonzero tense wraps the gloss in an MWValidationGloss, and the tense also raises the
		// recorded maximum length.
		if (tense != 0) {
			Gloss tense_gloss = new MWValidationGloss(gloss, tense);
			gloss = (Gloss) new_gloss_processor.process(tense_gloss);
		}

		class GlossAdder implements NetGeneric.ChangeEncapsulator {
			public Gloss gloss = null;

			public int Apply(int value) throws DLTException {
				return glosses.processGlossAdd(value, gloss);
			}
		}

		GlossAdder gadder = new GlossAdder();
		gadder.gloss = gloss;
		net.modifyEntry(new NetGeneric.IndexIterator.Array(indices), gadder);

		updateMaxLength(entry_strings.size(), tense);
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Add an MWU to the MWU dictionary.
	 * 
	 * @param entryStrings
	 *            is a list of MWUElements, each describing a word that will compose part, or all of the MWU
	 * @param tense
	 *            is the POS tense of the MWU
	 * @param permute
	 *            is true if the content of <code>entryStrings</code> should be
	 *            permuted
	 * @param gloss
	 *            is a gloss collection for this MWU
	 * @throws DLTException 
	 */
	public void addMWU(List entryStrings, int tense, boolean permute,
			Gloss gloss) throws DLTException {
		net.ensureModifyStarted();

		BitSet lemmaGroupIntersection = null; // null indicates uninitialized intersection
		BitSet antiLemmaGroups = new BitSet();

		List intermediate = new ArrayList(entryStrings.size());
		List surface_forms;
		String spellingLemma;
		for (Iterator i = entryStrings.iterator(); i.hasNext();) {
			Dictionary.MWUElement element = (Dictionary.MWUElement) i.next();
			surface_forms = element.surfaceForms;
			int query_results[] = new int[surface_forms.size()];

			/* get (add) the surface forms for this word */
			int j = 0;

			final Iterator iter = surface_forms.iterator();
			spellingLemma = element.lemma; // The spelling lemma, not the POS
											// tense lemma
			while (iter.hasNext()) {
				String form = (String) iter.next();

				CharacterIterator ci = new StringCharacterIterator(form);

				PerfectWordHash.Query handle = entries.addEntry(ci, form.length(), null);

				query_results[j] = handle.hash;
				++j;

				if (null != spellingLemma) {
					BitSet lemmaGroups = new BitSet();
					if (handle.gloss instanceof GlossCollection) {
						GlossCollection lgc = (GlossCollection) handle.gloss;
						Iterator iterlgc = lgc.iterator();
						while (iterlgc.hasNext()) {
							// Every gloss in an entry's collection must be an MWEntryLemmaGloss,
							// otherwise this cast throws ClassCastException.
							MWEntryLemmaGloss lemmaGloss = (MWEntryLemmaGloss) iterlgc.next();

							if (form.length() >= lemmaGloss
									.getMinSourceLength()) {
								// Rewinds so that getLemma reads the form from its first
								// character, wherever addEntry left the iterator.
								ci.setIndex(0);

								if (spellingLemma
										.equals(lemmaGloss
												.getLemma(ci, 0, form
														.length())))
									lemmaGroups.set(lemmaGloss
											.getLemmaGroup());
								else
									antiLemmaGroups.set(lemmaGloss
											.getLemmaGroup());
							}
						}
					}

					// The first element with a lemma seeds the intersection. Each later form
					// narrows it with a bitwise AND, so a single form with no matching group
					// empties it.
					if (null == lemmaGroupIntersection)
						lemmaGroupIntersection = lemmaGroups;
					else
						lemmaGroupIntersection.and(lemmaGroups);
				}
			}

			/*
			 * remove duplicates from the resulting list of indices
			 */
			intermediate.add(Utils.removeDuplicates(query_results));
		}

		boolean[] optional = getOptionalWords(entryStrings);

		int[] word_order = getWordOrder(entryStrings);

		// now that all the entry_strings have been put in the index,
		// set the glosses for forms that have other glosses

		List gloss_processed = null;
		if (null != optional && null != word_order)
			gloss_processed = new ArrayList();

		// Picks the lowest lemma group that every form with a spelling lemma already agrees on. If
		// no element has a lemma, the intersection stays null and the value is -1.
		int lemma_group = (lemmaGroupIntersection != null) ? lemmaGroupIntersection
				.nextSetBit(0)
				: -1;

		// No shared group, so the lowest group that no form rejected is taken, which is 0 when
		// antiLemmaGroups is empty. Each form is then given a new MWEntryLemmaGloss for it. After
		// this block lemma_group is never -1.
		if (-1 == lemma_group) { // not shared by all the entries in the MWU
			lemma_group = antiLemmaGroups.nextClearBit(0);

			for (Iterator i = entryStrings.iterator(); i.hasNext();) {
				Dictionary.MWUElement element = (Dictionary.MWUElement) i
						.next();
				spellingLemma = element.lemma; // The spelling lemma, not the
												// POS tense lemma
				if (null != spellingLemma) {
					Gloss gloss_to_process = null;
					boolean first = true;
					Iterator iter = element.surfaceForms.iterator();
					while (iter.hasNext()) {

						String form = (String) iter.next();
						// Only the first surface form of an optional word builds a LemmaGloss.
						// Later forms reuse gloss_to_process. This path applies only when optional
						// words and a word order both exist; otherwise an optional word gets a
						// CutPasteGloss like any other.
						if (element.optional && gloss_processed != null) {
							if (first) {
								LemmaGloss lg = new LemmaGloss(spellingLemma);
								Gloss g = (Gloss) new_gloss_processor
										.process(lg);
								gloss_to_process = new MWEntryLemmaGloss(g,
										lemma_group);
								gloss_processed.add(g);
								first = false;
							}
						} else {
							CutPasteGloss cpg = new CutPasteGloss(form,
									spellingLemma);
							Gloss g = (Gloss) new_gloss_processor.process(cpg);
							gloss_to_process = new MWEntryLemmaGloss(g,
									lemma_group);
						}

						gloss_to_process = (Gloss) new_gloss_processor
								.process(gloss_to_process);

						entries.addEntry(new StringCharacterIterator(form),
								form.length(), gloss_to_process);
					}
				}
			}
		}

		// Because lemma_group is at least 0 here, the gloss is always wrapped in an
		// MWValidationGloss carrying the lemma group, tense and word order.
		if (-1 != lemma_group || tense != 0 || word_order != null) {
			if (gloss_processed != null) {
				gloss = (Gloss) new_gloss_processor
						.process(new MWValidationGloss(gloss, tense,
								word_order, (Gloss[]) gloss_processed
										.toArray(new Gloss[gloss_processed
												.size()]), lemma_group));
			} else {
				gloss = (Gloss) new_gloss_processor
						.process(new MWValidationGloss(gloss, tense,
								word_order, null, lemma_group));
			}
		}
		// now the stuff is in the entry index and can be used to build the
		// state machine

		/*
		 * Add the gloss collection to the gloss handler, but if the gloss is
		 * already present, the handler will return it's index instead.
		 */
		final int gcollection_idx = glosses.processNew(gloss);

		if (null != optional && optional.length == intermediate.size()) {
			List word_requests = getAllSequences(intermediate, optional);

			if (!permute) {
				/*
				 * in this case we can simply put the sequences in the the main net
				 */
				for (int i = 0; i < word_requests.size(); ++i)
					net.addMultiple(new NetGeneric.IndexIterator.Empty(),
							(List) word_requests.get(i), INDEX_GLOSS,
							gcollection_idx);
			} else {
				for (int i = 0; i < word_requests.size(); ++i)
					addPermutations((List) word_requests.get(i), gcollection_idx);
			}
		} else if (!permute) {
			net.addMultiple(new NetGeneric.IndexIterator.Empty(),
					intermediate, INDEX_GLOSS, gcollection_idx);
		} else {
			addPermutations(intermediate, gcollection_idx);
		}

		// Balances the processNew call above. It must come after every addition to the net, which
		// all refer to gcollection_idx.
		glosses.processRemove(gcollection_idx);

		updateMaxLength(intermediate.size(), tense);
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Append the contents of the given MWU dictionary.
	 * 
	 * @param dictionary the MWUDictionary to append
	 * @param processor the gloss processor
	 * @throws DLTException if an error occurs appending the dictionary
	 */
	public void append(final MWUDictionary dictionary, final GlossProcessor processor) throws DLTException {
		/*
		 * Make sure that the MWUDictionary being appended is of the same class.
		 */
		if (dictionary.getClass() != getClass())
			throw new DLTException(Messages.getString("error.mwu.incompatible"));
		/*
		 * update everything, starting with the IntegerDictionary
		 */
		doAppend(dictionary, processor);
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Append the given MWU dictionary to this dictionary.
	 * 
	 * @param dictionary the MWUDictionary to append
	 * @param processor a GlossProcessor for processing the GlossCollections
	 * @throws DLTException if an error occurs appending the dictionary
	 */
	void doAppend(final MWUDictionary dictionary, final GlossProcessor processor)
	throws DLTException {
		// append has already checked that the classes match, so this cast holds for calls that
		// come through append.
		final MWUDictionaryImpl src = (MWUDictionaryImpl) dictionary;

		/* make sure that things are ready for modification */
		net.ensureModifyStarted();

		/*
		 * Maps for remapping the indexes from reach of the dictionary being
		 * appended to the index values within this dictionary which will change
		 * as a result of the append. For example, a word that is added with the
		 * append operation may be numbered "5" within the dictionary being appended,
		 * but it may be numbered "10" within this dictionary.
		 */
		HashMap entryMap = new HashMap();
		HashMap lemmaGroupMap = new HashMap();

		/* update everything, starting with the entries */
		entries.append(src.entries, entryMap, lemmaGroupMap, processor);
		// The inverse map turns an index of this dictionary back into the source's index, for
		// queries against src.net.
		final Map inverseEntryMap = Utils.invertMap(entryMap, null);

		class MWUMergerNode implements NetGenericMerger.MergerNode {
			final int base;

			MWUMergerNode(int base) {
				this.base = base;
			}

			public boolean startCopy() throws DLTException {
				return true;
			}

			/**
			 * Source links are renamed into this dictionary's numbering. The renaming does not
			 * keep their order, so they are sorted again.
			 */
			public int[] gatherLinks() {
				int[] links = src.net.gatherNodeLinks(base);
				for (int i = 0; i < links.length; ++i)
					links[i] = Utils.translateThroughMap(links[i], entryMap);
				/* the set must be sorted */
				Arrays.sort(links);
				return links;
			}

			public boolean transitionPresent(int index) {
				return src.net.transitionPresent(base, Utils
						.translateThroughMap(index, inverseEntryMap));
			}

			/**
			 * Only the gloss transition carries a value to copy. Lemma groups inside
			 * MWValidationGlosses are renamed through lemmaGroupMap, because entries.append may
			 * renumber them.
			 */
			public Object transitionValue(int index) throws DLTException {
				if (index != INDEX_GLOSS)
					return null;
				final GlossCollection results = (GlossCollection) src.glosses
						.getGlossByIdx(src.net.transitionValue(base, index));
				final GlossCollection mapped_results = new GlossCollection();
				for (Iterator idx = results.iterator(); idx.hasNext();) {
					final Gloss gloss = (Gloss) idx.next();
					if (!(gloss instanceof MWValidationGloss))
						mapped_results.add(gloss);
					else {
						MWValidationGloss m_gloss = ((MWValidationGloss) gloss);
						mapped_results.add((MWValidationGloss) m_gloss
								.copyNewLemmaGroup(Utils.translateThroughMap(m_gloss.getLemmaGroupIndex(), lemmaGroupMap)));
					}
				}
				return processor.process(mapped_results);
			}

			public NetGenericMerger.MergerNode getTransition(int index) {
				// The caller passes an index in this dictionary's numbering; src.net needs the
				// source's.
				index = Utils.translateThroughMap(index, inverseEntryMap);
				final int nodeValue = src.net.transitionValue(base, index);
				return new MWUMergerNode(nodeValue);
			}

			public void finalizeCopy() {
			}
		}

		net.attachFSA(new NetGeneric.IndexIterator.Empty(),
				new MWUMergerNode(src.net.first_base()));

		/* update max length, too, of course */
		max_mwu_length = Math.max(max_mwu_length, src.max_mwu_length);
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Update the current maximum MWU size.
	 * 
	 * @param size
	 *            size of an MWU
	 * @param flags
	 *            tense information
	 */
	void updateMaxLength(int size, int flags) {
		// The tense value is added to the word count. For 3 words with tense 2 the recorded length
		// is 5.
		int real_size = size + flags;

		if (max_mwu_length < real_size)
			max_mwu_length = real_size;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Permute the given MWU, building the permutations into the permutation
	 * net, and attach the root of that network (usually, the net is empty after
	 * the call to this method) to the main net.
	 * 
	 * @param mwu
	 *            is the MWU to permute
	 * @param gcollection
	 *            is a possible gloss collection associated with the MWU
	 */
	void addPermutations(List mwu, int gcollection) throws DLTException {
		// The permutation net lives across calls until endModify drops it, so templates built for
		// earlier MWUs are reused.
		if (null == permutations)
			permutations = new NetGenericImpl(INDEX_FIRST_LINK, null, null);

		/*
		 * Verify that the MWU contains only distinct indices. (Currently, it is
		 * too difficult to generate a clean permutation algorithm for this
		 * case.) In this case, the MWU is added to the main NET, and the
		 * permutation sub-NET is not used.
		 */

		int num_indices = 0;
		// Counts every alternative and the distinct ones. A hash that repeats within or across
		// words makes the counts differ, and then the MWU goes straight into the main net through
		// net.addPermutations.
		Set hashes = new HashSet();
		for (Iterator iter = mwu.iterator(); iter.hasNext();) {
			int[] alternatives = (int[]) iter.next();
			for (int idx = 0; idx < alternatives.length; ++idx)
				hashes.add(new Integer(alternatives[idx]));
			num_indices += alternatives.length;
		}

		/*
		 * Normally, num_indices and num_hashes are equal, but if they differ
		 * then there are duplicates (or an empty alternatives list which should
		 * not occur!), and we insert the MWU directly into the main NET.
		 */
		if (num_indices == hashes.size()) {
			final int mwu_len = mwu.size();

			/* array to retrieve link indices */
			final int[] addresses = { mwu_len + INDEX_FIRST_LINK, 0 };
			final NetGeneric.IndexIterator.Array alp = new NetGeneric.IndexIterator.Array(
					addresses);

			// The permutation net is built once, for the longest MWU seen so far. Positions are
			// written as i + INDEX_FIRST_LINK rather than as word hashes, so every MWU of up to
			// that length can share it. A longer MWU triggers this branch again.
			if (permutations.getMaxIndex() <= addresses[0]) {
				/* initialize the permutations NET with the sequence of distinct indices */
				permutations.setMaxIndex(addresses[0] + 1);

				List guard_ex = new ArrayList(mwu_len);
				for (int i = 0; i < mwu_len; ++i)
					guard_ex.add(new int[] { i + INDEX_FIRST_LINK });
				permutations.addPermutations(alp, guard_ex, INDEX_GLOSS, 0);
			} else { /* attach the permutation network to the main network */
				/*
				 * Check to see if there is already anything set. The transition
				 * at the end is not at the maximum index + 1, but at
				 * INDEX_FIRST_LINK + mwu_len
				 */
				if (!permutations.transitionPresent(permutations.first_base(),
						INDEX_FIRST_LINK + mwu_len)) {
					/*
					 * To-Do: For speed, better to record this when the
					 * permutation-net was built
					 */
					int link_idx, final_link;

					link_idx = permutations.first_base();
					// Follows the transitions from the highest index down to mwu_len +
					// INDEX_FIRST_LINK. The node reached is stored at alp, so the check above
					// finds the transition next time and this walk runs at most once per MWU
					// length.
					for (int i = permutations.getMaxIndex() - 1; i >= addresses[0]; --i)
						link_idx = permutations.transitionValue(link_idx, i);

					/* set the final link index */
					final_link = link_idx;

					permutations.modifyEntry(alp,
							new NetGeneric.ChangeEncapsulator.Setter(
									final_link));
					assert permutations.verifyConsistency();
				}
			}

			// now we have our permutation graph in permutation_net,
			// we can add a machine that assigns the correct template.

			MWUPermutationTemplateAssigner assigner = new MWUPermutationTemplateAssigner(
					permutations, mwu, glosses.getGlossByIdx(gcollection));
			NetGenericMerger.MergerNode merger_node = assigner.getMergerNode(alp);
			net.attachFSA(new NetGeneric.IndexIterator.Empty(), merger_node);
		} else {
			net.addPermutations(new NetGeneric.IndexIterator.Empty(), mwu,
					INDEX_GLOSS, gcollection);
		}
	}

	// ---------------------------------------------------------------------------------

	/**
	 * returns all MWU Sequences that should be added to the net, in respect of the
	 * optional words.
	 * 
	 * @param word_ids
	 * @param optional
	 * @return java.util.List if length == # of all possible sequences (single
	 *         addition: length == 1, then not all words are optional)
	 */
	List getAllSequences(List word_ids, boolean[] optional) {
		List sequences = new ArrayList();

		int num_of_words = word_ids.size();

		// add that one sequence, that contains no deleted optional
		// word
		sequences.add(new ArrayList(num_of_words));

		int num_of_sequences = 1;

		// Builds 2^k sequences for k optional words. Before word i is appended, each existing
		// sequence is cloned, so the clone lacks word i. Only the sequences that existed before
		// this word are visited, so new clones are not extended a second time. For [A, B?, C] the
		// result is [[A, B, C], [A, C]]. The clone is shallow, so sequences share the same int[]
		// alternatives.
		for (int i = 0; i < num_of_words; ++i) {
			int num_of_sequences_before = num_of_sequences;
			for (int j = 0; j < num_of_sequences_before; ++j) {
				ArrayList seq = (ArrayList) sequences.get(j);

				if (optional[i]) {
					++num_of_sequences;
					sequences.add(seq.clone());
				}

				seq.add(word_ids.get(i));
			}
		}

		return sequences;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Get the word order.
	 * @param wms a list of MWUElements
	 * @return the (new) word order
	 */
	protected int[] getWordOrder(List wms) {
		int num_words = wms.size();
		SortedSet set = new TreeSet();
		for (Iterator i = wms.iterator(); i.hasNext();) {
			Dictionary.MWUElement element = (Dictionary.MWUElement) i.next();
			if (element.lemma != null)
				set.add(element.lemma);
			else
				return null;
		}

		// Each word gets the rank of its lemma in sorted string order, and equal lemmas share a
		// rank. Lemmas ["of", "kind", "of"] give [1, 0, 1]. One missing lemma makes the whole
		// order null.
		int[] word_order = new int[num_words];
		int index = 0;

		for (Iterator iter = set.iterator(); iter.hasNext(); ++index) {
			String l = (String) iter.next();

			for (int i = 0; i < num_words; ++i) {
				if (l.equals(((Dictionary.MWUElement) wms.get(i)).lemma))
					word_order[i] = index;
			}
		}

		return word_order;
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Which words are optional?
	 * @param wms is the list of MWUElements to query for optional words
	 * @return an array with true at the indexes of an optional word, false otherwise.
	 * May return null if no word is optional.
	 */
	protected boolean[] getOptionalWords(List wms) {
		boolean foundOne = false;
		int num_words = wms.size();
		boolean[] o = new boolean[num_words];
		for (int i = 0; i < num_words; ++i) {
			boolean b = ((Dictionary.MWUElement) wms.get(i)).optional;
			o[i] = b;
			if (b)
				foundOne = true;
		}

		// Returns null rather than an all-false array, so callers can test for the presence of
		// optional words with a null check.
		return (foundOne) ? o : null;
	}

	// ---------------------------------------------------------------------------------

	public void printStatistics(PrintStream out) {
		out.print("Index ");
		entries.printStatistics(out);
		out.print("MWU ");
		net.printStatistics(out);
		out.println("Glosses " + glosses.getGlossCollectionCount()
				+ " max index " + glosses.getHighestIndex());
	}

	// ---------------------------------------------------------------------------------

	public boolean dumpNet(PrintStream out) {
		out.print("Entries ");
		entries.dumpNet(out);
		out.print("MWUs ");
		return net.dumpNet(out);
	}

	// ---------------------------------------------------------------------------------

	public void dumpNet(PrintStream out, int levels) {
		net.dumpNet(out, levels);
	}

	// ---------------------------------------------------------------------------------

	public boolean verifyConsistency() {
		return entries.verifyConsistency() && net.verifyConsistency();
	}

	// ---------------------------------------------------------------------------------

	public void setTransitionToStringMapper(NetGenericStatistics mapper) {
		net.setTransitionToStringMapper(mapper);
	}

	// ---------------------------------------------------------------------------------

	public String transitionToString(int base, int arc) {
		return net.transitionToString(base, arc);
	}

	// ---------------------------------------------------------------------------------

	public Node getNodeInterface() {
		return new MWUNode(net.first_base(), entries.buildInverseMap());
	}

	// ---------------------------------------------------------------------------------

	private class MWUNode implements Node {
		private final int node;

		private final int[] trans;

		private final Map inverseMap;

		MWUNode(int node, Map inverseMap) {
			this.node = node;
			this.inverseMap = inverseMap;

			this.trans = net.gatherNodeLinks(this.node);
		}

		public char get_char(int index) {
			return 0;
		}

		public String get_chars(int index) {
			// Each transition is shown as its word followed by a space, which matches num_chars
			// returning 2.
			return (String) inverseMap.get(new Integer(trans[index])) + " ";
		}

		public int num_chars() {
			return 2; // the index is always occupied by a space
		}

		public int num_trans() {
			return trans.length;
		}

		public void dispose() {
			// do nothing
		}

		public Object getGloss() {
			if (net.transitionPresent(node, INDEX_GLOSS))
				return glosses.getGlossByIdx(net.transitionValue(node,
						INDEX_GLOSS));
			else
				return null;
		}

		public Node get_trans(int index) {
			return new MWUNode(net.transitionValue(node, trans[index]),
					inverseMap);
		}

		public boolean isFinal() {
			return net.transitionPresent(node, INDEX_GLOSS);
		}

		/**
		 * Single characters are never matched; always returns null.
		 */
		public Node next(char c) {
			return null;
		}

		/**
		 * Get a node from this node's descendants for an exact match.
		 */
		public Node next(CharacterIterator iter) {
			final int initial_pos = iter.getIndex();
			// Measures the word up to the next space or the end of the text. On a match the
			// iterator is moved past the word and one following character. For "new york" starting
			// at 0, word_len is 3 and the iterator ends at 4. With no match the iterator is
			// restored to its start.
			for (char c = iter.current(); c != '\u0020' && c != CharacterIterator.DONE; c = iter.next())
				;
			final int word_len = iter.getIndex() - initial_pos;
			iter.setIndex(initial_pos);
			final Node next = nextRestricted(iter, word_len);

			if (null != next) {
				iter.setIndex(initial_pos + word_len);
				iter.next();
			}
			return next;
		}

		public Node nextRestricted(CharacterIterator iter, int limit) {
			final PerfectWordHash.Query handle_result = entries.performQuery(iter, limit);

			if (net.transitionPresent(node, handle_result.hash))
				return new MWUNode(net.transitionValue(node, handle_result.hash),
						inverseMap);
			return null;
		}
	}

	// ---------------------------------------------------------------------------------

	/**
	 * Dummy normalizer. normalized_form == surface_form.
	 */
	static class EmptyNormalizer implements PerfectWordHash.Normalizer {
		public void normalize(final PerfectWordHash.Query handle) {
			handle.nf_length = handle.sf_length;
			handle.normalized_form = handle.surface_form;

		}

	}

	/**
	 * Normal Integer Hash.
	 */
	static class JavaStringHash implements PerfectWordHash.StringHash {

		public int getHash(final CharacterIterator iter, final int length) {
			/*
			 * Evaluate the polynomial in reverse order, i.e. starting with the
			 * last character:
			 *
			 * P(x) = Sum( a_i * x^i )
			 */

			int hash = 0;
			int exp = 1;
			int start_pos = iter.getIndex();

			// Evaluates the polynomial from the last character back, multiplying the weight by 31
			// each step, so the result matches String.hashCode for the same characters, with the
			// same silent int overflow. For "ab": 'b' (98) * 1 + 'a' (97) * 31 = 3105. For a
			// length of 0 the iterator is left untouched and the hash is 0; otherwise the iterator
			// ends on start_pos.
			for (int i = start_pos + length - 1; i >= start_pos; --i) {
				iter.setIndex(i);
				hash += iter.current() * exp;
				exp = (exp << 5) - exp; // equals * 31
			}

			return hash;
		}
	}
}
