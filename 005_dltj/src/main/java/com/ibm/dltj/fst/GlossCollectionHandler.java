package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.util.BoundedIntHeap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>GlossCollectionHandler</code> is a 'payload manipulator'
 * which lets gloss collections be referred to by an index
 * instead of directly.
 * 
 * <p>The <code>GlossCollectionHandler</code> holds a
 * list of all the <code>GlossCollection</code>s. A
 * <code>GlossCollection</code> is referred to by its position
 * in that list. </p>
 * 
 * <p>When nodes and transitions with glosses are added or removed,
 * entries in the list are added or removed as needed.</p>
 * 
 * <p>There are two states of operation for this handler. First is 'initial' state
 * (not building). In this state, this class only has a list of
 * <code>GlossCollection</code>s.</p>
 * 
 * <p>Second is 'build' state. This is like the initial state, but structures
 * are allocated to keep track of all the unique glosses, supporting
 * the <code>contract</code> functionality, which makes each distinct
 * gloss collection stored only once and shared by reference count.</p>
 */
public class GlossCollectionHandler
implements PayloadManipulator
{
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
    }
    
    /** Main data structure. Holds collections */
    private final ArrayList<GlossCollection> _list = new ArrayList<GlossCollection>();

    /** Collection of unique collections. During building process, used to keep track of 
     * duplicate gloss collections and map each distinct collection
     * to its index in _list. 
     * Cleared by endBuild.
     * Null if object is in initial state (not during build).
     */
    private Map<GlossCollection,GlossCollectionShared> _collections = null;

    /** Dictionary used when reading gloss collections. */
    Dictionary ownerDictionary;
    
    /** Free indices in _list available for reuse. */ 
    private final BoundedIntHeap deleted = new BoundedIntHeap(32, 1);
    
    /**
     * Constructor.
     * @param dict the dictionary that this gloss list is tied to. <em>Stored by reference.</em>
     */
    public GlossCollectionHandler(Dictionary dict)
    {
        ownerDictionary = dict;
        reset();
    }
    
    /** 
     * Reset (discard existing collections and leave build state).
     */
    public void reset() {
        _list.clear();
        _collections = null;
    }
    
    /**
     * reads <code>GlossCollection</code> data from the
     * <code>DataInput</code>.
     * 
     * @param input The <code>DataInput</code> to be read.
     * @return The number of glosses announced in the input.
     * @throws DLTException
     */
    public final int readGlosses(DataInput input) throws DLTException, IOException 
    {
        // The header holds the total written by writeGlossCollections, which is the sum of all
        // collection sizes. Each read subtracts what that collection reports, so the loop stops
        // once the total is used up.
        int count = input.readInt();
        _list.ensureCapacity(count);
        for (int remaining = count; remaining > 0; ) {
            GlossCollection gloss = new GlossCollection();
            remaining -= gloss.readGlossCollectionDetails(input, ownerDictionary);
            GlossCollectionShared shared = new GlossCollectionShared(gloss);
            // The index is taken before the add, so it equals the position the entry lands in.
            shared.setIndex(_list.size());
            // An empty collection still takes a slot, stored as null, so later entries keep their
            // positions.
            _list.add(shared.isEmpty()?null:shared);
        }
        return count;
    }

    public void endReading() {
    }
    
    /**
     * gets the number of stored <code>GlossCollection</code>s.
     */
    public int getGlossCollectionCount() {
        int count = 0;
        for (GlossCollection g: _list) {
            if (g != null) count++;
        }
        return count;
    }

    /** Gets the index of the 'highest' gloss collection. This is 1 higher than
     * the largest index, since all indices are 0-base.
     */
    public int getHighestIndex() {
        // Null slots are counted too, so this can exceed getGlossCollectionCount.
        return _list.size();
    }
    
    /**
     * Process the entire list and pass every 
     * <code>GlossCollection</code>
     * object in turn to a <code>GlossProcessor</code>.
     * 
     * @param processor The <code>GlossProcessor</code> which will
     * 	process the <code>GlossCollection</code> objects.
     */
    public void processGlosses(GlossProcessor processor)
    throws DLTException
    {
        Iterator<GlossCollection> itr = _list.iterator();
        while (itr.hasNext()) {
            GlossCollection element = itr.next();
            if (element != null) {
                processor.process(element);
            }
        }
    }
    
    /**
     * Write all the <code>GlossCollection</code> objects recorded in this handler.
     * 
     * @param output A <code>DataOutput</code> object to which the 
     * 	<code>GlossCollection</code>s are to be written.
     * @throws DLTException
     * @throws IOException
     */
    public void writeGlossCollections(DataOutput output, GlossMapper mapper) 
    throws DLTException, IOException
    {
        // This is a gloss total, not a collection count; readGlosses counts down against this
        // figure.
        int glossCount = getGlossCollectionsSize();
        output.writeInt(glossCount);
        Iterator<GlossCollection> itr = _list.iterator();
        for ( ; itr.hasNext(); ) {
            GlossCollection element = itr.next();
            if (element != null) {
                glossCount -= element.writeGlossCollectionDetails(output, mapper);
            }
            else {
                //Placeholder for a removed index.
                if (glossCount > 0) output.writeInt(-1); 
            }
        }
    }
   
    /** Returns the total size of all GlossCollections (null entries are skipped).
     */
    private int getGlossCollectionsSize() {
        int result = 0;
        for (GlossCollection g: _list) {
            if (g != null) result += g.size();
        }
        return result;
    }

    /** Prepare to receive gloss collections by allocating structures
     * needed for the build process. As gloss collections are added (or
     * modified), the structures will grow as-needed. */
    public void startBuild(boolean supportStorageEfficientBuild) {
        // Without storage-efficient build, _collections stays null. buildStarted then reports
        // false and collections stay plain and unshared.
        if (supportStorageEfficientBuild) {
            _collections = new HashMap<GlossCollection,GlossCollectionShared>();
        }
        else {
            _collections = null;
        }
    }
    
    /**
     * Signal the end of a building process.
     * 
     * @return  The number of unique gloss collections tracked during the build.
     */
    public int endBuild() {
        int result = 0;
        //Discard _collections
        if (_collections != null) {
            // The number of distinct collections, each stored once.
            result = _collections.size();
            _collections = null;
        }
        
        //Remove the null elements from the end of the list (don't
        //mess with the indices since changing those would mess up the FSA).
        for (int ii=_list.size()-1; ii >= 0; ii--) {
            if (_list.get(ii) == null) {
                _list.remove(ii);
            }
            else break;
        }
        _list.trimToSize();     //Release unused nodes.
        
        return result;
    }
    
    /** Returns true iff startBuild has been called but not endBuild. */
    public boolean buildStarted() {
        return _collections != null;
    }
    
    /**
     * Registers every stored gloss collection in the map of unique collections,
     * wrapping plain collections as <code>GlossCollectionShared</code>.
     */
    public void create_collections() throws DLTException {
        final int glossCollectionCount = getHighestIndex();
        if (_collections == null) return;  //Initial state

        for (int ii=0; ii < glossCollectionCount; ii++) {
            Object glossIdxObj = getGlossByIdx(ii);
            if (glossIdxObj == null) continue;  //Null gloss collection - skip
            
            //True GlossCollection
            final GlossCollectionShared result;
            // A plain collection, as read from input, is replaced in _list by a shared copy.
            // Reference counts and the map then act on the object the list holds.
            if (!(glossIdxObj instanceof GlossCollectionShared)) {
                result = new GlossCollectionShared((GlossCollection) glossIdxObj);
                result.setIndex(ii);
                updateGloss(ii, result);
                glossIdxObj = result;
            }
            else {
                result = (GlossCollectionShared) glossIdxObj;
                result.setIndex(ii);
            }
            
            // Lookup is by content. Two equal collections here mean the list holds duplicates,
            // which this method rejects.
            GlossCollectionShared dupEntry = _collections.get(glossIdxObj);
            if (dupEntry != null) {
                throw new DLTException(Messages.getString("error.gloss.unexpected"));
            }
            else {
                _collections.put(result, result);
            }
        }
    }
    
    /** 
     * Walk through all gloss collections and de-duplicate all (unique) values.
     * 
     *  @param result: receives, for each original gloss collection index,
     *   the index of the de-duplicated collection. 
     */
    public void contract(final int [] result) 
    throws DLTException
    {
        // result needs one slot per index visited. Entry ii receives the index that now stands for
        // collection ii.
        assert result != null;
        final int glossCollectionCount = getGlossCollectionCount();
        if (_collections == null) return;  //Initial state

        for (int ii=0; ii < glossCollectionCount; ii++) {
            Object glossIdxObj = getGlossByIdx(ii);
            // Every index below the count must hold a collection; an empty slot throws.
            if (!(glossIdxObj instanceof GlossCollection)) {
                throw new DLTException(
                        Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$                
            }
            
            /* Find an entry in _collections that equals this collection.
             * If one is found, simply update the reference count.
             * Otherwise, add the new GlossCollectionShared object to _list
             * and _collections.
             */
            GlossCollectionShared newCollection = new GlossCollectionShared((GlossCollection) glossIdxObj);
            // Freeing slot ii first makes it a free index, so addGloss below can reuse it instead
            // of growing the list.
            removeGloss(ii); //Prepare for replacement
            GlossCollectionShared existingCollection = _collections.get(newCollection);
            if (existingCollection == null) {
                //There isn't anything that matches in _collection. Add
                //a new GlossCollectionShared object with the new information.
                result[ii] = addGloss(newCollection);
                newCollection.setIndex(result[ii]);
                _collections.put(newCollection, newCollection);
                assert newCollection.isSingleRef();
            }
            else {
                // The duplicate is dropped, and result sends users of ii to the earlier equal
                // copy.
                existingCollection.incRefCount();
                result[ii] = existingCollection.getIndex();
            }
        }
    }
    
    //Update deleted with new 'deleted' entries in _list, starting
    // at firstIdx, plus the end of the list when there is room. 
    private void buildDeleted(int firstIdx) {
        final int len = _list.size();
        // Scanning stops as soon as the heap is full; any remaining free slots are found on a
        // later fill.
        for (int ii=firstIdx; ii < len
        && !deleted.isFull() 
        ; ii++) {
            if (_list.get(ii) == null) {
                deleted.allocateReplaceLast(ii);
            }
        }
        if (!deleted.isFull()) {
            // The end of the list is offered as a candidate, so addGloss has an index even when
            // the list has no holes.
            deleted.allocateReplaceLast(len);
        }
    }
    
    /** Store the specified GlossCollection. Return the index of 
     * this entry.
     * @throws DLTException 
     */
    int addGloss(GlossCollection g) 
    throws DLTException
    {
        if (deleted.isEmpty()) buildDeleted(0);
        
        final int newIdx = deleted.getTopKey();
        deleted.removeTopKeepLast();
        
        if (newIdx == _list.size()) {
            // Appending happens only once the end position, which is offered last, has been taken,
            // so the heap must be empty.
            assert deleted.isEmpty();
            _list.add(g);
        }
        else {
            _list.set(newIdx, g);
        }
        
        //Replenish deleted
        if (deleted.isEmpty()) {
            // Scanning resumes after the slot just taken. Free slots below it come back through
            // removeGloss or a later fill that starts at 0.
            buildDeleted(newIdx+1);
        }
                
        return newIdx;
    }

    /**
     * Change the gloss collection to the specified value. Return the
     * previous value.
     */
    GlossCollection updateGloss(int idx, GlossCollection g) {
        return _list.set(idx, g);
    }
    
    /** Clear the gloss collection at the given index and record the
     * index as free for reuse.
     */
    void removeGloss(int idx) {
        // Only the slot is cleared; the _collections map is left to the caller.
        _list.set(idx, null);
        // The index becomes a candidate for the next addGloss.
        deleted.allocateReplaceLast(idx);
    }
    
    /* **********************************************************************
     * PayloadManipulator interface 
     */
    
    /** Increments the reference count of the collection at the given index. */
    public int reference(int result) {
        Object glossIdxObj = getGlossByIdx(result);
        assert(_collections != null);
        // This is valid only in build state: a plain collection fails the cast, and an empty slot
        // gives a NullPointerException below.
        GlossCollectionShared gc = (GlossCollectionShared) glossIdxObj;
        gc.incRefCount();
        return result;
    }

    /** Releases one reference to the collection at the given index. */
    public void dereference(int result) {
        // -1 stands for no collection and holds no reference.
        if (result < 0) return;
        Object glossIdxObj = getGlossByIdx(result);
        if (_collections != null) {
            GlossCollectionShared gc = (GlossCollectionShared) glossIdxObj;
            // On the last reference the entry leaves both _list and the map, so an equal
            // collection added later gets a fresh slot and count.
            if (gc.isSingleRef()) {
                removeGloss(result);
                _collections.remove(gc);
            }
            else {
                gc.decRefCount();
            }
        }
        else {
            // Outside build state collections are not shared, so one release frees the slot.
            removeGloss(result);
        }
    }

    /* In all cases, the old result is dereferenced.
     */
    /** @throws DLTException */
    int processRemove(final int idx, final Gloss gloss) 
    throws DLTException 
    {
        if (gloss == null) {
            //Release this reference to idx.
            dereference(idx);
            return -1;
        }

        Object glossIdxObj = getGlossByIdx(idx);
        if (_collections != null) {
            // gc is taken before dereference, which may clear its slot; the object itself stays
            // usable for the copy below.
            GlossCollectionShared gc = (GlossCollectionShared) glossIdxObj;
            dereference(idx);

            // The change is made on a copy because the shared original refuses modification while
            // its count is above zero.
            GlossCollectionShared temp = new GlossCollectionShared(gc);
            temp.remove(gloss);
            if (!temp.isEmpty()) {
                // findOrAdd takes a new reference, in place of the one released above.
                return findOrAdd(temp);
            }
            else {
                //Gloss collection is now empty
                return -1;
            }
        }
        else {
            GlossCollection g = (GlossCollection) glossIdxObj;
            // An unshared collection is changed in place, and its index stays the same.
            g.remove(gloss);
            if (!g.isEmpty()) {
                return idx;
            }
            else {
                //Gloss collection is now empty. Because this gloss
                //collection is not shared, can remove it and safely
                //modify _list
                removeGloss(idx);
                return -1;
            }
        }
    }
    
    int processGlossRemove(final int result, final Gloss gloss) 
    throws DLTException 
    {
        if (gloss == null) {
            //Nothing to remove; no collection results.
            return -1;
        }

        Object glossIdxObj = getGlossByIdx(result);
        assert(_collections != null);
        assert(glossIdxObj instanceof GlossCollectionShared);

        GlossCollectionShared gc = (GlossCollectionShared) glossIdxObj;
        GlossCollectionShared temp = new GlossCollectionShared(gc);
        temp.remove(gloss);
        if (!temp.isEmpty()) {
            // Reference counts are not changed here; they change only through reference,
            // dereference, contract and findOrAdd.
            return findOrAddNoRef(temp);
        }
        else {
            //Nothing left in collection
            return -1;
        }
    }
   
    int processGlossAdd(final int result, final Gloss gloss) 
    throws DLTException 
    {
        assert(_collections != null);
        
        GlossCollectionShared temp;
        // -1 means there is no collection yet, so one is started from the gloss alone.
        if (result == -1) {
            temp = new GlossCollectionShared(gloss);
        }
        else {
            Object glossIdxObj = getGlossByIdx(result);
            temp = new GlossCollectionShared(
                    (GlossCollectionShared) glossIdxObj);
            temp.add(gloss);
        }
        return findOrAddNoRef(temp);
    }
   
    int processGlossCollectionAdd(final int result, final Object glosses) 
    throws DLTException 
    {
        assert(_collections != null);
        
        final GlossCollectionShared temp;
        if (result == -1) {
            temp = new GlossCollectionShared((GlossCollection) glosses);
        }
        else {
            Object glossIdxObj = getGlossByIdx(result);
            temp = new GlossCollectionShared((GlossCollectionShared) glossIdxObj);
            temp.addAll((GlossCollection) glosses);
        }
        return findOrAddNoRef(temp);
    }
   
    /** Stores a new collection holding the given gloss and returns its index. */
    int processNew(Object gloss) 
    throws DLTException 
    {
        GlossCollectionShared temp = new GlossCollectionShared((Gloss) gloss);

        int idx;
        // Outside build state there is no map to share through, so each new gloss gets its own
        // slot.
        if (_collections == null) {
            idx = addGloss(temp);
        }
        else {
            idx = findOrAdd(temp);
        }
        return idx;
    }

    /** Merges the collection at index idx into the collection at index result. */
    public int mergeInternal(int result, int idx) throws DLTException {
        Object glossIdxObj = getGlossByIdx(idx);
        return merge(result, glossIdxObj);
    }
    
    /** Merges a Gloss or GlossCollection into the collection at index result. */
    public int merge(int result, Object glossToAdd) throws DLTException 
    {
        GlossCollectionShared temp;
        
        if (glossToAdd instanceof GlossCollection) {
            temp = new GlossCollectionShared((GlossCollection) glossToAdd);
        }
        else if (glossToAdd instanceof Gloss) {
            temp = new GlossCollectionShared((Gloss) glossToAdd);
        }
        else if (glossToAdd == null) {
            //Adding nothing to something - no-op.
            return result;
        }
        else {
            throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
        }
        
        if (result != -1) {
            Object glossIdxObj = getGlossByIdx(result);
            if (!(glossIdxObj instanceof GlossCollectionShared)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
            
            // The stored collection is read into temp and never changed itself, since a referenced
            // entry is frozen.
            temp.addAll((GlossCollectionShared) glossIdxObj);
        }
        
        return findOrAddNoRef(temp);
    }

    /** Find the index, if it exists, of this (unique) GlossCollection. 
     * If not found, add as a new entry and return its index. Increments
     * the reference count of whatever was found. Returns the index of 
     * the gloss collection. */
    private int findOrAdd(GlossCollectionShared temp) 
    throws DLTException
    {
        // _collections must be non-null, so this is usable in build state only.
        GlossCollectionShared g = _collections.get(temp);
        final int idx;
        if (g != null) {
            temp = g;
            idx = temp.getIndex();
        }
        else {
            _collections.put(temp, temp);
            idx = addGloss(temp);
            temp.setIndex(idx);
        }
        // The first increment also trims and freezes the collection; see
        // GlossCollectionShared.incRefCount.
        temp.incRefCount();
        return idx;
    }
    
    /** Find the index, if it exists, of this (unique) GlossCollection. 
     * If not found, add as a new entry and return its index. Does NOT
     * change the reference count of whatever was found. Returns the index of 
     * the gloss collection. 
     * @throws DLTException if adding the collection fails. 
     */
    private int findOrAddNoRef(GlossCollectionShared temp) 
    throws DLTException
    {
        GlossCollectionShared g = _collections.get(temp);
        final int idx;
        if (g != null) {
            idx = g.getIndex();
        }
        else {
            // A new entry starts with zero references, so it can still be modified until something
            // references it.
            _collections.put(temp, temp);
            idx = addGloss(temp);
            temp.setIndex(idx);
        }
        return idx;
    }
    
    /** Adds a gloss to the collection at index idx and returns the resulting index. */
    int processExisting(int idx, Gloss gloss) 
    throws DLTException
    {
        Object glossIdxObj = getGlossByIdx(idx);
        if (_collections == null) {
            if (!(glossIdxObj instanceof GlossCollection)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
            ((GlossCollection) glossIdxObj).add(gloss);
        }
        else {
            if (!(glossIdxObj instanceof GlossCollectionShared)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
            GlossCollectionShared gc = (GlossCollectionShared) glossIdxObj;
            
            dereference(idx);

            GlossCollectionShared newCollection = new GlossCollectionShared(gc);
            newCollection.add(gloss);
            idx = findOrAdd(newCollection);
        }
        return idx;
    }
    

    /** Returns the gloss collection at the given index, or null for a negative index. */
    public GlossCollection getGlossByIdx(int idx) {
        // -1 is the index for no collection. Indices at or above getHighestIndex throw
        // IndexOutOfBoundsException.
        if (idx < 0) return null;
        return _list.get(idx);
    }

    /** Returns the gloss collection at the given index, or null for a negative index. */
    public Object getObject(int idx) {
        if (idx < 0) return null;
        return _list.get(idx);
    }

    boolean glossesEqual(int idx1, int idx2) {
        // Equal indices match without a lookup, even for an empty slot. Otherwise idx1 must hold a
        // collection.
        if (idx1 == idx2) return true;
        return (getGlossByIdx(idx1).equals(getGlossByIdx(idx2)));
    }

    int glossHash(int idx) {
        // The slot must hold a collection.
        return (getGlossByIdx(idx).hashCode());
    }
    
    int getRefCount(int idx) {
        GlossCollection g = getGlossByIdx(idx);
        if (!(g instanceof GlossCollectionShared)) {
            // An unshared collection counts as one reference, and an empty slot as none.
            return g==null ? 0 : 1;
        }
        return ((GlossCollectionShared)g).getRefCount();
    }

    public void setOwnerDictionary(Dictionary dict) {
        ownerDictionary = dict;
    }
    
    public void dumpGlossCollections(PrintStream os) {
        final int glossCollectionCount = getGlossCollectionCount();
        os.println("Gloss collections: " + glossCollectionCount);
        for (int ii=0; ii<_list.size(); ii++) {
            if (_list.get(ii)==null) continue;
            GlossCollection obj = _list.get(ii);
            // -1 marks an unshared collection in the dump.
            int refCount = -1;
            if (obj instanceof GlossCollectionShared) {
                GlossCollectionShared gcs = (GlossCollectionShared) obj;
                refCount = gcs.getRefCount();
            }
            os.format("Collection[%d] (%d refs): %s\n", 
                    ii, refCount, obj);
        }
    }


    /** 
     * Returns the intersection of two gloss collections, if they exist. This is done
     * as follows:
     * <ul>
     *  <li>idx == -1 ? result is -1</li>
     *  <li>glossToSubtract is null ? result is -1 </li>
     *  <li>otherwise: result is the index of the collection representing the
     *      intersection of the 2 gloss collections.</li>
     * </ul>
     */
    public int intersect(int idx, Object glossToSubtract) throws DLTException {
        if (idx == -1) return -1;
        
        GlossCollectionShared glossToSubtractGc;
        if (glossToSubtract instanceof GlossCollection) {
            glossToSubtractGc = new GlossCollectionShared((GlossCollection) glossToSubtract);
        }
        else if (glossToSubtract instanceof Gloss) {
            glossToSubtractGc = new GlossCollectionShared((Gloss) glossToSubtract);
        }
        else if (glossToSubtract == null) {
            //No match. Intersecting with nothing
            return -1;
        }
        else {
            throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
        }
        
        Object glossIdxObj = getGlossByIdx(idx);
        if (!(glossIdxObj instanceof GlossCollectionShared)) {
            throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
        }
        
        GlossCollectionShared temp = (GlossCollectionShared) glossIdxObj;
        // The intersection is built in the fresh copy, leaving the stored collection unchanged. It
        // keeps only glosses present in both.
        glossToSubtractGc.retainAll(temp);
        // An empty intersection is looked up or stored like any other collection.
        int result = findOrAddNoRef(glossToSubtractGc);
        
        return result;
    }
    
    /**
     * Intersects two gloss collections given by index. Equal indices return idx;
     * if either index is -1 the result is -1.
     */
    public int intersectInternal(int idx, int glossToSubtract) throws DLTException {
        // Equal indices intersect to themselves, which includes -1 with -1.
        if (idx != glossToSubtract) {
            if (idx == -1 || glossToSubtract == -1) return -1;
            Object glossToSubtractObj = getGlossByIdx(glossToSubtract);
            return intersect(idx, glossToSubtractObj);
        }
        return idx;
    }
    
    /** 
     * Returns the index of the result of subtracting glossToSubtractObj from
     * the collection at glossIdx, or -1 if glossIdx is -1.
     * 
     * @param glossIdx Index of the original gloss collection
     * @param glossToSubtractObj Can either be a Gloss or GlossCollection. If it
     *   is 'null', glossIdx is returned unchanged.
     */
    public int subtract(int glossIdx, Object glossToSubtractObj)
            throws DLTException 
    {
        if (glossIdx == -1) return -1;
        
        GlossCollection glossToSubtract;
        if (glossToSubtractObj instanceof GlossCollection) {
            glossToSubtract = (GlossCollection) glossToSubtractObj;
        }
        else if (glossToSubtractObj instanceof Gloss) {
            glossToSubtract = new GlossCollection((Gloss) glossToSubtractObj);
        }
        else if (glossToSubtractObj == null) {
            //No match. Subtracting nothing from something
            return glossIdx;
        }
        else {
            throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
        }
        
        // The stored collection may be shared and frozen, so the subtraction works on a copy.
        GlossCollectionShared temp = new GlossCollectionShared(
                getGlossByIdx(glossIdx));
        temp.removeAll(glossToSubtract);
        int result = findOrAddNoRef(temp);
        
        return result;
    }
    
    public int subtractInternal(int glossIdx, int glossToSubtractObj)
            throws DLTException {
        // The second argument is an index here. -1 yields null, so glossIdx comes back unchanged.
        return subtract(glossIdx, getGlossByIdx(glossToSubtractObj));
    }

}
