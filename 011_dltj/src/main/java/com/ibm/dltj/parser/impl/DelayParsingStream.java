/*
 * Buffers parsing-stream calls as encoded strings and replays them in arrival order on the output
 * LemmaParsingStream. Replay happens only when a breakpoint matching returnFlag, a paragraph
 * breakpoint, or close arrives. Each string starts with a numeric call code followed by its
 * integer arguments. Glosses and analyzers are not in the string, so wildToken keeps them in its
 * GC and Analyzer lists, and replay takes them from the front in the same order. Replayed
 * createStd calls go through the inherited lemmatization rather than straight to the output.
 */
package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DelayedToken;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.LemmaParsingStream;

import java.text.CharacterIterator;
import java.util.ArrayList;

/**
 * Queues the parsing stream calls and replays them once a breakpoint
 * of the return type or a paragraph breakpoint arrives.
 */
public class DelayParsingStream extends PreLemmatization{
	/**
	 * FIFO of encoded calls; index 0 is always the oldest pending call.
	 */
	ArrayList queue ;
	DelayedToken wildToken=new DelayedToken();
	/**
	 * Breakpoint type that triggers a flush, in addition to BREAKPOINT_PARAGRAPH.
	 */
	int returnFlag; 	
	/**
	 * Same stream the superclass writes to, kept so replay can call it directly for every call
	 * except createStd.
	 */
	LemmaParsingStream  OPS ;

	static String getCopyright()
	{
	    return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
	}
	
	/**
	 * 
	 * @param stream The output stream.
	 * @param Flag The breakpoint type that flushes the queue.
	 * @param cItr The character iterator of the input.
	 */
	public DelayParsingStream (LemmaParsingStream stream, int Flag, 
                               CharacterIterator cItr) {
		super(stream, cItr);
		OPS = stream;
		returnFlag = Flag;
		queue = new ArrayList<String>();
	}
	
	/**
	 * Replays all queued calls on the output stream.
	 */
	public void FlushQueu()
	{
		String tmpToken0[] = new String [1];
		while(!this.queue.isEmpty()){
			// tokenUnzip splits the encoded call: element 0 is the call code and the rest are its
			// arguments as strings.
			tmpToken0 = wildToken.tokenUnzip((String)queue.get(0));
			{
			int type = Integer.parseInt(tmpToken0[0]);
				switch (type){
				case 5:
				// Reset and createStd each take their object from the head of wildToken's side
				// lists and then remove it, so those lists must stay in step with the order of
				// queued codes.
				OPS.reset((UniLexAnalyzer) wildToken.Analyzer.get(0));
				wildToken.Analyzer.remove(0);
				break;
				case 1:	
					// Goes through PreLemmatization, so each gloss gets its lemma and endLemma is
					// sent before the next replayed call.
					super.createStd(Integer.parseInt(tmpToken0[1]),
									Integer.parseInt(tmpToken0[2]),
									Integer.parseInt(tmpToken0[3]),
									(GlossCollection) wildToken.GC.get(0));
					wildToken.GC.remove(0);
					break;
				case 2:	
							OPS.createUnknown(Integer.parseInt(tmpToken0[1]),
										Integer.parseInt(tmpToken0[2]),
										Integer.parseInt(tmpToken0[3]),
										Integer.parseInt(tmpToken0[4]));
							break;
				case 3:
					OPS.createBreakpoint(Integer.parseInt(tmpToken0[1]),
										 Integer.parseInt(tmpToken0[2]),
										 Integer.parseInt(tmpToken0[3]));
					break;
				case 4:
					OPS.createPunctuation(Integer.parseInt(tmpToken0[1]),
										  Integer.parseInt(tmpToken0[2]),
										  Integer.parseInt(tmpToken0[3]),
										  Integer.parseInt(tmpToken0[4]));
					break;
				case 8:
					OPS.fork();
					break;
				case 6:
					OPS.startGroup(Integer.parseInt(tmpToken0[1]),
										Integer.parseInt(tmpToken0[2]),
										Integer.parseInt(tmpToken0[3]));
					break;
				case 7: 
					OPS.closeGroup(Integer.parseInt(tmpToken0[1]));
					break;
				case 9:
					OPS.addToFork();
					break;
				case 10:
					OPS.mergeRoutes(Integer.parseInt(tmpToken0[1]));
					break;
				// Code 0 is the queued close, which is last in the queue when close() flushes.
				case 0:
					OPS.close();
					break;
					}
			}
			// The head is removed only after dispatch, so calls reach OPS one at a time in the
			// order they were queued.
			queue.remove(0);
		}
	}
	
	public void close()
	{
		// Close is queued after every pending call, and the whole queue is then replayed.
		queue.add(wildToken.close());
		FlushQueu();
	}

	
	public void createStd(int begin,int end,int id, GlossCollection glosses)
	{
		queue.add(wildToken.createStd(begin, end, id, glosses));    
	}
	
	public void createUnknown(int begin,int end,int id, int flags)
	{
		queue.add(wildToken.createUnknown(begin, end, id, flags));
	}
				
	public void createBreakpoint(int id, int index, int result)
	{
		queue.add(wildToken.createBreakpoint(id, index, result));
		// Example: with returnFlag set to BREAKPOINT_SENTENCE (2), sentence and paragraph
		// breakpoints both flush. The breakpoint is queued before the flush, so it is the last
		// entry replayed.
		if(result == returnFlag || 
		   result == BREAKPOINT_PARAGRAPH){
			FlushQueu();
		}
	}
							
	public void createPunctuation(int begin,int end,int id, int tokenType){
		queue.add(wildToken.createPunctuation(begin, end, id, tokenType));
	}
	
	public void reset(UniLexAnalyzer realAnalyzer)
	{
		
		// Only the analyzer reference is stored; the output is reset at replay time, after the
		// calls queued before it.
		queue.add(wildToken.reset(realAnalyzer));
	}
		
	public int startGroup(int begin,int end, int componentType){
		
		queue.add(wildToken.startGroup(begin, end, componentType));
// The real group id is unknown until replay, and the value OPS.startGroup returns then is
// discarded, so callers always get 0 here.
return 0;
	}
		
	public void closeGroup(int ID)
	{
		queue.add(wildToken.closeGroup(ID));
	}
		
	public void fork()
	{
		queue.add(wildToken.fork());
			
	}
		
	public void addToFork()
	{
		queue.add(wildToken.addToFork());
	}
	
	public void mergeRoutes(int tmpID)
	{
		queue.add(wildToken.mergeRoutes(tmpID));
	}
		
}
