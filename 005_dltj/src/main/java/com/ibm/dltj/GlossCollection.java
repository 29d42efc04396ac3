package com.ibm.dltj;

import com.ibm.dltj.fst.NodeHashIndex;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.MapperGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A list of Glosses in which every add path checks contains() first, so no two elements are equal.
 * Every mutating override calls markModification() so that the cached views below are dropped.
 */
public class GlossCollection extends ArrayList<Gloss>
	/* A list of Glosses.
	 * A GlossCollection has lookup semantics in that it ensures uniqueness of
	 * its elements.
	 */
{
    private static final long serialVersionUID = 1L;
	
	/* The owner dictionary is a reference to the dictionary responsible 
	 * for the glosses in this collection.
	 */
	Dictionary ownerDictionary = null;

	/** Cached linked-list view, built on demand by getFirst(). */
	GlossListElement		gle_representation = null;
	
	/* Caches for alternate views of filtered content */
	GlossCollection[] filtered;
	/**
	 * The method the filtered cache was built for; a call with a different method discards the
	 * whole cache.
	 */
	int				  filter_mask_method;
	/**
	 * -1 means not yet computed, 0 false, 1 true; markModification() resets it to -1.
	 */
	int isGeneric = -1;
	
	public static String getCopyright() 
		{return "\n\n(C) Copyright Example Software 2003, 2012.\n\n";}
	
	public GlossCollection ()
		{ super (); }
		
	/**
	 * A null source gives an empty collection with no owner.
	 */
	public GlossCollection (GlossCollection source)
		{ super((null == source)? java.util.Collections.<Gloss>emptyList() : source);
		  ownerDictionary = (null == source)? null : source.ownerDictionary;
		}
	public GlossCollection (Gloss gloss)
		{ this(gloss, null); }
	public GlossCollection (Gloss gloss, Dictionary owner)
		{
		super();
		ownerDictionary = owner;
		add (gloss);
		}

	/**
	 * Unlike the one-argument copy constructor, source must not be null, because ArrayList's
	 * constructor rejects null.
	 */
	public GlossCollection (GlossCollection source, Dictionary owner)
		{ super(source);
		  ownerDictionary = owner;
		}
	public GlossCollection (Collection<Gloss> others, Dictionary owner)
		{ super(others);
		  ownerDictionary = owner;
		}
	/** 
	 * Builds a collection from the glosses of a chain of GlossListElements.
	 * */
	public GlossCollection (GlossListElement first)
		{ super();
		  // Walks the chain until next is null; add() drops repeated glosses, and a null chain
		  // gives an empty collection.
		  for (GlossListElement srcGle = first; srcGle != null; srcGle = srcGle.next)
		  	add(srcGle.gloss);
		}

	/**
	 * Only a real change of owner clears the caches, because the chain built by getFirst() carries
	 * the owner.
	 */
	public void setOwnerDictionary (Dictionary replacement)
		{ if (replacement != ownerDictionary)
			{
			ownerDictionary = replacement;
			markModification();
			}
		}
	public Dictionary getOwnerDictionary ()
		{ return ownerDictionary; }
	
	public boolean add (Gloss gloss)
		{ 
		// Runs before the duplicate check, so a rejected duplicate still clears the cached views.
		markModification();
		/* ensure uniqueness no matter which API you use for adding */
		if (contains(gloss))
			{
			return false;
			}
		return super.add(gloss);
		}

	/** Adds a Gloss, taking the given Dictionary as owner if this collection has none yet.
	 * @deprecated
	 */
	@Deprecated
	public boolean add (Gloss someGloss, Dictionary glossOwner)
		{ if (ownerDictionary == null)
			ownerDictionary = glossOwner;
		return add( someGloss );
		}
	
	/** Adds a Gloss; the owner of the Gloss is currently ignored.
	 * 
	 * @deprecated
	 */
	@Deprecated
	private boolean addCheckOwner(Gloss gloss, Dictionary otherOwner)
	{
			return add (gloss);
	}
	
	/** add a list of Glosses
	 *
	 * @deprecated
	 */
	@Deprecated
	public boolean addAll (GlossListElement someGlosses)
		{ if (someGlosses == null) return false;
		  boolean returned_true = false; // an empty list adds no glosses.
	
		  for (GlossListElement glossLoop = someGlosses;  glossLoop != null;  glossLoop = glossLoop.next)
			returned_true |= addCheckOwner (glossLoop.gloss, glossLoop.getOwnerDictionary());
		  if (returned_true)
		  	markModification();
		  return returned_true;
		}
	/**
	 * add a list of Glosses owned by the given Dictionary
	 * 
	 * @deprecated
	 */
	@Deprecated
	public boolean addAll (GlossListElement someGlosses, Dictionary glossOwner)
		{ if (someGlosses == null) return false;
		  if (ownerDictionary == null)
			ownerDictionary = glossOwner;
		  boolean returned_true = false; // an empty list adds no glosses.
	
		  for (GlossListElement glossLoop = someGlosses;  glossLoop != null;  glossLoop = glossLoop.next)
			returned_true |= addCheckOwner (glossLoop.gloss, glossOwner);
		  if (returned_true)
		  	markModification();
		  return returned_true;
		}

	/**
	 * A null or empty argument adds nothing, but the owner may still be taken over.
	 */
	@Deprecated
	public boolean addAll (GlossCollection more, Dictionary glossOwner)
		/* Adds all Glosses, taking the given Dictionary as owner if this collection has none yet.
		 */
		{ if (ownerDictionary == null)
			ownerDictionary = glossOwner;
		  return addAll (more);
		}

	public void clear ()
		{ super.clear();
		  // The owner is dropped too, so a cleared collection can take a new owner from the
		  // deprecated adds or from readGlossCollectionDetails.
		  ownerDictionary = null;
		  markModification();
		}
		
	/** get first Gloss in this GlossCollection, or null if it is empty.
	 * */
	public Gloss first ()
		{ return isEmpty()? null : get(0); }

	/** returns the glosses as a chain of GlossListElements, generating it if necessary.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public GlossListElement getFirst()
		/* The chain is built on demand and cached until the next modification.
		 */
		{ if (null == gle_representation)
			{
			GlossListElement nextGLE = null;
				// Builds from the last element backwards so each new element links to the one
				// after it. The head is get(0), and an empty collection gives null.
				for (int gleLoop = size()-1; gleLoop >= 0; gleLoop--)
					nextGLE = new GlossListElement(get(gleLoop), nextGLE, ownerDictionary);
			
			gle_representation = nextGLE;
			}
		
		  return gle_representation;
		}

	public Gloss getGloss(Class<?> glossClass)
		/* Get first Gloss of exactly the specified class or null.
		 * */
		{
		  for (Iterator<Gloss> glossIter = iterator(); glossIter.hasNext(); )
			{
			Gloss gloss = glossIter.next();
			// Exact class match only; instances of subclasses are not returned.
			if (gloss.getClass() == glossClass)
				return gloss;
			}
		 return null;
		}
	
	/** sorts the glosses with the given comparator */
	public void sort (Comparator<? super Gloss> order_in_which)
		{ super.sort(order_in_which);
		  markModification(); }
	
	/* Returning simple sum guarantees that result is not sensitive to order */
	public int hashCode()
		{
		// Overflow wraps, which keeps the sum independent of order, as the order-insensitive
		// equals requires.
		int sum = 0;

		for (int i = 0, imax = size(); i < imax; i++)
			sum += get(i).hashCode();
		return sum;
		}
	public boolean equals (Object obj)
		{
		if (this == obj) 
			return true;
	
		if (!(obj instanceof GlossCollection))	// null is not instance of anything (jls)
			return false;
		
		GlossCollection otherCollection = (GlossCollection)obj;
		int thisSize = this.size();
		
		int i; boolean matching = true;
		// Same size first, then an in-order pass as the fast path. Otherwise both collections must
		// contain each other's elements, in any order. With 0 or 1 elements the in-order pass
		// already decides.
		if ( otherCollection.size() != thisSize )
			{return false;}
		for (i = 0;  i < thisSize;  i++)
			{ Gloss thisGloss = this.get(i);
			  Gloss otherGloss = otherCollection.get(i);
			  // Test that the elements are equal in the same order
			  if (!(thisGloss == otherGloss || thisGloss.equals(otherGloss)))
			  	{ matching = false; break; }
			}
		if (matching == true)
			return true;
		else if ( thisSize > 1 )
			{
			// Not equal in that order, but the order does not matter for equality
			if ( ! otherCollection.containsAll(this) )
				return false;
			else if ( ! this.containsAll(otherCollection) )
				return false;
			else
				return true;
			}
		else // thisSize == 1 or 0
			return false;

		}

	// Access to and manipulation of DLD file.
	public int writeGlossCollectionDetails (java.io.DataOutput dos, GlossMapper writebackGlossMap) 
    	throws DLTException, java.io.IOException
		{ int totalWrittenGlosses = 0;
	
		  for (Iterator<Gloss> glossLoop = iterator(); glossLoop.hasNext(); )
			{ 
			  int glossIndex = writebackGlossMap.getGlossIndex(glossLoop.next());
			    int glossIndexHash = NodeHashIndex.newHash(glossIndex);
			  dos.writeInt(glossIndexHash);
			  totalWrittenGlosses++;
			}

		  dos.writeInt(-1);				/* Terminate list */
		  return totalWrittenGlosses;
		}
		
	public int readGlossCollectionDetails (java.io.DataInput dis, Dictionary glossOwner)
		throws java.io.IOException
		{ int readGlossCount = 0;
	
		  if (this.ownerDictionary == null)
			ownerDictionary = glossOwner;
		
		  // Reads until the -1 written by writeGlossCollectionDetails and appends to any existing
		  // content. A duplicate is dropped by add() but still counted.
		  for (int nextHashOrTerm = dis.readInt(); nextHashOrTerm != -1; nextHashOrTerm = dis.readInt())
				{
				add(new MapperGloss (nextHashOrTerm));
				readGlossCount++;				
				}
		  // Drops spare capacity once loading is complete.
		  this.trimToSize();
		  return readGlossCount;
		}
		
	public String toString()
		{
		StringBuilder info = new StringBuilder();
		for (Iterator<Gloss> glossIter = iterator(); glossIter.hasNext(); )
			{
			Gloss someGloss = glossIter.next();
			// Glosses are separated by '/'; an empty collection gives "".
			if (info.length() > 0)
				info.append('/');
			info.append(someGloss.toString());
			}
		return info.toString();
		}
	/* ArrayList manipulation methods */
	
	/**
	 * Clears the cached views of this collection.
	 */
	protected void markModification() {
			filtered = null;
			gle_representation = null;
			isGeneric = -1;
	}
	
	public boolean isGeneric() {
		if (isGeneric==-1) {
			if (isEmpty()) {
				isGeneric = 0;
			} else {
				Gloss firstGloss = get(0);
				// Only the first gloss is examined: the collection is generic when it is a
				// MidGloss holding a MorphRuleGloss.
				isGeneric = ((firstGloss instanceof MidGloss)&&(((MidGloss)firstGloss).getGloss(com.ibm.dltj.gloss.MorphRuleGloss.class)!=null))
				? 1 : 0;
			}
		}
		return isGeneric!=0;
	}
	
	
	public GlossCollection filterByCase(int caseFlags, int method, CharacterIterator iter, int start, int limit) {
		int h = com.ibm.dltj.gloss.CaseGloss.getFilterIndex(caseFlags);
		// The field is read once, so the rest of this call keeps using one array even if the field
		// is replaced meanwhile.
		GlossCollection[] filtered = this.filtered;
		if (filtered == null || filter_mask_method != method) {
			// One slot for each index that CaseGloss.getFilterIndex can return.
			filtered = new GlossCollection[32];
			synchronized (this) {
				filter_mask_method = method;
				this.filtered = filtered;
			}
		}
		if (filtered[h] == null) {
			// The text-independent prefilter is cached per case index; refilterByCase runs on
			// every call.
			filtered[h] = com.ibm.dltj.gloss.CaseGloss.prefilterByCase(this, caseFlags, method);
		}
		return com.ibm.dltj.gloss.CaseGloss.refilterByCase(filtered[h], caseFlags, method, iter, start, limit);
	}
	
	public GlossCollection filterByStringCase(int cfmethod, int caseMethod, 
			java.text.CharacterIterator iter, int start, int nchars) {
		// Takes the case of nchars characters of iter from start, adjusts it by caseMethod, then
		// filters with cfmethod.
		return filterByCase( com.ibm.dltj.gloss.CaseGloss.applyMethod(
				com.ibm.dltj.gloss.CaseGloss.CaseExtractor.getSubStringCase(iter, start, nchars), 
						caseMethod), 
						cfmethod, iter, start, nchars);
	}

	/**
	 * Copy on first change: returns this when the processor returns every gloss as the same
	 * reference. Otherwise builds a new collection with the same owner. A null result drops that
	 * gloss, and the method returns null when nothing remains.
	 */
	public GlossCollection applyGlossProcessor(GlossProcessor processor) throws DLTException
	{
		GlossCollection newGc = null;
		for (Gloss gloss : this)
			{
			Gloss newGloss = gloss.applyGlossProcessor(processor);
			if (newGloss == gloss)
				{
				if (newGc != null)	// adding original value
					newGc.add(gloss);
				}
			else
				{
				if (newGc == null)
					{
					newGc = new GlossCollection();
					newGc.setOwnerDictionary(getOwnerDictionary());
					for (Gloss preceedingGloss : this)
						{
						// Matching by reference stops at the current gloss, so exactly the
						// unchanged glosses before it are copied.
						if (preceedingGloss == gloss)
							break;
						newGc.add(preceedingGloss);
						}
					}
				if (newGloss != null)
					newGc.add(newGloss);
				}
			}
		if (newGc == null)
			return this;
		if (newGc.isEmpty())
			return null;
		return newGc;
	}
	
	public GlossCollection applyGlossProcessorShallow(GlossProcessor processor) throws DLTException
		/* Like applyGlossProcessor, but the processor is applied directly to the
		 * top-level Glosses of this collection only.
		 * */
	{
		GlossCollection newGc = null;
		for (Gloss gloss : this)
			{
			// The processor must return a Gloss or null; any other object fails this cast.
			Gloss newGloss = (Gloss) processor.process(gloss);
			if (newGloss == gloss)
				{
				if (newGc != null)	// adding original value
					newGc.add(gloss);
				}
			else
				{
				if (newGc == null)
					{
					newGc = new GlossCollection();
					newGc.setOwnerDictionary(getOwnerDictionary());
					for (Gloss preceedingGloss : this)
						{
						if (preceedingGloss == gloss)
							break;
						newGc.add(preceedingGloss);
						}
					}
				if (newGloss != null)
					newGc.add(newGloss);
				}
			}
		if (newGc == null)
			return this;
		if (newGc.isEmpty())
			return null;
		return newGc;
	}
	

	/**
	 * A duplicate is ignored without clearing the caches, because the check comes before
	 * markModification().
	 */
	public void add(int index, Gloss element) {
		/* ensure uniqueness */
		if (contains(element)) return;
		this.markModification(); 
		super.add(index, element);
	}

	public boolean addAll(Collection<? extends Gloss> c) {
		if (c==null) return false;
		markModification();
		// implementing in terms of add to ensure uniqueness guarantees.
		boolean result = false;
		for (Gloss g : c) {
			result |= add(g);
		}
		return result;
	}

	public boolean addAll(int index, Collection<? extends Gloss> c) {
		int position = index;
		int s = this.size();
		for(Gloss g : c) {
			// Each gloss goes after those already inserted; a skipped duplicate does not advance
			// the position. For example, at index 2, inserting a (present) then b puts b at 2.
			add(position+size()-s, g);
		}
		return size()>s;
		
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
	 * The runtime type is Gloss[], so callers may cast the result to Gloss[].
	 */
	public Object[] toArray()
		{ return super.toArray(new Gloss[size()]); }
}
