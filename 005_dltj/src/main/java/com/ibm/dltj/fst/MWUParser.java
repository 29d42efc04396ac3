/*
 * Sits between a word-analysis event source and a downstream MWUParsingStream, holding token
 * events back until multi-word units have been looked up across them. Every event is either
 * forwarded at once (mwOutputStyle 1) or wrapped in an IBufferedInfo and queued, going into the
 * open GroupInfo while a compound group is open and into buffer otherwise. Token spans are passed
 * to each MWUDictProcessor through processEntry, and the same buffer list is handed to every
 * processor. When a processor reports an offset, callBufferedFunctions sorts the queue for the
 * output style, resolves overlapping MWUs and replays queued calls up to that offset. reset must
 * run before any event, since it supplies the input text and the bounded iterator used for
 * re-tokenizing.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.RepeatedWordsChecker;
import com.ibm.dltj.SimpleWordTokenizer;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.BoundedCharacterIterator;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class implements {@link MWUParsingStream}, buffering the parsed tokens
 * and passing them on to the underlying stream once the MWU lookup is done.
 * Inside a compound group the MWU lookup is made only after the group has
 * been processed as a whole.
 */
public class MWUParser implements MWUParsingStream {

	/**
	 * Span of the outermost open compound group, or of a single std/unknown span that re-tokenized
	 * into several words; both are -1 when no group is being collected and are cleared by
	 * processEndOfCompound.
	 */
	int compound_group_start = -1,
	    compound_group_end = -1;	

	// it's possible for the tokenizer to tokenize across compounds;
	// this index indicates where compound #2 will begin
	int endOfLastTokenizedWord = -1;
	
	// we hold all the token information on a compound group here
	private final IntArray compoundBoundaries;

	/**
	 * One processor per dictionary, in constructor order; close sets this to null, so no event may
	 * follow close.
	 */
	private MWUDictProcessor[] mwuDictProcessors;
	private SimpleWordTokenizer tokenizer;

	// whether or not we're in a compound group
	private int compound_group_opened = 0;
	/**
	 * Set by checkLocale; when true, words inside a compound group are not recorded and the
	 * group's whole span is looked up once at its end.
	 */
	private boolean lookupEntireCompoundOnly=false;
	private final boolean attemptBreakOnRBBI=true;
	/**
	 * Set when addToFork arrives inside a group and cleared by any closeGroup; while set,
	 * std/unknown spans are not re-tokenized and in-group word boundaries are not recorded.
	 */
	private boolean ignoreForkedDecomp=false;
	
	/**
	 * Chooses what breakpoints trigger: with 1, type 2 flushes results at the break offset and
	 * type 1 resets the processors; with 2, type 1 flushes everything and then resets.
	 */
	private int mwSpanFlag=1;
	/**
	 * Queue of pending downstream calls, shared with every MWUDictProcessor; entries leave it only
	 * when callBufferedFunctions replays or discards them.
	 */
	private List<IBufferedInfo> buffer;
	/**
	 * 1 forwards events unbuffered; otherwise callBufferedFunctions sorts by index and merges
	 * overlapping MWUs (4), keeps the longest MWUs and drops tokens they cover (2), or only sorts
	 * by index (3).
	 */
	int mwOutputStyle=4;
	/**
	 * Largest getMaxMWULength over all dictionaries; stays -1 when the list is empty.
	 */
	int maxMWULength = -1;
	/**
	 * GroupInfo of the current outermost group; created when depth reaches 1 and added to buffer
	 * once, and all nested group events become its elements.
	 */
	private GroupInfo compoundGroupInfo;
	private final MWUParsingStream parsingStream;
	/**
	 * Built in reset over the whole input; tokenize narrows its boundaries for each span it
	 * splits.
	 */
	private BoundedCharacterIterator inputBounded;
	CharacterIterator input;
	/**
	 * Both comparators hold no state, so one shared instance each serves every parser.
	 */
	private static final ByIndexComparator byIndexComparator = new ByIndexComparator();
	private static final LongestOnlyComparator longestOnlyComparator = new LongestOnlyComparator();
	
	static String getCopyright()
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n";
	}
		
	/**
	 * Each dictionary must be an MWUDictionaryImpl or the cast throws ClassCastException; input
	 * and inputBounded stay unset until reset.
	 */
	public MWUParser(ArrayList<MWUDictionary> mwuDictionaries, MWUParsingStream parsingStream, String language) throws DLTException 
	{
				
		this.buffer = new LinkedList<IBufferedInfo>();		
		mwuDictProcessors = new MWUDictProcessor[mwuDictionaries.size()];
		for(int i = 0; i < mwuDictionaries.size(); i++)
		{
			MWUDictionaryImpl mwuDict = (MWUDictionaryImpl) mwuDictionaries.get(i);
			mwuDictProcessors[i] = new MWUDictProcessor(this, mwuDict, buffer);
			int mwuLength = mwuDict.getMaxMWULength();
			if(mwuLength > maxMWULength)
				maxMWULength = mwuLength;
		}
		
		this.compoundBoundaries=new IntArray();
		this.parsingStream = parsingStream;
		checkLocale(language);
		this.tokenizer = new SimpleWordTokenizer();
	}
	
	/**
	 * Only the first two characters are compared, so "de_CH" becomes "de" and switches on
	 * whole-compound lookup; a one-character code is compared as is and never matches.
	 */
	private void checkLocale(String language)
	{
		String lang = language.substring(0, Math.min(2, language.length()));
		if (lang.equals("de") || 
			lang.equals("nl") || 
			lang.equals("nb") || 
			lang.equals("nn") || 
			lang.equals("sv") || 
			lang.equals("da") || 
			lang.equals("fi") || 
			lang.equals("ko") || 
			lang.equals("af") || 
			lang.equals("he"))
		{
			lookupEntireCompoundOnly=true;		
		}
	}
	
	public void setSpanFlag(int i)
	{
		this.mwSpanFlag=i;
	}
	
	public void setMWOutputStyle(int i)
	{
		this.mwOutputStyle=i;
	}
	
	public void addToFork() {
		// Inside a group the fork marks the start of an alternative decomposition, so its
		// remaining words must not be added to compoundBoundaries.
		if (compound_group_opened>0) {
			ignoreForkedDecomp=true;
		}
		// Outside style 1 the call is buffered like the other group events, so it keeps its order.
		if (mwOutputStyle==1)
			parsingStream.addToFork();
		else
		{
			if(compound_group_opened <=0)
				buffer.add(new AddToForkInfo());
			else
				compoundGroupInfo.addElement(new AddToForkInfo());
		}
	}

	/**
	 * Results are flushed with no offset limit before the downstream stream is closed, so every
	 * queued call reaches it first; the buffer is then dropped.
	 */
	public void close() {
		processResults(-1);
		processReset();
		parsingStream.close();	
		for(MWUDictProcessor p : mwuDictProcessors)
			p.close();
		mwuDictProcessors=null;
		buffer=null;
		this.compoundGroupInfo=null;
	}

	@Override
	public void closeGroup(int decompGroupN) {
		this.ignoreForkedDecomp=false;
		boolean closedInner=false;
		if (compound_group_opened>0) {
			closedInner=true;
			compound_group_opened--;
			if (compound_group_opened==0) {
				
				processEndOfCompound(false);
			}
		}
		if(mwOutputStyle==1)
			parsingStream.closeGroup(decompGroupN);
		else {
			if(!closedInner)
				buffer.add(new CloseGroupInfo(decompGroupN));
			else
				compoundGroupInfo.addElement(new CloseGroupInfo(decompGroupN));
		}		
	}

	/**
	 * Flushing or resetting happens before the break is queued, so the break follows any entries
	 * already in the buffer; breaks are always queued at top level, even inside a group.
	 */
	public void createBreakpoint(int i, int offset_start, int boundary_type) {
		if (mwSpanFlag==1 && boundary_type == 2) {
			processResults(offset_start);
		}
		else if (mwSpanFlag==1 && boundary_type == 1) {
			processReset();
		}
		else if (mwSpanFlag==2 && boundary_type == 1) {
			processResults(-1);
			processReset();
		}
		if(mwOutputStyle==1)
			parsingStream.createBreakpoint(i, offset_start, boundary_type);
		else			
			buffer.add(new CreateBreakInfo(i,offset_start,boundary_type));
	}

	public void createPunctuation(int i, int offset_start, int offset_end,
			int type) {
		// Outside a group a punctuation span is looked up as its own entry; inside one it is
		// neither looked up nor recorded as a compound boundary.
		if (compound_group_opened <= 0) processEntry(offset_start, offset_end);
		if(mwOutputStyle==1)
			parsingStream.createPunctuation(i, offset_start, offset_end, type);
		else {
			if(compound_group_opened <=0)			
				buffer.add(new CreatePunctInfo(i, offset_start, offset_end, type));
			else
				compoundGroupInfo.addElement(new CreatePunctInfo(i, offset_start, offset_end, type));	
		}
	}

	
	public void createStd(int i, int streamStart, int streamEnd,GlossCollection gc) {
		
		// The lookup runs before this token is queued, so a flush it triggers replays only earlier
		// entries.
		createStdOrUnknown(streamStart, streamEnd);
		if(mwOutputStyle==1)
			parsingStream.createStd(i, streamStart, streamEnd, gc);
		else	{
			if(compound_group_opened <=0)
				buffer.add(new CreateStdInfo(i,streamStart,streamEnd,gc));
			else
				compoundGroupInfo.addElement(new CreateStdInfo(i,streamStart,streamEnd,gc));
		}
	}

	public void createUnknown(int i, int offset_start, int offset_end,
			int classInfo) {
		createStdOrUnknown(offset_start, offset_end);
		if(mwOutputStyle==1)
			parsingStream.createUnknown(i, offset_start, offset_end, classInfo);
		else			
		{
			if(compound_group_opened <=0)
				buffer.add(new CreateUnknownInfo(i,offset_start,offset_end,classInfo));
			else		
				compoundGroupInfo.addElement(new CreateUnknownInfo(i,offset_start,offset_end,classInfo));
		}
	}

	/**
	 * The span is split again with SimpleWordTokenizer; for example a span 10–20 that splits into
	 * 10–14 and 15–20 takes the multi-word path, while a single token or a null result from a
	 * tokenizer error takes the plain path.
	 */
	private void createStdOrUnknown(int offset_start, int offset_end) {
		if (ignoreForkedDecomp) processStdOrUnknown(offset_start,offset_end);
		else
		{
			ArrayList<SimpleWordTokenizer.Token> al = tokenize(offset_start, offset_end);
			if (al!=null && al.size()>1) processStdOrUnknown(offset_start,offset_end,al);
			else processStdOrUnknown(offset_start, offset_end);
		}

	}	
	
	private void processStdOrUnknown(int offset_start, int offset_end) {
		// Outside a group the span is looked up immediately; inside one its start and end are
		// appended as a pair for processEndOfCompound, unless whole-compound lookup or a forked
		// decomposition is active.
		if (compound_group_opened <= 0) processEntry(offset_start, offset_end);
		else {
			if (lookupEntireCompoundOnly) return; //if running compound parsing, no need to save the boundaries 
			else if (ignoreForkedDecomp) return; 
			else
			{
				compoundBoundaries.add(offset_start);
				compoundBoundaries.add(offset_end);
			}
		}
	}

	private void processStdOrUnknown(int offset_start, int offset_end,ArrayList<SimpleWordTokenizer.Token> al) {
		// Outside a group the split span acts as a one-off compound: its bounds become the group
		// span, each word's pair is recorded, and processEndOfCompound(true) runs at once, so the
		// words are looked up one by one even in whole-compound locales.
		if (compound_group_opened <= 0) {
			compound_group_start=offset_start;
			compound_group_end=offset_end;
			for (int i = 0; i < al.size(); i++) {
				SimpleWordTokenizer.Token tk=al.get(i);
				compoundBoundaries.add(tk.getBegin());
				compoundBoundaries.add(tk.getEnd());
			}
			endOfLastTokenizedWord=offset_end;
			processEndOfCompound(true);
		}
		else {
			// Inside a group in a whole-compound locale the split words are ignored; otherwise
			// they replace the single span in compoundBoundaries.
			if (lookupEntireCompoundOnly) return; //if running compound parsing, no need to save the boundaries 
			else
			{
				for (int i = 0; i < al.size(); i++) {
					SimpleWordTokenizer.Token tk=al.get(i);
					compoundBoundaries.add(tk.getBegin());
					compoundBoundaries.add(tk.getEnd());
				}
				endOfLastTokenizedWord=offset_end;
			}
		}
	}	

	
	public void fork() {
		if (mwOutputStyle==1)
			parsingStream.fork();
		else
		{
			if(compound_group_opened <=0)
				buffer.add(new ForkInfo());
			else
				compoundGroupInfo.addElement(new ForkInfo());
		}
	}

	public void mergeRoutes(int numberOfForkedRoutesToMerge) {
		if (mwOutputStyle==1)
			parsingStream.mergeRoutes(numberOfForkedRoutesToMerge);
		else 
		{
			if(compound_group_opened <=0)
				buffer.add(new MergeRoutesInfo(numberOfForkedRoutesToMerge));
			else
				compoundGroupInfo.addElement(new MergeRoutesInfo(numberOfForkedRoutesToMerge));
		}
	}

	/**
	 * Group depth, spans, fork state and recorded boundaries are cleared, and processors are given
	 * the new source before inputBounded is rebuilt; buffer itself is not emptied here.
	 */
	public void reset(UniLexAnalyzer tokenizer) {
		this.input=tokenizer.getSourceText();
		this.compound_group_opened=0;
		this.compound_group_start=-1;
		this.compound_group_end=-1;
		this.ignoreForkedDecomp=false;
		this.compoundGroupInfo=null;
		this.compoundBoundaries.clear();
		for (MWUDictProcessor p: this.mwuDictProcessors) {
			p.reset(tokenizer, input);
		}
		inputBounded =new BoundedCharacterIterator(input,input.getBeginIndex(),input.getEndIndex());
		this.processReset();
		this.parsingStream.reset(tokenizer);
	}

	/**
	 * Only the outermost group sets the lookup span; the depth counter lets closeGroup detect when
	 * that group ends. When buffering, the return value is always 0 instead of the downstream
	 * result.
	 */
	public int startGroup(int offset_start, int offset_end, int type) {
		if (compound_group_opened==0) {
			this.compound_group_start=offset_start;
			this.compound_group_end=offset_end;
		}
		compound_group_opened++;
		
		if (mwOutputStyle==1)
			return parsingStream.startGroup(offset_start, offset_end, type);
		else {
			if (compound_group_opened==1) {
				this.compoundGroupInfo = new GroupInfo(new StartGroupInfo(offset_start,offset_end,type));
				this.buffer.add(compoundGroupInfo);
			}
			else
				compoundGroupInfo.addElement(new StartGroupInfo(offset_start,offset_end,type));
		}
		return 0;

	}
	/**
	 * With isTokenized false in a whole-compound locale, one lookup covers the whole group span;
	 * otherwise every word-start to later-word-end span is tried, and each processor's miss
	 * counter is advanced once per compound.
	 */
	private void processEndOfCompound(boolean isTokenized)
	{
		int compoundBoundsSize=compoundBoundaries.size();
		
		if (lookupEntireCompoundOnly && !isTokenized)
		{
			processEntry(compound_group_start, compound_group_end);		
		}
		else				
		{			
			// look up every span from each word start to each later word end
			int gCount=0;
			for (int gblI=0,gclJ;gblI<compoundBoundsSize;gblI+=2) {
				int firstWordStart=compoundBoundaries.get(gblI);
				gclJ=0;
				// For boundaries [0,3,4,8,9,12], start 0 tries ends 12, 8, 3 with sequence counts
				// 0, 1, 2; start 4 tries 12, 8; start 9 tries 12, so the longest span from each
				// start comes first and the group count is the start word's index.
				for (int right_word_start=compoundBoundsSize-1;right_word_start>=gblI;right_word_start-=2) {
					int newEnd=compoundBoundaries.get(right_word_start);
					processEntry(firstWordStart,newEnd,gCount,gclJ);
					gclJ++;
				}
				gCount++;
			}
			for (MWUDictProcessor p : mwuDictProcessors)
				p.incrementMissesCounter();		
		}
		// Runs after the lookups even when no boundaries were recorded, so the next group starts
		// with an empty list.
		compoundBoundaries.clear();
		compound_group_start=-1;
		compound_group_end=-1;
		
	}

	/**
	 * MWU events are forwarded directly and never queued.
	 */
	public void createMWU(int i, int offset_start, int offset_end,
			Gloss info) {
		parsingStream.createMWU(i, offset_start, offset_end, info);
	}
	/**
	 * The largest offset returned by any processor wins, with -1 meaning none reported; the buffer
	 * is then replayed up to it, and the tokenized-word end is forgotten once the flush has
	 * reached it.
	 */
	private void processEntry(int offsetStart,int offsetEnd, int groupCount, int sequenceCount)
	{
		int maxOffset=-1;
		for (MWUDictProcessor p :mwuDictProcessors) {
			int offset = p.processEntry(offsetStart, offsetEnd, groupCount, sequenceCount);
			if (maxOffset<offset) maxOffset=offset;
		}
		if (maxOffset!=-1) 
		{
			callBufferedFunctions(maxOffset);
			if (endOfLastTokenizedWord<=maxOffset) endOfLastTokenizedWord=-1;
		}
	}

	private void processEntry(int offsetStart,int offsetEnd)
	{
		processEntry(offsetStart,offsetEnd,0,0);
	}
	
	
	
	//call process reset with each dictionary
	private void processReset()
	{
		for (MWUDictProcessor p :mwuDictProcessors)
		{
			p.processReset();
		}
	}	
			
	/**
	 * offsetStart -1 comes from close and from span-flag-2 breaks. If no processor reports a
	 * result, the whole buffer is replayed with no limit; if any does, nothing is replayed here.
	 */
	private void processResults(int offsetStart)
	{
		boolean resultFound=false;
		for (MWUDictProcessor p: mwuDictProcessors)
		{
			if (p.processResults(offsetStart))
				resultFound=true;
		}
		if (!resultFound) {				
			
			this.callBufferedFunctions(-1);
			
			this.endOfLastTokenizedWord=-1;
		}
	}
	
	/**
	 * Marked entries are removed, and in style 2 they are reported to a RepeatedWordsChecker
	 * downstream; live entries are replayed and removed in order. The loop stops at the first
	 * entry ending past maxOffset: with limit 20 and std tokens 0–5, 6–12, 13–25, the first two
	 * are replayed and the third stays queued.
	 */
	private void callBufferedFunctions(int maxOffset)
	{
		boolean callDeleted=false;
		if (mwOutputStyle==4)
		{
			Collections.sort(buffer, byIndexComparator);
			findIntersectingMWUs(buffer, false);
			// Merging changes MWU begins, so the list is sorted again before replay.
			Collections.sort(buffer, byIndexComparator);
			
		}
		else if (mwOutputStyle==2)
		{ 
			// This order places an MWU ahead of any group it starts at, before or inside, so the
			// sweep meets the MWU before testing that group's tokens.
			Collections.sort(buffer, longestOnlyComparator);
			findIntersectingMWUs(buffer, true);
			Collections.sort(buffer, byIndexComparator);
			if (parsingStream instanceof RepeatedWordsChecker)
				callDeleted=true;
			
		}
		else if (mwOutputStyle==3)
			Collections.sort(buffer, byIndexComparator);
				
		Iterator<IBufferedInfo> it = buffer.iterator();			
		while(it.hasNext())
		{
			IBufferedInfo bi= it.next();
			if (bi.isMarkedForDeletion()) 
			{
				if (callDeleted)
					bi.callDeleted((RepeatedWordsChecker) parsingStream);
				it.remove();				
				continue;
			}
			// Returning ends the whole flush; this entry and all later ones stay queued for a
			// later call.
			if (!bi.callFunction(parsingStream, maxOffset)) return;
			it.remove();			
		}
		
	}	
	
	/**
	 * Sweeps the sorted list and clusters MWUs whose begin falls before the running end: MWUs 0–8,
	 * 5–12 and 14–20 form cluster 0–12 and then a new one from 14. With checkGroupElements, each
	 * spanned non-break entry that begins inside the current cluster is marked for deletion if any
	 * MWU in it covers it.
	 */
	private void findIntersectingMWUs(List<IBufferedInfo> list,boolean checkGroupElements)
	{
		ArrayList<CreateMWUInfo> covered = new ArrayList<CreateMWUInfo>();
		int firstTokenBegin=-1;
		int lastTokenEnd=-1;		
		for(IBufferedInfo bi : list)
		{
			if (bi instanceof CreateMWUInfo)
			{				
				CreateMWUInfo mwuInfo = (CreateMWUInfo) bi;
				if (firstTokenBegin==-1)
				{
					firstTokenBegin=mwuInfo.begin;
					lastTokenEnd=mwuInfo.end;
					covered.add(mwuInfo);
					continue;
				}
				else if (mwuInfo.begin < lastTokenEnd)
				{
					lastTokenEnd = Math.max(mwuInfo.end, lastTokenEnd);
					covered.add(mwuInfo);
					continue;
				}
				processIntersectingMWUs(covered,firstTokenBegin,lastTokenEnd);
				covered.clear();
				firstTokenBegin=mwuInfo.begin;
				lastTokenEnd=mwuInfo.end;
				covered.add(mwuInfo);
				continue;
			}
			
			if (!checkGroupElements) continue;
			if (firstTokenBegin==-1) continue;
			if (bi instanceof CreateBreakInfo) continue;
			
			int biBegin = bi.getBegin();
			if (biBegin==-1) continue;
			if (biBegin>=lastTokenEnd) continue;
			for(int i=0;i<covered.size();i++)
			{
				CreateMWUInfo mwu = covered.get(i);				
				boolean isCovered = bi.isCoveredByMWUToken(mwu);
				if (isCovered) 
				{
					bi.markForDeletion(true);
					break;
				}
			}
		}
		// The last cluster has no following MWU to close it, so it is processed after the loop.
		processIntersectingMWUs(covered,firstTokenBegin,lastTokenEnd);
		
		covered.clear();
	}
	
	/**
	 * A lone MWU is left as is. Otherwise covered MWUs are marked, and every MWU in the cluster is
	 * stretched to the cluster span with a gloss copy built from its old and new begin, because
	 * gloss word offsets are relative to begin.
	 */
	private void processIntersectingMWUs(ArrayList<CreateMWUInfo> mwus,int firstTokenBegin,int lastTokenEnd)
	{
		if (mwus.size() < 2) return;
		removeCoveredMWUs(mwus);
		for(CreateMWUInfo mwu : mwus)
		{			
			MWGloss mwuGloss = (MWGloss) mwu.gloss;
			mwu.gloss=mwuGloss.getCopyWithAdjustedOffsets(mwu.begin,firstTokenBegin);
			mwu.begin=firstTokenBegin;	
			mwu.end=lastTokenEnd;
		}
	}
	
	/**
	 * Compares each unmarked pair once: if the earlier covers the later, the later is marked; if
	 * it is covered, the earlier is marked and its inner loop stops. EQUAL and NOT_COVERED keep
	 * both.
	 */
	private void removeCoveredMWUs(ArrayList<CreateMWUInfo> covered)
	{
		for(int i=0;i<covered.size();i++)
		{
			CreateMWUInfo mwu1 = covered.get(i);						
			if (mwu1.isMarkedForDeletion()) continue;
			for(int j=i+1;j<covered.size();j++)
			{
				CreateMWUInfo mwu2 = covered.get(j);				
				if (mwu2.isMarkedForDeletion()) continue;
				CreateMWUInfo.Intersection interInfo= mwu1.covers(mwu2);
				if (interInfo==CreateMWUInfo.Intersection.COVERS)
				{
					mwu2.markForDeletion(true);
				}
				else if (interInfo== CreateMWUInfo.Intersection.IS_COVERED)
				{
					mwu1.markForDeletion(true);
					break;
				}				
			}
		}
	}
	
	// tokenizes the given range of the input, keeping the input's current index
	private ArrayList<SimpleWordTokenizer.Token> tokenize(int offset_start, int offset_end)
	{
		try {
			int savedIndex = input.getIndex();
			inputBounded.setBoundaries(offset_start, offset_end);
			ArrayList<SimpleWordTokenizer.Token> tokens = tokenizer.tokenize(inputBounded);
			input.setIndex(savedIndex);
			return tokens;
		} catch (DLTException e) {
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Orders by begin, except that a group and an MWU are ordered by longestOnlyBeginCompare;
	 * equal keys fall back to priority.
	 */
	static class LongestOnlyComparator implements Comparator<IBufferedInfo> 
	{
        public int compare(IBufferedInfo o1, IBufferedInfo o2) 
        {
            IBufferedInfo info1 = o1;
            IBufferedInfo info2 = o2;
            //sort by begin
            int comp = info1.getBegin() - info2.getBegin();  
            if (info1 instanceof GroupInfo && info2 instanceof CreateMWUInfo)
            {
            	CreateMWUInfo mwu = (CreateMWUInfo) info2;
            	comp=((GroupInfo)info1).longestOnlyBeginCompare(mwu);            	
            }
            else if (info2 instanceof GroupInfo && info1 instanceof CreateMWUInfo)
            {
            	CreateMWUInfo mwu = (CreateMWUInfo) info1;
            	comp=-((GroupInfo)info2).longestOnlyBeginCompare(mwu);            	
            }
            if (comp==0)
            	comp = info1.getPriority() - info2.getPriority();
             
            return comp;
        }
    }

	/**
	 * Orders by begin, then priority, so at equal begin a break precedes an MWU, which precedes
	 * other entries; Collections.sort is stable, so fully equal entries keep their arrival order,
	 * and entries with begin -1 sort ahead of all spanned ones.
	 */
	static class ByIndexComparator implements Comparator<IBufferedInfo>
	{
        public int compare(IBufferedInfo o1, IBufferedInfo o2) 
        {
            IBufferedInfo info1 = o1;
            IBufferedInfo info2 = o2;
            //sort by begin
            int comp = info1.getBegin() - info2.getBegin();            
            if (comp==0)
            	comp = info1.getPriority() - info2.getPriority();            
            return comp;
        }
	}		

	
	/**
	 * Defaults for entries with no word span: never covered by an MWU, no boundary match, and a
	 * deleted entry is reported as a deleted break.
	 */
	static abstract class BufferedInfo implements IBufferedInfo {

		protected static final int PRIORITY_BREAK = 0;
		protected static final int PRIORITY_MWU = 1;
		protected static final int PRIORITY_OTHER=2;
		private boolean markedForDeletion=false;
		
		public void markForDeletion(boolean bool)
		{
			markedForDeletion=bool;
		}
		public boolean isMarkedForDeletion()
		{
			return markedForDeletion;
		}
		
		public boolean isCoveredByMWUToken(CreateMWUInfo mwu) {
			return false;
		}
		public int checkBoundaryBegin(int beginBoundary)
		{
			return -1;
		}
		
		public int checkBoundaryEnd(int endBoundary)
		{
			return -1;
		}
		public void callDeleted(RepeatedWordsChecker rwc)
		{
			rwc.createDeletedBreak();
		}
	}
		

	
	
	/**
	 * Base for entries with a begin and an end; their default priority equals PRIORITY_OTHER.
	 */
	static abstract class BoundedInfo extends BufferedInfo
	{
		protected int begin,end;
		public int getBegin()
		{
			return begin;
		}
		public int getEnd()
		{
			return end;
		}
		public int getPriority() {
			return 2;
		}
	}
	/**
	 * Has no end, so the maxOffset limit never holds it back.
	 */
	static final class CreateBreakInfo extends BufferedInfo
	{
		int tag,pos,breakType;
		public CreateBreakInfo(int tag,int pos,int breakType)
		{
			this.tag=tag;
			this.pos=pos;
			this.breakType=breakType;
		}
		/**
		 * Always succeeds, so a flush never stops at a break.
		 */
		public boolean callFunction(ParsingStream s, int maxOffset) {
			s.createBreakpoint(tag,pos,breakType);
			return true;
		}
		public int getBegin() {
			return pos;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_BREAK;
		}
		
	}

	static final class CreatePunctInfo extends TokenInfo
	{
		int tag,flags;
		public CreatePunctInfo(int tag,int beginIndex,int endIndex,int flags)
		{
			this.tag=tag;
			this.begin=beginIndex;
			this.end=endIndex;
			this.flags=flags;
		}		
		/**
		 * Held back when a limit is set and the span ends past it.
		 */
		public boolean callFunction(ParsingStream s, int maxOffset) {
			if (maxOffset!=-1 && end>maxOffset) return false;
			s.createPunctuation(tag, begin, end,flags);
			return true;			
		}
	}
	

	public static final class CreateUnknownInfo extends TokenInfo
	{
		int tag,wclass;
		public CreateUnknownInfo(int tag,int beginIndex,int endIndex,int wclass)
		{
			this.tag=tag;
			this.begin=beginIndex;
			this.end=endIndex;
			this.wclass=wclass;
		}		
		public boolean callFunction(ParsingStream s, int maxOffset) {
			if (maxOffset!=-1 && end>maxOffset) return false;
			s.createUnknown(tag, begin, end,wclass);
			return true;
		}
		public void callDeleted(RepeatedWordsChecker rwc)
		{
			rwc.createDeletedToken(begin, end);
		}
	}

	public static final class CreateStdInfo extends TokenInfo
	{
		int tag;
		GlossCollection gc;
		public CreateStdInfo(int tag,int beginIndex,int endIndex,GlossCollection gc)
		{
			this.tag=tag;
			this.begin=beginIndex;
			this.end=endIndex;
			this.gc=gc;
		}
		public boolean callFunction(ParsingStream s, int maxOffset) {
			if (maxOffset!=-1 && end>maxOffset) return false;
			s.createStd(tag, begin, end, gc);
			return true;
		}
		public void callDeleted(RepeatedWordsChecker rwc)
		{
			rwc.createDeletedToken(begin, end);
		}		
	}

	
	static abstract class TokenInfo extends BoundedInfo
	{
		public boolean isCoveredByMWUToken(CreateMWUInfo mwu) {
			int previousEnd=-1;
			int begOffset=-1;
			MWGloss mwGloss =(MWGloss) mwu.gloss;
			int[] startOffsets=mwGloss.getStartOffsets(); 
			int[] endOffsets=mwGloss.getEndOffsets();
			// Rejects tokens outside the MWU's outer span first. For MWU begin 10 with start
			// offsets [0,4] and end offsets [3,8], the words are 10–13 and 14–18, so token 10–13
			// is covered but 10–18 is not; if the words touch (end 4, start 4), begOffset stays 10
			// and 10–18 counts as covered.
			if (begin<mwu.begin+startOffsets[0] || end >mwu.begin+endOffsets[endOffsets.length-1]) return false;
			for (int i=0;i<startOffsets.length;i++)
			{
				int newBegin=startOffsets[i]+mwu.begin;
				if (newBegin!=previousEnd) begOffset=newBegin;
				int newEnd=endOffsets[i]+mwu.begin;
				previousEnd=newEnd;
				if (begin >= begOffset && end <= newEnd) return true;
			}
			return false;
		}
		
		@Override
		public int checkBoundaryBegin(int beginBoundary) {
			if (beginBoundary>=begin && beginBoundary < end) return begin;
			return -1;
		}
		
		@Override
		public int checkBoundaryEnd(int endBoundary) {
			if (endBoundary <= end && endBoundary > begin) return end;
			return -1;
		}
		
		
	}

	
	
	static final class CreateMWUInfo extends BoundedInfo
	{
		int tag;
		Gloss gloss;
		public CreateMWUInfo(int tag,int beginIndex,int endIndex,Gloss gloss)
		{
			this.tag=tag;
			this.begin=beginIndex;
			this.end=endIndex;
			this.gloss=gloss;
			
		}
		
		/**
		 * First a quick test on the outer spans: if neither contains the other, NOT_COVERED.
		 * Otherwise the sets of absolute word spans decide, so words {0–3, 4–8} against {4–8} give
		 * COVERS, and the reverse gives IS_COVERED.
		 */
		public Intersection covers(CreateMWUInfo other)
		{
			
			int[] thisStartOffsets=((MWGloss)gloss).getStartOffsets();
			int[] thisEndOffsets=((MWGloss)gloss).getEndOffsets();
			
			MWGloss otherGloss = (MWGloss) other.gloss;
			int[] otherStartOffsets=otherGloss.getStartOffsets();
			int[] otherEndOffsets=otherGloss.getEndOffsets();
			
			//first check indexes
			int thisBegin=begin + thisStartOffsets[0];
			int otherBegin=other.begin + otherStartOffsets[0];
			
			int thisEnd=begin + thisEndOffsets[thisEndOffsets.length-1];
			int otherEnd = other.begin + otherEndOffsets[otherEndOffsets.length-1];
		
			if ( (otherBegin < thisBegin || otherEnd > thisEnd) &&
				  (thisBegin < otherBegin || thisEnd > otherEnd) ) return Intersection.NOT_COVERED;
			
			Set<Utils.HashableIntPair> thisSet = buildSet(begin,(MWGloss) gloss);
			Set<Utils.HashableIntPair> otherSet = buildSet(other.begin,otherGloss);			
			if (thisSet.equals(otherSet)) return Intersection.EQUAL;
			if (thisSet.containsAll(otherSet)) return Intersection.COVERS;
			if (otherSet.containsAll(thisSet)) return Intersection.IS_COVERED;
			return Intersection.NOT_COVERED;
		}

		
		
		/**
		 * Emitted only to an MWUParsingStream; for any other stream the entry is dropped but still
		 * counts as replayed, since true removes it from the queue.
		 */
		public boolean callFunction(ParsingStream s, int maxOffset) 
		{
			if (s instanceof MWUParsingStream) 
			{
				if (maxOffset!=-1 && end >maxOffset) return false;
				MWUParsingStream mwuParser = (MWUParsingStream) s;
				mwuParser.createMWU(tag,begin,end,gloss);
			}
			return true;
		}
		
		public int getPriority()
		{
			return BufferedInfo.PRIORITY_MWU;
		}
		
		public Gloss getGloss()
		{
			return gloss;
		}
		
		/**
		 * Converts relative word offsets into absolute (start, end) pairs; duplicate pairs
		 * collapse into one.
		 */
		private static Set <Utils.HashableIntPair> buildSet(int offset, MWGloss myGloss)
		{
			Set<Utils.HashableIntPair> theseOffsets = new HashSet<Utils.HashableIntPair>();
			int[] startOffsets=myGloss.getStartOffsets();
			int[] endOffsets=myGloss.getEndOffsets();
			for (int i=0;i<startOffsets.length;i++)
			{
				theseOffsets.add(new Utils.HashableIntPair(offset + startOffsets[i],offset + endOffsets[i]));
			}		
			return theseOffsets;
		}
		public enum Intersection {
			NOT_COVERED,
			IS_COVERED,
			COVERS,
			EQUAL
		}	
	}	

	public static final class StartGroupInfo extends BoundedInfo
	{
		int type;
		public StartGroupInfo(int begin,int end,int type)
		{
			this.begin=begin;
			this.end=end;
			this.type=type;
		}
		
		/**
		 * Held back like a token when it ends past the limit.
		 */
		public boolean callFunction(ParsingStream s, int maxOffset) {
			if (maxOffset!=-1 && end>maxOffset) return false;
			s.startGroup(begin, end,type);
			return true;
		}
	}	
	
	/**
	 * Has no span (begin -1), so it always replays and is skipped by coverage checks.
	 */
	public static final class CloseGroupInfo extends BufferedInfo
	{
		int decompGroupN;
		public CloseGroupInfo(int decompGroupN)
		{
			this.decompGroupN=decompGroupN;
		}
		public boolean callFunction(ParsingStream param,int maxOffset) 
		{
			param.closeGroup(decompGroupN);
			return true;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
		public int getBegin() {
			return -1;
		}
	}
	public static final class ForkInfo extends BufferedInfo
	{
		public boolean callFunction(ParsingStream param,int maxOffset) 
		{
			param.fork();
			return true;
		}
		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
		public int getBegin() {
			return -1;
		}
	}

	public static final class AddToForkInfo extends BufferedInfo
	{
		public boolean callFunction(ParsingStream param,int maxOffset) 
		{
			param.addToFork();
			return true;
		}

		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
		public int getBegin() {
			return -1;
		}
	}
	
	public static final class MergeRoutesInfo extends BufferedInfo
	{
		int num_routes;
		public MergeRoutesInfo(int num_routes)
		{
			this.num_routes=num_routes;
		}
		
		public boolean callFunction(ParsingStream param,int maxOffset) 
		{
			param.mergeRoutes(num_routes);
			return true;
		}

		public int getPriority() {
			return BufferedInfo.PRIORITY_OTHER;
		}
		public int getBegin() {
			return -1;
		}
	}
	/**
	 * The second callFunction argument acts as a limit on an entry's end, with -1 meaning no
	 * limit; it returns false when the entry must wait.
	 */
	public interface IBufferedInfo 
	{
		public int getBegin();
		public boolean callFunction(ParsingStream s,int maxBegin);
		public void callDeleted(RepeatedWordsChecker rwc);
		public int getPriority();
		public void markForDeletion(boolean b);
		public boolean isMarkedForDeletion();
		public boolean isCoveredByMWUToken(CreateMWUInfo m);
		public int checkBoundaryBegin(int beginBoundary);
		public int checkBoundaryEnd(int endBoundary);
	}
	/**
	 * Stands for a whole outermost compound group in the queue: its span is that of the opening
	 * StartGroupInfo, and elements keep every nested event in arrival order.
	 */
	public static final class GroupInfo extends BoundedInfo
	{

		private final List<IBufferedInfo> elements; 
		public GroupInfo(StartGroupInfo sign)
		{			
			elements= new LinkedList<IBufferedInfo>();
			begin=sign.begin;
			end=sign.end;
			elements.add(sign);
		}
		public void addElement(IBufferedInfo bi)
		{
			elements.add(bi);
		}
		
		/**
		 * Replays elements in order, removing each one replayed; marked elements are skipped but
		 * kept. It returns false at the first element past the limit, so a later flush resumes
		 * from that element.
		 */
		public boolean callFunction(ParsingStream s, int maxOffset) {
			Iterator<IBufferedInfo> it=elements.iterator();
			while(it.hasNext())
			{
				IBufferedInfo bi = it.next();
				if (bi.isMarkedForDeletion()) continue;
				if (!bi.callFunction(s,maxOffset)) return false;
				it.remove();
			}			
			return true;
		}
		
		/**
		 * Only tokens before the first AddToForkInfo are tested. If any is covered, every
		 * non-token element and every token after the fork is marked too. For [StartGroup, std
		 * 0–4, std 5–9, AddToFork, std 0–9], the fork index is 3, so the last std is marked; the
		 * result is true only if no tested token was uncovered.
		 */
		@Override
		public boolean isCoveredByMWUToken(CreateMWUInfo mwu)
		{	
			int tokenIndex=0;
			int forkIndex=-1;
			boolean foundCovered=false;
			boolean foundUncovered=false;
			for (IBufferedInfo elem : elements)
			{
				if (!(elem instanceof TokenInfo)) 
				{
					if (forkIndex<0 && elem instanceof AddToForkInfo)
					{
						forkIndex=tokenIndex;
						break;
						
					}
					tokenIndex++;
					continue;
				}
				//if it is a token, check if it is covered
				tokenIndex++;
				if (elem.isCoveredByMWUToken(mwu))
				{
					foundCovered=true;
					elem.markForDeletion(true);
				}
				else
					foundUncovered=true;
			}
			
			if (foundCovered)
			{
				int index=0;
				for(IBufferedInfo elem : elements)
				{					
					if (elem instanceof TokenInfo)
					{
						if (forkIndex!=-1 && index > forkIndex)
							elem.markForDeletion(true);
					}
					else
						elem.markForDeletion(true);
					index++;
				}
					
			}
			if (foundUncovered) return false;
			return true;
		}
		
		/**
		 * The whole group is reported as one deleted token over the group span.
		 */
		public void callDeleted(RepeatedWordsChecker rwc)
		{
			rwc.createDeletedToken(begin, end);
		}
		
		
		/**
		 * For a group spanning 10–20, an MWU beginning at 10 or 15 returns 1 (the group sorts
		 * after it), and one beginning at 20 or later returns -1.
		 */
		public int longestOnlyBeginCompare(CreateMWUInfo mwu)
		{
			
			if (mwu.begin <= begin)
				return 1;
			if (mwu.begin > begin && mwu.begin < end)
				return 1;
			return -1;
		}
		/**
		 * The first element whose span contains the boundary answers for the group.
		 */
		@Override
		public int checkBoundaryBegin(int beginBoundary) {
			for (IBufferedInfo bi : elements) {
				int maybeBegin = bi.checkBoundaryBegin(beginBoundary);
				if (maybeBegin!=-1) return maybeBegin;
			}
			return -1;			
		}
		
		@Override
		public int checkBoundaryEnd(int endBoundary) {
			for (IBufferedInfo bi : elements) {
				int maybeEnd = bi.checkBoundaryEnd(endBoundary);
				if (maybeEnd!=-1) return maybeEnd;
			}
			return -1;			
		}
	}
}
