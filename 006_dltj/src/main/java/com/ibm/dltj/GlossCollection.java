package com.ibm.dltj;

import com.ibm.dltj.fst.NodeHashIndex;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.MapperGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.MorphRuleGloss;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/** 
 * A collection of Glosses.  A specialized ArrayList derived class which
 * contains some extra methods for performing various gloss related tasks.
 */
public class GlossCollection extends ArrayList<Gloss>
{
    private static final long serialVersionUID = 1L;

	/**
     * Creates an empty GlossCollection
     */
    public GlossCollection() {}

    /**
     * Creates a new GlossCollection which contains all glosses from an older one
     * @param glossColl The GlossCollection whose glosses will be copied.
     */
    public GlossCollection(GlossCollection glossColl)
    {
        // A null source yields an empty collection with no owner dictionary instead of throwing.
        super((glossColl!=null)
                ? glossColl 
                : Collections.<Gloss>emptyList());
        // The owner dictionary travels with the copied glosses so the copy resolves gloss
        // processors the same way.
        ownerDictionary = (glossColl != null) 
        	? glossColl.ownerDictionary
        	: null;
    }

    /**
     * Creates a new GlossCollection which contains the provided gloss. 
     * @param gloss The gloss to add.
     */
    public GlossCollection(Gloss gloss)
    {
        this(gloss, null);
    }

    /**
     * Goes through add, so caches start invalidated and the owner is set before the gloss is
     * stored.
     */
    public GlossCollection(Gloss gloss, Dictionary ownerDict) {
        ownerDictionary = ownerDict;
        add(gloss);
    }
    
    /**
     * Keeps a reference to the dictionary which created this GlossCollection.  It can be used
     * for applying the correct gloss processors.
     */
    Dictionary ownerDictionary;
    
    
    /**
     * ArrayList's copy constructor is used directly, so the duplicate check in add is skipped and
     * a null source throws NullPointerException.
     */
    public GlossCollection(GlossCollection gloss, Dictionary ownerDict) {
        super(gloss);
        ownerDictionary = ownerDict;
    }
    
    public GlossCollection(Collection<Gloss> coll, Dictionary ownerDict) {
        super(coll);
        ownerDictionary = ownerDict;
    }
    
    /**
     * Walks the linked list in order, dropping duplicates; the owner dictionary stays null.
     */
    public GlossCollection(GlossListElement first)
    {
        for (;first != null; first = first.next) {
            add(first.gloss);
        }
    }

    /**
     * Sets the owner dictionary of the GlossCollection.
     * 
     * @param ownerDict The owner dictionary to set.
     */
    public void setOwnerDictionary(Dictionary ownerDict) 
    {
    	// Only a real change invalidates caches, because the cached linked-list view stamps the
    	// owner into every element.
    	if (ownerDict != ownerDictionary) {
    		this.ownerDictionary = ownerDict;
    		markModification();
    	}
    }
    
    /**
     * Gets the owner dictionary of the GlossCollection.
     * 
     * @return The owner Dictionary
     */
    public Dictionary getOwnerDictionary()
    {
        return ownerDictionary;
    }
    
    /**
     * Add a gloss to this GlossCollection.  Duplicates are
     * not added.
     * 
     * @param addGloss The gloss to add.
     * @return Whether or not the add was sucessfull
     */
    public boolean add(Gloss addGloss)
    {
        // Caches are invalidated even when the gloss turns out to be a duplicate and nothing is
        // stored. The duplicate test uses equals and scans the whole list.
        markModification();
        if (this.contains(addGloss)) return false;
        return super.add(addGloss);
    }
    
    /**
     * Add a gloss to this GlossCollection.  Duplicates are
     * not added.
     * 
     * Also sets the owner dictionary if none is set yet.
     * 
     * @param addGloss The gloss to add.
     * @param ownerDict The dictionary that the gloss came from.
     * @return Whether or not the add was sucessfull
     */
    @Deprecated
    public boolean add(Gloss addGloss, Dictionary ownerDict) 
    {
        // An owner already set wins; ownerDict is only used when none was set.
        if (ownerDictionary == null) ownerDictionary=ownerDict;
        return add(addGloss);
    }

    @Deprecated
    private boolean addCheckOwner(Gloss addGloss, Dictionary ownerDict) 
    {
        return add(addGloss);
    }
    
    /**
     * Add all the linked glosses of a gloss list
     * @param addGlossElement The glosses to add.
     * @return Whether or not any of the glosses were added successfully.
     */
    @Deprecated
    public boolean addAll(GlossListElement addGlossElement)
    {
        if (addGlossElement == null) return false;

        boolean flag = false;

        for (GlossListElement addEl = addGlossElement; addEl != null; addEl = addEl.next) {
            // The loop always runs to the end. The result is true if at least one gloss was new.
            flag|=addCheckOwner(addEl.gloss, addEl.getOwnerDictionary());
        }

        if (flag) {
            markModification();
        }

        return flag;
    }

    /**
     * Add all the linked glosses of a gloss list
     * @param addGlossElement The glosses to add.
     * @param ownerDict The dictionary that these gloss came from.
     * @return Whether or not any of the glosses were added successfully.
     */
    @Deprecated
    public boolean addAll(GlossListElement addGlossElement, Dictionary ownerDict)
    {
        if (addGlossElement == null) return false;
        if (ownerDictionary == null) ownerDictionary = ownerDict;

        boolean flag = false;

        for (GlossListElement addEl = addGlossElement; addEl != null; addEl = addEl.next) {
            flag|=addCheckOwner(addEl.gloss, ownerDict);
        }

        if (flag) {
        	markModification();
        }

        return flag;
    }
    
    /**
     * Add all the glosses of another GlossCollection
     * @param c The GlossCollection
     * @param ownerDict the Dictionary which the new GlossCollection came from
     * @return Whether or not any of the glosses were added successfully.
     */
    @Deprecated
    public boolean addAll(GlossCollection c, Dictionary ownerDict) {
        // Fills in the owner only when none is set, then adds with duplicates skipped.
        if (ownerDictionary==null) ownerDictionary=ownerDict;
        return addAll(c);
    }

    public void clear()
    {
        super.clear();
        // A cleared collection forgets its owner, so reusing it needs setOwnerDictionary again.
        ownerDictionary = null;
        markModification();
    }
        
    /**
     * Get the first gloss in this list. 
     * 
     * @return The first gloss, or null if there are none.
     */
    public Gloss first() {
    	return (isEmpty() ? null : get(0));
    }
    
    /**
     * Cache for the return value of getFirst()
     */
    GlossListElement gle_representation = null;

    /**
     * Get a list of the Glosses in this table.
     * 
     * @return A linked list of the glosses in this table
     */
    @Deprecated
    public GlossListElement getFirst()
    {
        // Built lazily and kept until the next modification. The list is built back to front so
        // each new element links to the rest already built, and the head is index 0: for [a,b,c],
        // c is built first, then b->c, then a->b->c.
        if (gle_representation==null) {
            GlossListElement last = null;
            for (int index = size()-1; index>=0; --index) {
                last=new GlossListElement(get(index), last, ownerDictionary);
            }
            gle_representation = last;
        }
        return gle_representation;
    }

    /**
     * Returns the gloss in this collection with the requested type.
     * Does not search sub-glosses of returned glosses.
     * 
     * @param cl The class of the gloss to be searched for.
     * @return The gloss requested or null if not found.
     */
    public Gloss getGloss(Class<?> cl) {
        for (Gloss g : this) {
            // Only an exact class match counts; subclasses of cl are skipped. The first match in
            // list order is returned.
            if (g.getClass() == cl) {
                return g;
            }
        }
        return null;
    }
    
    /**
     * Sorts the gloss in the gloss collection according to the provided 
     * comparator.
     * 
     * @param c The Comparator
     */
    public void sort(Comparator<? super Gloss> c) {
    	super.sort(c);
    	markModification();
    }

    /**
     * Compute hash of this list (for init of FST nodes)
     */
    @Override
    public int hashCode()
    {
        // A sum of element hashes does not depend on order, which matches equals treating
        // reordered collections as equal. Overflow simply wraps.
        int hash = 0;
        int sz = this.size();
        for (int i=0; i<sz; ++i) {
            hash+=get(i).hashCode();
        }
        return hash;
    }

    /**
     * Test for equality with another GlossCollection object.
     * 
     * @return true iff equal
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof GlossCollection))
            return false;
        GlossCollection gc = (GlossCollection) obj;
        int thisSize = this.size();
        if (gc.size() != thisSize)
            return false;
        // First compares position by position, which settles most cases cheaply.
        boolean match = true;
        for (int i = 0; i < thisSize; i++) {
            Gloss g1 = this.get(i);
            Gloss g2 = gc.get(i);
            if (g1 != g2 && !g1.equals(g2)) {
                match = false;
                break;
            }
        }
        if (match == true)
            return true;
        // The fallback of mutual containment lets [a,b] equal [b,a]. With zero or one element the
        // positional check already decided.
        if (thisSize > 1) {
            if (!gc.containsAll(this))
                return false;
            if (!this.containsAll(gc))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Write this glossCollection.  Only the gloss index of the Gloss is 
     * written.
     * 
     * @param s The dataoutput to write this gloss to.
     * @param gm A mapper for glosses
     * @return The number of glosses written
     */
    public int writeGlossCollectionDetails(DataOutput s, GlossMapper gm) throws DLTException, IOException
    {
        int result = 0;
        
        // result is bumped in the loop update, so it counts every gloss written. Each entry is the
        // mapper index passed through NodeHashIndex.newHash.
        for (Iterator<Gloss> it = iterator(); it.hasNext(); ++result) {
            int hash = gm.getGlossIndex(it.next());
            hash = NodeHashIndex.newHash(hash);
            s.writeInt(hash);
        }

        // End list
        s.writeInt(-1);

        return result;
    }
    
    /**
     * Read a glossCollection which has been written with writeGlossCollectionDetails.
     * 
     * @param s The DataInput containing the writte glosses.
     * @param ownerDict The dictionary that the glosses came from.
     * @return The amount of glosses read.
     * @throws IOException 
     */
    public int readGlossCollectionDetails(DataInput s, Dictionary ownerDict) throws IOException
    {
        // An owner already set is kept.
        if (ownerDictionary==null) ownerDictionary = ownerDict;

        // Gloss collection follows
        int result = 0;
        
        for ( ; ;  ) {

            int data = s.readInt();

            // The reader stops at the first -1, so an entry value of -1 would end the list early.
            if (data == -1)
                break;
            // add drops duplicates, but result still counts each entry read, so it can exceed the
            // number of glosses stored.
            add(new MapperGloss(data));
            ++result;
        }

        // Drops spare capacity left by growth while reading.
        trimToSize();

        return result;
    }
    
    /**
     * Return a string representation of this gloss collection.  Can be used
     * for debugging
     * 
     * @return A String representation if the GlossCollection
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        
        for (Gloss gloss: this) {
            // Glosses are joined with '/'. An empty collection gives an empty string.
            if (result.length() > 0) result.append('/');
            result.append(gloss.toString());
        }
        return result.toString();
    }
    
    /**
     * Is generic flag.  A flag which tells whether a gloss collection is 
     * generic or not (-1 when not yet computed).
     */
    int isGeneric = -1;
    
    /**
     * Mark any 'caches' that this gloss has as void.
     */
    protected void markModification() {
    	
    	// Every cache derived from the contents is reset here. Each mutator calls this so views
    	// and filters never reflect an older state.
    	filtered = null;
    	gle_representation = null;
    	isGeneric = -1;
    }
    
    /**
     * Checks if this GlossCollection contains revealing information on the 
     * exact structure  of this word, or not.
     * 
     * @return true: This gloss has specific information about this stem. 
     * False: Nothing but a lemma.
     */
    public boolean isGeneric() {
    	// Computed lazily, with -1 meaning not yet known. Only the first gloss is inspected: true
    	// only when it is a MidGloss that holds a MorphRuleGloss.
    	if (isGeneric == -1) {
    		isGeneric = isEmpty() 
    			? 0
    			: ((get(0) instanceof MidGloss) &&
    				(((MidGloss)get(0)).getGloss(MorphRuleGloss.class)!=null))
	    			? 1 
	    			: 0;
    	}
    	
    	return isGeneric != 0;
    }
    
	/** 
	 * An array of references to filtered arrays of glosses.
	 */
	GlossCollection[] filtered;
	
	/** 
	 * The filter mask method.  The method under which the 
	 * current filter works under.  A change of case method
	 * results in a new set of filters.
	 */
	int filter_mask_method;
	
    /**
     * Returns a GlossCollection filtered on case.
     * @param case_mask A mask of case related categories.
     * @param case_method The method by which the mask is to be applied.
     * @param it The text which is being derived from.
     * @param start The start of the word.
     * @param end The end of the word from which the mask has been derived.
     * @return A filtered GlossCollection satisfying the requirements of the mask.
     * Never null or empty. At most a copy of this instance
     */
    public GlossCollection filterByCase(int case_mask, int case_method,
                CharacterIterator it, int start, int end) {
        // The cache has 32 slots, so getFilterIndex must return 0..31.
        int idx = CaseGloss.getFilterIndex(case_mask);
        // The field is read once into a local so a concurrent markModification nulling it cannot
        // make this call dereference null.
        GlossCollection[] filtered_ = filtered;
        // Prefilters depend on the case method, so a different method discards every cached slot.
        // The synchronized block sets the method and the array together.
        if (filtered_ == null || filter_mask_method != case_method) {
            // Set up filter array
            filtered_=new GlossCollection[32];
            synchronized(this) {
                filter_mask_method=case_method;
                filtered = filtered_;
            }
        }
        // The prefilter depends only on mask and method and is cached per mask. The refilter
        // depends on the text span and runs on every call.
        if (filtered_[idx] == null) {
            filtered_[idx] = CaseGloss
                    .prefilterByCase(this, case_mask, case_method);
        }
        return CaseGloss.refilterByCase(filtered_[idx], case_mask,
                case_method, it, start, end);
    }
    
	/**
	 * Returns a GlossCollection filtered on case.
	 * 
	 * @param case_method
	 *            The method by which the mask is to be applied.
	 * @param case_promotion
	 * 			  The method for promoting case from the class of the 
	 * 			  source text to the glosses to be returned.
	 * 
	 * @param it
	 *            The text which is being derived from.
	 * @param start
	 *            The start of the word.
	 * @param end
	 *            The end of the word from which the mask has been derived.
	 * 
	 * @return A filtered GlossCollection satisfying the requirements of the
	 *         mask. Never null or empty. At most a copy of this instance
	 */
    public GlossCollection filterByStringCase(int case_method, 
    		int case_promotion,  CharacterIterator it, int start, int end) {
        // The mask comes from the case of the text in [start, end), promoted by case_promotion.
        return filterByCase(CaseGloss.applyMethod(
        	CaseGloss.CaseExtractor.getSubStringCase(it, start, end), 
        	case_promotion), case_method, it, start, end);
    }

    /**
     * Apply this gloss processor to this gloss collection and return a new
     * gloss collection (if any of the glosses in the collection have linked
     * glosses that need to be updated or if some of the glosses are deleted),
     * or return this if the gloss collection doesn't change.
     */
    public GlossCollection applyGlossProcessor(GlossProcessor proc) throws DLTException
    {
        // res stays null while every gloss comes back unchanged, so an untouched collection is
        // returned as is without copying. For [a,b,c] where only b becomes b', the result is a new
        // [a,b',c].
        GlossCollection res = null;
        for (Iterator<Gloss> it = iterator(); it.hasNext(); ) {
            Gloss gloss = it.next();
            Gloss cgloss = gloss.applyGlossProcessor(proc);
            if (cgloss == gloss) {
                if (res != null) res.add(gloss); // add to the new GC just
                                                  // to return
            }
            else {
                if (res == null) {
                    res = new GlossCollection();
                    res.setOwnerDictionary(this.getOwnerDictionary());
                    // Copy up to the point we've reached
                    for (Iterator<Gloss> it2 = iterator(); it2.hasNext(); ) {
                        Gloss g2 = it2.next();
                        if (g2 == gloss) {
                            break;
                        }
                        res.add(g2);
                    }
                }
                // A null result from the processor drops that gloss.
                if (cgloss != null) res.add(cgloss);
            }
        }
        
        if (res == null) return this;
        // Returns null rather than an empty collection when every gloss was dropped.
        if (res.isEmpty()) return null;
        return res;
    }
    
    /**
     * Apply this gloss processor to this gloss collection and return a new
     * gloss collection (if any of the glosses in the collection have linked
     * glosses that need to be updated or if some of the glosses are deleted),
     * or return this if the gloss collection doesn't change.  Like
     * applyGlossProcessor, but only applies the GlossProcessor to the 
     * top-level glosses; doesn't go into nested glosses.
     * 
     */
    public GlossCollection applyGlossProcessorShallow(GlossProcessor proc) throws DLTException
    {
        GlossCollection res = null;
        for (Iterator<Gloss> it = iterator(); it.hasNext(); ) {
            Gloss gloss = it.next();
            // The processor sees only the top-level gloss. Nested glosses are not visited.
            Gloss cgloss = (Gloss) proc.process(gloss);
            if (cgloss == gloss) {
                if (res != null) res.add(gloss); // add to the new GC just
                                                  // to return
            }
            else {
                if (res == null) {
                    res = new GlossCollection();
                    res.setOwnerDictionary(this.getOwnerDictionary());
                    // Copy up to the point we've reached
                    for (Iterator<Gloss> it2 = iterator(); it2.hasNext(); ) {
                        Gloss g2 = it2.next();
                        if (g2 == gloss) {
                            break;
                        }
                        res.add(g2);
                    }
                }
                if (cgloss != null) res.add(cgloss);
            }
        }
        
        if (res == null) return this;
        if (res.isEmpty()) return null;
        return res;
    }
    
    /**
     * Inserts the gloss at the given index unless it is already
     * contained in this collection.
     */
    public void add(int index, Gloss element) {
    	// A duplicate is ignored silently and leaves the caches alone.
    	if (contains(element)) return;
    	markModification();
    	
    	super.add(index,element);
    }
    
    public boolean addAll(Collection<? extends Gloss> c) {
    	if (c == null) return false;
    	
    	markModification();
    	boolean added = false;
    	for (Gloss g: c) {
    		added|=add(g);
    	}
    	return added;
    }
    
    public boolean addAll(int index, Collection<? extends Gloss> c) {
    	int osz = size();
    	for (Gloss g:c) {
    		// The insertion point moves past each gloss actually inserted, so c keeps its order.
    		// Inserting x,y at 2 into [a,b,c] gives [a,b,x,y,c]; a skipped duplicate does not move
    		// the point.
    		add(index+size()-osz,g);
    	}
    	// True only if at least one gloss was inserted.
    	return size()>osz;
    }
    
    public Gloss remove(int index) {
    	markModification();
    	return super.remove(index);
    }
    
    public boolean remove(Object o) {
    	markModification();
    	return super.remove(o);
    }    
    
    protected void removeRange(int fromIndex, int toIndex) {
    	markModification();
    	super.removeRange(fromIndex, toIndex);
    }
    
    public Gloss set(int index, Gloss element) {
    	markModification();
    	return super.set(index, element);
    }
    
    /**
     * The array's runtime type is Gloss[], so callers may cast the result to Gloss[].
     */
    public Object[] toArray() {
    	return super.toArray(new Gloss[size()]);
    }

}
