/*
 * Collects one element for each gloss of every standard token and ignores all other token kinds.
 * Elements are pooled. A free list chained through nextAlloc supplies them, produceElement moves
 * one onto a used list, and reset returns the whole used list to the free list, so repeated parses
 * reuse the same objects.
 */
package com.ibm.dltj;

import com.ibm.dltj.parser.MWUParsingStream;

import java.util.Iterator;

/**
 * A ParsingStream which records only index elements for the glosses
 * of standard tokens.
 *
 */
public class IndexParsingStream  implements MWUParsingStream
	{
	static String getCopyright()
		{ return "\n\n(C) Copyright Example Software 2003, 2012.\n\n"; }
		
	/**
	 * One node serves both as a pool entry and as a recorded element; its nextAlloc links it into
	 * either the free list or the used list.
	 */
	public static class IndexElement
		{StringBuffer lemma = new StringBuffer();  IndexElement next;
		 IndexElement () {}
		 public StringBuffer getLemma () { return lemma; }
		 public IndexElement getNext () { return next; }
		 Gloss gloss;  int begin;  int end;
		 public int getBegin () { return begin; }
		 public int getEnd () { return end; }
		 IndexElement nextAlloc;
		 }
		 
	private IndexElement available;
	/**
	 * Starts as a lone element that is not on the free list; the first produceElement call
	 * replaces it.
	 */
	private IndexElement listHead = new IndexElement();
	private IndexElement lastUsed;
	private static final int ALLOC_SIZE = 4096;		
	
	private IndexElement produceElement()
        /* Takes an element from the free list, allocating a run of
         * ALLOC_SIZE new elements when the list is empty, and appends
         * it to the list of used elements.
         * */
        { IndexElement allocated;
        
          // An empty free list gets a fresh chain of ALLOC_SIZE (4096) elements placed in front of
          // it.
          if ( available == null)
            {
            IndexElement tempAlloc;
            tempAlloc = allocated = new IndexElement();
            for (int i = 1; i < ALLOC_SIZE; i++)
                {   tempAlloc.nextAlloc = new IndexElement();
                    tempAlloc = tempAlloc.nextAlloc;
                }
            tempAlloc.nextAlloc = available;  available = allocated;
            }/* if */
          
          allocated = available;
          available = available.nextAlloc;
          
          // The first element after construction or reset becomes the head of the used list.
          if (lastUsed == null)
          {
          	listHead = allocated;
          	lastUsed = allocated;
          } else {
          	lastUsed.nextAlloc = allocated;
          	lastUsed = allocated;
          }
          // Clearing nextAlloc keeps the newest element the tail of the used list.
          allocated.nextAlloc = null;
          return allocated;
        }/* produceElement */
	
	public void reset(UniLexAnalyzer dlt)
		{
		if ( lastUsed != null)
			{
		  	// Joining the free list after the used list's tail, then pointing available at the
		  	// head, frees every used element at once without reallocating.
		  	lastUsed.nextAlloc = available;
			}
		available = listHead;
		listHead = lastUsed = null;
		}

	public void createMWU(int begin, int end, int tokenType, Gloss mwu)
		{}
	public void createPunctuation(int begin, int end, int tokenType, int primaryType)
		{}
	public void close()
		{}
		
	public void createStd(int begin, int end, int tokenType, GlossCollection gc)
		{ 
		// Each gloss gets its own element, so a token with three glosses uses three elements;
		// begin and end are not stored.
		for ( Iterator<Gloss> glossIter = gc.iterator(); glossIter.hasNext(); )
			{
			final Gloss gloss = glossIter.next();
			produceElement().gloss = gloss;
			}
		}

	public void createUnknown(int begin, int end, int tokenType,
			int primaryType) {
	}

	public void createBreakpoint(int begin, int end, int breakType) {
		
	}
	
	public int startGroup(int begin, int end, int primaryType) {
		return 0;
	}

	public void closeGroup(int id) {

	}
	public void fork ()
	{}
	public void addToFork()
		{}
	public void mergeRoutes(int primaryType)
		{}

	}
