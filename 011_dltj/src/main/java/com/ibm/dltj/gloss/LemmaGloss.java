package com.ibm.dltj.gloss;

public class LemmaGloss
extends BasicLemmaGloss
implements LemmaGenerator.ForLemma
{
// section tag="copyright" <caption/>

	static String copyright()
	{
	    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

// section tag="constructors"

	/** Create an empty gloss - for IO. */
	public LemmaGloss() { }
	
	/**
		@param lem the lemma
	*/
	public LemmaGloss(String lem)
	{
		super(lem);
	}

// section tag="gloss interface"

	public int getType()
	{
		return 11;
	}

// section tag="common functions"

	public String toString()
	{
		return new StringBuffer("Lemma(").append(super.toString()).append(')').toString();
	}

	public boolean equals( Object other )
	{
		// Adds a type test on top of the inherited comparison, so other lemma gloss kinds with the
		// same text are not equal.
		return other instanceof LemmaGloss && super.equals(other);
	}

	public int compareTo( Object other )
	{
		// Throws ClassCastException when other is not a LemmaGloss.
		return super.compareTo((LemmaGloss) other);
	}
	
	public int hashCode()
	{
		return super.hashCode();
	}
	
}
