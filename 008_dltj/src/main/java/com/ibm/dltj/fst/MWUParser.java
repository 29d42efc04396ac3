/*
 * Filters a stream of parsing events: it looks up each word, punctuation mark or compound span in
 * every MWU dictionary, and it holds the events back until those lookups settle. Token, group,
 * fork and breakpoint events arrive in the public callbacks. They feed MWUDictProcessor lookups
 * through processEntry or processEndOfCompound. Unless the output style is 1, they are also stored
 * as IBufferedInfo objects in a list that is handed to each processor as well. Breakpoints and
 * close trigger processResults: when no processor returns true, the buffer is sorted, overlapping
 * MWU events are merged or dropped according to the output style, and the events are replayed to
 * the next MWUParsingStream. reset must come before the first event of a text, because it sets the
 * source iterator that tokenize reads, and close ends the instance.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.RepeatedWordsChecker;
import com.ibm.dltj.SimpleWordTokenizer;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.UniLexAnalyzerConstants;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.TokenCountObserverParsingStream;
import com.ibm.dltj.util.BoundedCharacterIterator;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;
import com.ibm.icu.util.ULocale;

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
 * The MWUParser looks up the input string against a collection of MWU dictionaries.
 * <p>
 * For each starting position in the parsed text, all entries which START at this position 
 * will be looked up. All entries which START at the next position will be looked up, etc.
 * <p>
 * <b>Important Note:</b> this parser only works if the decomposition and annotation of words works on the SEGMENTED 
 * level, NOT THE UNSEGMENTED level.
 */
public class MWUParser extends TokenCountObserverParsingStream implements MWUParsingStream {

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Sample Software Ltd. 2003, 2013.\n\n";
    }

    /**
     * Source text of the current analysis, set by reset and passed to every dictionary processor;
     * tokenize may move its index and restores it.
     */
    CharacterIterator input;
    
    /**
     * Downstream receiver of both forwarded and replayed events.
     */
    private final MWUParsingStream parsingStream;
    
    /**
     * Window over input whose bounds tokenize narrows to one span per call; reset rebuilds it to
     * cover the whole text.
     */
    private BoundedCharacterIterator inputBounded;

    /**
     * Span of the outermost open compound group, or of a standard/unknown token that the tokenizer
     * split into several words; -1 while neither is being handled. Used when only the entire
     * compound is looked up.
     */
    int compound_group_start = -1;
    int compound_group_end = -1;
    
    /**
     * Buffered group that collects every event arriving while compoundGroupOpened is above zero,
     * nested groups included; it is placed in buffer at the outermost startGroup, so its position
     * in the list follows that call.
     */
    private GroupInfo compoundGroupInfo;
    
    /**
     * Flat list of begin/end pairs for the words inside the current compound or split token; even
     * indices hold begins and odd ones hold ends. processEndOfCompound consumes and clears it.
     */
    private final IntArray compoundBoundaries = new IntArray();
    
    /**
     * One processor per dictionary, in the constructor's list order; every lookup, reset and
     * result check is sent to all of them.
     */
    private MWUDictProcessor[] mwuDictProcessors;
    
    private final SimpleWordTokenizer tokenizer;
    
    /**
     * Nesting depth of open compound groups; 0 means events go to the top-level buffer and words
     * are looked up one by one.
     */
    private int compoundGroupOpened = 0;

    /**
     * Set by checkLocale; when true, words inside a compound group are not collected, and only the
     * group's full span is looked up.
     */
    private boolean lookupEntireCompoundOnly = false;

    private final boolean attemptBreakOnRBBI = true;
    
    /**
     * True after addToFork inside a compound group, until the next closeGroup; while it is set,
     * standard and unknown tokens are neither split nor recorded as boundaries.
     */
    private boolean ignoreForkedDecomp = false;

    /**
     * End offset of the last standard/unknown span that was split into several words; set back to
     * -1 when a lookup match reaches that offset, or when the buffer is flushed.
     */
    int endOfLastTokenizedWord = -1;
    
    /**
     * Selects how breakpoints drive lookups: 1 settles results at weight-2 breaks and restarts
     * lookups at weight-1 breaks; 2 settles and restarts at weight-1 breaks; any other value
     * ignores breakpoints for lookup.
     */
    private int mwSpanFlag = 1;

    /**
     * 1 forwards every event at once; 2, 3 and 4 buffer events and differ in how
     * callBufferedFunctions sorts and merges them before replay.
     */
    int mwOutputStyle = 4;
    
    /**
     * Pending events in arrival order; the same list is given to every MWUDictProcessor, and close
     * sets it to null.
     */
    private List<IBufferedInfo> buffer = new LinkedList<IBufferedInfo>();
    
    /**
     * Largest MWU length and largest miss count over all dictionaries; both stay -1 when the
     * dictionary list is empty.
     */
    int maxMWULength = -1;
    int maxMWUMisses = -1;

    /**
     * The comparators hold no state, so one shared instance of each serves all parsers.
     */
    private static final ByIndexComparator byIndexComparator = new ByIndexComparator();

    private static final LongestOnlyComparator longestOnlyComparator = new LongestOnlyComparator();

    public MWUParser(ArrayList<MWUDictionary> dictionaries, MWUParsingStream parsingStream,
            ULocale locale) throws DLTException {
        // Each dictionary must be an MWUDictionaryImpl, because any other implementation throws
        // ClassCastException at the cast below. Every processor gets this parser and the same
        // buffer list, so their entries and the parser's own buffered events share one order.
        this.mwuDictProcessors = new MWUDictProcessor[dictionaries.size()];
        for (int i = 0; i < dictionaries.size(); ++i) {
            MWUDictionaryImpl mwu_dictionary = (MWUDictionaryImpl) dictionaries.get(i);
            mwuDictProcessors[i] = new MWUDictProcessor(this, mwu_dictionary, this.buffer);

            // Keeps the maximum across dictionaries, so two dictionaries with lengths 3 and 5
            // leave maxMWULength at 5.
            int maxMWULength = mwu_dictionary.getMaxMWULength();
            if (maxMWULength > this.maxMWULength) this.maxMWULength = maxMWULength;

            int maxMWUMisses = mwu_dictionary.getMaxMWUMisses();
            if (maxMWUMisses > this.maxMWUMisses) this.maxMWUMisses = maxMWUMisses;
        }
        this.parsingStream = parsingStream;
        // The locale only chooses the compound lookup mode; the tokenizer below is created once
        // and reused for every span.
        checkLocale(locale);
        this.tokenizer = new SimpleWordTokenizer();
    }

    /**
     * @deprecated
     */
    @Deprecated
    public MWUParser(ArrayList<MWUDictionary> dictsList, MWUParsingStream parsingStream,
            String localeString) throws DLTException {
        // Converts the locale string and delegates, so both constructors set up the parser
        // identically.
        this(dictsList, parsingStream, new ULocale(localeString));
    }

    private void checkLocale(final ULocale locale) {
        // For these languages only the entire compound word is looked up.
        if (UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.GERMAN)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.DUTCH)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.BOKMAL)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.NYNORSK)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.SWEDISH)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.DANISH)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.FINNISH)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.KOREAN)
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.AFRIKAANS) 
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.HEBREW) 
                || UniLexAnalyzer.isSameLanguage(locale, UniLexAnalyzerConstants.HEBREW_FORMER)) {
            // Any other locale keeps the default false, so each word inside a compound is recorded
            // and looked up in combination with the others.
            this.lookupEntireCompoundOnly = true;
        }
    }
    
    /** 
     * Defines the algorithm that the parser should use to find the current compound entry
     */
    public void setSpanFlag(int spanFlag) {
        this.mwSpanFlag = spanFlag;
    }

    /** 
     * Defines how the found multi-word units are reported to the next parsing stream
     */
    public void setMWOutputStyle(int mwOutputStyle) {
        this.mwOutputStyle = mwOutputStyle;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#addToFork()
     */
    public void addToFork() {
        // The flag set here is cleared by the next closeGroup at any nesting depth, not only by
        // the close of the group that forked.
        if (compoundGroupOpened > 0) {
            // forked decompositions inside a compound group are not looked up
            this.ignoreForkedDecomp = true;
        }
        
        // Forward directly if output is by span; otherwise buffer the call like the other group
        // events, so it keeps its order.
        if (mwOutputStyle != 1) {
            // Inside a compound group the event joins the GroupInfo, so it is replayed in place
            // among the group's other events.
            if (this.compoundGroupOpened <= 0) {
                this.buffer.add(new AddToForkInfo());
            } else {
                this.compoundGroupInfo.addElement(new AddToForkInfo());
            }
        } else {
            parsingStream.addToFork();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#close()
     */
    public void close() {
        // Settles pending lookups and, when nothing is pending, flushes the buffer before the
        // downstream stream closes, so buffered events still reach it.
        processResults(-1);
        processReset();
        
        parsingStream.close();
        for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) {
            mwuDictProcessor.close();
        }
        // The fields are released here, so the instance must not receive further events after
        // close.
        this.mwuDictProcessors = null;
        this.buffer = null;
        this.compoundGroupInfo = null;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
     */
    public void closeGroup(int decompGroupN) {
        // Any close ends the forked-decomposition mode, even the close of a nested group.
        this.ignoreForkedDecomp = false;
        
        boolean isCompoundGroup = false;
        if (compoundGroupOpened > 0) {
            this.compoundGroupOpened--;
            isCompoundGroup = true;
            
            // The collected boundaries, or the whole span, are looked up only when the outermost
            // group closes.
            if (compoundGroupOpened == 0) {
                processEndOfCompound(false);
            }
        }
        
        if (mwOutputStyle == 1) {
            parsingStream.closeGroup(decompGroupN);
            
        } else {
            // isCompoundGroup was set before the decrement, so the close event of the outermost
            // group still goes into its own GroupInfo.
            if (!isCompoundGroup) {
                buffer.add(new CloseGroupInfo(decompGroupN));
            } else {
                this.compoundGroupInfo.addElement(new CloseGroupInfo(decompGroupN));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int p, int index, int weight) {
        // In mode 1 a weight-2 break at 42 calls processResults(42), and a weight-1 break discards
        // partial lookups; in mode 2 a weight-1 break settles results and then discards. Any other
        // flag/weight pair leaves the lookups as they are.
        if (mwSpanFlag == 1 && weight == 2) {
            processResults(index);
        } else if (mwSpanFlag == 1 && weight == 1) {
            processReset();
        } else if (mwSpanFlag == 2 && weight == 1) {
            processResults(-1);
            processReset();
        }

        // Unlike token and group events, breakpoints are buffered at the top level even inside a
        // compound group, never inside the GroupInfo.
        if (mwOutputStyle == 1) {
            parsingStream.createBreakpoint(p, index, weight);
        } else {
            // we have to buffer this function call until all segments are collected
            buffer.add(new CreateBreakInfo(p, index, weight));
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int p, int begin, int end, int flags) {
        super.createPunctuation(p, begin, end, flags);
        
        // Punctuation inside a compound group is neither looked up nor recorded as a boundary.
        if (compoundGroupOpened <= 0)
            processEntry(begin, end);
        
        if (mwOutputStyle == 1) {
            parsingStream.createPunctuation(p, begin, end, flags);
        } else {
            if (compoundGroupOpened <= 0) {
                buffer.add(new CreatePunctInfo(p, begin, end, flags));
            } else {
                compoundGroupInfo.addElement(new CreatePunctInfo(p, begin, end, flags));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection)
     */
    public void createStd(int p, int begin, int end, GlossCollection glossCollection) {
        super.createStd(p, begin, end, glossCollection);
        
        createStdOrUnknown(begin, end);

        if (mwOutputStyle == 1) {
            parsingStream.createStd(p, begin, end, glossCollection);
        } else {
            if (compoundGroupOpened <= 0)
                buffer.add(new CreateStdInfo(p, begin, end, glossCollection));
            else
                compoundGroupInfo.addElement(new CreateStdInfo(p, begin, end, glossCollection));
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int p, int begin, int end, int flags) {
        super.createUnknown(p, begin, end, flags);
        
        createStdOrUnknown(begin, end);

        if (mwOutputStyle == 1) {
            parsingStream.createUnknown(p, begin, end, flags);
        } else {
            if (compoundGroupOpened <= 0)
                buffer.add(new CreateUnknownInfo(p, begin, end, flags));
            else
                compoundGroupInfo.addElement(new CreateUnknownInfo(p, begin, end, flags));
        }
    }

    private void createStdOrUnknown(int begin, int end) {
        // Inside a compound the flag makes processStdOrUnknown record nothing, since it checks
        // ignoreForkedDecomp as well.
        if (this.ignoreForkedDecomp) {
            processStdOrUnknown(begin, end); // just process entire string, because we can't expect a forked decomp
        } else {
            ArrayList<SimpleWordTokenizer.Token> tokenizedWords = tokenize(begin, end);
            // Only a split into two or more words takes the multi-word path; a single token, an
            // empty list or a tokenizer failure (null) falls back to the whole span.
            if (tokenizedWords != null && tokenizedWords.size() > 1) {
                processStdOrUnknown(begin, end, tokenizedWords);
            } else {
                processStdOrUnknown(begin, end);
            }
        }
    }

    private void processStdOrUnknown(int begin, int end) {
        // Inside a compound the span only becomes a boundary pair for processEndOfCompound;
        // outside a compound it is looked up on its own at once.
        if (compoundGroupOpened > 0) {
            if (!lookupEntireCompoundOnly && !this.ignoreForkedDecomp) {
                this.compoundBoundaries.add(begin);
                this.compoundBoundaries.add(end);
            }
        } else {
            processEntry(begin, end);
        }
    }

    private void processStdOrUnknown(int begin, int end, ArrayList<SimpleWordTokenizer.Token> tokenizedWords) {
        if (compoundGroupOpened > 0) {
            // In entire-compound-only locales the pieces are ignored, because the group's full
            // span is looked up when it closes.
            if (lookupEntireCompoundOnly) {
                return; // no need to do something; we'll handle this on the close group event
            }

            for (int i = 0; i < tokenizedWords.size(); ++i) {
                SimpleWordTokenizer.Token token = tokenizedWords.get(i);
                this.compoundBoundaries.add(token.getBegin());
                this.compoundBoundaries.add(token.getEnd());
            }
            // Remembers where the split span ends, so that a match reaching this offset clears the
            // marker in processEntry.
            endOfLastTokenizedWord = end;
        } else {
            // if we encounter a single standard/unknown token ...
            this.compound_group_start = begin;
            this.compound_group_end = end;

            // Each piece becomes a boundary pair; for example, pieces 10..13 and 14..17 give
            // [10,13,14,17], which is then looked up in every combination.
            for (int i = 0; i < tokenizedWords.size(); ++i) {
                SimpleWordTokenizer.Token token = tokenizedWords.get(i);
                this.compoundBoundaries.add(token.getBegin());
                this.compoundBoundaries.add(token.getEnd());
            }
            endOfLastTokenizedWord = end;
            
            // Passing true makes the piecewise lookup run even in entire-compound-only locales.
            processEndOfCompound(true);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#fork()
     */
    public void fork() {
        // Like the other structural events, fork joins the open GroupInfo inside a compound, so
        // replay keeps it between the group's tokens.
        if (mwOutputStyle == 1) {
            parsingStream.fork();
        } else {
            if (compoundGroupOpened <= 0) {
                buffer.add(new ForkInfo());
            } else {
                compoundGroupInfo.addElement(new ForkInfo());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int numRoutes) {
        if (mwOutputStyle == 1) {
            parsingStream.mergeRoutes(numRoutes);
        } else {
            if (compoundGroupOpened <= 0) {
                buffer.add(new MergeRoutesInfo(numRoutes));
            } else {
                compoundGroupInfo.addElement(new MergeRoutesInfo(numRoutes));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer unilex) {
        // Must run before any event of a new text, because tokenize and every processor read this
        // iterator.
        this.input = unilex.getSourceText();

        // Group and boundary state is cleared here; the buffer list itself is not touched by
        // reset.
        this.compoundGroupOpened = 0;
        this.compound_group_start = -1;
        this.compound_group_end = -1;

        this.ignoreForkedDecomp = false;
        
        this.compoundGroupInfo = null;
        this.compoundBoundaries.clear();
        
        for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) { 
            mwuDictProcessor.reset(unilex, input);
        }
        
        // The bounds start out as the whole text, and tokenize narrows them for each call.
        this.inputBounded = new BoundedCharacterIterator(input, input.getBeginIndex(), input.getEndIndex());

        processReset();

        // Downstream is reset last, after this parser's own state is ready.
        parsingStream.reset(unilex);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int compoundGroupStart, int compoundGroupEnd, int compoundGroupType) {
        // Only the outermost group's span is kept; nested groups do not change these bounds.
        if (compoundGroupOpened == 0) {
            this.compound_group_start = compoundGroupStart;
            this.compound_group_end = compoundGroupEnd;
        }
        compoundGroupOpened++;
        
        if (mwOutputStyle == 1) {
            // In style 1 the downstream return value is passed back; the buffered styles return 0
            // because the real call happens later on replay.
            return parsingStream.startGroup(compoundGroupStart, compoundGroupEnd, compoundGroupType);
            
        } else {
            if (this.compoundGroupOpened == 1) {
                // we're at the beginning of a compound group
                this.compoundGroupInfo = new GroupInfo(new StartGroupInfo(compoundGroupStart, compoundGroupEnd, compoundGroupType));
                // Adding the group to buffer now fixes its place relative to earlier top-level
                // events; later events of the group go into it rather than into buffer.
                this.buffer.add(this.compoundGroupInfo);
            } else {
                // we're in an embedded compound group
                this.compoundGroupInfo.addElement(new StartGroupInfo(compoundGroupStart, compoundGroupEnd, compoundGroupType));
            }
            
            return 0;
        }
    }

    private void processEndOfCompound(boolean isStdUnknownOnly) {
        int size = this.compoundBoundaries.size();
        
        // In entire-compound-only locales a real group is looked up once over its full span; a
        // split standard/unknown token (isStdUnknownOnly) always takes the piecewise path.
        if (lookupEntireCompoundOnly && !isStdUnknownOnly) {
            processEntry(compound_group_start, compound_group_end);
        } else {
            // Every begin is paired with every end at or after it, longest first. limit is the
            // index of the begin word, and j ranks the end counting back from the farthest. With
            // boundaries [0,3,4,7] the calls are (0,7,0,0), (0,3,0,1) and (4,7,1,0).
            int limit = 0;
            for (int i = 0; i < size; i+=2) {
                
                int begin = this.compoundBoundaries.get(i);
                int j = 0;
                for (int k = size - 1; k >=i; k-=2) {
                
                    int end = this.compoundBoundaries.get(k);
                    processEntry(begin, end, limit, j);
                    ++j;
                }
                ++limit;
            }
            
            // Once all combinations are tried, each processor's miss counter goes up once for the
            // whole compound.
            for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) {
                mwuDictProcessor.incrementMissesCounter();
            }
        }
        
        
        // Boundaries and span are cleared, so the next compound or split token starts empty.
        this.compoundBoundaries.clear();
        compound_group_start = -1;
        compound_group_end = -1;
    } 

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.MWUParsingStream#createMWU(int, int, int, com.ibm.dltj.Gloss)
     */
    public void createMWU(int p, int offset, int limit, Gloss gloss) {
        // Passed straight on; MWU events arriving from upstream are neither buffered nor looked up
        // here.
        parsingStream.createMWU(p, offset, limit, gloss);
    }

    private void processEntry(int begin, int end, int limit, int j) {
        // maxEnd is the farthest end any processor returns, with -1 meaning none. For example,
        // returns of -1 and 17 give 17, which clears endOfLastTokenizedWord if it is 17 or less,
        // including -1.
        int maxEnd = -1;
        for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) {
            int newEnd = mwuDictProcessor.processEntry(begin, end, limit, j);
            if (maxEnd < newEnd) maxEnd = newEnd;
            
        }
        if (maxEnd != -1 && this.endOfLastTokenizedWord <= maxEnd) {
            this.endOfLastTokenizedWord = -1; // since we found a match that contains all the letters of the current tokenized word
        }
    }

    private void processEntry(int startOffset, int endOffset) {
        // A single span is looked up as begin index 0 with end rank 0.
        processEntry(startOffset, endOffset, 0, 0);
    }
    
    private void processReset() {
        for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) {
            mwuDictProcessor.processReset();
        }
    }

    private void processResults(int limit){
        // The |= makes every processor run even after one returns true; the buffer is flushed,
        // with no limit, only when all of them return false.
        boolean entryFound = false;
        for (MWUDictProcessor mwuDictProcessor : mwuDictProcessors) {
            entryFound |= mwuDictProcessor.processResults(limit);

        }
        if (!entryFound){
            callBufferedFunctions(-1);
            this.endOfLastTokenizedWord = -1;
        }
    }

    private void callBufferedFunctions(int limit) {
        // Style 4 merges overlapping MWUs but keeps the tokens they cover; style 2 also drops
        // events covered by an MWU; style 3 only orders by position; any other style replays in
        // buffer order. The second sort is needed because merging moves MWU begins to the start of
        // their overlap.
        boolean removeDuplicateBreaks = false;
        if (mwOutputStyle == 4) {
            Collections.sort(buffer, byIndexComparator);
            findIntersectingMWUs(buffer, false);
            Collections.sort(buffer, byIndexComparator);

        } else if (mwOutputStyle == 2) {  
            Collections.sort(buffer, longestOnlyComparator);
            findIntersectingMWUs(buffer, true);
            Collections.sort(buffer, byIndexComparator);
            // Only a RepeatedWordsChecker downstream is told about dropped events, through
            // callDeleted.
            if (this.parsingStream instanceof RepeatedWordsChecker){
                removeDuplicateBreaks = true;
            }
        } else if (mwOutputStyle == 3) {
            Collections.sort(buffer, byIndexComparator);
        }
            

        // Marked events are removed without being replayed. The loop stops at the first event that
        // ends past limit and leaves it, and all later ones, in buffer; with limit -1 every event
        // replays and the buffer ends up empty.
        for (Iterator<IBufferedInfo> iterator = buffer.iterator(); iterator.hasNext();) {
            IBufferedInfo curElem = iterator.next();
            if (curElem.isMarkedForDeletion()){
                if (removeDuplicateBreaks){
                    RepeatedWordsChecker repWordChecker = (RepeatedWordsChecker) this.parsingStream;
                    curElem.callDeleted(repWordChecker);
                }
                iterator.remove(); // we don't want to execute a function that was marked for deletion
                continue;
            }
            
            if (!curElem.callFunction(this.parsingStream, limit)) return; // if we've hit the limit
            iterator.remove();
        }
    }

    private void findIntersectingMWUs(List<IBufferedInfo> bufferedFunctions, boolean addCover) {
        // Groups the MWU events, in sorted order, into clusters linked by overlap: an MWU joins
        // the current cluster when it begins before the cluster's running end. MWUs 0..5, 3..8 and
        // 9..12 give a cluster 0..8 with two members, followed by 9..12 alone.
        int begin = -1;
        int end = -1;
        
        ArrayList<CreateMWUInfo> intersectingMWUs = new ArrayList<CreateMWUInfo>();
        
        for (IBufferedInfo bufferedEvent : bufferedFunctions) {
            if (bufferedEvent instanceof CreateMWUInfo) {
                CreateMWUInfo mwuInfo = (CreateMWUInfo) bufferedEvent;
                if (begin == -1) {
                    begin = mwuInfo.begin;
                    end = mwuInfo.end;
                    intersectingMWUs.add(mwuInfo);
                } else if (mwuInfo.begin < end) {
                    end = Math.max(mwuInfo.end, end);
                    intersectingMWUs.add(mwuInfo);
                } else {
                    // process the current list
                    processIntersectingMWUs(intersectingMWUs, begin, end);
                    intersectingMWUs.clear();
                    
                    // reset the begin and end boundaries
                    begin = mwuInfo.begin;
                    end = mwuInfo.end;
                    intersectingMWUs.add(mwuInfo);
                }
                
            } else {
                // check for coverage against the buffer
                if (addCover && begin != -1 && !(bufferedEvent instanceof CreateBreakInfo)) {
                    // Only MWUs already in the current cluster are tested, so an event is dropped
                    // only when an MWU sorted ahead of it covers it; breaks and events whose begin
                    // is -1 are never dropped here.
                    int eventBegin = bufferedEvent.getBegin();
                    if (eventBegin != -1 && eventBegin < end) {
                        for (int i = 0; i < intersectingMWUs.size(); ++i) {
                            if (bufferedEvent.isCoveredByMWUToken(intersectingMWUs.get(i))) {
                                bufferedEvent.markForDeletion(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        // we may have left things behind in the list ...
        processIntersectingMWUs(intersectingMWUs, begin, end);
        
        intersectingMWUs.clear();
    }

    private void processIntersectingMWUs(ArrayList<CreateMWUInfo> intersectingMWUs, int intersectionBegin, int intersectionEnd) {
        // A lone MWU needs no merging, and an empty list (no MWU in the buffer) also returns here.
        if (intersectingMWUs.size() < 2) {
            return; // no point in doing anything else
        }
        
        removeCoveredMWUs(intersectingMWUs); // this will mark all of the covered MWUs for deletion
        
        // Every member, including those just marked for deletion, is widened to the cluster
        // bounds. In cluster 0..8 the member 3..8 becomes 0..8, and its gloss offsets are rebased
        // from 3 to 0.
        for (CreateMWUInfo mwuInfo : intersectingMWUs) {
            // shift the gloss offsets to the beginning of the intersection
            
            MWGloss mwGlossImpl = (MWGloss) (mwuInfo.getGloss());
            Gloss newMwGloss = mwGlossImpl.getCopyWithAdjustedOffsets(mwuInfo.begin, intersectionBegin);
            
            // change the bounds of this mwuInfo to accommodate the rest of the intersection 
            mwuInfo.gloss = newMwGloss;
            mwuInfo.begin = intersectionBegin;
            mwuInfo.end = intersectionEnd;
        }
    }

    private void removeCoveredMWUs(ArrayList<CreateMWUInfo> intersectingMWUs) {
        // Compares each pair of unmarked MWUs once. COVERS drops the right one, and IS_COVERED
        // drops the left one and ends its row; EQUAL or NOT_COVERED keeps both, so two identical
        // MWUs both stay.
        for (int i = 0; i < intersectingMWUs.size(); ++i) {
            CreateMWUInfo leftNeighbor = intersectingMWUs.get(i);
            if (leftNeighbor.isMarkedForDeletion()) continue;

            for (int j = i+1; j < intersectingMWUs.size(); ++j) {
                CreateMWUInfo rightNeighbor = intersectingMWUs.get(j); 
                
                if (rightNeighbor.isMarkedForDeletion()) continue;
                
                // since these are sorted from left to right, we only need to check for whether
                // one covers another.
                
                CreateMWUInfo.Intersection intersection = leftNeighbor.covers(rightNeighbor);
                if (intersection == CreateMWUInfo.Intersection.COVERS) {
                    rightNeighbor.markForDeletion(true);
                } else if (intersection == CreateMWUInfo.Intersection.IS_COVERED) {
                    leftNeighbor.markForDeletion(true);
                    
                    // exit the loop because we've removed the leftmost neighbor ---- we don't want to keep
                    // comparing it after we have marked it for deletion
                    break; 
                }
                
                // else, leave both
            }
        }
    }
            
    /**
     * Tokenizes the region within the specified offsets, and returns the tokens.
     * 
     * @return List or null, if tokenizing failed.
     */
    private ArrayList<SimpleWordTokenizer.Token> tokenize(int offset, int limit) {
        // Tokenizing may move the source iterator, so its index is saved and restored around the
        // call. On DLTException the stack trace is printed and null is returned, which
        // createStdOrUnknown treats as a single-word span.
        try {
            // save the current position in the input iterator
            int initialPosition = input.getIndex();
            
            // set the boundaries for the tokenizer
            inputBounded.setBoundaries(offset, limit);
            
            ArrayList<SimpleWordTokenizer.Token> tokenList = tokenizer.tokenize(inputBounded);
            
            // restore the initial position
            input.setIndex(initialPosition);

            return tokenList;
        } catch (DLTException e) {
            e.printStackTrace();
        }
        return null;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////

    public static interface IBufferedInfo {
    
        /**
         * Start offset used by both comparators; events without a position return -1.
         */
        int getBegin();
    
        /**
         * Replays the event downstream; returns false without calling when the event ends after
         * limit (-1 means no limit), and that false stops the flush.
         */
        boolean callFunction(ParsingStream stream, int limit);
        
        /**
         * Reports the event as dropped to a RepeatedWordsChecker instead of replaying it.
         */
        void callDeleted(RepeatedWordsChecker stream);
        
        /**
         * Any functions that should be executed before <code>this</code>
         * should return a smaller value.
         * 
         * This is only relevant when two different functions have the same position.
         */
        int getPriority();
        
        void markForDeletion(boolean deleteIt);
        
        boolean isMarkedForDeletion();
        
        /**
         * Tells whether this event is covered by the given MWU event.
         */
        boolean isCoveredByMWUToken(CreateMWUInfo eventWhichCoversMe);
    
        /**
         * If index lies within the bounds spanned by <code>this</code>, then
         * this returns the begin-offset, else -1.
         * 
         * This is used for analyzing MWU-tokens.
         */
        int checkBoundaryBegin(int index);
    
        /**
         * If index is larger than the begin offset but less than or equal to
         * the span of <code>this</code>, then returns the limit index,
         * else -1.
         * 
         * This is used for analyzing MWU-tokens.
         */
        int checkBoundaryEnd(int index);
    
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    abstract static class BufferedInfo  implements IBufferedInfo {
        /**
         * Order among events with equal begin in both comparators: breaks first, then MWUs, then
         * everything else.
         */
        protected static final int PRIORITY_BREAK = 0;
        protected static final int PRIORITY_MWU = 1;
        protected static final int PRIORITY_OTHER = 2;
        
        /**
         * Set by the coverage checks of findIntersectingMWUs and removeCoveredMWUs; marked events
         * are skipped at replay.
         */
        private boolean markedForDeletion = false;
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#markForDeletion(boolean)
         */
        public void markForDeletion(boolean deleteIt) { this.markedForDeletion = deleteIt; }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#isMarkedForDeletion()
         */
        public boolean isMarkedForDeletion() { return this.markedForDeletion; }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#isCoveredByMWUToken(com.ibm.dltj.fst.MWUParser.CreateMWUInfo)
         */
        public boolean isCoveredByMWUToken(CreateMWUInfo eventWhichCoversMe) { return false; }
    
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#checkBoundaryBegin(int)
         */
        public int checkBoundaryBegin(int index) { return -1; }
    
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#checkBoundaryEnd(int)
         */
        public int checkBoundaryEnd(int index) { return -1; }
        
        /**
         * Dropped events that have no span report a deleted break; groups and standard/unknown
         * tokens override this to report their span.
         */
        public void callDeleted(RepeatedWordsChecker stream) {
            stream.createDeletedBreak();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    abstract static class BoundedInfo extends BufferedInfo {
        /**
         * Offsets in the source text; replay with a limit other than -1 happens only once end <=
         * limit.
         */
        protected int begin;
        protected int end;

        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#getBegin()
         */
        public int getBegin() {
            return this.begin;
        }
    
        public int getEnd() {
            return this.end;
        }

        public int getPriority() { return PRIORITY_OTHER; }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class GroupInfo extends BoundedInfo {
        /**
         * Buffered compound group: it holds the StartGroupInfo and every event up to the matching
         * close, nested groups included. It is replayed as one unit and sorted by the outermost
         * group's begin.
         */
        private final List<IBufferedInfo> elements = new LinkedList<IBufferedInfo>();
        
        public GroupInfo(StartGroupInfo startGroupInfo) {
            this.begin = startGroupInfo.begin;
            this.end = startGroupInfo.end;
            this.elements.add(startGroupInfo);
        }
        
        public void addElement(IBufferedInfo element) {
            this.elements.add(element);
        }

        public boolean callFunction(ParsingStream stream, int limit) {
            // Replays the elements in order and removes each one played, so a flush stopped by
            // limit resumes inside the group next time; marked elements are skipped but stay in
            // the list.
            for (Iterator<IBufferedInfo> iterator = elements.iterator(); iterator.hasNext(); ) {
                IBufferedInfo info = iterator.next();

                if (info.isMarkedForDeletion()) continue;
                if (!info.callFunction(stream, limit)) return false;
                
                iterator.remove();
            }
            return true;
        }
        
        public void callDeleted(RepeatedWordsChecker stream) {
            // A dropped group reports one deleted token covering its whole span.
            stream.createDeletedToken(this.begin, this.end);
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.BufferedInfo#isCoveredByMWUToken(com.ibm.dltj.fst.MWUParser.CreateMWUInfo)
         */
        public boolean isCoveredByMWUToken(CreateMWUInfo eventWhichCoversMe) {
            // Checks only the tokens before the first AddToForkInfo, and marks each covered one at
            // once.
            int processedEvents = 0;
            int firstForkNum = -1;
            boolean someEventsCovered = false;
            boolean someEventsNotCovered = false;
            
            for (IBufferedInfo info : this.elements) {
                if (info instanceof TokenInfo) {
                    if (info.isCoveredByMWUToken(eventWhichCoversMe)) {
                        someEventsCovered = true;
                        info.markForDeletion(true);
                    } else {
                        someEventsNotCovered = true;
                    }
                } else if (firstForkNum < 0 && info instanceof AddToForkInfo) {
                    // we've hit the first place the parser branched
                    firstForkNum = processedEvents;
                    break; 
                }
                
                processedEvents++;
            }
            
            if (someEventsCovered) {
                // mark the tokens after the first fork and all non-token events for deletion
                
                int num = 0;
                // num counts all elements. For [start, token, token, addToFork, token, close],
                // firstForkNum is 3, so the token at index 4 is marked along with start, addToFork
                // and close.
                for (IBufferedInfo info : this.elements) {
                    if (info instanceof TokenInfo) {
                        if (firstForkNum != -1 && num > firstForkNum) {
                            info.markForDeletion(true);
                        }
                    } else {
                        // it's some non-word event, so just mark it for deletion
                        
                        info.markForDeletion(true);
                    }
                    
                    num++;
                }
            }
            
            // True only if no token before the first fork was left uncovered; a group with no such
            // token returns true even though no token was marked.
            return !someEventsNotCovered;
        }
        
        /**
         * A positive result sorts the group after the MWU. An MWU starting at or before the group,
         * or inside it, goes first, so its coverage is known by the time the group is reached; one
         * starting at or after the group end goes after. For group 10..20, an MWU at 15 gives 1
         * and one at 20 gives -1.
         */
        public int longestOnlyBeginCompare(CreateMWUInfo mwuInfo) {
            // the actual number doesn't matter as long as it's positive.
            if (mwuInfo.begin <= this.begin) {
                // since we sort by longest entries at each index, then we 
                // want these entries to be treated as biggest.
                return 1;
            }
            if (mwuInfo.begin > this.begin && mwuInfo.begin < this.end) {
                // something nested inside the compound group has the same 
                // begin-index as a compound-entry. but since, we prefer 
                // compound entries, we'll vote bigger again.
                return 1;
            }
            return -1;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.BufferedInfo#checkBoundaryBegin(int)
         */
        public int checkBoundaryBegin(int index) {
            // Returns the first non -1 answer among the elements, in replay order.
            for (IBufferedInfo info : this.elements) {
                int newIndex = info.checkBoundaryBegin(index);
                if (newIndex != -1) return newIndex;
            }
            return -1;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.BufferedInfo#checkBoundaryEnd(int)
         */
        public int checkBoundaryEnd(int index) {
            // Same search as checkBoundaryBegin, applied to the end boundary.
            for (IBufferedInfo info : this.elements) {
                int newIndex = info.checkBoundaryEnd(index);
                if (newIndex != -1) return newIndex;
            }
            return -1;
        }
        
        
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    abstract static class TokenInfo extends BoundedInfo {
        
        /**
         * Checks whether <code>this</code> lies within one component of the given MWU event.
         */
        public boolean isCoveredByMWUToken(CreateMWUInfo eventWhichCoversMe) {
            // Keep track of the last endpoint, and only use a new begin if the next
            // startpoint differs from it.

            int beginToCheck = -1;
            // Components that touch, where one begins at the previous one's end, merge into one
            // range. An MWU at 10 with starts [0,5,12] and ends [5,9,15] gives ranges 10..19 and
            // 22..25, so a token 12..18 is covered and 18..23 is not.
            int endToCheck = -1;
            
            MWGloss mwGloss = (MWGloss) eventWhichCoversMe.getGloss();
            int[] startOffsets = mwGloss.getStartOffsets();
            int[] endOffsets = mwGloss.getEndOffsets();
            
            // Quick rejection: the token must lie between the MWU's first component start and its
            // last component end.
            if (this.begin >= eventWhichCoversMe.begin + startOffsets[0] &&
                this.end <= eventWhichCoversMe.begin + endOffsets[endOffsets.length - 1])
            {
                for (int i = 0; i < startOffsets.length; ++i) {
                    int begin = startOffsets[i] + eventWhichCoversMe.begin; 
                    
                    if (begin != endToCheck) {
                        // the beginning of a component that is not the end of the
                        // previous component starts a new component.
                        beginToCheck = begin;
                    }
                    endToCheck = endOffsets[i] +  eventWhichCoversMe.begin;

                    if (this.begin >= beginToCheck && this.end <= endToCheck) return true;
                }
            }
            
            return false;
        }
    }    
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static final class ForkInfo extends BufferedInfo {
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            stream.fork();
            return true;
        }
    
        /**
         * Events without a position return -1, so both comparators place them ahead of every
         * positioned event.
         */
        public int getBegin() {
            return -1;
        }
        
        public int getPriority() { return PRIORITY_OTHER; }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class AddToForkInfo extends BufferedInfo {
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            stream.addToFork();
            return true;
        }
        
        public int getBegin() {
            return -1;
        }

        public int getPriority() { return PRIORITY_OTHER; }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class MergeRoutesInfo extends BufferedInfo {
        int num_routes;
        
        public MergeRoutesInfo(int num_routes) {
            super();
            this.num_routes = num_routes;
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            stream.mergeRoutes(num_routes);
            return true;
        }
    
        public int getBegin() {
            return -1;
        }

        public int getPriority() { return PRIORITY_OTHER; }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class StartGroupInfo extends BoundedInfo {
        int type;

        public StartGroupInfo(int val_begin, int val_end, int type) {
            this.begin = val_begin;
            this.end = val_end;
            this.type = type;
        }
        
        /**
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            // A group start ending past limit stops the flush before the group is opened
            // downstream.
            if (limit == -1 || this.end <= limit) {
                stream.startGroup(this.begin, this.end, this.type);
                return true;
            }
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class CloseGroupInfo extends BufferedInfo {
        int decompGroupN;
        
        public CloseGroupInfo(int decompGroupN) {
            super();
            this.decompGroupN = decompGroupN;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            // Close events always replay, whatever the limit.
            stream.closeGroup(this.decompGroupN);
            return true;
        }
    
        public int getBegin() {
            return -1;
        }

        public int getPriority() { return PRIORITY_OTHER; }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Buffered function for createBreakpoint
     */
    static final class CreateBreakInfo extends BufferedInfo {
        int p;
        int index;
        int reason;
        
        public CreateBreakInfo(int p, int index, int reason) {
            super();
            this.p = p;
            this.index = index;
            this.reason = reason;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            // Breaks always replay regardless of limit; getBegin returns their index, so they sort
            // by position.
            stream.createBreakpoint(this.p, this.index, this.reason);
            return true;
        }

        public int getBegin() {
            return this.index;
        }
        
        public int getPriority() { return PRIORITY_BREAK; }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class CreateStdInfo extends TokenInfo {
        int p;
        GlossCollection gc;
        
        public CreateStdInfo(int p, int begin, int end, GlossCollection gc) {
            super();
            this.p = p;
            this.begin = begin;
            this.end = end;
            this.gc = gc;
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            // Emits only when the token ends at or before limit; returning false halts the flush
            // with this token still in the buffer.
            if (limit == -1 || this.end <= limit) {
                stream.createStd(this.p, this.begin, this.end, this.gc);
                return true;
            }
            return false;
        }

        public void callDeleted(RepeatedWordsChecker stream) {
            stream.createDeletedToken(this.begin, this.end);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class CreateUnknownInfo extends TokenInfo {
        int p;
        int flags;

        public CreateUnknownInfo(int p, int begin, int end, int flags) {
            super();
            this.p = p;
            this.begin = begin;
            this.end = end;
            this.flags = flags;
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            if (limit == -1 || this.end <= limit) {
                stream.createUnknown(this.p, this.begin, this.end, this.flags);
                return true;
            }
            return false;
        }
        
        public void callDeleted(RepeatedWordsChecker stream) {
            stream.createDeletedToken(this.begin, this.end);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    static final class CreatePunctInfo extends TokenInfo {
        /**
         * Punctuation counts as a token for coverage but keeps the inherited callDeleted, so
         * dropped punctuation is reported as a deleted break.
         */
        int p;
        int flags;

        public CreatePunctInfo(int p, int begin, int end, int flags) {
            super();
            this.p = p;
            this.begin = begin;
            this.end = end;
            this.flags = flags;
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            if (limit == -1 || this.end <= limit) {
                stream.createPunctuation(this.p, this.begin, this.end, this.flags);
                return true;
            }
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    static final class CreateMWUInfo extends BoundedInfo {
        int p;
        /**
         * Must be an MWGloss, because covers, buildSet and the coverage checks cast it; merging in
         * processIntersectingMWUs replaces it together with begin and end.
         */
        Gloss gloss;
        
        public enum Intersection {
            /** 
             * The boundaries of the two MWUs do not overlap
             */
            NOT_COVERED,
            /**
             * The current MWU is covered by the parameter MWU
             */
            IS_COVERED, 
            /**
             * The current MWU covers the MWU specified by the param
             */
            COVERS, 
            /**
             * Both MWUs completely overlap
             */
            EQUAL 
        }
        
        public CreateMWUInfo(int p, int begin, int end, Gloss gloss) {
            super();
            this.p = p;
            this.begin = begin;
            this.end = end;
            this.gloss = gloss;
        }
        
        public Intersection covers(CreateMWUInfo other) {
            // compare the offset intervals, relative to the begin indices of both MWU infos
            
            int[] starts1 = ((MWGloss) gloss).getStartOffsets();
            // Works in two steps: the outer spans must nest, and then the sets of absolute
            // component spans decide. This MWU at 10 with starts [0,6] and ends [5,9] gives
            // {(10,15),(16,19)}; another at 16 with starts [0] and ends [3] gives {(16,19)}, a
            // subset, so the result is COVERS.
            int[] ends1 = ((MWGloss) gloss).getEndOffsets();
            MWGloss other_gloss = (MWGloss) other.getGloss();
            int[] starts2 = other_gloss.getStartOffsets();
            int[] ends2 = other_gloss.getEndOffsets();
            
            // treat these like endpoints, i.e. startX + beginX
            int startPoint1 = begin + starts1[0];
            int startPoint2 = other.begin + starts2[0];
            // compute relative ENDPOINTS
            int endPoint1 = begin + ends1[ends1.length-1];
            int endPoint2 = other.begin + ends2[ends2.length-1];

            if (startPoint2 >= startPoint1 && endPoint2 <= endPoint1 || 
                    startPoint1 >= startPoint2 && endPoint1 <= endPoint2)
            {
                Set<Utils.HashableIntPair> set1 = buildSet(this.begin, (MWGloss) this.gloss);
                Set<Utils.HashableIntPair> set2 = buildSet(other.begin, other_gloss);

                // Nested outer spans whose component sets are neither equal nor in a subset
                // relation still fall through to NOT_COVERED.
                if (set1.equals(set2)) return Intersection.EQUAL;

                if (set1.containsAll(set2)) return Intersection.COVERS;

                if (set2.containsAll(set1)) return Intersection.IS_COVERED;
            }
            
            return Intersection.NOT_COVERED;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.MWUParser.IBufferedInfo#callFunction(com.ibm.dltj.parser.ParsingStream, int)
         */
        public boolean callFunction(ParsingStream stream, int limit) {
            // Streams without createMWU skip the event, and the flush continues.
            if (stream instanceof MWUParsingStream) {
                if (limit == -1 || this.end <= limit) {
                    ((MWUParsingStream) stream).createMWU(this.p, this.begin, this.end, this.gloss);
                    return true;
                }
                return false;
    
            } else {
    
                // streams that can't handle createMWU events skip this event
                return true;
            }
        }

        public Gloss getGloss() {
            return gloss;
        }

        private static Set<Utils.HashableIntPair> buildSet(int offset, MWGloss mwGloss) {
            // One absolute (start, end) pair per component; identical components collapse into a
            // single entry.
            Set<Utils.HashableIntPair> newSet = new HashSet<Utils.HashableIntPair>();
            int[] startOffsets = mwGloss.getStartOffsets();
            int[] endOffsets = mwGloss.getEndOffsets();
            for (int i = 0; i < startOffsets.length; ++i) {
                newSet.add(
                        new Utils.HashableIntPair(startOffsets[i] + offset, endOffsets[i] + offset)
                         );
            }
            return newSet;
        }

        public int getPriority() { return PRIORITY_MWU; }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
    
    static class LongestOnlyComparator implements Comparator<IBufferedInfo> {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(IBufferedInfo info1, IBufferedInfo info2) {
            // An MWU compared with a group ignores begins and uses longestOnlyBeginCompare, which
            // never returns 0; all other pairs order by begin, then by priority. Collections.sort
            // is stable, so ties keep their buffer order.
            int difference = info1.getBegin() - info2.getBegin();
            if (info1 instanceof GroupInfo && info2 instanceof CreateMWUInfo) {
                GroupInfo gInfo = (GroupInfo) info1;
                difference = gInfo.longestOnlyBeginCompare((CreateMWUInfo) info2);
            } else if (info2 instanceof GroupInfo && info1 instanceof CreateMWUInfo) {
                GroupInfo gInfo = (GroupInfo) info2;
                difference = -gInfo.longestOnlyBeginCompare((CreateMWUInfo) info1);
            }
            
            if (difference == 0) difference = info1.getPriority() - info2.getPriority();
            
            return difference;
        }
    }
    
///////////////////////////////////////////////////////////////////////////////////////////////////
    
    static class ByIndexComparator implements Comparator<IBufferedInfo> {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(IBufferedInfo info1, IBufferedInfo info2) {
            // Orders by begin, then by priority: a break, an MWU and a token all at 5 replay in
            // that order, and events with begin -1 come before all others. The stable sort keeps
            // equal entries in buffer order.
            int difference = info1.getBegin() - info2.getBegin();
            if (difference == 0) difference = info1.getPriority() - info2.getPriority();
            return difference;
        }
    }
    
}
