package com.ibm.dltj.netgeneric;

import com.ibm.dltj.util.Utils;

/**
 * Implements a reference counter allowing self-reference loops for nodes in a directed, cyclical, labeled graph.
 */
class LoopReferenceCounter implements NodeAllocator {
    /**
     * The ref encoding is 0 for free, -1 for allocated with no references, and -1-n for n
     * references (so -3 means two). A positive value is an index into shared_ref, whose slots use
     * the same negative encoding.
     */
    public static final String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2008.\n\n";

    /**
     * No referrer node.
     */
    public static final int REFERRER_NONE = -1;

    /**
     * Empty base node.
     */
    public static final int BASE_EMPTY = -1;

    /**
     * Callback of the owning graph object.
     */
    interface ObjectInterface {
        /**
         * Removes an existing Node from the container.
         */
        public void deleteNode(int index);
    }
    
    /**
     * The object interface requires a deleteNode() method; the routine is called by the reference counter when the
     * refcount drops to zero.
     */
    final ObjectInterface caller;
    
    /**
     * Value of REF() used for allocated but not referenced nodes.
     */
    private static final int REF_ALLOCATED = -1;
    
    /**
     * Value of REF() used for non-allocated nodes.
     */
    private static final int REF_FREE = 0;

    /**
     * Packed value of each reference count. The Java-Array needs to be globally initialized after and for each
     * resize of the net (only index values and length of the array are used).
     */
    int[] ref;

    /**
     * Reference counts shared by groups of self-referencing nodes ( <= -1); 0 marks a free slot.
     */
    int[] shared_ref;

    /**
     * Next search start position for new self-reference allocation.
     */
    int shared_free_index;

    /**
     * Creates an empty reference counter for a graph object.
     */
    public LoopReferenceCounter(ObjectInterface caller) {
        this.caller = caller;
        reset();
    }

    /**
     * Resets a counter for a graph.
     */
    public void reset() {
        ref = null;
        shared_ref = null;
        // Use counts as unusable until initialize() is called.
        shared_free_index = -1;
    }

    /**
     * Initilalizes reference counter for a graph.
     */
    public void initialize(int size) {
        ref = new int[size];
        shared_ref = new int[16];
        // Slot 0 of shared_ref is never handed out, because ref value 0 already means free and
        // positive values mean shared.
        shared_free_index = 1;
    }

    /**
     * Returns, true if the counter for a graph is initialized.
     */
    public boolean initialized() {
        return ref != null;
    }

    /**
     * Extends the node array to a new size.
     */
    public void updateIndexLimit(int index_last) {
        if (ref != null) {
            // Does nothing before initialize(), so the array only exists once a size is known.
            ref = Utils.assureIntArrayRoom(ref, index_last, 1, 1);
        }
    }

    /**
     * Allocates an internal reference counter for self-referencing.
     */
    int allocateSelfRef() {
        int shared_index = shared_free_index;
        // Free slots hold 0, so the scan stops at the first non-negative slot or at the array end.
        while (shared_index < shared_ref.length && shared_ref[shared_index] < 0) {
            ++shared_index;
        }
        // After the scan, shared_index may equal shared_ref.length, so room is needed before the
        // write.
        shared_ref = Utils.assureIntArrayRoom(shared_ref, shared_index, 2, 1);
        shared_ref[shared_index] = -1;
        shared_free_index = shared_index + 1;
        return shared_index;
    }

    // ****************************************************************************
    // Manual versions for reference counting ****

    /**
     * Marks node as allocated in reference counter.
     */
    public int allocate(int index) {
        assert !allocated(index);
        ref[index] = REF_ALLOCATED;
        return index;
    }

    /**
     * Marks node as free in reference counter.
     */
    public int deallocate(int index) {
        assert ref[index] == REF_ALLOCATED;
        ref[index] = REF_FREE;
        return index;
    }

    /**
     * Adds reference without refcount plus for self-referencing nodes this is a relatively simple operation (in
     * compare to the removal routine).
     */
    public int addReference(int ignore_ref4self_index, int index) {
        assert allocated(index);
        if (selfReferenced(index)) {
            // A reference coming from a member of the same loop group is not counted. The
            // REFERRER_NONE check keeps ref[-1] from being read.
            if (ignore_ref4self_index == REFERRER_NONE || ref[index] != ref[ignore_ref4self_index]) {
                --shared_ref[ref[index]];
            }
        } else {
            // Counts grow downward, so one added reference turns -1 into -2.
            --ref[index];
        }
        return index;
    }

    /**
     * Marks a node as self-referencing.
     */
    public int createSelfReference(int ignore_ref4self_index, int index) {
        assert allocated(index);
        assert allocated(ignore_ref4self_index);
        // create a self reference index if needed ...
        if (!selfReferenced(index)) {
            ref[index] = allocateSelfRef();
        }
        assert (!selfReferenced(ignore_ref4self_index) || ref[ignore_ref4self_index] == ref[index]);
        // The referrer must share this group, be unreferenced, or be the node itself, so
        // overwriting its ref below drops no count.
        assert (selfReferenced(ignore_ref4self_index) || (!referenced(ignore_ref4self_index) || ignore_ref4self_index == index));
        // ... and move all references to the same location
        ref[ignore_ref4self_index] = ref[index];
        return index;
    }

    /**
     * Removes reference including refcount > to -1 and calls deleteNode of base object, if refcount is at -1.
     * ignore_ref4self_index does not reduce refcount on reference change if it is the same object. Not setting
     * ignore_ref4self_index gives the double refernce counter reduction for self-references when changing a reference.
     */
    public int removeReference(int ignore_ref4self_index, int index) {
        if (!allocated(index)) {
            return index;
        }
        if (selfReferenced(index)) {
            int self_index = ref[index];
            // A count of 0 means the group already reached zero and its slot was released, so the
            // remaining members are deleted directly.
            if (shared_ref[self_index] == 0) {
                // The node is cleared before deleteNode(), so nested removals hitting it return
                // early at the allocated() check.
                ref[index] = REF_FREE;
                caller.deleteNode(index);
                return index;
            }
            // Checked after the zero-count case, so a released group is still deleted even when
            // the referrer is inside it.
            if (ignore_ref4self_index != REFERRER_NONE && ref[ignore_ref4self_index] == self_index) {
                return index;
            }
            assert shared_ref[self_index] < -1;
            ++shared_ref[self_index];
            if (shared_ref[self_index] == -1) {
                ref[index] = REF_FREE;
                shared_ref[self_index] = 0;
                caller.deleteNode(index);
                // Lets the next allocateSelfRef() scan reuse the released slot.
                shared_free_index = Math.min(shared_free_index, self_index);
            }
        } else {
            // decrement normal reference counter
            if (++ref[index] == REF_ALLOCATED) {
                ref[index] = REF_FREE;
                caller.deleteNode(index);
            }
        }
        return index;
    }
    
    /**
     * Removes a reference like removeReference(), but never deletes the node if it is keep_index.
     */
    public int removeReferenceKeeping(
            int ignore_ref4self_index, 
            int index, 
            int keep_index) {
        if (index != keep_index) {
            return removeReference(ignore_ref4self_index, index);
        }
        if (selfReferenced(index)) {
            int self_index = ref[index];
            if (shared_ref[self_index] == 0) {
                ref[index] = REF_ALLOCATED;
                return index;
            }
            if (ignore_ref4self_index != REFERRER_NONE && ref[ignore_ref4self_index] == self_index) {
                return index;
            }
            ++shared_ref[self_index];
        } else {
            ++ref[index];
        }
        return index;
    }

    /**
     * Moves all references to the same location without affecting the reference counters.
     */
    public void moveReferences(int a, int b) {
        assert allocated(b);
        assert allocated(a);
        if (ref[b] > 0) {// Destination already is self-referenced ...
            assert ref[a] == ref[b];// ... what means, that the source has the same self-ref.
        } else {
            if (ref[a] > 0) // Source is self-referenced ...
            {
                ref[b] = ref[a];// ... so set the same reference-index here.
            } else {// Simply copying all refs!
                // Merges plain counts: with ref[a] = -3 (two refs) and ref[b] = -2 (one ref),
                // ref[b] becomes -2 + (-3 + 1) = -4, which is three refs.
                ref[b] += ref[a] - REF_ALLOCATED;
            }
        }
        // Only the counters move; a is freed without calling deleteNode().
        ref[a] = REF_FREE;
    }

    // ****************************************************************************
    // Test-Accessors for reference counters ****

    /**
     * Returns, true if the node is marked as allocated.
     */
    public boolean allocated(int index) {
        return ref[index] != REF_FREE;
    }
    /**
     * Returns, true if the node is allocated and has references.
     */
    public boolean referenced(int index) {
        return ref[index] != REF_FREE && ref[index] != REF_ALLOCATED;
    }
    /**
     * Returns, true if the node has exactly one reference.
     */
    public boolean singlyReferenced(int index) {
        return ref[index] == -2;
    }
    /**
     *  Returns, true if the node uses a shared self-reference counter.
     */
    public boolean selfReferenced(int index) {
        return ref[index] > 0;
    }

    /**
     * Returns, true if both references point to the same self-reference counter.
     */
    public boolean sameSelfReference(int ref_a, int ref_b) {
        return ref[ref_b] > 0 && ref[ref_a] == ref[ref_b];
    }

    /**
     * Returns, true if the reference is the reserved value -1 or the node
     * uses a shared self-reference counter.
     */
    public boolean selfReferencedM1(int index) {
        return (index == REFERRER_NONE) || (ref[index] > 0);
    }

    /**
     * Returns, true if both references are equal or point to the same
     * self-reference counter; the reserved value -1 only matches itself.
     */
    public boolean sameSelfReferenceM1(int ref_a, int ref_b) {
        if (ref_a == ref_b) {
            return true;
        }
        if ((ref_a == REFERRER_NONE) || (ref_b == REFERRER_NONE)) {
            return false;
        }
        return ref[ref_b] > 0 && ref[ref_a] == ref[ref_b];
    }

    // ****************************************************************************
    // Test-Dump and Verification functions ****

    /**
     * Returns the current reference counter as a string (for debug output).
     */
    public String dump(int index) {
        if (!allocated(index)) {
            return "-";
        }
        if (!selfReferenced(index)) {
            // -1 - ref gives the count, e.g. -1 - (-3) = 2.
            return "" + (REF_ALLOCATED - ref[index]);
        }
        return "" + (REF_ALLOCATED - shared_ref[ref[index]]) + "(" + ref[index] + ")";
    }

    /**
     * Verifies the reference counter against a given reference count.
     */
    public boolean verifyCount(int index, int refcount) {
        int use_ref = ref[index];
        if (use_ref <= REF_ALLOCATED) {
            // Shifts -1-n to -n, so a free slot (0) and an allocated unreferenced node both verify
            // against 0.
            ++use_ref;
        }
        if (use_ref > 0) {
            // A shared value of -3 becomes -2, which verifies against a refcount of 2.
            use_ref = shared_ref[use_ref] - REF_ALLOCATED;
        }
        return refcount == -use_ref;
    }

    /**
     * Returns the current reference counter as a formatted string (for debug output).
     */
    public String dumpVerify(int index, int refcount) {
        String result;
        if (!allocated(index)) {
            result = "*** not allocated ***";
        } else if (!referenced(index)) {
            result = "*";
        } else {
            int use_ref = ref[index];
            if (use_ref > 0) {
                use_ref = shared_ref[use_ref];
            }
            if (refcount == -1 - use_ref) {
                result = "";
            } else {
                result = "*** refcount mismatch, " + refcount + " ***";
            }
        }
        return result;
    }

    /**
     * Checks if a counter is equal to an other one. The addresses of self-references
     * can be different, but there must be for each one a corresponding self-referencing node in the other
     * net.
     */
    public boolean equals(LoopReferenceCounter other) {
        // Counter slots beyond the shorter array must be free on both sides.
        int shortest_ref_count = ref.length;
        if (other.ref.length != ref.length) {
            shortest_ref_count = Math.min(ref.length, other.ref.length);
            int longest_ref_count = Math.max(ref.length, other.ref.length);
            // Are remaining counters empty?
            for (int i = shortest_ref_count; i < longest_ref_count; ++i) {
                if (ref.length > i && allocated(i)) {
                    return false;
                }
                if (other.ref.length > i && other.allocated(i)) {
                    return false;
                }
            }
        }
        // Check allocations and one-way refernces
        int[] self_other = new int[shared_ref.length];
        for (int i = 0; i < shortest_ref_count; ++i) {
            if (selfReferenced(i)) {
                if (!other.selfReferenced(i)) {
                    return false;
                }
                if (self_other[ref[i]] == 0) {
                    self_other[ref[i]] = other.ref[i];
                    if (shared_ref[ref[i]] != other.shared_ref[other.ref[i]]) {
                        return false;
                    }
                } else {
                    // Every later member of a group must map to the same slot in the other
                    // counter.
                    if (other.ref[i] != self_other[ref[i]]) {
                        return false;
                    }
                }
            } else {
                if (ref[i] != other.ref[i]) {
                    return false;
                }
            }
        }
        return true;
    }
}
