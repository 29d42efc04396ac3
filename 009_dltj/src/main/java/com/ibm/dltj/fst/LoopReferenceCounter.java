package com.ibm.dltj.fst;

import com.ibm.dltj.util.Utils;

/**
 * Reference counts for net nodes; nodes inside a loop share one counter so links within the loop
 * do not keep it alive.
 */
class LoopReferenceCounter implements NodeAllocator {
	public static final String COPYRIGHT = "\n\n(C) Copyright ExampleCo Corp. 2003, 2008.\n\n";
	
	public static final int REFERRER_NONE = -1;
	public static final int BASE_EMPTY = -1;
	
	interface ObjectInterface {
		public void deleteNode(int to_delete);
	};
	
	final ObjectInterface caller;
	
	// we offer reference counting
	private static final int REF_ALLOCATED = -1;
	private static final int REF_FREE = 0;
	
	/**
	 * Per-node count, encoded as in the table below.
	 */
	int[] ref;
	
	// nodes that refer to themselves share a reference count; ref[] then holds a
	// positive offset into this table
	int[] shared_ref;
	
	// lowest index where a free shared cell may be found
	int shared_free_index;

	public LoopReferenceCounter(ObjectInterface caller) {
		this.caller = caller;
		reset();
	}

	public void reset() { 
		ref = null; 
		shared_ref = null;
		shared_free_index = -1;
	}
	
	// initialize the reference counter to a given size
	public void initialize(int max_index) {
		ref = new int[max_index];
		shared_ref = new int[16];
		shared_free_index = 1;  // 0 is used as an unallocated marker
	}
	
	public boolean initialized() {
		return ref != null;
	}

	// update the size of the reference counter to be larger or equal to a new index
	public void updateIndexLimit(int new_max) {
		if(ref == null) return;
		ref = Utils.assureIntArrayRoom(ref, new_max, 1, 1);
	}

	// find a free index into the self reference array... (never return 0...)
	int allocateSelfRef() {
		int current;
		for(current = shared_free_index; current<shared_ref.length &&
				shared_ref[current] < 0; current++);
		// Grows the table when the scan ran past its end.
		shared_ref = Utils.assureIntArrayRoom(shared_ref,current,2,1);
		shared_ref[current] = REF_ALLOCATED;
		shared_free_index = current+1;
		
		return(current);
	}
	
	/*
	 *   value          meaning
	 *     0     free
	 *     -1    allocated, no referrers
	 *     -n-1  n referrers (-2 is a single referrer)
	 *     >0    index in shared_ref[], which holds the count in the same form
	 */
	
	// simple allocation (when zeroed or otherwise initially of reference count 1)
	public int allocate(int index) {
		assert(!allocated(index)); 
		ref[index] = REF_ALLOCATED;
		return(index);
	}
	
	// release a node that has no referrers
	public int deallocate(int index) {
		assert(ref[index]==REF_ALLOCATED);
		ref[index] = REF_FREE;
		return(index);
	}

	// referring to a cell not previously referenced (typically a character link)
	public int addReference(int referrer,int index) {
		assert(allocated(index));
		if(selfReferenced(index)) {
			// if this character refers to itself, we don't count the reference
			if(referrer==REFERRER_NONE || ref[index]!=ref[referrer]) shared_ref[ref[index]]--;
		} else {
			ref[index]--;
		}
		return(index);
	}
	
	// make the referrer share the reference count of index
	public int createSelfReference(int referrer,int index) {
		assert(allocated(index));
		assert(allocated(referrer));
		if(!selfReferenced(index)) {
			// don't allocate if it's already self referenced
			int count = ref[index];
			ref[index] = allocateSelfRef(); 
			shared_ref[ref[index]] = count;
		}

		assert(!selfReferenced(referrer) || (ref[referrer] == ref[index]));
		assert(selfReferenced(referrer) || !referenced(referrer) || (referrer == index));
		
		ref[referrer] = ref[index];
		return(index);
	}
	
	// removes one reference; if none is left the node is freed and deleted.
	// The index is always returned
	public int removeReference(int referrer,int index) {
		if(!allocated(index)) return(index);
			
		if(selfReferenced(index)) {
			int offset = ref[index];
			// A cell value of 0 is already freed, so the node is deleted at once.
			if(shared_ref[offset]==0) {
				ref[index] = REF_FREE;
				caller.deleteNode(index);
				return(index);
				
			} else if(referrer == REFERRER_NONE || ref[referrer]!=offset) {
				// references from within the same loop are not counted
				assert(shared_ref[offset] < REF_ALLOCATED);
				// Counts rise toward -1; at -1 no referrer is left, so the node and its cell are
				// freed and the cell becomes reusable.
				if(++shared_ref[offset]==REF_ALLOCATED) {
					ref[index] = REF_FREE;
					shared_ref[offset] = REF_FREE;
					caller.deleteNode(index);
					
					// we can reallocate if free space opens sooner
					shared_free_index = Math.min(shared_free_index,offset);
				}
			}
		} else if(++ref[index]==REF_ALLOCATED) {
			// if there are no more references, we no longer exist
			ref[index] = REF_FREE;
			caller.deleteNode(index);
		}
		return(index);
	}

	// removes a reference to index; if index is the node being kept (next_index),
	// the count drops but the node is never deleted
	public int removeReferenceKeeping(int referrer,int index,int next_index) {
		if(index != next_index) {
			removeReference(referrer,index);
			return(index);
		}
		
		if(selfReferenced(index)) {
			int offset = ref[index];
			if(referrer == REFERRER_NONE || ref[referrer]!=offset) {
				shared_ref[offset]++;
			}
		} else {
			ref[index]++;
		}
		return(index);
	}
	
	// move the references of 'from' onto 'to' and free 'from'
	public void moveReferences(int from,int to) {
		assert(allocated(to));
		assert(allocated(from));
		if(ref[to] > REF_FREE) {
			// both already share the same count
			assert(ref[from] == ref[to]);
		} else if(ref[from] > REF_FREE) {
			ref[to] = ref[from];
		} else {
			// Counts add with one -1 bias removed, e.g. to at -2 (1 referrer) and from at -3 (2)
			// give -2 + -3 + 1 = -4 (3 referrers).
			ref[to] += ref[from] - REF_ALLOCATED;
		}
		ref[from] = REF_FREE;
	}
	
	public boolean allocated(int index) {
		return(ref[index] != REF_FREE);
	}
	
	public boolean referenced(int index) {
		return(ref[index] != REF_FREE && ref[index] != REF_ALLOCATED);
	}

	public boolean singlyReferenced(int index) {
		return(ref[index] == -2);  // exactly one referrer
	}
	
	public boolean selfReferenced(int index) {
		return(ref[index]>0);
	}
	
	public boolean sameSelfReference(int addr1,int addr2) {
		return(ref[addr2]>0 && ref[addr1]==ref[addr2]);
	}

	/**
	 * Index -1 counts as self-referenced; in sameSelfReferenceM1 two -1 indexes count as the same
	 * loop.
	 */
	public boolean selfReferencedM1(int index) {
		return(index==-1 || ref[index]>0);
	}
	
	public boolean sameSelfReferenceM1(int addr1,int addr2) {
		if(addr1==addr2) return true;
		if(addr1==-1 || addr2==-1) return false;
		return(ref[addr2]>0 && ref[addr1]==ref[addr2]);
	}

	/**
	 * Shows the referrer count, e.g. ref -3 shows 2; shared nodes also show their cell index.
	 */
	public String dump(int index) {
		if(!allocated(index)) return("-");
		if(!selfReferenced(index)) return(""+(REF_ALLOCATED-ref[index]));
		return(""+(REF_ALLOCATED-shared_ref[ref[index]]) + "(" + ref[index] +")");
	}

	/**
	 * Turns the stored value into minus the referrer count, e.g. -3 becomes -2, which matches
	 * count 2; a shared cell of -3 also gives -2.
	 */
	public boolean verifyCount(int index,int count) {
		int effective_ref = ref[index];
		if(effective_ref <= REF_ALLOCATED) effective_ref++;
		if(effective_ref > REF_FREE) {
			effective_ref = shared_ref[effective_ref]-REF_ALLOCATED;
		}
		return count == -effective_ref;
	}
	
	public String dumpVerify(int index,int count) {
		if(!allocated(index)) return("*** not allocated ***");
		if(!referenced(index)) return("*");
		
		int to_compare = ref[index];
		// we need to replace shared references with their real references
		if(to_compare>REF_FREE) to_compare = shared_ref[to_compare];
		return(count == (REF_ALLOCATED-to_compare) ? "" : ("*** refcount mismatch, " + count + " ***"));
	}
	
	// compare two counters, allowing different numbering of shared references
	public boolean equals(LoopReferenceCounter other) { 
		int ours = ref.length;
		if(other.ref.length != ref.length) {
			ours = Math.min(ref.length,other.ref.length);
			for(int z=ours, to = Math.max(ref.length,other.ref.length); z<to; ++z) {
				if(ref.length>z && allocated(z)) return(false);
				if(other.ref.length>z && other.allocated(z)) return(false);
			}
		}
	
		// keep track of which shared reference points to which
		int[] comparisons = new int[shared_ref.length];
		
		for(int z=0; z<ours; ++z) {
			if(selfReferenced(z)) {
				if(!other.selfReferenced(z)) return false;
				if(comparisons[ref[z]]==0) {
					comparisons[ref[z]] = other.ref[z];
					if(shared_ref[ref[z]] != other.shared_ref[other.ref[z]]) return false;
				} else if(other.ref[z] != comparisons[ref[z]]) return false;
			} else if(ref[z] != other.ref[z]) return false; 
		}
		return true;
	}
}
