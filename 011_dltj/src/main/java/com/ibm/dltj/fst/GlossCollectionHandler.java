package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.GlossMapper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Load batches of glosses and save them in bucketed arrays. Then let them go all at once a few buckets at a time.
 */
public class GlossCollectionHandler {
    
    Dictionary         ownerDictionary;
    
    
    static String getCopyright() { 
        return "\n\n(C) Copyright Example Holdings 2003, 2008.\n\n"; 
    }
    

    public GlossCollectionHandler(Dictionary ownerDictionary) {
        super();
        this.ownerDictionary=ownerDictionary;
        reset();
    }
    public void reset() {
        _freeBuckets = new TreeSet();
        _buckets = new LLBucket[GALLOC_CHUNK];
        for (int i=0; i<_buckets.length; i++) {
            _buckets[i] = new LLBucket(i);
            _freeBuckets.add(_buckets[i]);
        }
        _collections = null;
    }
    
    
    /**
     * Reads the total size of the gloss collections, then reads collections
     * until that size has been consumed, storing each one as a shared collection.
     * @param in the DataInput to be read from.
     * @throws DLTException 
     * @throws IOException 
     */
    
    public final void ReadGlosses(DataInput in) throws DLTException, IOException
    {
        // The stream starts with the total size. Each collection read subtracts what it consumed,
        // and reading stops once the remainder is zero or less; a total of zero or less reads
        // nothing.
        int marker = in.readInt();
        while (marker > 0) {
            GlossCollection glossColl = new GlossCollection();
            marker -= glossColl.readGlossCollectionDetails(in, ownerDictionary);
            GlossCollectionShared glossCollectionShared = new GlossCollectionShared(glossColl);
            // The new shared copy starts at one; this leaves the stored collection with a count of
            // zero.
            glossCollectionShared.decRefCount();
            addGloss(glossCollectionShared);
        }
    }
    
    public void endReading() {
        freeBuckets();
    }
    
    private void freeBuckets() {
        // clean out all the unused buckets.
        int newSize = 0;
        // Only trailing empty buckets are trimmed, scanning down from the last one. An empty
        // bucket below a non-empty one is kept so that higher indices stay valid. If all buckets
        // are empty, the array ends with length zero. Trimmed buckets also leave the free set, so
        // growBuckets numbers new buckets from the new length.
        for (int i=_buckets.length-1; i>=0; i--) {
            if (!_buckets[i].isEmpty()) {
                newSize = i+1;
                break;
            }
            _freeBuckets.remove(_buckets[i]);
            _buckets[i] = null;
        }
        if (newSize < _buckets.length) {
            LLBucket[] newBuckets = new LLBucket[newSize];
            System.arraycopy(_buckets, 0, newBuckets, 0, newSize);
            _buckets = newBuckets;
        }
    }

    
    /**
     * Number of gloss collections held in all buckets.
     */
    public int getGlossCollectionCount() {
        int result = 0;
        for (int i=0; i<_buckets.length; i++) { 
            result += _buckets[i].getCount();
        }
        return result;
    }
    
    public int getHighestIndex() {
        // The scan stops at bucket 0 without testing it. With no buckets the result is -1, and
        // with all buckets empty the scan of bucket 0 also gives -1.
        int neededBucket = _buckets.length-1;
        while (neededBucket > 0) {
            if (_buckets[neededBucket].getCount() > 0) {
                break;
            }
            neededBucket--;
        }
        if (neededBucket < 0) {
            return -1;
        }
        // 127 is the last offset in a bucket. Example: the highest gloss at bucket 2, offset 5
        // gives 2*128+5=261.
        int bucketIndex=127;
        while (bucketIndex >= 0 && _buckets[neededBucket].getGloss(bucketIndex)== null) {
            bucketIndex--;
        }
        return neededBucket*GBUCKET_SIZE+bucketIndex;
    }
    
    /**
     * @param processor
     * @throws DLTException 
     */
    public void processGlosses(GlossProcessor processor) throws DLTException {
        for (int i=0; i<_buckets.length; i++) {
            _buckets[i].processGlosses(processor);
        }
    }
    /**
     * Writes the total size of the gloss collections followed by the collections
     * of each bucket, until that size has been written.
     */
    
    public void writeGlossCollections(DataOutput out, GlossMapper gmapper) throws DLTException, IOException
    {
        // Each bucket reduces the remaining size by what it writes; buckets after the size is used
        // up are not visited.
        int toWrite = getGlossCollectionsSize();
        out.writeInt(toWrite);
        int i = 0;
        while (toWrite > 0 && i < _buckets.length) {
            toWrite = _buckets[i].writeGlossCollections(out, gmapper, toWrite);
            i++;
        }
    }
    
    /**
     * Total size of the gloss collections in all buckets.
     */
    private int getGlossCollectionsSize() {
        int result = 0;
        for (int i=0; i<_buckets.length; i++) {
            result += _buckets[i].getGlossCollectionsSize();
        }
        return result;
    }
    
    
    /**
     * Starts a build. When requested, shared gloss collections are tracked
     * so that duplicates can be reused.
     */
    public void startBuild(boolean buildGlossCollections) {
        // A non-null map is what buildStarted reports as a build in progress.
        if (buildGlossCollections) {
            _collections = new HashMap();
        } else {
            _collections = null;
        }
    }
    
    public int endBuild() {
        // Returns the number of distinct shared collections registered during the build.
        int result = 0;
        if (_collections != null) {
            result = _collections.size();
            _collections = null;
        }
        freeBuckets();
        return result;
    }
    public boolean buildStarted() { return _collections != null; }
    
    public void create_collections() throws DLTException {
        int numGlosses = getGlossCollectionCount();
        // register every stored collection as a shared collection in the map.
        if (_collections == null) return;
        
        // A plain collection is replaced in place by a shared copy with count zero that records
        // its own index. Two collections with equal content throw.
        for (int i=0; i<numGlosses; i++) {
            Object gloss = getGlossByIdx(i);
            if (!(gloss instanceof GlossCollection)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
            if (!(gloss instanceof GlossCollectionShared)) {
                GlossCollectionShared glossCollectionShared = new GlossCollectionShared((GlossCollection) gloss);
                assert(glossCollectionShared.isSingleRef());
                glossCollectionShared.decRefCount();
                glossCollectionShared.setIndex(i);
                updateGloss(i, glossCollectionShared);
                gloss = glossCollectionShared;
            }
            if ((GlossCollectionShared) _collections.get(gloss) != null) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            } else {
                _collections.put(gloss, gloss);
            }
            
        }
    }
    
    /**
     * Build up a mapping table from a stream of glossCollections to a stream of shared collections.
     */
    public void contract(int[] locmap) throws DLTException {
        // locmap needs at least getGlossCollectionCount() entries; entry i receives the new index
        // of the collection that was at index i.
        assert(locmap != null);
        int numGlosses = getGlossCollectionCount();
        // replace each collection by a shared one, reusing an equal collection when one is already known.
        if (_collections == null) return;
        
        // Indices 0 to numGlosses-1 must all be occupied, because an empty slot yields null and
        // throws. Each collection is freed before it is re-added, and addGloss takes the lowest
        // free slot. So the new index is never above i, and slots not yet read are never
        // overwritten. A duplicate frees its slot and shares the earlier index, which packs the
        // survivors toward the front. Example: with three collections where index 1 equals index
        // 0, locmap becomes [0, 0, 1].
        for (int i=0; i<numGlosses; i++) {
            Object gloss = getGlossByIdx(i);
            if (!(gloss instanceof GlossCollection)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
            GlossCollectionShared gcShared = new GlossCollectionShared((GlossCollection) gloss);
            assert(gcShared.isSingleRef());
            // Freeing slot i first lets addGloss reuse it, so a collection with no free slot below
            // it keeps its index.
            removeGloss(i);
            GlossCollectionShared probe;
            if ((probe = (GlossCollectionShared) _collections.get(gcShared)) == null) {
                locmap[i] = addGloss(gcShared);
                gcShared.setIndex(locmap[i]);
                _collections.put(gcShared, gcShared);
            } else {
                // we can use the index of the gloss that's already been entered instead of the one being entered.
                probe.incRefCount();
                locmap[i] = probe.getIndex();
            }
        }
        freeBuckets();
    }
   
    private void growBuckets() {
        // New buckets are numbered from the old length so that global indices continue without
        // overlap. Each call adds 128 buckets of 128 slots.
        LLBucket[] newBuckets = new LLBucket[_buckets.length+GALLOC_CHUNK];
        System.arraycopy(_buckets, 0, newBuckets, 0, _buckets.length);
        for (int i=_buckets.length; i<newBuckets.length; i++) {
            newBuckets[i] = new LLBucket(i);
            _freeBuckets.add(newBuckets[i]);
        }
        _buckets = newBuckets;
    }
    
    /**
     * Stores the gloss in the first bucket that has a free slot, growing the
     * buckets when none is free.
     * @param gloss
     * @return the index of the stored gloss
     * @throws DLTException
     */
    int addGloss(Object gloss) throws DLTException {
        if (_freeBuckets.isEmpty()) growBuckets();
        // The free set is ordered by first global index, so the lowest bucket with a free slot is
        // used and the lowest indices fill first.
        LLBucket firstBucket = (LLBucket) _freeBuckets.first();
        int result = firstBucket.addGloss(gloss);
        // A full bucket leaves the set, so first() always has a free slot.
        if (firstBucket.isFull()) {
            _freeBuckets.remove(firstBucket);
        }
        return result;
    }
    
    
    
    /**
     * @param location
     * @param gloss
     * @return the gloss previously stored at the location
     */
    Object updateGloss(int location, Object gloss) {
        assert(location >= 0);
        // Example: location 300 is bucket 2, offset 44.
        int bucketIndex = location/GBUCKET_SIZE;
        int bucketOffset = location % GBUCKET_SIZE;
        
        Object oldGloss = _buckets[bucketIndex].updateGloss(bucketOffset, gloss);
        return oldGloss;
        
    }

   
    void removeGloss(int gloffset) {
        int bucketIndex = gloffset/GBUCKET_SIZE;
        int bucketOffset = gloffset % GBUCKET_SIZE;
        LLBucket bucket = _buckets[bucketIndex]; 
        // Re-added only when the bucket has just gone from full to one free slot; otherwise it is
        // still in the set.
        if (bucket.removeGloss(bucketOffset)) {
            _freeBuckets.add(bucket);
        }
    }

    /**
     * Records one more reference to the shared collection at the given index.
     * 
     * @param glossIndex
     * @return the given index
     */
    public int processNewReference(int glossIndex) {
        // Needs a build in progress and a shared collection at the index; the index is returned
        // unchanged.
        Object gloss = getGlossByIdx(glossIndex);
        assert(_collections != null);
        GlossCollectionShared gc = (GlossCollectionShared) gloss;
        gc.incRefCount();
        return glossIndex;
    }


    /**
     * Drops one reference to the collection at the given index, removing the
     * collection when it is no longer shared or when no build is in progress.
     * @param glossIndex
     */
    public void processRemove(int glossIndex) {
        if (glossIndex < 0) {
            return; 
        }
        Object gloss = getGlossByIdx(glossIndex);
        
        // During a build, only the last reference frees the slot and the map entry. Without a
        // build the slot is always freed.
        if (_collections != null) {
            GlossCollectionShared gc = (GlossCollectionShared) gloss;
            if (gc.isSingleRef()) {
                removeGloss(glossIndex);
                _collections.remove(gc);
            } else {
                gc.decRefCount();
            }
        } else {
            removeGloss(glossIndex);
        }
    }
    int processRemove(int glossIndex, Gloss gloss) throws DLTException {
        // A null gloss drops the whole reference. Returns the index of what is left after the
        // removal, or -1 when nothing is left.
        if (gloss == null) {
            processRemove(glossIndex);
            return -1;
        }
        Object collection = getGlossByIdx(glossIndex);
        
        if (_collections != null) {
            GlossCollectionShared gc = (GlossCollectionShared) collection;
            // When others share the collection, this reference is dropped and a copy is changed,
            // so the other references keep the old content.
            if (!gc.isSingleRef()) {
                // the collection is shared with others, so work on a copy.
                gc.decRefCount();
                gc = new GlossCollectionShared(gc);
            } else {
                // The slot and map entry are released before the content changes. findOrAdd then
                // stores the result again, possibly at another index or merged with an equal
                // collection.
                removeGloss(glossIndex);
                _collections.remove(gc);
            }
            gc.remove(gloss);
            if (!gc.isEmpty()) {
                return findOrAdd(gc);
            } else {
                return -1;
            }
        } else {
            // Without a build no sharing is tracked, so the collection is changed in place and
            // keeps its index.
            GlossCollection gc = (GlossCollection) collection;
            gc.remove(gloss);
            if (!gc.isEmpty()) {
                return glossIndex;
            } else {
                removeGloss(glossIndex);
                return -1;
            }
        }
    }
    /**
     * Removes the given gloss from the glossCollection identified by glossIndex.
     * The collections map containing the existing gloss collections must exist, 
     * so we dont have to make that check here.
     * @param glossIndex
     * @param gloss
     * @return
     * @throws DLTException 
     */
    int processGlossRemove(int glossIndex, Gloss gloss) throws DLTException {
        // Never changes the stored collection or any reference count. The result is a copy, looked
        // up or stored without counting a reference; -1 is returned when the gloss is null or the
        // copy ends up empty.
        if (gloss == null) {
            return -1;
        }
        Object collection = getGlossByIdx(glossIndex);
        assert(_collections != null);
        assert(collection instanceof GlossCollectionShared);
        GlossCollectionShared gc = (GlossCollectionShared) collection;
        gc = new GlossCollectionShared(gc);
        gc.remove(gloss);
        if (!gc.isEmpty()) {
            return findOrAddNoRef(gc);
        } else {
            return -1;
        }       
    }
    
    int processGlossAdd(int glossIndex, Object gloss) throws DLTException {
        GlossCollectionShared gc;
        assert(_collections != null);
        
        // -1 means there is no collection yet, so one is started from the single gloss; otherwise
        // a copy is made and the stored collection is left unchanged.
        if (glossIndex == -1) {
            gc = new GlossCollectionShared((Gloss) gloss);
        } else {
            Object theGloss = getGlossByIdx(glossIndex);
    
            gc = new GlossCollectionShared((GlossCollectionShared) theGloss);
            gc.add(gloss);
        }
        gc.decRefCount();
        // gc has a refcount of zero here.
        return findOrAddNoRef(gc);
    }
    
    int processNew(Object gloss1) throws DLTException {
        GlossCollectionShared gc = new GlossCollectionShared((Gloss)gloss1);

        // without a collections map no sharing is tracked, so always add.
        if (_collections == null) {
            return addGloss(gc);
        } else {
            return findOrAdd(gc);
        }
    }
    
    
    int processMergeCollections(int glossIndex1, int glossIndex2) throws DLTException {
        // The second collection is appended to a copy of the first, and no reference count
        // changes.
        Object gloss2 = getGlossByIdx(glossIndex2);    
        return processAppendCollection(glossIndex1, gloss2);
    }
    
    /**
     * Given a gloss and collection, merge the collection into the gloss
     * @param glossIndex
     * @param collection
     * @return
     * @throws DLTException
     */
    
    int processAppendCollection(int glossIndex, Object collection) throws DLTException {
        
        // -1 means there is no target, so a copy of the given collection is stored or matched.
        if (glossIndex == -1) {
            if (collection instanceof GlossCollection) {
                GlossCollection gc = (GlossCollection) collection;
                return findOrAddNoRef(new GlossCollectionShared(gc));
            } else {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
        } else {
            Object toCollection = getGlossByIdx(glossIndex);
            assert(_collections != null);
    
            if (!(toCollection instanceof GlossCollectionShared) || !(collection instanceof GlossCollection)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
            GlossCollectionShared gc = (GlossCollectionShared) toCollection;
            GlossCollection collectionToAdd = (GlossCollection) collection;
            // The target is copied so that the stored collection, and every index that shares it,
            // stays unchanged.
            gc = new GlossCollectionShared(gc);
            gc.addAll(collectionToAdd);
            
            // the merged copy is only stored if no equal collection exists yet.
        
            return findOrAddNoRef(gc); 
        }
    }

    /**
     * @param gloss
     * @return
     * @throws DLTException
     */
    private int findOrAdd(GlossCollectionShared gloss) throws DLTException {
        // Needs a build in progress. Reusing an equal stored collection counts one more reference
        // on it; a new collection is stored and keeps its own count.
        int result;
        
        Object existingBranch = _collections.get(gloss);
        if (existingBranch != null) {
            GlossCollectionShared existingGloss = (GlossCollectionShared) existingBranch;
            existingGloss.incRefCount();
            result = existingGloss.getIndex();
        } else {
            _collections.put(gloss, gloss);
            result = addGloss(gloss);
            // The index is known only once the collection is stored.
            gloss.setIndex(result);
        }
        return result;
    }
    /**
     * @param gloss
     * @return
     * @throws DLTException 
     */
    private int findOrAddNoRef(GlossCollectionShared gloss) throws DLTException {
        // Like findOrAdd, except that reusing an existing collection leaves its reference count
        // unchanged.
        int result;
        
        GlossCollectionShared existingBranch = (GlossCollectionShared) _collections.get(gloss);
        if (existingBranch != null) {
            result= existingBranch.getIndex();
        } else {
            _collections.put(gloss, gloss);
            result = addGloss(gloss);
            gloss.setIndex(result);
        }
        
        return result;
    }
    /**
     * @param glossIndex
     * @param glossToAdd 
     * @return
     * @throws DLTException
     */
    int processExisting(int glossIndex, Object glossToAdd) throws DLTException {
        Object rawGloss = getGlossByIdx(glossIndex);
  
        if (_collections == null) {
            if (!(rawGloss instanceof GlossCollection)) {
                throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
            }
            GlossCollection gloss = (GlossCollection) rawGloss;
            
            gloss.add(glossToAdd);
            return glossIndex;
        }
    
        if (!(rawGloss instanceof GlossCollectionShared)) {
            throw new DLTException(Messages.getString("error.gloss.unexpected")); //$NON-NLS-1$
        }
        
        GlossCollectionShared gloss = (GlossCollectionShared) rawGloss;
        if (gloss.isSingleRef()) {
            // The map is keyed by content, so the entry must be removed before the content
            // changes; a key changed in place could no longer be found or removed.
            _collections.remove(gloss);
            gloss.add(glossToAdd);
            // The grown collection may now equal another stored one. In that case this slot is
            // freed and the reference moves to the other collection's index.
            Object existingBranch = _collections.get(gloss);
            if (existingBranch != null) {
                GlossCollectionShared existingGloss = (GlossCollectionShared) existingBranch;
                removeGloss(gloss.getIndex());
                existingGloss.incRefCount();
                return existingGloss.getIndex();
            } else {
                _collections.put(gloss, gloss);
                return glossIndex;
            }
    
        } else {
            // Other references still need the old content, so this reference is dropped and the
            // change is made on a copy.
            gloss.decRefCount();
            GlossCollectionShared newGloss = new GlossCollectionShared(gloss);
            newGloss.add(glossToAdd);
            return findOrAdd(newGloss);
        }
    }

    public Object getGlossByIdx(int glossIndex) {
        if (glossIndex < 0) {
            return null;
        }
    
        // A negative index gives null; an index past the last bucket throws
        // ArrayIndexOutOfBoundsException.
        int bucketIndex = glossIndex/GBUCKET_SIZE;
        int bucketOffset = glossIndex % GBUCKET_SIZE;
        return _buckets[bucketIndex].getGloss(bucketOffset);
    }

    /**
     * @param glossIndex1
     * @param glossIndex2
     * @return
     */
    boolean glossesEqual(int glossIndex1, int glossIndex2) {
        // Otherwise both indices must hold collections, and they are compared by content.
        if (glossIndex1 == glossIndex2) return true;
        return ((GlossCollection) getGlossByIdx(glossIndex1)).equals((GlossCollection) getGlossByIdx(glossIndex2));
    }

    /**
     * @param glossIndex1
     * @return
     */
    int glossHash(int glossIndex1) {
        return ((GlossCollection) getGlossByIdx(glossIndex1)).hashCode();
    }

    /**
     * @param glossIndex
     * @return
     */
    int getRefCount(int glossIndex) {
        Object gloss = getGlossByIdx(glossIndex);
        if (!(gloss instanceof GlossCollectionShared)) {
            // An empty slot counts as 0 references and an unshared collection as 1.
            return (gloss == null) ? 0 : 1;
        }
        GlossCollectionShared gc = (GlossCollectionShared) gloss;
        return gc.getRefCount();
    }

    /**
     * @param dictionary
     */
    public void setOwnerDictionary(Dictionary dictionary) {
        ownerDictionary=dictionary;
    }


    /**
     * These are all the buckets used to store glossCollections.
     */
    private LLBucket[] _buckets;
    /**
     * A set of buckets constructed in a way so that each has a free element.
     */
    private TreeSet _freeBuckets;
    
    private static final int GBUCKET_SIZE=128;
    private static final int GALLOC_CHUNK=128;
    
    /**
     * Shared gloss collections keyed by their content; null when no build
     * is in progress.
     */
    private Map /*<GlossCollection, GlossCollectionShared>*/ _collections;
    

    /**
     * An LLBucket holds a fixed number of glosses. Slots can be freed and
     * reused.
     */
    private static class LLBucket implements Comparable {
        LLBucket(int startIndex) {
            super();
            // Bucket n covers global indices n*128 to n*128+127.
            _firstEntryIndex = startIndex*GBUCKET_SIZE;
        }
        
        boolean isFull() {
            return _freeCount == 0;
        }
        boolean isEmpty() {
            return _freeCount == GBUCKET_SIZE;
        }
        
        int getCount() {
            return GBUCKET_SIZE - _freeCount;
        }
        /**
         * @param gloss
         * @return the global index of the stored gloss
         * @throws DLTException
         */
        int addGloss(Object gloss) throws DLTException {
            int firstFree = findFirstFreeIndex();
            _bucket[firstFree] = gloss;
            _freeCount -= 1;
            // No slot below _firstFree is free; moving it past the filled slot keeps that true.
            _firstFree = firstFree+1;
            return _firstEntryIndex+firstFree;
        }

        /**
         * @return the first free slot at or after _firstFree
         * @throws DLTException when no slot is free
         */
        private int findFirstFreeIndex() throws DLTException  {
            // Throws on a full bucket; callers add only to buckets taken from the free set.
            for (int i=_firstFree; i<GBUCKET_SIZE; i++ ) {
                if (_bucket[i] == null) {
                    return i;
                }
            }
            throw new DLTException(Messages.getString("cannot.allocateglossentry")); //$NON-NLS-1$
        }

        /**
         * @param gloffset
         * @return true when the bucket has just become non-full.
         */
        boolean removeGloss(int gloffset) {
            _bucket[gloffset] = null;
            _freeCount++;
            // The bound is lowered so the next add finds the freed slot.
            if (gloffset < _firstFree) {
                _firstFree = gloffset;
            }
            // True exactly when the bucket was full before this call.
            return (_freeCount == 1);
        }

        Object getGloss(int gloffset) {
            return _bucket[gloffset];
        }
         /**
         * @param gloffset
         * @return the gloss previously stored at the offset
         */
        Object updateGloss(int gloffset, Object gloss) {
            Object oldGloss = _bucket[gloffset];
            _bucket[gloffset] = gloss;
            return oldGloss;
        }

        /**
         * @param glossProcessor
         * @throws DLTException
         */
        void processGlosses(GlossProcessor glossProcessor) throws DLTException {
            for (int i=0; i<GBUCKET_SIZE; i++) {
                if (_bucket[i] != null) {
                    glossProcessor.process(_bucket[i]);
                }
            }
        }

        /**
         * Writes the collections of this bucket, with -1 for empty slots while
         * data remains to be written.
         * @param out
         * @param gmapper
         * @param updatedSize
         * @return the size still to be written
         * @throws IOException 
         * @throws DLTException 
         */
        int writeGlossCollections(DataOutput out, GlossMapper gmapper, int updatedSize) throws DLTException, IOException {
            for (int i=0; i< GBUCKET_SIZE; i++) {
                if (_bucket[i] != null) {
                    updatedSize -= ((GlossCollection)  _bucket[i]).writeGlossCollectionDetails(out, gmapper);
                } else {
                    // -1 is written only while data remains, so gaps before the last collection
                    // take a place in the stream and trailing gaps do not.
                    if (updatedSize > 0) {
                        out.writeInt(-1);
                    }
                }
            }
            return updatedSize;
        }

        int getGlossCollectionsSize() {
            int result = 0;
            for (int i=0; i<GBUCKET_SIZE; i++) {
                if (_bucket[i] != null) {
                    result += ((GlossCollection)  _bucket[i]).size();
                }
            }
            return result;
        }
        
        public int compareTo(Object theObject)
        {
          LLBucket aBucket = (LLBucket) theObject;
        
          // A difference of non-negative indices cannot overflow, and buckets with different
          // numbers never compare equal, so the TreeSet keeps each of them.
          return _firstEntryIndex - aBucket._firstEntryIndex;
        }
        /**
         * This is the current number of free entries in the bucket.
         */
        private int _freeCount = GBUCKET_SIZE;
        private int _firstFree = 0;
        
        /**
         * The global index of the first slot in _bucket.
         */
        private final int _firstEntryIndex;
        
        private final Object[] _bucket = new Object[GBUCKET_SIZE];
    }
    
}
