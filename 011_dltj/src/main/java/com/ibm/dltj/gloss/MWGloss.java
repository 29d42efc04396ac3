/*
 * Describes one multi-word match by parallel arrays of word start and end offsets, relative to a
 * start position supplied later. It also keeps the validation gloss and optional per-word lemma
 * generators. Its main work is getLemma, which uses the first source available in a fixed order:
 * the validated user gloss, a MidGloss's lemma gloss, the per-word generators joined or reordered
 * by word order, the validation gloss itself, and finally the raw surface words. The gloss lives
 * only in memory: read, write and applyGlossProcessor throw, and recalcPointers asserts.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class MWGloss
extends Gloss
implements LemmaGenerator
{
// section tag="copyright" <caption/>

	static String copyright()
	{
	    return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

// section tag="fields"

	private final int[] startOffsets;
	private final int[] endOffsets;
	
	/**
		The user gloss after MW validation has been performed;
		may be an MWValidationGloss.
	*/
	private final Gloss validationGloss;

	/**
		The lemma generators for the analyzed words of the MWU, or null.
	*/
	private final List wordLemmaGlosses;
	
	
// section tag="constructors"

	public MWGloss(int[] startOffsets, int[] endOffsets,
			Gloss validationGloss, List wordLemmaGlosses)
	{
		// These checks run only with assertions enabled. getMinSourceLength also needs both arrays
		// non-empty, and getLemma reads endOffsets at every index of startOffsets.
		assert(startOffsets != null);
		assert(endOffsets != null);
		this.startOffsets = startOffsets;
		this.endOffsets   = endOffsets;
		this.validationGloss = validationGloss;
		this.wordLemmaGlosses = wordLemmaGlosses;
	}

// section tag="common functions"

	public boolean equals( Object o )
	{
		if(!(o instanceof MWGloss))
			return false;

		final MWGloss otherGloss = (MWGloss) o;
		
		if(!Arrays.equals(this.startOffsets, otherGloss.startOffsets))
			return false;
		if(!Arrays.equals(this.endOffsets, otherGloss.endOffsets))
			return false;

		if(!this.validationGloss.equals(otherGloss.validationGloss))
			return false;
		
		// Two null lists count as equal, while a null list and a non-null list do not.
		if(this.wordLemmaGlosses == null ? otherGloss.wordLemmaGlosses != null
				: !this.wordLemmaGlosses.equals(otherGloss.wordLemmaGlosses))
			return false;

		return true;
	}

	public int getType()
	{
		return 59;
	}

	public int hashCode()
	{
		return super.quickHashCode();
	}

// section tag="IO"

	/**
		This gloss type cannot be read from a stream.
	*/
	public void read(DataInputStream d, int len) throws DLTException
	{
		throw new DLTException(com.ibm.dltj.Messages.getString("error.gloss.savetype"));
	}
	
	public void write(DataOutputStream d, GlossMapper w) throws DLTException
	{
		throw new DLTException(com.ibm.dltj.Messages.getString("error.gloss.savetype"));
	}

// section tag="gloss interface"

	/**
		An MWGloss can't point to anything, since it points to offsets rather
		than to word glosses.
	*/
	public void recalcPointers(Gloss[] newArray)
	{
		// With assertions disabled, this call silently does nothing.
		assert(false);
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("MW(");
		
		ret.append(Utils.toString(startOffsets) + "; ");
		ret.append(Utils.toString(endOffsets) + "; ");

		// Prints the unwrapped user gloss rather than the validation wrapper.
		ret.append(getUserGloss() + ") ");

		if( ret.capacity() > ret.length() )
		{
			// Copy so the result keeps no unused buffer capacity.
			return new String(ret.toString());
		}
		else
		{
			return ret.toString();
		}
	}
	
	public int[] getEndOffsets()
	{
		return endOffsets;
	}
	
	public int[] getStartOffsets()
	{
		return startOffsets;
	}

	public List getWordLemmaGlosses()
	{
		return wordLemmaGlosses;
	}


// section tag="lemma api"

	public void getLemma(CharacterIterator source, int start, int length, StringBuffer appendTo)
	throws DLTException
	{
		// length is passed only to delegated generators; the word-building branches work from
		// start and the offsets. If the wrapper's user gloss gives no lemma and wordLemmaGlosses
		// is null, control leaves this block and reaches the surface-text loop at the end.
		if(validationGloss instanceof MWValidationGloss)
		{
			MWValidationGloss vg = (MWValidationGloss) validationGloss;
			
			if(vg.getUserGloss() instanceof LemmaGenerator)
			{
				((LemmaGenerator)vg.getUserGloss()).getLemma(source, start, length, appendTo);
				return;
			}
			
			if(vg.getUserGloss() instanceof MidGloss)
			{
				MidGloss mg = (MidGloss) vg.getUserGloss();
				LemmaGenerator l = mg.getLemmaGloss();
				if(l != null)
				{
					l.getLemma(source, start, length, appendTo);
					return;
				}
			}

			if(wordLemmaGlosses != null)
			{
				final int nWords = wordLemmaGlosses.size();
				final String[] strings = new String[nWords];
				for(int i=0; i < nWords; i++)
				{
					// The word lemma glosses are stored in reverse order.
					final LemmaGenerator l = (LemmaGenerator)wordLemmaGlosses.get(nWords - 1 - i);
					if(l != null)
					{
						// The iterator is moved to the word's start before the call, and the
						// bounds are absolute: start plus each offset, with the end taken from
						// endOffsets.
						source.setIndex(start + startOffsets[i]);
						strings[i] = l.getLemma(source, start + startOffsets[i], start + endOffsets[i]);
					}
					else
					{
						// A word without a generator contributes its surface text unchanged.
						strings[i] = Utils.makeString(source, start+startOffsets[i], start+endOffsets[i]);
					}
				}
				
				int[] wOrder = vg.getWordOrder();
				if(wOrder == null)
				{
					// With no word order, the words are joined in offset order with single spaces,
					// so "new" and "york" give "new york".
					for(int i=0; i < strings.length; i++)
					{
						appendTo.append(strings[i]);
						if(i < strings.length-1) appendTo.append(' ');
					}
				}
				else
				{
					final Gloss[] componentIsAlso = vg.getOptionalWords();

					// The TreeSet sorts in natural String order and drops duplicates, so ranks
					// count distinct words; optional words from the validation gloss join the same
					// ranking.
					final SortedSet sortedWords = new TreeSet(Arrays.asList(strings));

					if(componentIsAlso != null)
					{
						for(int i=0; i < componentIsAlso.length; i++)
						{
							sortedWords.add(((LemmaGloss)componentIsAlso[i]).getValue());
						}
					}

					// Place the j-th sorted word at every position whose word order is j.
					final String[] reorderedStrings = new String[wOrder.length];
					// Example: the strings "cat" and "big" sort to big (rank 0) and cat (rank 1),
					// so a word order of [1,0] fills the positions with cat and then big, giving
					// "cat big".
					int j = 0;
					for(Iterator it = sortedWords.iterator(); it.hasNext(); j++)
					{
						final String word = (String) it.next();
						for(int i=0; i<wOrder.length; i++)
							if(wOrder[i] == j)
								reorderedStrings[i] = word;
					}

					for(int i=0; i < reorderedStrings.length; i++)
					{
						appendTo.append(reorderedStrings[i]);
						if(i < reorderedStrings.length-1) appendTo.append(' ');
					}
				}
				

				return;

			}

		
		}
		else if(validationGloss instanceof LemmaGenerator)
		{
			((LemmaGenerator)validationGloss).getLemma(source, start, length, appendTo);
			return;
		}
		// fall-thru
		{
			// Reached when no branch above returned: each word's surface text from
			// start+startOffsets[i] to start+endOffsets[i] is appended, separated by spaces.
			for(int i = 0; i < startOffsets.length; i++)
			{
				Utils.makeString(appendTo, source, start+startOffsets[i], start+endOffsets[i]);
				if(i < startOffsets.length-1) appendTo.append(' ');
			}
		}


	}

	public String getLemma(CharacterIterator source, int start, int length)
	throws DLTException
	{
		StringBuffer gen = new StringBuffer();
		getLemma(source, start, length, gen);
		return gen.toString();
	}
	
	public int getMinSourceLength()
	{
		// Spans from the first word's start to the last word's end, so starts [0,4] and ends [3,9]
		// give 9.
		return endOffsets[endOffsets.length-1] - startOffsets[0];
	}
	
	public Gloss getUserGloss()
	{
		// Unwraps one level of MWValidationGloss; any other validation gloss, including null, is
		// returned as it is.
		if(validationGloss instanceof MWValidationGloss)
			return ((MWValidationGloss)validationGloss).getUserGloss();
		else
			return validationGloss;	
	}


	public Gloss applyGlossProcessor(GlossProcessor proc)
	throws DLTException
	{
		// Processing is refused with the same error message that read and write use.
		throw new DLTException(com.ibm.dltj.Messages.getString("error.gloss.savetype"));
	}

}
