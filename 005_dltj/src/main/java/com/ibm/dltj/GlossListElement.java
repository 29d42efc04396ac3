package com.ibm.dltj;

/**
 * A singly linked chain node with mutable public fields. Because equality is by identity, two
 * chains holding the same glosses never compare equal.
 */
public final class GlossListElement
/**
 * A list element in a chain of glosses.
 *
 * The hashCode of this Object identifies the Object itself. You should not expect that
 * the set of Glosses in a chain of such elements will be insensitive to order.
 */
{	public Gloss gloss;
    public GlossListElement next;
    /**
     * Each element has its own owner; GlossCollection.getFirst() gives every element the
     * collection's owner.
     */
    private Dictionary ownerDictionary;
    
    // copyright string for DLT classes
    static String getCopyright() { return "\n\n(C) Copyright Example Software 2003, 2012.\n\n"; }

	public GlossListElement ()
		/* complete default */
		{ this (null, null, null); }
	public GlossListElement (Gloss someGloss, GlossListElement someNext)
		{this(someGloss, someNext, null);}
	public GlossListElement (Gloss someGloss, GlossListElement someNext, Dictionary owner)
		{ super();
		  this.gloss = someGloss;
		  this.next = someNext;
		  this.ownerDictionary = owner;
		}

	public Gloss getGloss ()
		{ return gloss; }
	public GlossListElement getNext ()
		{ return next; }
	public Dictionary getOwnerDictionary ()
		{ return ownerDictionary; }
	public void setOwnerDictionary (Dictionary dictionary)
		{ ownerDictionary = dictionary; }

	/* Hashing and equality are based on object identity.
	 **/
	public int hashCode() { return System.identityHashCode(this); }
	public boolean equals(Object other) { return this == other; }
    
}
