/*
 * Runs the tokenizer's events through one or more dictionaries and reports any dictionary entries
 * found over token spans to a downstream ParsingStream. If the downstream stream is not an
 * MWUParsingStream, each standard, punctuation or unknown token is looked up on its own and a
 * match ending exactly at the token end is emitted before the token. Otherwise every event is held
 * in tokens_buffer and token spans are collected in indices until a breakpoint of the configured
 * type or close() ends the span. Then lookUp walks the span for matches across token boundaries,
 * and callBufferedFunctions replays the dictionary hits interleaved with the held events. reset
 * must run before tokens arrive, since lookups read the analyzer's source text and case settings.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.UniLexAnalyzerConstants;
import com.ibm.dltj.fst.MWUParser.AddToForkInfo;
import com.ibm.dltj.fst.MWUParser.BoundedInfo;
import com.ibm.dltj.fst.MWUParser.CloseGroupInfo;
import com.ibm.dltj.fst.MWUParser.CreateBreakInfo;
import com.ibm.dltj.fst.MWUParser.CreateMWUInfo;
import com.ibm.dltj.fst.MWUParser.CreatePunctInfo;
import com.ibm.dltj.fst.MWUParser.CreateStdInfo;
import com.ibm.dltj.fst.MWUParser.CreateUnknownInfo;
import com.ibm.dltj.fst.MWUParser.ForkInfo;
import com.ibm.dltj.fst.MWUParser.IBufferedInfo;
import com.ibm.dltj.fst.MWUParser.MergeRoutesInfo;
import com.ibm.dltj.fst.MWUParser.StartGroupInfo;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.BoundedCharacterIterator;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NTAParser implements MWUParsingStream {
  
  private final Dictionary[] nta_dicts; 
  
  private final ParsingStream parsingStream;
  private CharacterIterator input;
  private BoundedCharacterIterator inputBounded;
  
  /**
   * Selects which breakpoint type ends a span: 1 ends spans at type-2 breakpoints and 2 at type-1
   * breakpoints; any other value leaves flushing to close().
   */
  private int mwSpanFlag  = 1;
  /**
   * Dictionary hits waiting to be emitted for the current span, kept ordered by the
   * addIBufferedInfo variants so that callBufferedFunctions can merge them by start offset.
   */
  private ArrayList<IBufferedInfo> buffer = new ArrayList<IBufferedInfo>();
  /**
   * Tokenizer events held in arrival order while checkMWUs is true; cleared after each span is
   * replayed.
   */
  private List<IBufferedInfo> tokens_buffer = new ArrayList<IBufferedInfo>();
  /**
   * 128 selects the buffering mode that drops hits enclosed by a wider hit, and 256, the default,
   * keeps every hit.
   */
  private int outputStyle = 256;
  private boolean longestOnlyMWU = false;
  /**
   * Set by fork and cleared by addToFork, closeGroup and mergeRoutes, so it is true only for the
   * first component after a fork.
   */
  private boolean isFirstComponent = false;
  UniLexAnalyzer lexAnalyzer = null;
  
  /**
   * Fixed at construction; decides between immediate per-token lookup and span buffering for every
   * later event.
   */
  private final boolean checkMWUs;
  
  /**
   * Start and end offsets of the tokens in the current span; lookUp assumes they ascend, which the
   * sort in processEndOfSpan ensures only when longestOnlyMWU is set.
   */
  private final ArrayList<ComparableIntPair> indices = new ArrayList<ComparableIntPair>();
  /**
   * Reused for every dictionary call; mpos is the match count and index and gloss hold each
   * match's end offset and glosses.
   */
  private final MatchBuffer break_matches = new MatchBuffer();
  
  /**
   * Bit 0x80 is tested first, so hints carrying both 0x80 and 0x100 give output style 128.
   */
  public NTAParser(Dictionary[] nta_dicts, ParsingStream ps, int hints, boolean longestOnlyMWU) {
    if((hints & 0x80) != 0)
      outputStyle = 128;
    else
    if((hints & 0x100) != 0)
      outputStyle = 256;
    
    this.longestOnlyMWU = longestOnlyMWU;
    this.nta_dicts = nta_dicts;
    this.checkMWUs = (ps instanceof MWUParsingStream);
    this.parsingStream = ps;
  }
  
  /**
   * The p argument is not kept; the buffered MWU always carries 1. Without checkMWUs the event is
   * not forwarded downstream.
   */
  public void createMWU(int p, int begin, int end, Gloss gloss) {
    if(longestOnlyMWU && gloss instanceof MWGloss) {
      int[] start_offsets = ((MWGloss)gloss).getStartOffsets();
      int[] end_offsets   = ((MWGloss)gloss).getEndOffsets();
      // Component offsets are relative to begin, so a component at 0..3 of an MWU starting at 10
      // becomes the token span 10..13.
      int n = start_offsets.length;
      for(int i = 0; i < n; i++)
        processToken(begin + start_offsets[i], begin + end_offsets[i]);
    }
    if(checkMWUs)
      tokens_buffer.add(new CreateMWUInfo(1, begin, end, gloss));
  }

  public void createUnknown(int p, int begin, int end, int wclass) {
    // Lookup is skipped only for the first component after a fork when the analyzer's locale is
    // Japanese or Chinese; short-circuiting means the analyzer is read only in that case.
    if(!isFirstComponent || 
         (!UniLexAnalyzer.isSameLanguage(lexAnalyzer.getLocale(), 
                                         UniLexAnalyzerConstants.JAPANESE) && 
         !UniLexAnalyzer.isSameLanguage(lexAnalyzer.getLocale(), 
                                        UniLexAnalyzerConstants.CHINESE)))
      processToken(begin, end);

    if(!checkMWUs)
      parsingStream.createUnknown(p, begin, end, wclass);
    else
      tokens_buffer.add(new CreateUnknownInfo(p, begin, end, wclass));
  }

  public void addToFork() {
    if(!checkMWUs)
      parsingStream.addToFork();
    else
      tokens_buffer.add(new AddToForkInfo());
    
    isFirstComponent = false;
  }

  /**
   * Flushes the pending span before closing the downstream stream; the nulled fields mean later
   * events cannot be handled by this instance.
   */
  public void close() { 
    processEndOfSpan();
    parsingStream.close();
    buffer = null;
    tokens_buffer = null;
    lexAnalyzer = null;
  }

  public void closeGroup(int decompGroupN) {
    if(!checkMWUs)
      parsingStream.closeGroup(decompGroupN);
    else
      tokens_buffer.add(new CloseGroupInfo(decompGroupN));
    
    isFirstComponent = false;
  }

  /**
   * The span is flushed before the breakpoint is buffered, so in buffering mode the breakpoint
   * itself is replayed with the next span.
   */
  public void createBreakpoint(int p, int pos, int type) { 
    if(mwSpanFlag == 1 &&
       type == 2)
      processEndOfSpan();
    else
    if(mwSpanFlag == 2 &&
       type == 1)
      processEndOfSpan();

    if(!checkMWUs)
      parsingStream.createBreakpoint(p, pos, type);
    else
      tokens_buffer.add(new CreateBreakInfo(p, pos, type));
  }

  public void createPunctuation(int p, int begin, int end, int flags) {
    processToken(begin, end);
    if(!checkMWUs)
      parsingStream.createPunctuation(p, begin, end, flags);
    else
	  tokens_buffer.add(new CreatePunctInfo(p, begin, end, flags));
	  
  }

  public void createStd(int p, int begin, int end, GlossCollection gc) {
    processToken(begin, end);
    if(!checkMWUs)
      parsingStream.createStd(p, begin, end, gc);
    else
      tokens_buffer.add(new CreateStdInfo(p, begin, end, gc));
  }

  public void fork() {
    if(!checkMWUs)
        parsingStream.fork();
    else
        tokens_buffer.add(new ForkInfo());
    
    isFirstComponent = true;
  }

  public void mergeRoutes(int num_routes) { 
    if(!checkMWUs)
       parsingStream.mergeRoutes(num_routes);
    else
       tokens_buffer.add(new MergeRoutesInfo(num_routes));
    
    isFirstComponent = false;
  }

  public void reset(UniLexAnalyzer analyzer) {
    this.input = analyzer.getSourceText();
    this.lexAnalyzer = analyzer;
    this.inputBounded = new BoundedCharacterIterator(input, input.getBeginIndex(), input.getEndIndex());
    parsingStream.reset(analyzer);
  }

  /**
   * When buffering, 0 is returned because the downstream result is not known until the span is
   * replayed.
   */
  public int startGroup(int begin, int end, int type) {
    if(!checkMWUs)
      return parsingStream.startGroup(begin, end, type);
    tokens_buffer.add(new StartGroupInfo(begin, end, type));
    return 0;
  }
  
  public void setSpanFlag(int spanFlag) {
    mwSpanFlag = spanFlag;
  }
  
  /**
   * Either looks the token up at once or records its span for the end-of-span pass, depending on
   * checkMWUs.
   */
  private void processToken(int start, int end) {
    if(!checkMWUs)
      lookUpToken(start, end, lexAnalyzer.getCaseHandlingMethod(), lexAnalyzer.getCasePromotion());
     else
       indices.add(new ComparableIntPair(start, end));
  }
  
  private void processEndOfSpan() {
    if(checkMWUs) {
      // MWU components are added after the tokens that reported them, so sorting by start then end
      // restores the ascending order that lookUp relies on.
      if(longestOnlyMWU)
        Collections.sort(indices);
      
      lookUp(lexAnalyzer.getCaseHandlingMethod(), lexAnalyzer.getCasePromotion());
      indices.clear();
      callBufferedFunctions();
    }
  }
  
  /**
   * Each dictionary is tried independently, so several dictionaries can each emit an entry for the
   * same token; the fixed priority 65535 is passed with the result.
   */
  private void lookUpToken(final int begin, final int end, final int case_method, final int case_promotion) {
    for (Dictionary rbbiDict : nta_dicts) {
      // Set the input iterator's span to include the input text to be decomposed
      inputBounded.setBoundaries(begin, end);
      int dict_index = 0;
      break_matches.clear();
      int start = inputBounded.getIndex();
      rbbiDict.lookupLongest(inputBounded, break_matches, case_method, case_promotion);
      // No match in this dictionary, or a match that does not end at the token end, adds
      // nothing; the next dictionary is tried.
      if(break_matches.mpos == 0)
        continue;
      // Only the first recorded match is checked, and it is emitted only if it ends exactly at the
      // token end; a match ending inside the token is ignored.
      int breakIdx = break_matches.index[dict_index];
      if(breakIdx == end)
        parsingStream.createStd(65535, start, breakIdx, break_matches.gloss[dict_index]);
      else
        continue;  
    }
  }
  
  /**
   * Per dictionary, the walk starts at the first token start; each traversal restarts at a token
   * start and collects every match ending within the span.
   */
  private void lookUp(int case_method, int case_promotion) {
    if(indices == null || indices.size() == 0)
      return;
    
    for (int dict_index = 0; dict_index < nta_dicts.length; dict_index++) {
      int array_idx = 0;
      int span_start = indices.get(0).getStart();
      int span_end = indices.get(indices.size() - 1).getEnd();

      spanLoop:
      for (int curr_idx = span_start; curr_idx < span_end;) {
        // Set the input iterator's span to include the input text to be decomposed
        inputBounded.setBoundaries(curr_idx, span_end);
        break_matches.clear();
        nta_dicts[dict_index].traverse(inputBounded, break_matches, case_method, case_promotion);
        
        // Matches are tried from the last recorded to the first, and for each one the tokens from
        // array_idx on are scanned for one whose end equals the match end.
        if(break_matches.mpos != 0) {
          boolean matchFound = false;
          matchLoop:
          for(int i = break_matches.mpos - 1; i >= 0; i--) 
            for(int k = array_idx; k < indices.size(); k++) {
              // Example: tokens 0..3, 4..7, 8..10 and matches ending at 3 and 7 from offset 0. The
              // match at 7 meets token 1, so k - array_idx is 1 and an MWU 0..7 is buffered; the
              // walk resumes at 8.
              if(break_matches.index[i] == indices.get(k).getEnd()) {
                if(outputStyle == 128)
                  addEntryToBuffer(curr_idx, break_matches.index[i], break_matches.gloss[i], (k - array_idx) > 0);
                else
                  addEntryToBuffer_not_removing(curr_idx, break_matches.index[i], break_matches.gloss[i], (k - array_idx) > 0);
                
                // A match that reaches the last token ends the span walk for this dictionary;
                // otherwise the next traversal starts at the token following the match.
                if(k < (indices.size() - 1)) {
                  array_idx = k + 1;
                  curr_idx = indices.get(array_idx).getStart();
                  matchFound = true;
                  break matchLoop;
                }
                else
                 break spanLoop; 
              }
              else
              if(break_matches.index[i] < indices.get(k).getEnd())
                break;
            }
          
          // No match ended on a token boundary, so the walk moves ahead by one token rather than
          // stopping.
          if(!matchFound) {
            if(array_idx < indices.size() - 1) {
              array_idx++;
              curr_idx = indices.get(array_idx).getStart();
            }
            else
              break;
          }
        }
        else
          if(array_idx < indices.size() - 1) {
            array_idx++;
            curr_idx = indices.get(array_idx).getStart();
          }
          else
            break;
      }
    }
  }
  
  /**
   * An MWU hit gets one buffered entry per gloss, all with priority 1; a single-token hit keeps
   * its whole gloss collection in one entry with priority 65535.
   */
  private void addEntryToBuffer_not_removing(int begin, int end, GlossCollection gc, boolean isMWU) {
    if(isMWU) {
      for (Iterator<Gloss> itr = gc.iterator(); itr.hasNext();) {
        Gloss gloss = itr.next();
        addIBufferedInfo_not_removing(new CreateMWUInfo(1, begin, end, gloss), begin, end);
      }
    }
    else 
      addIBufferedInfo_not_removing(new CreateStdInfo(65535, begin, end, gc), begin, end);  
  }
  
  private void addEntryToBuffer(int begin, int end, GlossCollection gc, boolean isMWU) {
    if(isMWU) {
      for (Iterator<Gloss> itr = gc.iterator(); itr.hasNext();) {
        Gloss gloss = itr.next();
        addIBufferedInfo(new CreateMWUInfo(1, begin, end, gloss), begin, end);
      }
    }
    else
      addIBufferedInfo(new CreateStdInfo(65535, begin, end, gc), begin, end);  
  }
  
  /**
   * A hit with the same span is placed once after the first equal entry, and a hit enclosing
   * existing entries replaces them. A hit enclosed by an existing entry is not added, and a partly
   * overlapping hit goes after the entry it overlaps. Anything else is appended.
   */
  private void addIBufferedInfo(IBufferedInfo bufferedInfo, int start, int end) {
    boolean mwFuncAdded = false;
    
    for(int k = 0; k < buffer.size(); k++) {
      IBufferedInfo func = buffer.get(k);
      int func_start = ((BoundedInfo)func).getBegin();
      int func_end = ((BoundedInfo)func).getEnd();
      
      if(start == func_start && end == func_end) {
        if(!mwFuncAdded) {
          buffer.add(++k, bufferedInfo);
          mwFuncAdded = true;
        }
      }
      else
      if(start <= func_start && end >= func_end) {
        // After the removal, k-- makes the loop re-examine the slot that now holds the next entry.
        buffer.remove(k);
        if(!mwFuncAdded) {
          buffer.add(k, bufferedInfo);
          mwFuncAdded = true;
        }
        k--;
      }
      else
        if(func_start <= start && func_end >= end)
          mwFuncAdded = true;
        else 
          if((func_start <= start && func_end > start) ||
             (start <= func_start && end > func_start)) {
              if(!mwFuncAdded) {
                buffer.add(++k, bufferedInfo);
                mwFuncAdded = true;  
              }
          }
           
    }

    if(!mwFuncAdded)
      buffer.add(bufferedInfo);
  }
  
  /**
   * Every hit is kept and inserted at the first entry it relates to: after an equal or overlapping
   * entry, or before an entry that encloses it or starts after its end. Example: with 0..7
   * buffered, a new 4..7 is enclosed and goes before it.
   */
  private void addIBufferedInfo_not_removing(IBufferedInfo bufferedInfo, int start, int end) {
    int k = 0;
    for(; k < buffer.size(); k++) {
      IBufferedInfo func = buffer.get(k);
      int func_start = ((BoundedInfo)func).getBegin();
      int func_end = ((BoundedInfo)func).getEnd();
      
      if(start == func_start && end == func_end) {
          buffer.add(++k, bufferedInfo);//insert after the match if they are the same
          return;
      }
      if(func_start <= start && func_end >= end){
          buffer.add(k, bufferedInfo);//insert before the match if this MW is inside another one
          return;
      }
      if((func_start <= start && func_end > start) ||
           (start <= func_start && end > func_start)){
          
          buffer.add(++k, bufferedInfo);//insert after if this MWs overlaps with another one
          return;
      }
      if(start < func_start && end <= func_start){
          buffer.add(k, bufferedInfo);//insert before the match if this MW has a lower offset
          return;
      }
    }


    // No existing entry relates to this hit, so it is appended.
    buffer.add(bufferedInfo);
  }
  
  /**
   * Merges the two buffers by start offset, then empties both so the next span starts fresh.
   */
  private void callBufferedFunctions() {
    int token_buff_pos = 0;
    int buffer_size = buffer.size();
    int token_buffer_size = tokens_buffer.size();
    
    for(int buff_pos = 0; buff_pos < buffer_size; buff_pos++) {
      IBufferedInfo info = buffer.get(buff_pos);
      int start = ((BoundedInfo)info).getBegin();
      
      for(;token_buff_pos < token_buffer_size; token_buff_pos++) {
        IBufferedInfo func = tokens_buffer.get(token_buff_pos);
        int func_start = func.getBegin();
        // Held events that begin before the hit, and every breakpoint wherever it lies, are
        // replayed first. Events beginning at the hit's start come after it.
        if(func_start < start || func instanceof CreateBreakInfo)
          func.callFunction(parsingStream, -1);
        else
          break;
      }
      
      info.callFunction(parsingStream, -1);
    }
      
    // Held events beyond the last dictionary hit, or all of them when there was no hit, are
    // replayed in arrival order.
    for(; token_buff_pos < token_buffer_size; token_buff_pos++) {
      IBufferedInfo func = tokens_buffer.get(token_buff_pos);
      func.callFunction(parsingStream, -1);
    }
  
  buffer.clear();
  tokens_buffer.clear();
}
  
  
  /**
   * A token span ordered by start offset, and by end offset when starts are equal, so that sorting
   * yields the left-to-right order lookUp walks.
   */
  static class ComparableIntPair implements Comparable<ComparableIntPair> {
    final int start;
    final int end;
    
    public ComparableIntPair(int start, int end) {
      this.start = start;
      this.end = end;
    }

    public int getStart() {
      return start;
    }

    public int getEnd() {
      return end;
    }

    public int compareTo(ComparableIntPair pair) {
      int diff = this.start - pair.start;
      if(diff == 0)
        diff = this.end - pair.end;
      
      return diff;
    }
  }
  
}
