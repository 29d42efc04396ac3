package com.ibm.dltj;

import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.util.StringBufferCharacterIterator;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Sits in front of an MWUParsingStream: for every token it looks the token's lemmas and surface
 * text up in the MWU dictionaries, advances or starts multiword matches, and reports any completed
 * MWU before forwarding the token itself.
 */
public class MWDecorator implements ParsingStream {
    /**
     * Manages the text iterator to give us the token positions
     */
    CharacterIterator textIterator;

    /**
     * Pointer to the MWU decision dictionaries
     */
    Dictionary[] mwDictionaries;

    /**
     * Pointer to downstream parsing stream
     */
    MWUParsingStream parsingStream;

    /**
     * debug flag for this class
     */
    static boolean DEBUG = false;

    static Level DEBUG_LEVEL = Level.OFF;

    /**
     * Constructor.
     * 
     * @param mDicts
     *            dictionaries containing MWE markups
     * @param ps
     *            reference to the resulting parsing stream
     * @throws DLTException dltj error
     */
    public MWDecorator(Dictionary[] mDicts, ParsingStream ps) throws DLTException {
        mwDictionaries = mDicts;
        // The cast runs before the null check; a null ps passes the cast and is rejected on the
        // next line, while any stream that is not an MWUParsingStream fails here with
        // ClassCastException.
        parsingStream = (MWUParsingStream) ps;
        if (ps == null) throw new DLTException(Messages.getString("cannot.nullstream")); //$NON-NLS-1$
        // At least one dictionary is required because every lookup iterates over this array.
        if (mDicts == null || mDicts.length == 0) {
            throw new DLTException(Messages.getString("error.dict.multiword")); //$NON-NLS-1$
        }
    }

    /**
     * Resets the text iterator and the downstream parsing stream.
     * 
     * @param analyzer the caller
     */
    public void reset(UniLexAnalyzer analyzer) {
        // Token offsets given to the create methods are read against this iterator, so reset must
        // come before the first token.
        textIterator = analyzer.getSourceText();
        parsingStream.reset(analyzer);
    }

    /**
     * Closes the parsing stream.
     */
    public void close() {
        parsingStream.close();
    }

    /**
     * Drops all pending MWU matches
     */
    private void clearMWUs() {
        unfinishedMWUs.clear();
        upcomingMWUs.clear();
    }

    /**
     * ArrayList of unfinished MWUs i.e., MWUs that are currently being being
     * matched
     */
    private ArrayList<MWUMatch> unfinishedMWUs = new ArrayList<MWUMatch>();

    /**
     * ArrayList of next unfinished MWUs i.e., to be assigned to the
     * unfinishedMWUs ArrayList (maintained using swapLists() method)
     */
    private ArrayList<MWUMatch> upcomingMWUs = new ArrayList<MWUMatch>();

    /**
     * Swaps unfinishedMWUs and upcomingMWUs lists
     */
    private void swapLists() {
        // Matches still in unfinishedMWUs were not advanced by this token and are dropped here, so
        // an MWU only matches when its elements fall on consecutive tokens.
        ArrayList<MWUMatch> tmp = unfinishedMWUs;
        tmp.clear();
        unfinishedMWUs = upcomingMWUs;
        upcomingMWUs = tmp;
    }

    /**
     * Lemma during parse
     */
    private StringBuilder lemma = new StringBuilder();

    /**
     * Surface form during parse
     */
    StringBuilder surface_form = new StringBuilder();

    /**
     * Shared scratch iterator; every user calls setText right before a lookup, so it does not
     * matter that handleUnknown replaces the lemma builder.
     */
    private final StringBufferCharacterIterator bufferIterator = new StringBufferCharacterIterator(lemma);

    /**
     * Per-token set of lemma texts already looked up, so two glosses yielding the same lemma do
     * not start the same MWU twice.
     */
    private final Set<String> visitedLemmas = new TreeSet<String>();

    /**
     * Set when an MWU match has been started; used to decide whether an
     * unknown word is retried in lower case
     */
    private boolean match_created = false;

    /**
     * Creates a breakpoint in the parsing process. This usually occurs at
     * sentence (or paragraph) boundaries.
     * 
     * @param p virtual path number
     * @param pos character offset of the break
     * @param bType the type of break point
     */
    public void createBreakpoint(int p, int pos, int bType) {
        clearMWUs();
        parsingStream.createBreakpoint(p, pos, bType);
    }

    /**
     * Builds a single Standard token from the input
     * 
     * @param p
     *            virtual path number
     * @param begin
     *            starting character offset for the output token
     * @param end
     *            ending character offset for the output token
     * @param gc
     *            {@link GlossCollection} related to processed word
     */
    @SuppressWarnings("null")
    public void createStd(int p, int begin, int end, GlossCollection gc) {
        boolean equalsLemma = false;
        boolean foundLemmaGloss=false;
        try {
            // The surface form is rebuilt only on path 0; on other paths surface_form still holds
            // an earlier token's text and is never looked up.
            if (p == 0) { // p==0 ensures duplicates are not counted
                surface_form.setLength(0); // clear StringBuilder
                Utils.makeString(surface_form, textIterator, begin, end); // append
                // from
                // textIterator
                // to
                // surface_form
            }
            visitedLemmas.clear(); // Reset the list of lemmas used in an MWU
            // for this gloss
            LemmaGenerator lg_prev = null;
            for (Gloss gloss : gc) { // for each gloss in gc
                if (gloss instanceof MidGloss) {
                    MidGloss mid = (MidGloss) gloss; // gloss is casted to
                    // MIDGloss
                    LemmaGenerator lg = mid.getLemmaGloss(); // get LemmaGloss
                                                             // of MIDGloss
                    if (lg != null && lg != lg_prev) { // if LemmaGloss exists and differs from the previous one
                        // Only regenerated when the generator differs from the previous gloss's,
                        // so consecutive glosses sharing one generator cost one lemma.
                        lemma.setLength(0);
                        lg.getLemma(textIterator, begin, end, lemma); // get
                        // lemma
                        // from
                        // lemma
                        // gloss
                        foundLemmaGloss=true;
                        // A repeated lemma also skips the equality check below and leaves lg_prev
                        // unchanged.
                        if (!visitedLemmas.add(lemma.toString())) continue; //Skip lemma if it has already been processed

                        bufferIterator.setText(lemma); // pass lemma to string
                        // buffer
                        if (DEBUG) { // if DEBUG is enabled, print lemma to
                            // screen
                            debugPrint(Level.FINE, "\t\t\tLemma ("); //$NON-NLS-1$
                            debugPrint(Level.FINE, lemma.toString());
                            debugPrint(Level.FINE, ")\n"); //$NON-NLS-1$
                        }
                        processLemmaForMWU(begin, end, bufferIterator, mid);
                        // If any lemma equals the surface text, the extra surface lookup below
                        // would repeat the same search, so it is skipped.
                        if (p == 0 && surface_form.toString().equals(lemma.toString()))
                            equalsLemma = true;
                    }
                    lg_prev = lg;
                }
            }
            if (p == 0 && !equalsLemma && foundLemmaGloss) { // If the surface form is not equal to
                // the lemma, check MWUs relative to
                // surface form as well
                bufferIterator.setText(surface_form);
                processLemmaForMWU(begin, end, bufferIterator, null);
            }
            
            // With no lemma generator the token is treated like an unknown word, so its raw text
            // is still tried; whether the lower-case retry runs depends on how RBBICategory
            // classifies class 200.
            if (!foundLemmaGloss) {
              handleUnknown(p, begin, end, 200);
            }
        } catch (DLTException e) {
            e.printStackTrace();
        }
        // Runs even after a DLTException, so the match lists still advance and the token still
        // reaches downstream. Any MWU completed by this token was already sent downstream, before
        // the token itself.
        swapLists(); // swap upcoming MWUs (to be matched at this position) and
        // unfinished MWUs (to be matched at next position)
        parsingStream.createStd(p, begin, end, gc);
    }

    /**
     * To handle lemma processing for MWU. Looks up the given text in every MWU
     * dictionary and calls processSingleMWE() for each MWE found.
     * 
     * @param begin
     *            starting character offset for the token
     * @param end
     *            ending character offset for the token
     * @param iterator
     *            the token in question
     * @param mid the midgloss that we are looking from
     * @throws DLTException dltj error
     */
    private void processLemmaForMWU(int begin, int end, StringBufferCharacterIterator iterator, MidGloss mid)
            throws DLTException {
        GlossCollection mwLookupResult;
        MWElementGloss mwe;
        // Each dictionary lookup moves the iterator; restoring the start index lets every
        // dictionary see the whole text.
        int itrINDX = iterator.getIndex();
        for (int dictINDX = 0; dictINDX < mwDictionaries.length; dictINDX++) {
            iterator.setIndex(itrINDX); // reset buffer before dictionary
            // look-up of the lemma
            mwLookupResult = mwDictionaries[dictINDX].lookupWord(iterator, iterator.getEndIndex());
            if (mwLookupResult != null) { // if some entries are found in the
                // dictionary
                for (Gloss gloss : mwLookupResult) { // for each entry
                    if (gloss instanceof MWElementGloss) {
                        mwe = (MWElementGloss) gloss;
                        processSingleMWE(begin, end, mwe, mid);
                    }
                }
            }
        }
    }

    /**
     * Process MultiWord elements from the dictionary. Gets called by
     * processLemmaForMWU() method
     * 
     * @param begin
     *            starting character offset for the token
     * @param end
     *            ending character offset for the token
     * @param mwe
     *            specific gloss from mwDictionaries
     * 
     */
    private void processSingleMWE(int begin, int end, MWElementGloss mwe, MidGloss mid) {
        // unfinishedMWUs is reviewed against this MWElementGloss
        for (Iterator<MWUMatch> i = unfinishedMWUs.iterator(); i.hasNext();) {
            // Every match in these lists has at least one element left (completed ones are never
            // queued), so match() never reads an empty list.
            final MWUMatch unfinishedMatch = (MWUMatch) i.next();
            if (unfinishedMatch.match(mwe)) { // if single elements match
                if (unfinishedMatch.done()) {
                    createMWU(unfinishedMatch, end);

                } else { // if the match is not complete, retain it in unfinished
                    // MWU list
                    upcomingMWUs.add(unfinishedMatch); // add the match to
                    // upcomingMWUs list
                }
                // Removing the match stops another lemma or dictionary of the same token from
                // advancing it again; matches not advanced here are discarded at the next
                // swapLists.
                i.remove(); // matched mwe removed from unfinished list
            }
        }
        // Now make sure we start a new MWUMatch with mwe...
        for (int j = 0; j < mwe.element.length; j++) {
            // New matches go to upcomingMWUs after the advancing loop, so a match started on this
            // token cannot also be advanced by it.
            if (mwe.element[j] instanceof MWUGloss) {
                MWUGloss mwuToStart = (MWUGloss) mwe.element[j];
                startMWU(begin, end, mwuToStart, mwe);
                if (DEBUG)
                    debugPrint(Level.FINEST, "\t\t\tstarting MWU", mwuToStart, mwe); //$NON-NLS-1$
            }
        }
    }

    /**
     * Starts a MWU match
     * 
     * @param begin
     *            starting offset
     * @param end
     *            ending offset
     * @param mwuToStart
     *            MWU to start
     * @param mwe
     *            the matching MWElement, mwe should be equal mwuToStart.getElement(i) for some i
     */
    private void startMWU(int begin, int end, MWUGloss mwuToStart, MWElementGloss mwe) {
        // mwe should be equal mwuToStart.getElement(i) for some i
        if (mwuToStart.element.length > 0 && mwuToStart.element[0].equals(mwe)) {
            MWUMatch match = new MWUMatch(mwuToStart);
            // Set for single-element MWUs as well, which suppresses the lower-case retry in
            // handleUnknown.
            match_created = true;
            match.begin = begin;
            // A one-element MWU completes on the same token, so begin and end both come from it.
            if (mwuToStart.element.length == 1) {
                createMWU(match, end);
            } else {
                upcomingMWUs.add(match);
                if (DEBUG)
                    debugPrint(Level.FINEST, "upcomingMWUs.add()", match); //$NON-NLS-1$
            }
        }
    }

    /**
     * To create the MWUs. Gets called by processSingleMWE() and startMWU()
     * 
     * @param end
     *            ending character offset for the token
     * @param finishedMatch
     *            MWU match that is complete
     */
    private void createMWU(MWUMatch finishedMatch, int end) {
        if (DEBUG)
            debugPrint(Level.FINE, "+createMWU()", finishedMatch); //$NON-NLS-1$
        finishedMatch.end = end;
        // Always reported on path 0, whatever path the completing token was on; begin comes from
        // the first token and end from the last.
        parsingStream.createMWU(0, finishedMatch.begin, finishedMatch.end, finishedMatch.mwu.getDefinitionGloss());
    }

    /**
     * Creates an Unknown token, which is an unprocessed string.
     * 
     * @param p
     *            virtual path number
     * @param begin
     *            starting character offset for the token
     * @param end
     *            ending character offset for the token
     * @param wclass
     *            token class from the parsing
     */
    public void createUnknown(int p, int begin, int end, int wclass) {
        handleUnknown(p, begin, end, wclass);
        swapLists(); // swap upcoming MWUs (to be matched at this position) and
        // unfinished MWUs (to be matched at next position)
        parsingStream.createUnknown(p, begin, end, wclass);
    }

    /**
     * Looks up the raw token text; it overwrites the shared lemma buffer, which createStd has
     * finished using by the time it calls this.
     */
    private void handleUnknown(int p, int begin, int end, int wclass) {
        lemma.setLength(0);
        Utils.makeString(lemma, textIterator, begin, end);
        bufferIterator.setText(lemma);
        if (DEBUG) {
            debugPrint(Level.FINE, "\t\t\tUnknown ("); //$NON-NLS-1$
            debugPrint(Level.FINE, lemma.toString());
            debugPrint(Level.FINE, ")\n"); //$NON-NLS-1$
        }
        try {
            // Reset so the retry decision reflects only this token; merely advancing an existing
            // match does not set it, so such a token is still retried in lower case.
            match_created = false;
            processLemmaForMWU(begin, end, bufferIterator, null);
            // no match for a word-like token: retry with its lower-case form
            if (!match_created && RBBICategory.isWordLike(wclass)) {
                // String.toLowerCase() uses the default locale. A match already advanced by the
                // first lookup has been removed from unfinishedMWUs, so the retry cannot advance
                // it twice.
                lemma = new StringBuilder(lemma.toString().toLowerCase());
                bufferIterator.setText(lemma);
                processLemmaForMWU(begin, end, bufferIterator, null);
            }
        } catch (DLTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a punctuation token.
     * 
     * @param p
     *            virtual path number
     * @param begin
     *            starting character offset for the punctuation token
     * @param end
     *            ending character offset for the punctuation token
     * @param flags
     *            punctuation token type
     */
    public void createPunctuation(int p, int begin, int end, int flags) {
        lemma.setLength(0);
        Utils.makeString(lemma, textIterator, begin, end);
        bufferIterator.setText(lemma);
        if (DEBUG) {
            debugPrint(Level.FINE, "\t\t\tPunctuation ("); //$NON-NLS-1$
            debugPrint(Level.FINE, lemma.toString());
            debugPrint(Level.FINE, ")\n"); //$NON-NLS-1$
        }
        try {
            // Punctuation can also be an MWU element, so it goes through the same lookup.
            processLemmaForMWU(begin, end, bufferIterator, null);
        } catch (DLTException e) {
            e.printStackTrace();
        }
        swapLists(); // swap upcoming MWUs (to be matched at this position) and
        // unfinished MWUs (to be matched at next position)
        parsingStream.createPunctuation(p, begin, end, flags);
    }

    /**
     * Starts a decomposition group.
     * 
     * @return value returned by the downstream parsing stream
     * @param begin
     *            start position for the decomposedparts
     * @param end
     *            end position for the decomposed parts
     * @param type
     *            type of decomposition (type is defined by values of
     *            {@link UniLexAnalyzer}.decomp_xxx.)
     */
    public int startGroup(int begin, int end, int type) {
            return parsingStream.startGroup(begin, end, type);
    }

    /**
     * Closes the previously opened group.
     * 
     * @param decompGroupN
     *            decomposition group number returned when opened
     */
    public void closeGroup(int decompGroupN) {
        parsingStream.closeGroup(decompGroupN);
    }

    /**
     * Creates a fork in the parsing stream.
     * 
     * @see com.ibm.dltj.parser.ParsingStream#fork()
     */
    public void fork() {
        parsingStream.fork();
    }

    /**
     * Adds the current token to the most recently created fork.
     * 
     * @see com.ibm.dltj.parser.ParsingStream#addToFork()
     */
    public void addToFork() {
        parsingStream.addToFork();
    }
    
    /**
     * Merges the current parse routes in the downstream parsing stream.
     * 
     * @param num_routes number of routes being merged
     */
    public void mergeRoutes(int num_routes) {
        parsingStream.mergeRoutes(num_routes);
    }

    /*
     * Debug methods
     */
    void debugPrint(Level level, String string) {
    }

    void debugPrint(Level level, String string, MWUGloss mwu, MWElementGloss mwe) {
    }

    void debugPrint(Level level, String string, MWUMatch mwu) {
    }

    /**
     * Progress of one MWU being matched: begin is fixed when the first element matches, and
     * elementsToBeMatched holds the elements still expected, in order.
     */
    class MWUMatch {
        public MWUGloss mwu;

        int begin;

        int end;

        public LinkedList<Gloss> elementsToBeMatched = new LinkedList<Gloss>();

        MWUMatch() {
        }

        public boolean done() {
            return elementsToBeMatched.isEmpty();
        }

        /**
         * Matches the given element against the next element to be matched
         * 
         * @param mwe element to match
         * @return true if the element matched and was consumed
         */
        public boolean match(MWElementGloss mwe) {
                // Only the head is compared, so elements must arrive in the MWU's order.
                if (elementsToBeMatched.getFirst().equals(mwe)) {   // mwe element matches the
                // next element to be matched
                        elementsToBeMatched.remove(0); // remove the
                        // matched element
                        // from list, which
                        // means we have
                        // processed it
                        return true;
                }
            return false; // everything failed, return
        }

        MWUMatch(int N) {
        }

        /**
         * Element 0 is left out because the match is only created once that element has been seen.
         */
        MWUMatch(MWUGloss mwu) {
            for (int i = 1; i < mwu.element.length; i++) {
                elementsToBeMatched.add(mwu.element[i]);
            }
            this.mwu = mwu;
        }

        /**
         * Hashing and equality go by the MWU alone, so two matches of the same MWU are equal
         * whatever their begin or progress.
         */
        public int hashCode() {
            return mwu.hashCode();
        }

        public boolean equals(Object o) {
            if (o instanceof MWUGloss) {
                return mwu.equals(o);
            }

            if (o instanceof MWUMatch) {
                return mwu.equals(((MWUMatch) o).mwu);
            }
            return false;
        }
    }

}
