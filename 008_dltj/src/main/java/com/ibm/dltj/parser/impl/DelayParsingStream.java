/*
 * Records every ParsingStream call as an encoded string in a queue and replays the calls in order
 * when the queue is flushed. A flush happens on close, or when a breakpoint arrives whose type
 * equals returnFlag or is 1. On replay, createStd goes through the superclass, so lemma generation
 * runs then, while all other calls go straight to the target stream OPS.
 */
package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DelayedToken;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.LemmaParsingStream;

import java.text.CharacterIterator;
import java.util.ArrayList;

/**
 * Implementation of the {@link ParsingStream} interface that accept a parameter to control when it flush the queue.
 * 
 */

public class DelayParsingStream extends PreLemmatization {

	ArrayList<String> queue;
	DelayedToken wildToken = new DelayedToken();
	int returnFlag;
	LemmaParsingStream OPS;

	 static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
	 }

	/**
	 * Create a DelayParsingStream object.
	 * @param stream the LemmaParsingStream the queued calls are passed on to
	 * @param returnFlag a breakpoint type on which the Stream flushes the queue
	 * @param iterator the source text iterator
	 */
	public DelayParsingStream(LemmaParsingStream stream, int returnFlag, CharacterIterator iterator) {
		super(stream, iterator);
		this.OPS = stream;
		this.returnFlag = returnFlag;
		queue = new ArrayList<String>();
	}

	/**
	 * Flush the queue, replaying each recorded call on the target stream.
	 */
	public void FlushQueu(){
		String[] readString = new String[1];
		while (queue.isEmpty() == false){
			readString = wildToken.tokenUnzip(queue.get(0));
			// The first field of the decoded record selects which call to replay, and the
			// remaining fields are its int arguments in call order.
			switch( Integer.parseInt(readString[0])){
			case 1:
				// This calls super.createStd rather than OPS, so lemmas are generated from the
				// source iterator only at flush time, not when the token was queued.
				super.createStd(Integer.parseInt(readString[1]), Integer.parseInt(readString[2]), Integer.parseInt(readString[3]), wildToken.GC.get(0));
				wildToken.GC.remove(0);
				break;
			case 2:
				OPS.createUnknown(Integer.parseInt(readString[1]), Integer.parseInt(readString[2]), Integer.parseInt(readString[3]), Integer.parseInt(readString[4]));
				break;
			case 3:
				OPS.createBreakpoint(Integer.parseInt(readString[1]), Integer.parseInt(readString[2]), Integer.parseInt(readString[3]));
				break;
			case 4:
				OPS.createPunctuation(Integer.parseInt(readString[1]), Integer.parseInt(readString[2]), Integer.parseInt(readString[3]), Integer.parseInt(readString[4]));
				break;
			case 5:
				// Analyzers are taken from the front of this list, so they are matched to reset
				// records in the order the resets were queued.
				OPS.reset(wildToken.Analyzer.get(0));
				wildToken.Analyzer.remove(0);
				break;
			case 6:
				OPS.startGroup(Integer.parseInt(readString[1]), Integer.parseInt(readString[2]), Integer.parseInt(readString[3]));
				break;
			case 7:
				OPS.closeGroup(Integer.parseInt(readString[1]));
				break;
			case 8:
				OPS.fork();
				break;
			case 9:
				OPS.addToFork();
				break;
			case 10:
				OPS.mergeRoutes(Integer.parseInt(readString[1]));
				break;
			case 0:
				OPS.close();
			default:
				break;
			}
			// The head is removed only after it is replayed, which keeps the flush first in, first
			// out: the target sees calls in the order they were made.
			queue.remove(0);
		}
	}
	
	@Override
	 public void close(){
		// The close record is queued and flushed at once, so every pending call reaches the target
		// before its close.
		queue.add(wildToken.close());
		FlushQueu();
	}
	
	@Override
	 public void createStd(int routeID, int startOffset, int end, GlossCollection glists){
		queue.add(wildToken.createStd(routeID, startOffset, end, glists));
	}
	
	@Override
	 public void createUnknown( int routeID, int start, int length, int flags){
		queue.add(wildToken.createUnknown(routeID, start, length, flags));
	}
	
	@Override
	 public void createBreakpoint(int routeID, int end, int flags){
		queue.add(wildToken.createBreakpoint(routeID, end, flags));
		// The breakpoint is queued before the flush, so it is replayed as the last call of the
		// batch.
		if (flags == this.returnFlag || flags == 1) 
			FlushQueu();
	}
	
	@Override
	 public void createPunctuation(int routeID, int start, int end, int flags){
		queue.add(wildToken.createPunctuation(routeID, start, end, flags));
	}
	
	@Override
	 public void reset(UniLexAnalyzer uniLexAnalyzer){
		queue.add(wildToken.reset(uniLexAnalyzer));
	}
	
	@Override
	 public int startGroup( int routeID, int groupType, int start){
		queue.add(wildToken.startGroup(routeID, groupType, start));
		// The real startGroup has not run yet, so 0 is returned, and the target's return value is
		// discarded on replay.
		return 0;
	}
	
	@Override
	 public void closeGroup(int routeID){
		queue.add(wildToken.closeGroup(routeID));
	}
	
	@Override
	 public void fork(){
		queue.add(wildToken.fork());
	}
	
	@Override
	 public void addToFork(){
		queue.add(wildToken.addToFork());
	}
	
	@Override
	 public void mergeRoutes( int routeID){
		queue.add(wildToken.mergeRoutes(routeID));
	}

}
