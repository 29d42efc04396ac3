/*
 * Inserts a dictionary net into a regex under construction, so that it accepts the dictionary
 * words whose final glosses pass gloss_filter. The dictionary's character map is merged into the
 * builder's map, and merge_data translates between source (dictionary) indices and destination
 * (regex) indices. DictionaryMapping walks the dictionary nondeterministically, turning each
 * source link into its destination indices, and moves by epsilon to the trail node wherever a
 * node's payload at index 3 passes the filter. build wraps that walk in an adapter, integrates it
 * through the builder's merger and then attaches the loop trail. getNode returns the same walk for
 * an existing handle. MultiMappedMergerNode and DictionaryMapping both read merge_data, so build
 * or getNode must run first.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.gloss.FeatureStructureGloss;
import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.StringArrayGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.util.IntArray;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Automaton to insert dictionary terms into regex starters  
 * <p>
 * The dictionary net is traversed through a character map merge, and only
 * entries whose glosses match the gloss filter are accepted.
 */
public class DictInserter implements RegExBuilder.RegExElement {

    final NetGeneric net;
    final NetGenericDictionary dict;
	final CharacterMap char_map;
	final RegExBuilder builder;
    /**
     * Replaced on each build and getNode call; the nested classes read it while traversing.
     */
    CharacterMap.MapMergeData merge_data;
	/**
	 * Holds only the current loop-nest tag; it is returned as the value of every accepted final
	 * transition.
	 */
	final BitSet final_val;
	final Gloss gloss_filter;
	
    /**
     * Static, so cached answers are shared across all DictInserter instances.
     */
    static Map<Object, Boolean> randomMap = new HashMap<Object,Boolean>();
    Random random = new Random(1);
    
    static String copyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
    }

	
	public DictInserter(RegExBuilder builder, CharacterMap char_map, NetGenericDictionary dict, Gloss gloss_filter) throws DLTException
	{
		this.dict = dict;
		net = dict.getNet();
		this.gloss_filter = gloss_filter;
	    this.char_map = char_map;
		this.builder = builder;
		final_val = new BitSet();
	}
	
    
    /**
     * Merges into the given map and discards the returned merge data.
     */
    public void adjustCharacterMap(CharacterMap char_map)
    {
        char_map.combineMaps(dict.getCharacterMap(),true);
    }

	@Override
	public int build(int eclass) throws DLTException {

		int tag = builder.loopnest;
		final_val.clear();
		final_val.set(tag);
		
		NetGenericFullAccess net = builder.net;
		
		//augment character map
		int mnum = char_map.getMaxIndex();
		// The asserts require that merging added no index to char_map and produced no duplicated
		// destinations, because merge_data is used as a plain one-to-one translation for this map.
		merge_data = char_map.combineMaps(dict.getCharacterMap(),true);
		//make sure that we didn't modify the map
		assert(mnum == char_map.getMaxIndex());
		
		assert(merge_data.destDuplications == null);
		//swap the mappings of indices 1 and 3
	    merge_data.destToSource.set(1, 3);
		merge_data.destToSource.set(3, 1);

		//Inserted the dictionary nodes into the regex one at a time (since re-maping means that
	    // it cannot simply be boned onto the end of the regex.
		RegExBuilder.RegExNode tnode = new RegExBuilder.RegExNode(1, builder.loopMaker.loop_nests.merge(-1, final_val));
		BuildNode bnode = net.adaptBuildNode(NonDeterministicNodeAdapter.createAdapter(
		        new DictionaryMapping(this.net.first_base(), tnode),
		        net));
		
		// -1 means no node was built.
		int res = builder.merger.buildAndIntegrate(bnode); 
		//nothing was built
		if(res == -1) {
            // Takes and drops the same reference on eclass as the success path does, so its count
            // ends as it started.
            net.getReferences().addReference(-1, eclass);
            net.getReferences().removeReference(-1, eclass);
            return -1;
		}
		
		// Holds eclass and res while attachTrail rebuilds around them.
		net.getReferences().addReference(-1, eclass);
        net.getReferences().addReference(-1, res);
		
        int fres = builder.loopMaker.attachTrail(res, eclass, tag);
        
        net.getReferences().removeReference(-1, eclass);
        net.getReferences().removeReferenceKeeping(-1, res, fres);
	
        return fres;
	}
    
    /**
     * Caches one answer per node; an uncached node gets true when nextInt(bound) equals bound/2, a
     * chance of 1 in bound (for bound 4, a draw of 2). Because Random is seeded with 1, the
     * sequence repeats per instance. A bound that is not positive makes nextInt throw.
     */
    boolean randomize(Object node, int bound)
    {
        Boolean res = randomMap.get(node);
        if(res != null) {
            return res;
        }
        
        res = random.nextInt(bound)==(bound/2);
        randomMap.put(node,res);
        
        return res;
    }


	// compare two glosses to see if gloss2 is present in gloss1 (but note that a gloss is there if the parent is present, regardless of children
	boolean validateMidGloss(MidGloss gloss1, MidGloss gloss2, int offset) throws DLTException
	{
		// Children before offset are skipped; each remaining child of gloss2 is matched against
		// the child of gloss1 with the same class, and a missing one fails through validateGloss's
		// null check.
		for(int i = offset; i < gloss2.numChildren(); i++) {
			Gloss child = gloss2.getChild(i);
			Gloss child1 = gloss1.getGloss(child.getClass());

			if(!validateGloss(child1, child)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * gloss2 is the pattern and gloss1 the candidate; the checks run in this order: null, string
	 * arrays (always accepted), feature structures, token classes, annotations, mid glosses,
	 * feature sets, and equality.
	 */
	boolean validateGloss(Gloss gloss1, Gloss gloss2) throws DLTException
	{
		if(gloss1 == null) {
			return false;
		}
		
		if(gloss2 == null) {
			return true;
		}

        if(gloss2 instanceof StringArrayGloss) {
            return true;
        }

		if(gloss2 instanceof FeatureStructureGloss) {
			if(gloss1.getType() != gloss2.getType()) {
				return false;
			}

			FeatureStructureGloss fs_gloss1 = (FeatureStructureGloss)gloss1;
			FeatureStructureGloss fs_gloss2 = (FeatureStructureGloss)gloss2;

			if(!fs_gloss1.getFSType().equals(fs_gloss2.getFSType())) {
				return false;
			}

			String[] spec2 = fs_gloss2.getFeatureSpec();

			// Feature children are read from pos onward; for example, 5 children and 2 features
			// give pos 2, so children 2 and 3 are compared.
			int pos = fs_gloss2.numChildren() - 1 - spec2.length;
			for(int i = 0; i < spec2.length; i++) {
				// Matches by feature name, so the two feature specs may list their features in
				// different orders.
				int z = Arrays.asList(fs_gloss1.getFeatureSpec()).indexOf(spec2[i]);
				if(z < 0) {
					return false;
				}
				if(!validateGloss(fs_gloss1.getFeatureGlosses().get(z), fs_gloss2.getChild(i + pos))) {
					return false;
				}
			}
			return validateMidGloss(fs_gloss1, fs_gloss2, spec2.length);
		}
		if(gloss2 instanceof TokenClassGloss) {
			if(gloss1.getType() != gloss2.getType()) {
				return false;
			}
			TokenClassGloss tc_gloss1 = (TokenClassGloss)gloss1;
			TokenClassGloss tc_gloss2 = (TokenClassGloss)gloss2;

			if(tc_gloss2.getMatchEnd(0, 16384) != tc_gloss1.getMatchEnd(0, 16384)) {
				return false;
			}
			// The filter's best class may not be numerically greater than the candidate's.
			if(tc_gloss2.getBestClass() > tc_gloss1.getBestClass()) {
				return false;
			}
			// Tests each single-bit mask 1, 2, 4 and so on, until the shift overflows to 0 after
			// 32 steps, so every flag set in the filter must also be set in the candidate.
			for(int i = 1; i != 0; i = i << 1) {
				if(tc_gloss2.is(i) && !tc_gloss1.is(i)) {
					return false;
				}
			}
			if(tc_gloss2.getPostGloss() != null) {
				// Only the first gloss of the filter's post gloss is checked.
				if(!validateGloss(tc_gloss1.getPostGloss(), tc_gloss2.getPostGloss().first())) {
					return false;
				}
			}
			// the components are not checked
			return true;
		}
		
        // An annotation that passes the type check is not accepted here; it falls through to the
        // mid-gloss and equality checks below.
        if(gloss2 instanceof Annotate) {
            if(gloss1 instanceof Annotate) {
                if(!sameAnnoTypes(gloss2, gloss1)) {
                    return false;
                }
            }
            else {
                return false;
            }
        }

		//look for the specific gloss requested...it's the caller's job ensure that it's being asked for only at the end of lookup
		if(gloss2 instanceof MidGloss && gloss1 instanceof MidGloss) {
			return validateMidGloss((MidGloss)gloss1, (MidGloss)gloss2, 0);
		} else if(gloss2 instanceof MidGloss) {
			return false;
		}

		//else both are simple
		if(gloss1 instanceof MidGloss) {
		    // Narrows to the candidate's child of the same class; if there is none, the candidate
		    // becomes null and the equality check fails.
		    gloss1 = ((MidGloss)gloss1).getGloss(gloss2.getClass());
		}
		
		if(gloss2 instanceof FeatureSetGloss && gloss1 instanceof FeatureSetGloss) {
				FeatureSetGloss fg1 = (FeatureSetGloss)gloss1;
				FeatureSetGloss fg2 = (FeatureSetGloss)gloss2;
				
				// Accepted when the two masks share at least one bit.
				if((fg1.getBOFA() & fg2.getBOFA()) != 0) {
				    return true;
				}
				return false;
		}
		//default
		return gloss2.equals(gloss1);
	}
	
    /**
     * Both strings must contain '(', since indexOf returns -1 otherwise and substring throws.
     */
    private boolean sameAnnoTypes(Gloss gloss2, Gloss gloss1) {
        //compares the annotation names, i.e. the text before '('
        String annot2 = gloss2.toString();
        String annot1 = gloss1.toString();
        annot2 = annot2.substring(0,annot2.indexOf('('));
        annot1 = annot1.substring(0,annot1.indexOf('('));
        return annot2.equals(annot1);
    }

	/**
	 * True when any gloss in the collection passes gloss_filter; an empty collection gives false.
	 */
	boolean validateGloss(GlossCollection masterGlosses) throws DLTException
	{
		for(Gloss g2 : masterGlosses) {
			if(validateGloss(g2, gloss_filter))
			    return true;
		}

		return false;
	}

	boolean validateGloss(GlossCollection masterGlosses, Gloss gloss2) throws DLTException
	{
		for(Gloss g2 : masterGlosses) {
			if(validateGloss(g2, gloss2))
			    return true;
		}

		return false;
	}

	@Override
	public NonDeterministicBuildNode getNode(Object handle) throws DLTException {
	    // Repeats build's map merge so that merge_data is set even when build has not run.
	    int mnum = char_map.getMaxIndex();
		merge_data = char_map.combineMaps(dict.getCharacterMap(),true);
		assert(mnum == char_map.getMaxIndex());
		assert (merge_data.destDuplications == null);
		return new DictionaryMapping(net.first_base(), 
		        NonDeterministicNodeAdapter.nonDeterministicNode(builder.net, handle)
		);
	}

	@Override
	public String toString() {
		return "@"+gloss_filter;
	}

	/**
	 * merger view of a dictionary node, with transitions mapped through the merged character map
	 */
	class MultiMappedMergerNode implements Merger.MergerNode {
		/**
		 * Index of the dictionary net node that this view wraps.
		 */
		final int node;

		MultiMappedMergerNode(int node) {
			this.node = node;
		}

		@Override
		public boolean startCopy() throws DLTException {
			return true;
		}

		@Override
		public int[] gatherLinks() {
			// One source link can map to several destination indices, so the gathered list is
			// flattened and sorted.
			int[] links = net.gatherNodeLinks(node);
			IntArray mapped = new IntArray(links.length);
			for(int link : links) {
				mapped.addAll(merge_data.sourceToDest[link]);
			}
			int[] result = mapped.toArray();
			Arrays.sort(result);
			return result;
		}

		@Override
		public boolean transitionPresent(int index) {
			// Source 3 holds the final gloss payload, which counts as present only if it passes
			// the filter.
			int source = merge_data.destToSource.get(index);
			if(source == 3) {
				try {
					GlossCollection dict_gloss = (GlossCollection)net.getPayload(node, source, null);
					return dict_gloss != null && validateGloss(dict_gloss);
				} catch(DLTException e) {
					// Wrapped unchecked because this method cannot throw DLTException.
					throw new IllegalArgumentException(e);
				}
			}
			return net.transitionPresent(node, source);
		}

		@Override
		public Object transitionValue(int index) throws DLTException {
			int source = merge_data.destToSource.get(index);
			if(net.transitionPresent(node, source)
			        && validateGloss((GlossCollection)net.getPayload(node, source, null))) {
				return final_val;
			}
			return null;
		}

		@Override
		public Merger.MergerNode getTransition(int index) {
			int source = merge_data.destToSource.get(index);
			return new MultiMappedMergerNode(net.transitionValue(node, source));
		}

		@Override
		public void finalizeCopy() {
		}

		@Override
		public int hashCode() {
			return node;
		}

		@Override
		public boolean equals(Object obj) {
			// Identity is the node index alone, so the merger treats views of the same dictionary
			// node as one node.
			return obj instanceof MultiMappedMergerNode && node == ((MultiMappedMergerNode)obj).node;
		}

		@Override
		public String toString() {
			return Integer.toString(node);
		}
	}

	/**
	 * maps a traversal through the incoming node into a proposed traversal through the map.  At the end, a final
	 * state indicates that the hypothesis is real, non-final indicates that it ended up with nothing (it's OK if it's
	 * non-final).
	 */
	class DictionaryMapping implements NonDeterministicBuildNode {
		final int node;
		NonDeterministicBuildNode trail;
		
		/**
		 * index walks links; subindex walks the destination indices that the current link maps to.
		 */
		int index;
		int subindex;
		DictionaryMapping cur_child;
		IntArray cur_set;
		int[] links;

		public DictionaryMapping(int node, NonDeterministicBuildNode trail) {
			this.node = node;
			this.trail = trail;
		}
		
		@Override
		public boolean startEpsilonEnumeration() throws DLTException {
			// Starting at -1 lets nextEpsilonTransition return the trail exactly once.
			index = -1;
			//Note that this iterator never checks the trail (and indeed IS the trail) thus we only check the final val of the node
	        GlossCollection dict_gloss = (GlossCollection)net.getPayload(node, 3, null);
	        
	        if(dict_gloss == null || !validateGloss(dict_gloss)) {
	            return false;
	        }
			
			return true;
		}

		@Override
		public NonDeterministicBuildNode nextEpsilonTransition() {
			index++;
			if(index == 0) return trail;
			else return null;
		}

		@Override
		public void startEnumeration() throws DLTException {
			links = net.gatherNodeLinks(node);
			index = -1; 
			cur_set = null;
            subindex = -1;
		}

		@Override
		public Object getChild() throws DLTException {
			return cur_child;
		}

		/**
		 * The destination index under subindex; valid only after nextTransition has returned true.
		 */
		@Override
		public int getIndex() {
			//mapped values (i.e. subindex) is the value we want
			return cur_set.get(subindex);
		}

		@Override
		public boolean nextTransition() {
			subindex++;
			// Skips links that map to no destination; for example, a link mapped to {10, 12}
			// yields 10 and then 12, both with the same child.
			while(cur_set == null || subindex >= cur_set.size()) {
				index++;
				if(index >= links.length)
					return false;
				
				cur_set = merge_data.sourceToDest[links[index]];
				// The child carries the same trail, so every accepted path ends in the one trail
				// node.
				cur_child = new DictionaryMapping(
				        net.transitionValue(node,links[index]),
				        trail);
				subindex =  0;
			}
			return true;
		}

		@Override
		public void endEnumeration() {
			cur_set = null;
			cur_child = null;
			links = null;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Includes the outer instance, so mappings from different inserters never compare
			// equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + node;
			result = prime * result + ((trail == null) ? 0 : trail.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			if(obj == null)
				return false;
			if(getClass() != obj.getClass())
				return false;
			DictionaryMapping other = (DictionaryMapping)obj;
			if(!getOuterType().equals(other.getOuterType()))
				return false;
			if(node != other.node)
				return false;
			if(trail == null) {
				if(other.trail != null)
					return false;
			}
			else if(!trail.equals(other.trail))
				return false;
			return true;
		}

		private DictInserter getOuterType() {
			return DictInserter.this;
		}

		@Override
		public String toString() {
			return DictInserter.this.toString() + trail;
		}
		
		@Override
		public void updateMaxIndex() throws DLTException {
		}

	}

}
