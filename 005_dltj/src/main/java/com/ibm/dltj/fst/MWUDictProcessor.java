package com.ibm.dltj.fst;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.fst.MWUParser.CreateMWUInfo;
import com.ibm.dltj.fst.MWUParser.IBufferedInfo;
import com.ibm.dltj.fst.PerfectWordHash.Query;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Supporting class for processing/looking up MWUs.
 */
public class MWUDictProcessor {

	static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n"; }
	final MWUDictionaryImpl dict;
	final Query query_holder;
	/**
	 * The head is a sentinel at the network root; real states follow it, and new states are linked
	 * in right after the state that spawned them.
	 */
	MWState states; //header to the start of the linked list containing all active states to be processed
	MWState res_list; //header to the start of the linked list containing results from state extraction
	MWUParser mwuParser;
	/** Object for keeping extracted information before normalization levels processing them */
	private List<IBufferedInfo> buffer = new ArrayList<IBufferedInfo>();



	/** Reset list of states and prepare for processing. */
	public void processReset() {
		res_list = null;
		// A fresh sentinel at the root, which processEntry asserts; the results list is dropped.
		states = new MWState();
	}

	/** Creates and processes states generated from an MWU dictionary query.
	 * 
	 * @param sf_start start offset of the token
	 * @param sf_end end offset of the token
	 * @param tmp_misses_before temporary counter used to create a separation count for compounds
	 * @param tmp_misses_after temporary counter used to create a separation count for compounds
	 * @return The start offset of an extracted MWU, or -1 if no MWU was extracted.
	 * 
	 */
	public int processEntry(int sf_start, int sf_end, int tmp_misses_before, int tmp_misses_after) {

		mwuParser.input.setIndex(sf_start);
		Query query_holder = this.query_holder;
		query_holder.sf_length = sf_end-sf_start;
		// The query can hold alternative normalizations chained through next; each one is tried as
		// a transition.
		dict.entries.performQuery(query_holder);
		assert states.node==dict.net.first_base();
		Query query = query_holder;
		// A new state is linked right after the sentinel, or the sentinel itself comes back. In
		// both cases its next is the first state that existed before this token, so the loop below
		// advances only those older states.
		MWState initial_mw_state = states.processTransition(query, sf_start, sf_end, tmp_misses_before, tmp_misses_after);
		MWState next_states = initial_mw_state.next;
		while(query.next!=null) {
			query = query.next;
			states.processTransition(query, sf_start, sf_end, tmp_misses_before, tmp_misses_after);
		}

		while(next_states != null) {
			Query surface_form = query_holder;
			// nnext_states is taken before any other change so that children linked in after
			// next_states are not advanced by this same token.
			MWState initial_word_state = next_states.processTransition(surface_form, sf_start, sf_end, tmp_misses_before, tmp_misses_after);
			MWState nnext_states = initial_word_state.next;
			while (surface_form.next != null) {
				surface_form = surface_form.next;
				MWState alt_state = next_states.processTransition(surface_form, sf_start, sf_end, tmp_misses_before, tmp_misses_after);
				// the first successor made stays directly before nnext_states
				if (initial_word_state == next_states)
					initial_word_state = alt_state;
			}

			// With compounds, misses are counted through incrementMissesCounter instead.
			if (mwuParser.compound_group_start < 0) {/* no compounds */
				// processMiss can unlink next_states by setting initial_mw_state.next past it; the
				// state it returns is the predecessor used for the next older state.
				initial_mw_state= next_states.processMiss(initial_mw_state, initial_word_state, mwuParser.maxMWULength, mwuParser.maxMWUMisses);
			}
			next_states = nnext_states;
		}

		if (res_list != null){
			return extractMWUsFromResults();
		}else{
			return -1;
		}

	}

	/** Moves final states to the result list, keeps the states ending at sf_end
	 * and extracts the MWUs.
	 * 
	 * @param sf_end end of the received token position offset. Used for comparing with the
	 * positions stored when the states were created
	 * @return true if any state ending at sf_end remains active, false otherwise.
	 * 
	 */
	public boolean processResults(int sf_end) {
		boolean found = false;
		MWState previous = states;
		MWState current = states.next;
		while(current != null) {
			// Saved first because moveToResList overwrites current.next.
			MWState next = current.next; 
			// moveToResList must run first: it moves final states to the results even when they
			// end at sf_end. Swapping the operands would skip that move.
			if (!current.moveToResList() && sf_end == current.end) {
				found = true;
				previous = current;
			}else
				previous.next = next;
			current = next;
		}

		extractMWUsFromResults();
		return found;
	}

	private int extractMWUsFromResults(){
		int lastMwuStart = -1;
		MWState current = res_list;
		while(current != null) {
			int[] starts = null;
			int[] ends = null;
			int mwuStartIndex = -1;
			int [] glossesToIgnore = current.validation_glosses_to_ignore;
			// Only nodes with a transition keyed 3 reach res_list; that transition's value indexes
			// the gloss collection.
			GlossCollection referencedGlosses = dict.glosses.getGlossByIdx(dict.net.transitionValue(current.node, 3));
			boolean[] accepted = new boolean[referencedGlosses.size()];
				
			int i=0;
			for (Gloss gloss : referencedGlosses) {
				if (!ignoreGloss(glossesToIgnore, i) && checkConstraints(current, gloss)) {
					accepted[i] = true;
					// Walking parents back to the sentinel yields the word count. mwuStartIndex is
					// the start of the first word, and offsets are made relative to it. Words at
					// 10-13 and 14-20 give starts {0,4} and ends {3,10}.
					if(starts==null){/* the offsets are computed only once per result state */
						int count = 0;
						for(MWState runner = current; runner != states; runner = runner.parent) {
							count++;
							if(runner.parent==states)
								mwuStartIndex = runner.start;
						}
						starts = new int[count];
						ends = new int[count];
						for(MWState runner = current; runner != states; runner = runner.parent) {
							count--;
							starts[count] = runner.start-mwuStartIndex;
							ends[count] = runner.end-mwuStartIndex;
						}
					}
					MWGloss userGloss = getMWGloss(starts, ends, current, gloss);
					if (userGloss != null) {
						lastMwuStart = mwuStartIndex;
						// Output styles 1 and 3, and runs with no tokenized word yet, add the MWU
						// with its own bounds. Otherwise its bounds are mapped onto buffered
						// entries.
						if (mwuParser.mwOutputStyle != 1 && mwuParser.mwOutputStyle != 3) {
							if(mwuParser.endOfLastTokenizedWord==-1)
								buffer.add(new CreateMWUInfo(1, mwuStartIndex, ends[ends.length-1]+mwuStartIndex, userGloss));
							else /* this is just an MWU, we have to skip containing words and overlaps */
								addMWUToBuffer(mwuStartIndex, ends[ends.length-1]+mwuStartIndex, userGloss);
						} else {
							buffer.add(new CreateMWUInfo(1, mwuStartIndex, ends[ends.length-1]+mwuStartIndex, userGloss));
						}
					}
				}
				i++;
			}
			current = current.next;			
		}

		// Cleared so the same result states are never extracted twice.
		res_list = null; //Reset results list.
		return lastMwuStart;
	}

	/** Adds an MWU to the buffer, using the boundaries reported by the buffered entries.
	 * The beginning and the end are looked up separately.
	 * */
	private void addMWUToBuffer(int mwuStart, int mwuEnd, Gloss gl){
		IBufferedInfo info;
		Iterator<IBufferedInfo> it;
		int newStart = -1; 
		int newEnd = -1; 
		// The first buffered entry that reports each boundary wins. If either boundary is never
		// found, nothing is added (the asserts fire only with -ea).
		for(it = buffer.iterator(); it.hasNext(); ) {
			info = it.next();
			if(newStart==-1)
				newStart = info.checkBoundaryBegin(mwuStart);
			if(newEnd==-1)
				newEnd = info.checkBoundaryEnd(mwuEnd);
			if(newStart>-1&& newEnd>-1){ /* both boundaries found */
				break;
			}
		}
		assert newStart!=-1;
		assert newEnd!=-1;
		if(newStart!=-1&& newEnd!=-1){
			/* adjust MWGloss if necessary */
			if(newStart!=mwuStart){
				gl = ((MWGloss)gl).getCopyWithAdjustedOffsets(mwuStart, newStart);
			}
			buffer.add(new CreateMWUInfo(1, newStart, newEnd, gl));
		}
	}

	private boolean ignoreGloss(int[] glossesToIgnore, int i) {
		// A null list ignores nothing; i is the gloss's position in the referenced collection.
		if (glossesToIgnore == null) return false;
		for(int index : glossesToIgnore) {
			if(index==i) return true;
		}
		return false;
	}

	/**
	 * Checks whether the separation of the words matched by the state is allowed by the gloss.
	 * @param state the final state of the MWU
	 * @param gloss the gloss to check
	 */
	private boolean checkConstraints(MWState state, Gloss gloss) {
		if(gloss instanceof MWValidationGloss) {
			// Cumulative misses before the last word already exceed the allowed separation.
			if(state.separation_num > ((MWValidationGloss)gloss).getSeparationNumber())
				return false;
			int last_cg_start = -1;
			int last_cg_end = -1;
			int final_misses = 0;
			int max_misses_in_block = 0;
			// Within one compound group, the misses before its parts count once, as their maximum.
			// Plain words add all of theirs: group parts with 1 and 2 plus a word with 1 make 3.
			// The sentinel adds 0.
			for(MWState run=state; run!=null; run=run.parent) {
				if(run.compound_start == -1) {
					final_misses += run.tmp_misses_before;
				}
				else {
					if(run.compound_start == last_cg_start && run.compound_end == last_cg_end) {
						max_misses_in_block = Math.max(max_misses_in_block, run.tmp_misses_before);
					}
					else {
						final_misses += max_misses_in_block;
						max_misses_in_block = run.tmp_misses_before;
						last_cg_start = run.compound_start;
						last_cg_end = run.compound_end;
					}
				}
			}
			final_misses += max_misses_in_block;
			if(state.separation_num + final_misses > ((MWValidationGloss)gloss).getSeparationNumber())
				return false;
		}
		else {
			// Glosses without validation data accept only adjacent words.
			if(state.separation_num > 0)
				return false;
		}
		return true;
	}

	/**
	 * Counts a miss for every active state.
	 */
	public void incrementMissesCounter() {
		MWState current = states.next;
		MWState queue_tail = states;
		while(current != null) {
			MWState next = current.next; 
			// queue_tail is the last kept state, so a dropped state can be unlinked from behind.
			queue_tail = current.processMissAfterCompound(queue_tail, current, mwuParser.maxMWULength, mwuParser.maxMWUMisses);
			current = next;
		}
	}

	/** Sort-of factory method for MWGloss.
	 * 
	 * @param starts starts contains start offset of subgroups of the MWEntry mwuStart positions
	 * @param ends ends contains end offset of subgroups of the MWEntry mwuEnd positions
	 * @param state the final state of the MWU
	 * @return The complete MWGloss containing the user glosses
	 */
	@SuppressWarnings("unchecked")
	private MWGloss getMWGloss(int[] starts, int[] ends, MWState state, Gloss fullGloss) {
		Gloss userGloss = null;
		List<List<LemmaGenerator>> lemmas = null;
		boolean userGlossHasLemmas = false;
		userGloss = fullGloss;
		if(fullGloss instanceof MWValidationGloss) {
			MWValidationGloss validationGloss = (MWValidationGloss) fullGloss;
			if(validationGloss.getUserGloss() instanceof LemmaGenerator) {
				userGloss = validationGloss.getUserGloss();
				userGlossHasLemmas = true;
			}
			else if(validationGloss.getUserGloss() instanceof MidGloss && ((MidGloss) validationGloss.getUserGloss()).getLemmaGloss() !=null) {
				userGloss = validationGloss;
				userGlossHasLemmas = true;
			}
			// When the user gloss carries lemmas, lemmas stays null, and the walk below only
			// checks that each word has a lemma gloss in the group.
			if(!userGlossHasLemmas)
				lemmas = new ArrayList<List<LemmaGenerator>>(starts.length);
			int lemmaGroup = validationGloss.getLemmaGroupIndex();
			MWState run = state;
			// The walk runs from the last word to the first, so lemmas is in reverse word order.
			while(run!=states) {
				if(lemmaGroup!=-1 && run.lemma_gloss instanceof GlossCollection) {
					GlossCollection collection = (GlossCollection) run.lemma_gloss;
					List<LemmaGenerator> result = new ArrayList<LemmaGenerator>(1);
					assert (collection != null);

					MWEntryLemmaGloss lemmaGloss = null;
					for(Gloss gloss : collection) {
						MWEntryLemmaGloss glossFromCollection = (MWEntryLemmaGloss) gloss;
						if (glossFromCollection.getLemmaGroup()!=lemmaGroup) continue;
						lemmaGloss = glossFromCollection;
						if(userGlossHasLemmas)
							break;
						result.add(lemmaGloss);
					}
					// A word without a lemma in the required group rejects this gloss; the caller
					// skips null.
					if (lemmaGloss==null) return null;

					assert lemmaGloss!=null && lemmaGloss.getLemmaGroup()==lemmaGroup;

					if(!userGlossHasLemmas)
						lemmas.add(result);
				}
				else {
					if(!userGlossHasLemmas) {
						if(run.lemma_gloss instanceof LemmaGenerator){
							List<LemmaGenerator> result = new ArrayList<LemmaGenerator>(1);
							result.add((LemmaGenerator)run.lemma_gloss);
							lemmas.add(result);
						}else{
							List<LemmaGenerator> result = new ArrayList<LemmaGenerator>(1);
							result.add(null);
							lemmas.add(result);
						}
					}
				}
				run = run.parent;
			}
		}
		return MWGloss.createMWGloss(starts, ends, userGloss, lemmas);
	}

	/**
	 * Sets the analyzer and the surface form used for the queries.
	 * @param analyzer the analyzer
	 * @param surface_form the text being processed
	 */
	public void reset(UniLexAnalyzer analyzer, CharacterIterator surface_form) {
		query_holder.surface_form = surface_form;
		query_holder.analyzer = analyzer;
	}

	public void close() {
		dict.clearThreadLocalStorage();		
	}

	/** Constructor. */
	public MWUDictProcessor(MWUParser mwuParser, MWUDictionaryImpl dict, List<IBufferedInfo> buffer) {
		super();
		this.buffer = buffer;
		this.dict = dict;
		this.mwuParser = mwuParser;
		this.query_holder = new Query();
	}

	/* ***************** INNER CLASSES ********************** */

	/** Inner class used for creating new MW states. */
	private class MWState {
		/** The node of the MWU network reached by this state. Used for getting the glosses associated
		 * with an MWU.
		 */
		final int node;
		/** The number of misses encountered which is used for separating words inside an MWU. */
		private int misses;
		/**
		 * Chain back to the sentinel; it gives the word offsets and the lemma of each word.
		 */
		MWState parent;
		/** The next MWState object. This is used for keeping the queue. */
		MWState next;
		/** The gloss associated to a word, such as an inflection. */
		Object lemma_gloss;
		int start, end;

		int separation_num;
		private final int word_count;

		private boolean increase_miss_count = true;

		int tmp_misses_before = 0;
		private int tmp_misses_after = 0;
		int compound_start = -1;
		int compound_end = -1;
		
		/** DL gloss can have constraints not to return it if 
		 * particular glosses exists for the query. 
		 */
		int [] validation_glosses_to_ignore = null;

		/**
		 * The sentinel sits at the root, which must never be final.
		 */
		MWState() {
			node = dict.net.first_base();
			this.misses = 0;
			this.parent = null;
			this.separation_num = 0;
			this.word_count = 0;
			assert !dict.net.transitionPresent(node, 3);
		}

		MWState(int node, int misses, MWState parent, MWState next, int start, int end, Query holder) {
			this.node = node;
			this.misses = misses;
			this.parent = parent;
			this.next = next;
			// The looked-up gloss is preferred; the normalization data serves when there is none.
			this.lemma_gloss = (holder.gloss != null) ? holder.gloss : holder.normalization_data;
			this.start = start;
			this.end = end;
			// separation_num is the cumulative miss count before this word.
			separation_num = parent.misses;
			word_count = parent.word_count+1;
		}

		MWState processTransition(Query query, int sf_start, int sf_end, int tmp_misses_before, int tmp_misses_after) {
			if(mwuParser.compound_group_start>=0)
				return processTransitionCompPart(query, sf_start, sf_end, tmp_misses_before, tmp_misses_after);
			else
				return processTransitionWord(query, sf_start, sf_end);
		}

		MWState processTransitionCompPart(Query query, int sf_start, int sf_end, int tmp_misses_before, int tmp_misses_after) {
			if(dict.net.transitionPresent(node, query.hash)) {
				int new_node = dict.net.transitionValue(node, query.hash);
				next = new MWState(new_node, misses, this, next, sf_start, sf_end, query);
				next.tmp_misses_after = tmp_misses_after;
				// The first word after the root gets no misses-before.
				if(this != states)
					next.tmp_misses_before = tmp_misses_before;
				next.compound_start = mwuParser.compound_group_start;
				next.compound_end = mwuParser.compound_group_end;
				// The next miss counting pass will skip this new compound state once.
				next.increase_miss_count = false;
				// In the same compound group, one miss is removed per consecutive part of that
				// group in the chain, never going below zero.
				if(compound_start == mwuParser.compound_group_start && compound_end == mwuParser.compound_group_end) {
					MWState run = this;
					while(next.tmp_misses_before>0) {
						next.tmp_misses_before--;
						run = run.parent;
						if(run==null || run.compound_start!=mwuParser.compound_group_start || run.compound_end!=mwuParser.compound_group_end)
							break;
					}
				}
				else
					next.tmp_misses_before += this.tmp_misses_after;
				return next;
			}
			else {
				return this;
			}
		}

		MWState processTransitionWord(Query query, int sf_start, int sf_end) {
			if(dict.net.transitionPresent(node, query.hash)) {
				int new_node = dict.net.transitionValue(node, query.hash);
				next = new MWState(new_node, misses, this, next, sf_start, sf_end, query);
				next.tmp_misses_before += tmp_misses_after;
				return next;
			}
			else {
				return this;
			}
		}

		MWState processMiss(MWState q_end, MWState goto_next, int maxMWULength, int maxMWUMisses) {
			misses++;
			// Kept while both limits hold. With maxMWUMisses 2, maxMWULength 4 and 3 words, a
			// second miss gives 5 > 4 and ends the state.
			if(misses<=maxMWUMisses) {
				if(misses+word_count<=maxMWULength)
					return goto_next;
			}
			// An ended state goes to the results when its node completes an MWU, and is discarded
			// otherwise.
			if(dict.net.transitionPresent(node, 3)) {
				q_end.next = next;
				next = res_list;
				res_list = this;
				if (goto_next == this) return q_end;
				return goto_next;
			}
			else {
				q_end.next = next;
				if (goto_next == this) return q_end;
				return goto_next;
			}
		}

		boolean moveToResList() {
			if(dict.net.transitionPresent(node, 3)) {
				next = res_list;
				res_list = this;
				return true;
			}
			else
				return false;
		}

		/**
		 * Counts a miss unless the state was just created for a compound part.
		 * @param queue_tail the last kept state of the queue
		 * @param goto_next the state to continue with
		 * @return the state to continue with
		 */
		MWState processMissAfterCompound(MWState queue_tail, MWState goto_next, int maxLength, int maxMisses) {
			if(!increase_miss_count) {
				// The flag is reset so that later misses are counted.
				increase_miss_count = true;
				return this;
			}
			return processMiss(queue_tail, goto_next, maxLength, maxMisses);
		}

		public String toString() {
			if(next==null) {
				return ""+node;
			}
			else {
				return ""+node + ", " + next.toString();
			}
		}
	}	/* END of MWState */
}
