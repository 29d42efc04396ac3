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

/**
 * A class that contains a lookup table.  Maps words to an offset addend value to make a unique hash.
 * Assigns lemma group to each word.
 *
 * @see CharacterMap
 * @see NetGeneric
 * @see GlossCollectionHandler
 */
class IntegerDictionary extends Object implements PerfectWordHash, NetGenericStatistics, NetGenericInitializer
{
	static String getCopyright() { return "\n\nLicensed Materials - Property of Example Corp.\nASW16ZZ\n(C) Copyright Example Corp. 2003, 2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; }

	/** our string-to-net map
	 */
	final NetGeneric net;
	
	/** our character-to-transition map
	 */
	final CharacterMap char_map;
	
	/** our gloss collection
	 */
	final GlossCollectionHandler glosses;
	
	/** within the net, maintain a collection for recording the possible hashes
	 */
	final Set hashes_used;

	private boolean	glossesRefCountInitialized = false;
	
	/** how we normalize queries, and how we hash the result
	 */
	final PerfectWordHash.Normalizer normalizer;
	final PerfectWordHash.StringHash hasher;
	
	static final int INDEX_UNMAPPED	 = 1;	/* not used by anything */
	static final int INDEX_ENTRY	 = 2;	/* where the hash offset goes */
	static final int INDEX_LEMMA_GLOSS = 3;/* where we lookup lemma */
	static final int INDEX_FIRST_LINK = 4;	/* the first entry of the char map */
	
	static final int GLOSS_NOT_PRESENT = -1;  /* no gloss in the glosses for this code point */
	static final int ENTRY_NOT_PRESENT = 1;	/* no entry for this code point */
	
	/** this is the number of stages to hash into the hash of hashes
	 */
	static final int HASH_INDEX_STAGES = 3;
	static final int HASH_BITS = 21;			// number of hash bits to use
	static final int HASH_MASK = (1<<HASH_BITS)-1;	// the bit mask of binary 1's
	/**
	 * Interface for processing the leaves of the dictionary.  The parameter to apply()
	 * is the string representing the word, the integer is the leaf index
	 */
	private interface EntryProcessor
	{
		void apply(String form, int entry);
	}
	PerfectWordHash.Query query_holder;
	
	public static CharacterMap createCharacterMap()
	{
		// Character indices start at INDEX_FIRST_LINK so they never overlap the reserved slots 1
		// to 3.
		return new CharacterMap(INDEX_FIRST_LINK, 3);
	}
	public IntegerDictionary(
		NetGenericInitializer requested_initializer,
		CharacterMap character_map,
		GlossCollectionHandler glosses,
		PerfectWordHash.Normalizer normalizer,
		PerfectWordHash.StringHash hasher)
	{
		super();
		this.glosses = glosses;
		// With no initializer requested, this dictionary initializes the net itself.
		this.net = new NetGenericImpl(
			INDEX_FIRST_LINK,
			new NetGenericGlossManipulator(this.glosses,null),
			requested_initializer == null ? this : requested_initializer);
		this.char_map = character_map == null ? createCharacterMap() : character_map;
		this.char_map.attachToNet(this.net);
		this.net.setTransitionToStringMapper(this);
		this.normalizer = normalizer;
		this.hasher = hasher;
		hashes_used = new HashSet();
		query_holder = new PerfectWordHash.Query();
		query_holder.next = null;
		query_holder.gloss = null;
		query_holder.gloss_index = 0;
		query_holder.normalization_data = null;
	}
	public void reset()
	{
		net.reset();
		char_map.reset();
		hashes_used.clear();
	}
	public void startModify() throws DLTException
	{
		net.startModify();
		char_map.startModify();
		// add all the hash values we currently have on file
		applyForEachEntry("",net.first_base(),new EntryProcessor()
			{
				public void apply(String s,int l)
				{
					hashes_used.add(new Integer(getHash(hasher.getHash(new StringCharacterIterator(s),s.length()),l)));
				}
			});
		if (!glosses.buildStarted())
		{
			glosses.startBuild(true);
			glosses.create_collections();
		}
		// Reference counts for the existing lemma glosses are taken once per loaded net; load
		// clears the flag so the counts are rebuilt for the new data.
		if (!glossesRefCountInitialized)
		{
			net.forAllInstances(
				INDEX_LEMMA_GLOSS,
				new NetGeneric.ChangeEncapsulator()
				{
					public int Apply(int source) throws DLTException
					{
						return glosses.processNewReference(source);
					}
				});
			glossesRefCountInitialized = true;
		}
	}
	public void endModify()
	{
		net.endModify();
		char_map.endModify();
		hashes_used.clear();
	}
	public boolean isEmpty()
	{
		return net.isEmpty();
	}
	
	/**
	 * One past the largest value getHash can return: 2097151 + 4 + 1 = 2097156.
	 */
	public int getMaxHash() { return HASH_MASK + INDEX_FIRST_LINK + 1; }
	public void load(DataInput source) throws IOException,DLTException
	{
		// The character map is read first because it sets the net's index range; this matches the
		// order save writes.
		char_map.load(source,net);
		net.setMaxIndex(char_map.getMaxIndex());
		NetGenericFactory.load(source,net);
		glossesRefCountInitialized = false;
	}
	public long save(DataOutput sink) throws IOException, DLTException
	{
		return char_map.save(sink,net) + NetGenericFactory.save(sink,net);
	}
	/** iterates the dictionary
	 */
	private void applyForEachEntry(String base_so_far,int start_index,EntryProcessor proc)
	{
		if (net.transitionPresent(start_index,INDEX_ENTRY))
		{
			proc.apply(base_so_far,net.transitionValue(start_index,INDEX_ENTRY));
		}
		// Indices below INDEX_FIRST_LINK are reserved slots, not characters, so only the rest are
		// followed as edges; the word is built by appending each edge's character.
		for (int i = INDEX_FIRST_LINK ; i < net.getMaxIndex() ; i++)
		{
			if (net.transitionPresent(start_index,i))
				applyForEachEntry(base_so_far+char_map.invert(i),net.transitionValue(start_index,i),proc);
		}
	}
	/** returns the addend to make the result unique and return it, inserts into our table if necessary
	 */
	int selectHashOffset(int hashbase) throws DLTException
	{
		// Probes offsets 0, 1, 2, ... until getHash gives a value not yet in hashes_used, then
		// reserves that value, so each word added while modifying gets a distinct hash.
		int retval = 0;
		while (hashes_used.contains(new Integer(getHash(hashbase,retval))))
			retval++;
		hashes_used.add(new Integer(getHash(hashbase,retval)));
		return retval;
	}

	/** Adds a new entry to the Dictionary.  Returns a Query containing information on the result, the 
	 *	gloss is the lemma gloss.  If gloss is null, the Query value is the lemma if any.
	 * The returned Query holds the hashed value for that word.
	 */
	public PerfectWordHash.Query addEntry(
			CharacterIterator surface_form, int sf_length,
			Gloss gloss) throws DLTException
	{
		// query_holder is one shared object: every add and query refills and returns it, so a
		// caller must read the results before the next call.
		query_holder.surface_form = surface_form;
		query_holder.sf_length = sf_length;
		normalizer.normalize(query_holder);
		return addQueryResult(gloss);
	}
	/** adds an entry whose form is already normalized.
	 */
	public PerfectWordHash.Query addNormalizedEntry(
			CharacterIterator normalized_form, int nf_length,
			Gloss gloss) throws DLTException
	{
		query_holder.normalized_form = normalized_form;
		query_holder.nf_length = nf_length;
		return addQueryResult(gloss);
	}
	/** updates the net with the entry and the gloss.
	 */
	private PerfectWordHash.Query addQueryResult(Gloss gloss) throws DLTException
	{
		final int base_index = query_holder.normalized_form.getIndex();
		final int base_hash = hasher.getHash(query_holder.normalized_form,query_holder.nf_length);
		// Hashing advances the iterator, so rewind it before walking the net; the same rewind is
		// repeated before each later pass over the form.
		query_holder.normalized_form.setIndex(base_index);

		// first look for the gloss to see if we have anything.
		int hash_offset = GLOSS_NOT_PRESENT;
		int gloss_index = GLOSS_NOT_PRESENT;			// this is the gloss index representing the lemma gloss
		if (!net.isEmpty()) // just as an optimization...
		{
			int base = net.getEntry(char_map.makeIterator(query_holder.normalized_form,query_holder.nf_length,0));
			if (net.transitionPresent(base,INDEX_ENTRY))
			{
				hash_offset = net.transitionValue(base,INDEX_ENTRY);
				if (net.transitionPresent(base,INDEX_LEMMA_GLOSS))
					gloss_index = net.transitionValue(base,INDEX_LEMMA_GLOSS);
			}
		}
		if (hash_offset == GLOSS_NOT_PRESENT)
		{
			hash_offset = selectHashOffset(base_hash);
			query_holder.normalized_form.setIndex(base_index);
			net.modifyEntry(
				char_map.makeAddingIterator(query_holder.normalized_form,query_holder.nf_length,INDEX_ENTRY),
				new NetGeneric.ChangeEncapsulator.Setter(hash_offset));
		}
		// now we have the hash offset and the gloss index
		if (gloss != null)
		{
			query_holder.normalized_form.setIndex(base_index);
			LemmaGlossAdder adder = new LemmaGlossAdder(gloss);
			net.modifyEntry(
				char_map.makeAddingIterator(query_holder.normalized_form,query_holder.nf_length,INDEX_LEMMA_GLOSS),
				adder);
		}
		else
		{
			// With no gloss given, report the lemma collection already stored for the word;
			// gloss_index stays -1 when the word had no entry or no lemma gloss.
			query_holder.gloss = (GlossCollection)glosses.getGlossByIdx(gloss_index);
			query_holder.gloss_index = -1;
		}
		query_holder.hash = getHash(base_hash,hash_offset);
		return query_holder;
	}
	/** simple gloss adder, keeps track of how it built the query
	 */
	class LemmaGlossAdder implements NetGeneric.ChangeEncapsulator
	{
		final Gloss lemmaGloss;
		LemmaGlossAdder(Gloss lemmaGloss)
		{
			this.lemmaGloss = lemmaGloss;
		}
		public int Apply(int source) throws DLTException
		{
			// Also records the resulting collection in query_holder, which is how addEntry reports
			// the gloss it stored.
			int retval = glosses.processGlossAdd(source,lemmaGloss);
			GlossCollection glossCollection = (GlossCollection)glosses.getGlossByIdx(retval);
			query_holder.gloss = glossCollection;
			return retval;
		}
	}
	/** builds a unique hash, given the hash base and the hash offset.
	 */
	int getHash(int hashbase,int offset)
	{
		// Adds base and offset, keeps the low 21 bits and shifts past the reserved indices.
		// Results therefore run from 4 to 2097155 and never equal ENTRY_NOT_PRESENT. For example,
		// base 2097150 with offset 3 wraps: 2097153 & 2097151 = 1, giving 5.
		return ((hashbase + offset) & HASH_MASK) + INDEX_FIRST_LINK;
	}

	/** Look for an entry in the Dictionary.  Returns a chain of Queries, one for each form generated
	 * by the normalizer.  Each element holds the hash value and the lemma gloss if found; if the
	 * entry is not found its hash is ENTRY_NOT_PRESENT and it has no gloss.
	 */
	public PerfectWordHash.Query performQuery(
			CharacterIterator surface_form, int sf_length)
	{
		query_holder.surface_form = surface_form;
		query_holder.sf_length = sf_length;
		normalizer.normalize(query_holder);
		// default out the gloss and hash results; we will fill them in below
		PerfectWordHash.Query current_query = query_holder; 
		while (current_query != null)
		{
			// Each normalized form in the chain is looked up on its own; the form is rewound after
			// the net walk consumes it and before hashing.
			final int base_index = current_query.normalized_form.getIndex();
			int base = net.getEntry(char_map.makeIterator(current_query.normalized_form,current_query.nf_length,0));
			if (net.transitionPresent(base,INDEX_ENTRY))
			{
				current_query.normalized_form.setIndex(base_index);
				final int base_hash = hasher.getHash(current_query.normalized_form,current_query.nf_length);
				current_query.hash = getHash(base_hash,net.transitionValue(base,INDEX_ENTRY));
				if (net.transitionPresent(base,INDEX_LEMMA_GLOSS))
					current_query.gloss =
						(GlossCollection)glosses.getGlossByIdx(net.transitionValue(base,INDEX_LEMMA_GLOSS));
				else
					current_query.gloss = null;
			}
			else
			{
				// Real hashes are at least 4, so 1 cannot be mistaken for a found word.
				current_query.hash = ENTRY_NOT_PRESENT;
				current_query.gloss = null;
			}
			current_query = current_query.next;
		}
		return query_holder;
	}

	private void buildInverseMap(int index,String base_string,Map hash_to_string)
	{
		if (net.transitionPresent(index,INDEX_ENTRY))
			hash_to_string.put(new Integer(getHash(
				hasher.getHash(new StringCharacterIterator(base_string),base_string.length()),
				net.transitionValue(index,INDEX_ENTRY))),
				base_string);
		// Depth-first walk like applyForEachEntry, keyed by each word's full hash.
		for (int i = INDEX_FIRST_LINK ; i < net.getMaxIndex() ; i++)
			if (net.transitionPresent(index,i))
				buildInverseMap(net.transitionValue(index,i),base_string+char_map.invert(i),hash_to_string);
	}
	public Map buildInverseMap()
	{
		Map retval = new HashMap();
		buildInverseMap(net.first_base(),"",retval);
		return retval;
	}
	/** construct a merger node; merge two IDs together.
	 */
	private NetGenericMerger.MergerNode getMergerNode(IntegerDictionary dest,Map overwritten_mapping, Map overwritten_lemma_group,
		GlossProcessor new_gloss_processor)
	{
		class IDMergerNode implements NetGenericMerger.MergerNode
		{
			private int new_offset;
			private int base;
			private String string;
			private StringCharacterIterator it;
			IDMergerNode(int _base,String _string)
			{
				this.new_offset = -1;
				this.base = _base;
				this.string = _string;
				this.it = new StringCharacterIterator("");
			}
			public boolean startCopy() throws DLTException
			{
				// If the word is in both nets with different offsets, the destination's offset is
				// kept; if it is new to the destination, an offset is allocated there and stored
				// as new_offset. Either way a changed hash is recorded as old source hash to
				// destination hash.
				if (net.transitionPresent(base,INDEX_ENTRY))
				{
					// -1 when the destination has no entry for this word.
					int found_offset = dest.net.getEntry(dest.char_map.makeIterator(string,INDEX_ENTRY));
					int old_entry = net.transitionValue(base,INDEX_ENTRY);
					if (found_offset != old_entry)
					{
						// merge the two entries.
						it.setText(string);
						int base_hash = hasher.getHash(it,string.length());
						if (found_offset == GLOSS_NOT_PRESENT)
							new_offset = found_offset = dest.selectHashOffset(base_hash);	// allocate new hash
						if (found_offset !=  old_entry)
						{
							overwritten_mapping.put
								(new Integer(getHash(base_hash, old_entry)),
								 new Integer(dest.getHash(base_hash, found_offset)));
						}
					}
				}

				for (int i = INDEX_FIRST_LINK ; i < net.getMaxIndex() ; i++)
				{
					if (net.transitionPresent(base,i))
					{
						// Registers each outgoing character in the destination map first, so
						// gatherLinks and transitionPresent can translate it.
						dest.char_map.translateAdding(char_map.invert(i));
					}
				}
				return true;
			}
			public int[] gatherLinks()
			{
				int[] retval = net.gatherNodeLinks(base);
				for (int i = 0 ; i < retval.length ; i++)
					retval[i] = dest.char_map.translate(char_map.invert(retval[i]));
				// Translation can reorder indices, so sort them back into ascending destination
				// order.
				Arrays.sort(retval);
				return retval;
			}
			public boolean transitionPresent(int target)
			{
				switch (target)
				{
				case INDEX_UNMAPPED : return false;
				// Only a newly allocated offset is written; a word already in the destination
				// keeps its stored entry.
				case INDEX_ENTRY : return new_offset != GLOSS_NOT_PRESENT;
				case INDEX_LEMMA_GLOSS : return net.transitionPresent(base,target);
				// Maps a destination index back through its character to the source index.
				default : return net.transitionPresent(base,char_map.translate(dest.char_map.invert(target)));
				}

			}
			public Object transitionValue(int target) throws DLTException
			{
				switch (target)
				{
				case INDEX_ENTRY : return new Integer(new_offset);
				// Lemma groups in the copied glosses are renumbered through
				// overwritten_lemma_group; other glosses are copied unchanged.
				case INDEX_LEMMA_GLOSS :
					// need to copy the lemma group
					GlossCollection source_collection =  (GlossCollection) glosses.getGlossByIdx(net.transitionValue(base,target));
					GlossCollection translated_collection = new GlossCollection();
					Iterator i = source_collection.iterator();
					while (i.hasNext())
					{
						Gloss old_gloss = (Gloss) i.next();
						if (old_gloss instanceof MWEntryLemmaGloss)
						{
							MWEntryLemmaGloss old_lemma_gloss = (MWEntryLemmaGloss) old_gloss;
							Gloss new_gloss = old_lemma_gloss.copyNewLemmaGroup(
								Utils.translateThroughMap(old_lemma_gloss.getLemmaGroup(),overwritten_lemma_group));
							translated_collection.add(new_gloss);
						}
						else
						{
							translated_collection.add(old_gloss);
						}

					}
					return  new_gloss_processor.process(translated_collection);
				default : return null;
				}
			}
			public NetGenericMerger.MergerNode getTransition(int target)
			{
				char c = dest.char_map.invert(target);
				// The child node's word is this node's word plus the character.
				return new IDMergerNode(net.transitionValue(base,char_map.translate(c)),string+c);
			}
			public void finalizeCopy()
			{
			}
		};
		return new IDMergerNode(net.first_base(),"");
	}
	
	/** builds a list, indexed by lemma group, of the word/lemma gloss pairs in each group.
	 */
	private final void collectLemmaGroups(int base, String word, List lemma_group_collection)
	{
		if (net.transitionPresent(base,INDEX_LEMMA_GLOSS))
		{
			GlossCollection collection = (GlossCollection) glosses.getGlossByIdx(net.transitionValue(base,INDEX_LEMMA_GLOSS));
			Iterator iter = collection.iterator();
			while (iter.hasNext())
			{
				Gloss gloss = (Gloss) iter.next();
				if (gloss instanceof MWEntryLemmaGloss)
				{
					MWEntryLemmaGloss lemma_gloss = (MWEntryLemmaGloss) gloss;
					int lemma_group = lemma_gloss.getLemmaGroup();
					// Pads the list with empty groups so the list index equals the lemma group
					// number; unused group numbers stay as empty lists.
					while (lemma_group_collection.size() <= lemma_group)
						lemma_group_collection.add(new ArrayList());
					Collection group_collection = (Collection) lemma_group_collection.get(lemma_group);
					group_collection.add(new Utils.ModifiableObjectPair(word,lemma_gloss));
				}
			}
		}
		int max = net.getMaxIndex();
		for (int i = INDEX_FIRST_LINK ; i < max ; i++)
		{
			if (net.transitionPresent(base,i))
			{
				collectLemmaGroups(net.transitionValue(base,i),word+char_map.invert(i),lemma_group_collection);
			}
		}
	}
	/**
	 * Picks a destination lemma group for one source group. Candidates are groups where every word
	 * already has an equal gloss, minus the groups in used_lemma. Failing that, returns the lowest
	 * group that is neither used nor holds a different gloss for any of the words. Example: with
	 * used {0}, a word's equal gloss in {0,2} and a different one in {1}, valid is {2} and the
	 * result is 2; if valid were empty, lockedout {0,1} would also give 2. Returns -1 for an empty
	 * collection.
	 */
	public int assignLemmaGroup(Collection to_assign,BitSet used_lemma)
	{
		if (to_assign.isEmpty())
			return -1;
		Utils.ModifiableObjectPair p;
		BitSet valid = null;
		BitSet lockedout = (BitSet)used_lemma.clone();
		Iterator iter = to_assign.iterator();
		while (iter.hasNext())
		{
			p = (Utils.ModifiableObjectPair) iter.next();
			String word = (String) p.l;
			MWEntryLemmaGloss new_gloss = (MWEntryLemmaGloss) p.r;
			int base = net.getEntry(char_map.makeIterator(word,INDEX_LEMMA_GLOSS));
			GlossCollection collection = (GlossCollection) glosses.getGlossByIdx(base);
			Iterator collection_iter;
			BitSet collection_bits = new BitSet();
			
			// A word with no lemma gloss in this dictionary leaves collection_bits empty, which
			// empties valid.
			if (collection != null)
			{
				collection_iter = collection.iterator();
				while (collection_iter.hasNext())
				{
					MWEntryLemmaGloss gloss = (MWEntryLemmaGloss) collection_iter.next();
					if (new_gloss.equals(gloss))
						collection_bits.set(gloss.getLemmaGroup());
					else
						lockedout.set(gloss.getLemmaGroup());
				}
			}
			// valid starts as the first word's groups minus the used ones, then narrows to the
			// groups shared by all words.
			if (valid == null)
			{
				valid = collection_bits;
				valid.andNot(used_lemma);
			}
			else
				valid.and(collection_bits);
		}
		int retval = (valid != null) ? valid.nextSetBit(0) : -1;
		if (retval == -1)
			retval = lockedout.nextClearBit(0);
		return retval;
	}
	/** Merger interface.
	 *	overwritten_elements receives the hash remappings made while merging, overwritten_lemma_group
	 * receives the lemma group remappings.
	 */
	public void append(
		PerfectWordHash src_map_interface,
		Map overwritten_elements,
		Map overwritten_lemma_group,
		GlossProcessor new_gloss_processor
		) throws DLTException
	{
		IntegerDictionary src_map = (IntegerDictionary) src_map_interface;
		/* figure out translation scheme for lemma groups; assign a particular lemma group to each intersection
		 * of the src/dest lemma groups
		 */
		List lemma_group_collection = new ArrayList();
		src_map.collectLemmaGroups(src_map.net.first_base(),"",lemma_group_collection);

		BitSet used_lemma_groups = new BitSet();
		// Marking each result as used keeps two source groups from landing on the same destination
		// group; only changed numbers go into the map.
		for (int i = 0 ; i < lemma_group_collection.size() ; i++)
		{
			int prev_lemma_group = assignLemmaGroup((Collection)lemma_group_collection.get(i),used_lemma_groups);
			if (prev_lemma_group == -1)
				continue;
			used_lemma_groups.set(prev_lemma_group);
			if (prev_lemma_group != i)
			{
				overwritten_lemma_group.put(new Integer(i),new Integer(prev_lemma_group));
			}
		}
		// The lemma mapping must be complete before the merge, since transitionValue reads it
		// while copying glosses.
		net.attachFSA(new NetGeneric.IndexIterator.Empty(),src_map.getMergerNode(this, overwritten_elements,overwritten_lemma_group,new_gloss_processor));
	}
	public void dumpNet(PrintStream print_stream, int maximum_size)
	{
		net.dumpNet(print_stream,maximum_size);
	}
	public boolean dumpNet(PrintStream print_stream)
	{
		return net.dumpNet(print_stream);
	}
	public void printStatistics(PrintStream out)
	{
		net.printStatistics(out);
	}
	public boolean verifyConsistency()
	{
		return net.verifyConsistency();
	}
	/** sets the mapper the net uses to print transitions.
	 */
	public void setTransitionToStringMapper(NetGenericStatistics mapping_routine)
	{
		net.setTransitionToStringMapper(mapping_routine);
	}
	/** callback for transitionToString, supports all the reserved characters as well as mapping characters.
	 */
	public String transitionToString(int index,int target)
	{
		String rhs = "";
		switch (index)
		{
		case INDEX_UNMAPPED : rhs = "*** unused char should not be used ***"; break;
		case INDEX_ENTRY : rhs = "entry"; break;
		case INDEX_LEMMA_GLOSS : rhs = "lemma"; break;
		default : rhs = ""+char_map.invert(index);
		}
		return rhs + "->"+target;
	}
}
