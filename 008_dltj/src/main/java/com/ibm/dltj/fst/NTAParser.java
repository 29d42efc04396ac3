/*
 * Wraps another ParsingStream and looks up token spans in a list of dictionaries, sending
 * dictionary hits downstream along with the token events. If the downstream stream is not an
 * MWUParsingStream, each token is looked up at once with lookupLongest, and events pass straight
 * through. Otherwise events are queued in tokens_buffer and spans in indices. When a span ends, at
 * a breakpoint of the kind chosen by mwSpanFlag or on close, lookUp traverses each dictionary over
 * the spans and fills buffer, and callBufferedFunctions replays both queues merged by begin
 * offset. reset must come before any token event, because lexAnalyzer and inputBounded are set
 * there.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.UniLexAnalyzerConstants;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.BoundedCharacterIterator;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NTAParser implements MWUParsingStream {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Holdings 2003, 2013.\n\n";
    }

    private final Dictionary[] nta_dicts;
    private final ParsingStream parsingStream;
    private CharacterIterator input;
    private BoundedCharacterIterator inputBounded;
    /**
     * Value 1 ends a span at breakpoints of kind 2, and value 2 at kind 1; any other value ends
     * spans only on close.
     */
    private int mwSpanFlag = 1;
    /**
     * Dictionary hits found by lookUp, kept in the order set by the addIBufferedInfo methods.
     */
    private ArrayList<MWUParser.IBufferedInfo> buffer = new ArrayList<MWUParser.IBufferedInfo>();
    /**
     * Downstream events held back while checkMWUs is true, replayed in callBufferedFunctions.
     */
    private List<MWUParser.IBufferedInfo> tokens_buffer = new ArrayList<MWUParser.IBufferedInfo>();
    /**
     * Value 256 selects insertion that keeps every hit; value 128 lets a longer hit replace the
     * ones inside it.
     */
    private int outputStyle = 256;
    private boolean longestOnlyMWU = false;
    /**
     * True from fork until the next addToFork, closeGroup or mergeRoutes. While it is true,
     * unknown tokens are not looked up if the locale is Japanese or Chinese.
     */
    private boolean isFirstComponent = false;
    UniLexAnalyzer lexAnalyzer = null;
    private final boolean checkMWUs;
    /**
     * Token spans of the current span, as begin and end offsets.
     */
    private final ArrayList<ComparableIntPair> indices = new ArrayList<ComparableIntPair>();
    /**
     * Reused for every lookup and cleared before each one.
     */
    private final MatchBuffer break_matches = new MatchBuffer();

    public NTAParser(final Dictionary[] nta_dicts, ParsingStream parsingStream, int style, boolean longestOnlyMWU){
        // Bit 0x80 wins over 0x100; if neither bit is set, outputStyle stays 256.
        if ((style & 0x80) != 0)
            outputStyle = 128;
        else if ((style & 0x100) != 0)
            outputStyle = 256;
        this.longestOnlyMWU=longestOnlyMWU;
        this.nta_dicts = nta_dicts;
        checkMWUs = (parsingStream instanceof MWUParsingStream);
        this.parsingStream = parsingStream;
    }


    @Override
    public void createMWU(int flags, int begin, int end, Gloss gloss) {
        // Each component of a multiword gloss becomes a token span, with offsets relative to
        // begin. Example: begin 10, starts {0,4} and ends {3,8} give spans 10..13 and 14..18.
        if (longestOnlyMWU && gloss instanceof MWGloss) {
            int[] startOffsets = ((MWGloss)gloss).getStartOffsets();
            int[] endOffsets = ((MWGloss)gloss).getEndOffsets();
            int n = startOffsets.length;
            for (int i=0; i<n; i++)
                processToken(begin + startOffsets[i], begin + endOffsets[i]);
        }
        // When checkMWUs is false, this event is not passed downstream.
        if (checkMWUs)
            tokens_buffer.add(new MWUParser.CreateMWUInfo(1, begin, end, gloss));
    }


    @Override
    public void createUnknown(int flags, int begin, int end, int attr) {
        if (!isFirstComponent || (!UniLexAnalyzer.isSameLanguage(lexAnalyzer.getLocale(), UniLexAnalyzerConstants.JAPANESE) && !UniLexAnalyzer.isSameLanguage(lexAnalyzer.getLocale(), UniLexAnalyzerConstants.CHINESE)))
            processToken(begin, end);
        if (!checkMWUs)
            parsingStream.createUnknown(flags, begin, end, attr);
        else
            tokens_buffer.add(new MWUParser.CreateUnknownInfo(flags, begin, end, attr));
    }


    @Override
    public void addToFork() {
        if (!checkMWUs)
            parsingStream.addToFork();
        else
            tokens_buffer.add(new MWUParser.AddToForkInfo());
        isFirstComponent = false;
    }


    @Override
    public void close() {
        // The pending span is flushed before the wrapped stream closes. The buffers are then null
        // and reset does not rebuild them, so the parser cannot be used again.
        processEndOfSpan();
        parsingStream.close();
        buffer = null;
        tokens_buffer = null;
        lexAnalyzer = null;
    }


    @Override
    public void closeGroup(int flags) {
        if (!checkMWUs)
            parsingStream.closeGroup(flags);
        else
            tokens_buffer.add(new MWUParser.CloseGroupInfo(flags));
        isFirstComponent = false;
    }


    @Override
    public void createBreakpoint(int flags, int index, int kind) {
        // The span is flushed before this breakpoint is passed on or queued, so the breakpoint
        // comes after that span's output.
        if (mwSpanFlag == 1 && kind == 2)
            processEndOfSpan();
        else if (mwSpanFlag == 2 && kind == 1)
            processEndOfSpan();
        if (!checkMWUs)
            parsingStream.createBreakpoint(flags, index, kind);
        else
            tokens_buffer.add(new MWUParser.CreateBreakInfo(flags, index, kind));
    }


    @Override
    public void createPunctuation(int flags, int begin, int end, int attr) {
        processToken(begin, end);
        if (!checkMWUs)
            parsingStream.createPunctuation(flags, begin, end, attr);
        else
            tokens_buffer.add(new MWUParser.CreatePunctInfo(flags, begin, end, attr));
    }


    @Override
    public void createStd(int flags, int begin, int end, GlossCollection gloss) {
        processToken(begin, end);
        if (!checkMWUs)
            parsingStream.createStd(flags, begin, end, gloss);
        else
            tokens_buffer.add(new MWUParser.CreateStdInfo(flags, begin, end, gloss));
    }


    @Override
    public void fork() {
        if (!checkMWUs)
            parsingStream.fork();
        else
            tokens_buffer.add(new MWUParser.ForkInfo());
        isFirstComponent = true;
    }


    @Override
    public void mergeRoutes(int flags) {
        if (!checkMWUs)
            parsingStream.mergeRoutes(flags);
        else
            tokens_buffer.add(new MWUParser.MergeRoutesInfo(flags));
        isFirstComponent = false;
    }


    @Override
    public void reset(UniLexAnalyzer lexAnalyzer) {
        input = lexAnalyzer.getSourceText();
        this.lexAnalyzer = lexAnalyzer;
        inputBounded = new BoundedCharacterIterator(input, input.getBeginIndex(), input.getEndIndex());
        parsingStream.reset(lexAnalyzer);
    }


    @Override
    public int startGroup(int flags, int type, int mwIndex) {
        if (!checkMWUs)
            return parsingStream.startGroup(flags, type, mwIndex);
        else
            tokens_buffer.add(new MWUParser.StartGroupInfo(flags, type, mwIndex));
        // When the event is queued, the wrapped stream's return value is not yet known, and 0 is
        // returned.
        return 0;
    }


    public void setSpanFlag(int flag) {
        this.mwSpanFlag = flag;
    }


    private void processToken(int begin, int end) {
        if (!checkMWUs)
            lookUpToken(begin, end, lexAnalyzer.getCaseHandlingMethod(), lexAnalyzer.getCasePromotion());
        else
            indices.add(new ComparableIntPair(begin, end));
    }


    private void processEndOfSpan() {
        if (checkMWUs) {
            // lookUp expects spans ordered by start and then end.
            if (longestOnlyMWU)
                Collections.sort(indices);
            lookUp(lexAnalyzer.getCaseHandlingMethod(), lexAnalyzer.getCasePromotion());
            indices.clear();
            callBufferedFunctions();
        }
    }


    /**
     * Tries every dictionary in turn, and each exact hit sends its own createStd, so one span can
     * give several outputs.
     */
    private void lookUpToken(int begin, int end, int caseHandling, int inheritCase) {
        // Every dictionary is tried in order. One whose longest match does not cover exactly
        // begin..end adds nothing, and the next one is tried.
        for (Dictionary d : nta_dicts) {
            inputBounded.setBoundaries(begin, end);
            break_matches.clear();
            // Read after setBoundaries; this value is used as the start of the output token.
            int startIndex = inputBounded.getIndex();
            d.lookupLongest(inputBounded, break_matches, caseHandling, inheritCase);
            if (break_matches.mpos != 0) {
                int endIndex = break_matches.index[0];
                if (endIndex != end)
                    continue;
                parsingStream.createStd(65535, startIndex, endIndex, break_matches.gloss[0]);
            }
            else
                continue;
        }
    }


    /**
     * For each dictionary, starting at span last_index, traverses up to the end of the last span.
     * It accepts the longest match ending exactly at the end of some span k at or after
     * last_index. The hit covers spans last_index..k and is multiword when k > last_index. The
     * search then resumes at span k+1, or at the next span if no match lines up.
     */
    private void lookUp(int caseHandling, int inheritCase) {
        if (indices == null || indices.size() == 0)
            return;
        for (int i=0; i<nta_dicts.length; i++) {
            int last_index = 0;
            int b = indices.get(0).getStart();
            int endIndex = indices.get(indices.size()-1).getEnd();
            // after the last token has been matched, go on with the next dictionary
            spans:
            while (b < endIndex) {
                inputBounded.setBoundaries(b, endIndex);
                break_matches.clear();
                nta_dicts[i].traverse(inputBounded, break_matches, caseHandling, inheritCase);
                if (break_matches.mpos != 0) {
                    boolean match = false;
                    matches:
                    for (int j=break_matches.mpos-1; j>=0; j--)
                        for (int k=last_index; k<indices.size(); k++)
                            if (break_matches.index[j] == indices.get(k).getEnd()) {
                                // Example: spans 0..3, 4..7, 8..9 and a match ending at 7 from b=0
                                // give k=1, a multiword entry 0..7, and a new start at b=8.
                                if (outputStyle == 256)
                                    addEntryToBuffer_not_removing(b, break_matches.index[j], break_matches.gloss[j], k-last_index > 0);
                                else
                                    addEntryToBuffer(b, break_matches.index[j], break_matches.gloss[j], k-last_index > 0);
                                // Once the hit reaches the last span, this dictionary is done.
                                if (k >= indices.size()-1)
                                    break spans;
                                last_index = k+1;
                                b = indices.get(last_index).getStart();
                                match = true;
                                break matches;
                            } else if (break_matches.index[j] < indices.get(k).getEnd())
                                break;
                    // If no match lined up, one span is skipped. After the last span, the
                    // dictionary is done.
                    if (!match)
                        if (last_index < indices.size()-1) {
                            last_index++;
                            b = indices.get(last_index).getStart();
                        }
                        else
                            break;
                } else
                    if (last_index == indices.size()-1)
                        break;
                    else {
                        last_index++;
                        b = indices.get(last_index).getStart();
                    }
            }
        }
    }


    /**
     * A multiword hit is split into one CreateMWUInfo for each gloss in the collection; a
     * single-span hit stays one CreateStdInfo holding the whole collection.
     */
    private void addEntryToBuffer_not_removing(int begin, int end, GlossCollection gloss, boolean isMWU) {
        if (isMWU)
            for (Gloss g : gloss)
                addIBufferedInfo_not_removing(new MWUParser.CreateMWUInfo(1, begin, end, g), begin, end);
        else
            addIBufferedInfo_not_removing(new MWUParser.CreateStdInfo(65535, begin, end, gloss), begin, end);
    }


    private void addEntryToBuffer(int begin, int end, GlossCollection gloss, boolean isMWU) {
        if (isMWU)
            for (Gloss g : gloss)
                addIBufferedInfo(new MWUParser.CreateMWUInfo(1, begin, end, g), begin, end);
        else
            addIBufferedInfo(new MWUParser.CreateStdInfo(65535, begin, end, gloss), begin, end);
    }


    /**
     * Same span: inserted just after the existing entry. Existing entries inside the new span are
     * removed and the new one takes the place of the first. An entry that already covers the new
     * span causes it to be dropped, and a partial overlap puts it after. Example: buffer [2..5]
     * plus 0..9 gives [0..9], and a later 3..4 is dropped.
     */
    private void addIBufferedInfo(MWUParser.IBufferedInfo info, int begin, int end) {
        int i = 0;
        boolean add = false;
        while (i < buffer.size()) {
            MWUParser.IBufferedInfo temp = buffer.get(i);
            int temp_begin = ((MWUParser.BoundedInfo)temp).getBegin();
            int temp_end = ((MWUParser.BoundedInfo)temp).getEnd();
            if (begin == temp_begin && end == temp_end) {
                if (!add) {
                    buffer.add(++i, info);
                    add = true;
                }
            } else if (begin <= temp_begin && end >= temp_end) {
                buffer.remove(i);
                if (!add) {
                    buffer.add(i, info);
                    add = true;
                }
                // Steps back so the element moved into slot i is looked at next.
                i--;
            } else if (temp_begin <= begin && temp_end >= end) {
                add = true;
            } else if ((temp_begin <= begin && temp_end > begin) ||
                       (begin <= temp_begin && end > temp_begin)) {
                if (!add) {
                    buffer.add(++i, info);
                    add = true;
                }
            }
            i++;
        }
        // The hit overlapped nothing, so it goes at the end.
        if (!add)
            buffer.add(info);
    }


    /**
     * Places the hit at the first entry it relates to, then stops. It goes after an equal or
     * partly overlapping entry, and before an entry that covers it or lies wholly after it.
     * Nothing is removed, so nested hits all stay.
     */
    private void addIBufferedInfo_not_removing(MWUParser.IBufferedInfo info, int begin, int end) {
        int i = 0;
        while (i < buffer.size()) {
            MWUParser.IBufferedInfo temp = buffer.get(i);
            int temp_begin = ((MWUParser.BoundedInfo)temp).getBegin();
            int temp_end = ((MWUParser.BoundedInfo)temp).getEnd();
            if (begin == temp_begin && end == temp_end) {
                buffer.add(++i, info);
                return;
            } else if (temp_begin <= begin && temp_end >= end) {
                buffer.add(i, info);
                return;
            } else if ((temp_begin <= begin && temp_end > begin) ||
                    (begin <= temp_begin && end > temp_begin)) {
                buffer.add(++i, info);
                return;
            } else if (begin < temp_begin && end <= temp_begin) {
                buffer.add(i, info);
                return;
            }
            i++;
        }
        buffer.add(info);
    }


    /**
     * Merges the two queues. Before each hit, queued events are replayed until one that is not a
     * breakpoint begins at or after the hit's begin. j carries over from hit to hit, so no event
     * is sent twice. Example: hit at 4, queue std 0..3, break 3, std 4..7: the first two go out,
     * then the hit, then std 4..7.
     */
    private void callBufferedFunctions() {
        int i = 0, j = 0;
        int size_buffer = buffer.size();
        int size_tokens = tokens_buffer.size();
        for (; i<size_buffer; i++) {
            MWUParser.IBufferedInfo info1 = buffer.get(i);
            int begin = ((MWUParser.BoundedInfo)info1).getBegin();
            for (; j<size_tokens; j++) {
                MWUParser.IBufferedInfo info2 = tokens_buffer.get(j);
                if (info2.getBegin() < begin || info2 instanceof MWUParser.CreateBreakInfo)
                    info2.callFunction(parsingStream, -1);
                else
                    break;
            }
            info1.callFunction(parsingStream, -1);
        }
        // Events after the last hit are sent in queue order.
        for (; j<size_tokens; j++) {
            MWUParser.IBufferedInfo info = tokens_buffer.get(j);
            info.callFunction(parsingStream, -1);
        }
        // Both queues are emptied so the next span starts fresh.
        buffer.clear();
        tokens_buffer.clear();
    }

    /**
     * Orders spans by start, then by end: (2,5) sorts before (2,7), which sorts before (3,4).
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

        @Override
        public int compareTo(ComparableIntPair o) {
            int diff = this.start - o.start;
            if (diff == 0)
                diff = this.end - o.end;
            return diff;
        }
    }
}
