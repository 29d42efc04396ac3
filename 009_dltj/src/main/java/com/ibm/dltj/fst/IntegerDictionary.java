/*
 * Maps strings to unique integer hashes, and optionally to gloss collections, by storing each
 * normalized string as a path of character links in a transition net. A node ending an entry
 * carries an INDEX_ENTRY value holding a probe offset, and may carry an INDEX_LEMMA_GLOSS value
 * holding a gloss collection index. The final hash is rebuilt from the string's base hash plus
 * that offset. Offsets are chosen against hashes_used, which startModify fills from the existing
 * entries and endModify clears, so entries are added between those two calls. append merges
 * another dictionary by renumbering its lemma groups first and then copying its net through a
 * merger node that translates characters, entry hashes and glosses.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class IntegerDictionary implements PerfectWordHash, NetGenericStatistics, NetGenericInitializer {
	static String getCopyright() {
		return(
			"\n\n" +
			"Licensed Materials - Property of ExampleCo\n" +
			"ASW16ZZ\n" +
			"(C) Copyright ExampleCo Corp. 2003, 2008. All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n");
	}		

	public static CharacterMap createCharacterMap() {
		// Character links are numbered from INDEX_FIRST_LINK, leaving indices 1 to 3 free for the
		// unmapped, entry and lemma-gloss transitions.
		return new CharacterMap(INDEX_FIRST_LINK, 3);
	}
	
	final NetGeneric net;

	final CharacterMap char_map;
	final GlossCollectionHandler glosses;
	final Normalizer normalizer;
	final StringHash hasher;

	/**
	 * Integer hashes already handed out, so that probing never gives two entries the same value.
	 */
	final Set hashes_used;
	/**
	 * Cleared by load so that the gloss reference counts are rebuilt from the freshly loaded net
	 * on the next startModify.
	 */
	private boolean glossesRefCountInitialized = false;

	// strings and normalized strings come in, hashes and gloss collections come out
	public IntegerDictionary(
			NetGenericInitializer initializer,
			CharacterMap cmap,
			GlossCollectionHandler gc_handler,
			Normalizer n,
			StringHash hash) {
		
		glosses = gc_handler;
		// With no initializer given, this dictionary initializes the net itself.
		net = new NetGenericImpl(INDEX_FIRST_LINK, new 
				NetGenericGlossManipulator(glosses,null), (initializer==null?this:initializer));
		char_map = (cmap==null ? createCharacterMap() : cmap);
		char_map.attachToNet(net);
		net.setTransitionToStringMapper(this);

		normalizer = n;
		hasher = hash;
		hashes_used = new HashSet();
	}

	public void reset() {
		net.reset();
		char_map.reset();
		hashes_used.clear();
	}
	
	public void startModify() throws DLTException {
		net.startModify();
		char_map.startModify();

		// rebuild the set of hashes already taken by the existing entries
		applyForEachEntry("",net.first_base(),new EntryProcessor() {
			public void apply(String entry,int gloss_pos) {
				hashes_used.add(new Integer(getHash(
						hasher.getHash(new StringCharacterIterator(entry),entry.length()),gloss_pos)));
			}
		});
		
		if(!glosses.buildStarted()) {
			glosses.startBuild(true);
			glosses.create_collections(); 
		}

		// Runs only once per loaded net, because processNewReference counts every gloss index
		// found at INDEX_LEMMA_GLOSS and repeating it would count them twice.
		if(!glossesRefCountInitialized) {
			net.forAllInstances(INDEX_LEMMA_GLOSS, new NetGeneric.ChangeEncapsulator() {
				public int Apply(int original) throws DLTException {
					return(glosses.processNewReference(original));
				}});
			glossesRefCountInitialized = true;
		}
	}

	public void endModify() {
		net.endModify();
		char_map.endModify();
		hashes_used.clear();
	}
	
	public boolean isEmpty() {
		return net.isEmpty();
	}
	
	public int getMaxHash() {
		// one past the largest value getHash can return
		return HASH_MASK + 1 + INDEX_FIRST_LINK; 
	}

	public void load(DataInput in) throws IOException, DLTException {
		// The character map is read first because its maximum index sizes the net before the net
		// data is read; save writes the two in the same order.
		char_map.load(in,net);
		net.setMaxIndex(char_map.getMaxIndex());
		NetGenericFactory.load(in,net);
		
		glossesRefCountInitialized  = false; // gloss reference counts are recomputed in startModify
	}

	public long save(DataOutput out) throws IOException, DLTException {
    	long bytes_used = 0;
    	bytes_used += char_map.save(out,net);
    	bytes_used += NetGenericFactory.save(out,net);
    	return(bytes_used);
	}

	// some stuff to support the public interface
	private static interface EntryProcessor {
		public void apply(String to_process,int at);
	}
	/**
	 * Walks the net depth first and rebuilds each entry's string by inverting every link index
	 * back to its character, so the recursion depth equals the longest entry's length.
	 */
	private void applyForEachEntry(String accumulated,int at,EntryProcessor actor) {
		// first, any at this node
		if(net.transitionPresent(at,INDEX_ENTRY)) {
			// if there's an entry, call the applicator
			actor.apply(accumulated,net.transitionValue(at,INDEX_ENTRY));
		}
		
		// second, any below this node...
		for(int c=INDEX_FIRST_LINK; c<net.getMaxIndex(); c++) {
			if(net.transitionPresent(at,c)) {
				applyForEachEntry(accumulated + char_map.invert(c),
						net.transitionValue(at,c),actor);
			}
		}
	}
	
	
	// some utility functions
	static final int INDEX_UNMAPPED = 1;  		  // reserved for unmapped character
	static final int INDEX_ENTRY = 2;            // holds the hash offset of an entry
	static final int INDEX_LEMMA_GLOSS = 3;
	static final int INDEX_FIRST_LINK = 4;
	
	static final int GLOSS_NOT_PRESENT = -1;
	/**
	 * A hash of 1 can never collide with a real hash, because getHash always adds INDEX_FIRST_LINK
	 * and so returns at least 4.
	 */
	static final int ENTRY_NOT_PRESENT = INDEX_UNMAPPED;

	static final int HASH_INDEX_STAGES = 3;
	static final int HASH_BITS = 21;
	static final int HASH_MASK = (1<<HASH_BITS)-1;

	/**
	 * Linear probing: if getHash(h,0) and getHash(h,1) are taken, the loop stops at 2, reserves
	 * getHash(h,2) and returns 2.
	 */
	int selectHashOffset(int approximate_hash) throws DLTException {
		int offset = 0;

		// the basic, open hash algorithm... increment the hash until a free one is found
		while(hashes_used.contains(new Integer(getHash(approximate_hash,offset)))) {
			++offset;
		}
		
		// reserve the chosen hash right away so later entries do not collide with it
		hashes_used.add(new Integer(getHash(approximate_hash,offset)));
		
		return(offset);
	}
	
	public Query addEntry(CharacterIterator surface_form, int sf_length, Gloss gloss) throws DLTException {
		// **** normalize the surface form ****
		Query query = new Query();
		query.surface_form = surface_form;
		query.sf_length = sf_length;
		
		normalizer.normalize(query);

		return addQueryResult(query, gloss);
	}

	public Query addNormalizedEntry(CharacterIterator normalized_form, int nf_length, Gloss gloss) throws DLTException{
		Query query = new Query();
		query.normalized_form = normalized_form;
		query.nf_length = nf_length;

		return addQueryResult(query, gloss);
	}
	
	private Query addQueryResult(Query query, Gloss gloss) throws DLTException {

		// **** add to the net - the entry ****
		// make hash from normalized entry
		int start = query.normalized_form.getIndex();
		int offset = -1, hash = hasher.getHash(query.normalized_form,query.nf_length);
		query.normalized_form.setIndex(start);
		
		// find out whether we're adding a new entry or overwriting (actually getting the old glosses); get the hash
		int existing_gloss = GLOSS_NOT_PRESENT;
		if(!net.isEmpty()) {
			int existing_loc = net.getEntry(char_map.makeIterator(query.normalized_form,query.nf_length,0));
			if(net.transitionPresent(existing_loc,INDEX_ENTRY)) {
				offset = net.transitionValue(existing_loc,INDEX_ENTRY);
				if(net.transitionPresent(existing_loc,INDEX_LEMMA_GLOSS)) {
					existing_gloss = net.transitionValue(existing_loc,INDEX_LEMMA_GLOSS);
				}
			}
		}

		// An offset of -1 means the string had no entry yet; an existing entry keeps its offset,
		// so its hash stays unchanged and only its glosses change.
		if(offset == -1) {
			// a new entry: find a free hash offset and store it in the net
			offset = selectHashOffset(hash);
			query.normalized_form.setIndex(start);
			net.modifyEntry(char_map.makeAddingIterator(query.normalized_form,query.nf_length,INDEX_ENTRY),
					new NetGeneric.ChangeEncapsulator.Setter(offset));
		}

		// *** add to the net - the gloss ****
		if(gloss != null) {
			query.normalized_form.setIndex(start);
			LemmaGlossAdder lga = new LemmaGlossAdder(gloss);
			net.modifyEntry(char_map.makeAddingIterator(query.normalized_form,query.nf_length,INDEX_LEMMA_GLOSS),lga);
			query.gloss = lga.gc_after_add;
		} else {
			query.gloss_index = GLOSS_NOT_PRESENT;
			query.gloss = (GlossCollection) glosses.getGlossByIdx(existing_gloss);
		}

		query.hash = getHash(hash,offset);

		return(query);
	}
	
	/**
	 * Example: with a base hash of 2097151 and an offset of 1, the sum 2097152 masked to 21 bits
	 * is 0, which yields 4.
	 */
	int getHash(int base_hash,int offset) {
		return
				// we start with the regular hash
				((base_hash+offset)
				
				// we strip off any extra bits so it fits into the correct part of the word
				& HASH_MASK) 
				
				// and reserve the first couple to be used to indicate non-present words
				+ INDEX_FIRST_LINK;
	}
	
	public Query performQuery(Query buffer,
			CharacterIterator surface_form,
			int sf_length) {
		Query root = buffer, query;
		root.surface_form = surface_form;
		root.sf_length = sf_length;

		normalizer.normalize(root);

		int id;
		// The normalizer may produce several alternative forms linked through next, and each one
		// is looked up independently.
		for ( query = root; query != null; query = query.next ) {
			int start = query.normalized_form.getIndex();
			id = net.getEntry(char_map.makeIterator(query.normalized_form, query.nf_length, 0));
			if(net.transitionPresent(id,INDEX_ENTRY)) {
				int offset = net.transitionValue(id,INDEX_ENTRY);
				query.normalized_form.setIndex(start);
				query.hash = getHash(
							hasher.getHash(query.normalized_form,query.nf_length),offset);
				if(net.transitionPresent(id,INDEX_LEMMA_GLOSS)) {
					int gloss_index = net.transitionValue(id,INDEX_LEMMA_GLOSS);
					query.gloss = (GlossCollection) glosses.getGlossByIdx(gloss_index);
				} else {
					query.gloss = null;
				}
			} else {
				// Strings with no entry get ENTRY_NOT_PRESENT, which lies below every real hash.
				query.hash = ENTRY_NOT_PRESENT;
				query.gloss = null;
			}
		}
		return root;
	}

	/**
	 * Fills a map from each entry's hash back to its string, recomputing the hash in the same way
	 * as performQuery.
	 */
	private void buildInverseMap(int pos,String prefix,Map to_fill) {
		if(net.transitionPresent(pos,INDEX_ENTRY)) {
			to_fill.put(new Integer(
					getHash(hasher.getHash(new StringCharacterIterator(prefix),prefix.length()),
					net.transitionValue(pos,INDEX_ENTRY))),prefix);
		}
		for(int c=INDEX_FIRST_LINK; c<net.getMaxIndex(); c++) {
			if(net.transitionPresent(pos,c)) {
				buildInverseMap(net.transitionValue(pos,c),prefix + char_map.invert(c),to_fill);
			}
		}
	}
	public Map buildInverseMap() {
		Map to_fill = new HashMap();
		buildInverseMap(net.first_base(),"",to_fill);
		return(to_fill);
	}
	
	// append two ids, relabeling the lemma_group and entry_id values based on the translations
	// in the maps that are passed in.  new_gloss_processor is applied to every copied gloss collection
	private NetGenericMerger.MergerNode getMergerNode(final IntegerDictionary target_dict,
			final Map translate_entry_id,final Map translate_lemma_group_id, final GlossProcessor new_gloss_processor)  
	{
		// One iterator is shared by every merger node and is re-pointed with setText before each
		// hash.
		final StringCharacterIterator hash_gen = new StringCharacterIterator("");
		// Walks this dictionary's net while the target net is built, presenting each node in the
		// target's character numbering.
		class IDMergerNode implements NetGenericMerger.MergerNode {
			private int base;
			private String string;
			/**
			 * Stays -1 unless startCopy allocated a fresh offset in the target, and only then is
			 * an entry transition copied.
			 */
			private int new_offset = -1;

			IDMergerNode(int start,String accumulated) {
				base = start; 
				string = accumulated;
			}
			
			public boolean startCopy() throws DLTException {
				if(net.transitionPresent(base,INDEX_ENTRY)) {
					int old_offset, current_entry_hash, new_entry = target_dict.net.getEntry(
								target_dict.char_map.makeIterator(string,INDEX_ENTRY)); 
					
					if(new_entry != (old_offset = net.transitionValue(base,INDEX_ENTRY))) {
						hash_gen.setText(string);
						current_entry_hash = hasher.getHash(hash_gen,string.length());
						
						// When the lookup in the target yields -1, a free offset is probed there
						// and its hash is reserved in the target's hashes_used.
						if(new_entry == GLOSS_NOT_PRESENT) {
							// find a new entry
							new_entry = new_offset = target_dict.selectHashOffset(current_entry_hash);
						}
						// Records the change from the hash the entry had here to its hash in the
						// target, so that callers can rewrite stored entry ids.
						if(new_entry != old_offset) {
							// we need to give the entry a new value
							translate_entry_id.put(
									new Integer(getHash(current_entry_hash,old_offset)),
									new Integer(target_dict.getHash(current_entry_hash,new_entry)));
						}
					}
				}

				// make sure every character used here is mapped in the target
				for(int c=INDEX_FIRST_LINK; c<net.getMaxIndex(); c++) {
					if(net.transitionPresent(base,c)) {
						target_dict.char_map.translateAdding(char_map.invert(c));
					}
				}
				
				return true;
			}		
			
			public int[] gatherLinks() {
				// need to translate them (but puts links out of order...)
				int [] translated_links = net.gatherNodeLinks(base);
				for(int z=0; z<translated_links.length; z++) {
					translated_links[z] = target_dict.char_map.translate(
							char_map.invert(translated_links[z]));
				}
				Arrays.sort(translated_links);
				return(translated_links);
			}
	
			public boolean transitionPresent(int trans) {
				switch(trans) {
				case INDEX_UNMAPPED:
					// we don't copy this
					return false;
				case INDEX_ENTRY:
					return (new_offset != -1);  // only entries given a new offset in startCopy
				case INDEX_LEMMA_GLOSS:
					return net.transitionPresent(base,trans);  // from this table, a direct mapping
				default:
					// The incoming index is in the target's numbering, so it is turned back into a
					// character and then into this map's index.
					return net.transitionPresent(base,char_map.translate(target_dict.char_map.invert(trans))); 
				}
			}
			
			public Object transitionValue(int trans) throws DLTException {
				switch(trans) {
				case IntegerDictionary.INDEX_ENTRY:
					return(new Integer(new_offset));
				case IntegerDictionary.INDEX_LEMMA_GLOSS:
					// The copy gives every multi-word lemma gloss its renumbered lemma group;
					// other glosses are copied as they are, and the processor sees the result.
					GlossCollection orig_gloss = (GlossCollection) glosses.getGlossByIdx(net.transitionValue(base,trans));
					GlossCollection to_return = new GlossCollection();
					for(Iterator iter = orig_gloss.iterator(); iter.hasNext(); ) {
						Gloss of_interest = (Gloss) iter.next();
						if(of_interest instanceof MWEntryLemmaGloss) {
							MWEntryLemmaGloss for_change = (MWEntryLemmaGloss) of_interest;
							to_return.add(for_change.copyNewLemmaGroup(Utils.translateThroughMap(
									for_change.getLemmaGroup(),translate_lemma_group_id)));
						} else {
							to_return.add(of_interest);
						}
					}
					return(new_gloss_processor.process(to_return));
				}
				return null;
			}
	
			public NetGenericMerger.MergerNode getTransition(int trans_1) {
				// The target index is mapped to its character, which selects this net's child and
				// extends the accumulated string.
				char trans_2 = target_dict.char_map.invert(trans_1);
				return new IDMergerNode(net.transitionValue(base,char_map.translate(trans_2)),string + trans_2);
			}
			
			public void finalizeCopy() {
			}
		};
		return(new IDMergerNode(net.first_base(),""));
	}
	
	// assign lemmas to lemma groups
	private final void collectLemmaGroups(int base,String string,List collect_into) {
		if(net.transitionPresent(base,INDEX_LEMMA_GLOSS)) {
			// collect lemma groups for each gloss that is present here
			GlossCollection gc = (GlossCollection) glosses.getGlossByIdx(
					net.transitionValue(base,INDEX_LEMMA_GLOSS));
			for(Iterator iter = gc.iterator(); iter.hasNext(); ) {
				Gloss of_interest = (Gloss) iter.next();
				if(of_interest instanceof MWEntryLemmaGloss) {
					MWEntryLemmaGloss lemma_gloss = (MWEntryLemmaGloss) of_interest;
					int lemma_group = lemma_gloss.getLemmaGroup();
					// make the array large enough
					while(collect_into.size() <= lemma_group) collect_into.add(new ArrayList());
					((Collection) collect_into.get(lemma_group)).add(new Utils.ModifiableObjectPair(string,lemma_gloss));
				}
			}
		}
		int max = net.getMaxIndex();
		for(int z=INDEX_FIRST_LINK; z<max; z++) {
			if(net.transitionPresent(base,z)) {
				collectLemmaGroups(net.transitionValue(base,z),
						string + char_map.invert(z),collect_into);
			}
		}
	}
	
	
	/**
	 * Chooses a group number in this dictionary for one incoming group. Example: with used {0},
	 * lemma A matching existing glosses in groups 0 and 2 and lemma B in 2 and 3, the candidates
	 * are {2} and then {2}∩{2,3}, so 2 is chosen.
	 */
	public int assignLemmaGroup(Collection lex_lemmas,BitSet used_lemma_groups) {
		if(lex_lemmas.isEmpty()) return(-1);
		
		// Groups holding a different gloss for the same string are marked not_flexible so the
		// fallback avoids them; used groups are never candidates.
		BitSet collect = null, not_flexible = (BitSet) used_lemma_groups.clone(); 
		
		for(Iterator iter = lex_lemmas.iterator(); iter.hasNext(); ) {
			Utils.ModifiableObjectPair get = (Utils.ModifiableObjectPair) iter.next();
			MWEntryLemmaGloss mwelg = (MWEntryLemmaGloss) get.r;
			int existing_base = net.getEntry(char_map.makeIterator((String) get.l,INDEX_LEMMA_GLOSS));
			GlossCollection existing_lemma_collection = (GlossCollection)
					glosses.getGlossByIdx(existing_base);
			BitSet new_collect = new BitSet();
			// A string with no collection here adds an empty set, which empties the intersection
			// and forces the fallback.
			if(existing_lemma_collection != null) {
				for(Iterator g_iter = existing_lemma_collection.iterator(); g_iter.hasNext(); ) {
					Gloss of_interest = (Gloss) g_iter.next();
					if(!(of_interest instanceof MWEntryLemmaGloss)) continue;
					MWEntryLemmaGloss existing = (MWEntryLemmaGloss) of_interest;
					if(mwelg.equals(existing)) {
						new_collect.set(existing.getLemmaGroup());
					} else {
						not_flexible.set(existing.getLemmaGroup());
					}
				}
			}
			if(collect == null) {
				collect = new_collect;
				collect.andNot(used_lemma_groups); // can't choose a used one!
			} else {
				collect.and(new_collect);
			}
		}

		// Fallback example: with used {0} and a conflict in group 1, nextClearBit returns 2, a
		// number that is neither used nor in conflict.
		int result = collect == null ? -1 : collect.nextSetBit(0);
		if(result == -1) {
			// we'd prefer to use an unused number, or failing that, one used inflexibly
			result = not_flexible.nextClearBit(0);
		}
		return(result);
	}

	public void append(PerfectWordHash other_as_obj,Map translate_entry_id,Map translate_lemma_group_id, 
			GlossProcessor new_gloss_processor) throws DLTException {
		IntegerDictionary other = (IntegerDictionary) other_as_obj;
		
		// first, reallocate lemmas groups if need be by scanning all of the lemma glosses
		List lex_lemmas = new ArrayList();
		// Slot z of lex_lemmas holds the glosses of other's lemma group z.
		other.collectLemmaGroups(other.net.first_base(),"",lex_lemmas);
		
		// we will reallocate group numbers
		BitSet already_selected = new BitSet();
		
		// already_selected keeps two incoming groups from landing on the same number, and only
		// changed numbers go into the translation map.
		for(int z=0; z<lex_lemmas.size(); ++z) {
			int resolved_group = assignLemmaGroup((Collection) lex_lemmas.get(z),already_selected);
			if(resolved_group == -1) continue;
			already_selected.set(resolved_group);
			if(resolved_group != z) {
				translate_lemma_group_id.put(new Integer(z),new Integer(resolved_group));
			}
		}
		
		// The lemma group translation must be complete before this call, because the merger node
		// reads it while copying glosses.
		net.attachFSA(NetGeneric.IndexIterator.Root,
				other.getMergerNode(this,translate_entry_id,translate_lemma_group_id,new_gloss_processor));
	}
	

	public void dumpNet(PrintStream out,int limit) {
		net.dumpNet(out,limit);
	}
	public boolean dumpNet(PrintStream out) {
		return(net.dumpNet(out));
	}

	public void printStatistics(PrintStream out) {
		net.printStatistics(out);
	}

	public boolean verifyConsistency() {
		return net.verifyConsistency();
	}

	public void setTransitionToStringMapper(NetGenericStatistics new_mapper) {
		net.setTransitionToStringMapper(new_mapper);
	}
	
	/**
	 * Gives the net's dump output a readable label for each transition, with characters shown
	 * through the inverse character map.
	 */
	public String transitionToString(int t,int ref) {
		String to_ret;
		switch(t) {
		case INDEX_UNMAPPED:
			to_ret = "*** unused char should not be used ***";
			break;
		case INDEX_ENTRY:
			to_ret = "entry";
			break;
		case INDEX_LEMMA_GLOSS:
			to_ret = "lemma";
			break;
		default:
			to_ret = ""+char_map.invert(t);
			break;
		}
		return(to_ret + "->" + ref);
	}
	
	/**
	 * Passed to modifyEntry, which hands Apply the node's current gloss index and stores the index
	 * it returns.
	 */
	final class LemmaGlossAdder implements NetGeneric.ChangeEncapsulator {
		final Gloss lemma_gloss;
		GlossCollection gc_after_add;
		LemmaGlossAdder(Gloss p) { lemma_gloss = p; }
		public int Apply(int original) throws DLTException {
			int to_ret = glosses.processGlossAdd(original,lemma_gloss);
			// Caches the resulting collection so that addQueryResult can report it in the query.
			gc_after_add = (GlossCollection) glosses.getGlossByIdx(to_ret);
			return(to_ret); 
		}
	}
}
