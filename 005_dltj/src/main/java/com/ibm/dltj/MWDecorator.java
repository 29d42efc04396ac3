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

// MWDecorator receives tokens from the parser and passes them on to the next
// parsing stream. Each token (its lemmas, or its surface form) is looked up in the
// multi-word dictionaries; multi-word units (MWUs) that start with the token are
// remembered, and partially matched MWUs are continued with the following tokens.
// When all elements of an MWU have been matched, the MWU is passed on via createMWU.
public class MWDecorator implements ParsingStream
{
    /**
     * Taken from the analyzer in reset(); reset() must run before any token arrives, since every
     * token method reads text through it.
     */
    CharacterIterator textIterator;

    /**
     * The constructor rejects null or empty, so lookups always have at least one dictionary.
     */
    Dictionary[] mwDictionaries;
    MWUParsingStream parsingStream;

    // debug flag is used to turn debug messages on
    static boolean DEBUG = false;
    static Level DEBUG_LEVEL = Level.OFF;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Works 2003, 2010.\n\n";
    }

    // A class MWMatch internally instantiated to store the records about multi-word units
    // (MWUs) visited but not completed;
    class MWUMatch
    {
        public MWUGloss mwu;
        int begin;              // the beginning and the end of a matched MWU
        int end;                // (start and end of a sequence of words in the input string)

        public LinkedList<Gloss> elementsToBeMatched = new LinkedList<Gloss>();

        MWUMatch()
        {
        }

        MWUMatch(int unused)
        {
        }
        
        MWUMatch(MWUGloss mwu_)
        {
            // Starts at 1 because element 0 is the element that started the match (startMWU checks
            // this), so only the rest remain to be matched, in order.
            for(int i=1; i<mwu_.element.length; ++i)
                elementsToBeMatched.add(mwu_.element[i]);
            mwu=mwu_;
        }
        
        public boolean done()
        {
            return elementsToBeMatched.isEmpty();
        }

        public boolean match(MWElementGloss gloss)
        {
            // getFirst() throws on an empty list, so match() must only be called while done() is
            // false. Finished matches are never kept in either list, so this holds.
            if ( elementsToBeMatched.getFirst().equals(gloss) )
            {
                elementsToBeMatched.remove(0);
                return true;
            }
            else
                return false;
        }

        /**
         * Equality and hash use only the MWU. Two matches of the same MWU that began at different
         * positions count as equal.
         */
        public int hashCode()
        {
            return mwu.hashCode();
        }

        public boolean equals(Object object)
        {
            if ( object instanceof MWUGloss )
            {
                return mwu.equals(object);
            }
            else if ( object instanceof MWUMatch )
            {
                return mwu.equals(((MWUMatch) object).mwu);
            }
            else
            {
                return false;
            }
        }
    }

    // MWUs started or continued by the previous token, to be checked against the current one.
    private ArrayList<MWUMatch> unfinishedMWUs = new ArrayList<MWUMatch>();

    /**
     * Matches not continued by the current token are dropped when the old list is cleared. A match
     * therefore survives only if the very next token continues it. The cleared list is reused as
     * the new, empty upcoming list.
     */
    private void swapLists()
    {
        ArrayList<MWUMatch> l=unfinishedMWUs;
        l.clear();
        unfinishedMWUs=upcomingMWUs;
        upcomingMWUs=l;        
    }
    
    // This is the list that we build while scanning current token
    private ArrayList<MWUMatch> upcomingMWUs = new ArrayList<MWUMatch>();


    // This is a temporary buffer to hold lemma
    private StringBuilder lemma = new StringBuilder();

    // This is a temporary buffer to hold token
    StringBuilder surface_form = new StringBuilder();

    // This is a singleton essential to do dictionary lookup
    private final StringBufferCharacterIterator bufferIterator = new StringBufferCharacterIterator(lemma);
    // This is used to store all unique lemmas found for the current token
    private final Set<String> visitedLemmas = new TreeSet<String>();
    /**
     * Set by startMWU(); reset only in handleUnknown(), where it decides whether to retry in
     * lowercase.
     */
    private boolean match_created=false;

    public MWDecorator(Dictionary[] dictionaries, ParsingStream fs)
        throws DLTException
    {
        mwDictionaries = dictionaries;
        // The cast comes before the null check. A null passes the cast and is rejected below; a
        // stream of another type throws ClassCastException.
        parsingStream = (MWUParsingStream)fs;
        if ( fs == null )
        {
            throw new DLTException(Messages.getString("cannot.nullstream"));
        }        
        if ( mwDictionaries == null || mwDictionaries.length == 0) 
            throw new DLTException(Messages.getString("error.dict.multiword"));
    }

    public void reset(UniLexAnalyzer lexan)
    {
        // parsingStream.reset() follows so that the whole chain gets the same analyzer.
        textIterator = lexan.getSourceText();
        parsingStream.reset(lexan);
    }

    public void close()
    {
        parsingStream.close();
    }

    // This method is called when we know there won't be no further ussages of
    // MWUs that have been previously visited but not completed. We just purge
    // the list.
    private void clearMWUs()
    {
        unfinishedMWUs.clear();
        upcomingMWUs.clear();
    }

    /* ---------------------------  breakpoint ---------------------------
     Clearing unfinished tokens effectively erases multi-word units that have started
     before the breakpoint but aren't finished after it. They are neglected.
      */
    public void createBreakpoint(int begin, int end, int empty_arg) {
        // Cleared before forwarding, so no MWU spans a breakpoint.
        clearMWUs();
        parsingStream.createBreakpoint(begin, end, empty_arg);
    }

    /* ---------------------------  createStd ---------------------------
     Checks the lemmas (and, if needed, the surface form) of the current token against
     the unfinished MWUs and starts new MWUs with it. If an MWU is fully matched, it is
     completed with an appropriate MWUGloss.
       */
    public void createStd(int empty_mode, int begin, int end, GlossCollection glosses) {
        try {
            // Becomes 1 when some lemma equals the surface form, so the surface form is not looked
            // up a second time.
            int prcs_srf = 0;
            int lemma_processed = 0;

            // The surface form is built, and later looked up, only when empty_mode is 0.
            if (empty_mode == 0) {
                surface_form.setLength(0);
                Utils.makeString(this.surface_form, textIterator, begin, end);
            }
            visitedLemmas.clear();
            LemmaGenerator prevRule = null;

            // "begin" and "end" describe the start and the end of word corresponding to the
            // token passed
            for (Gloss g : glosses) {
                if (g instanceof MidGloss) {
                    MidGloss mg = (MidGloss) g;
                    LemmaGenerator r = mg.getLemmaGloss();
                    // Consecutive glosses with the same generator object (compared by identity)
                    // would produce the same lemma, so it is made only once.
                    if (r != null && r != prevRule) {
                        lemma.setLength(0);
                        r.getLemma(textIterator, begin, end, lemma);
                        // Set before the duplicate check, so even a repeated lemma counts as
                        // processed and keeps handleUnknown() from running.
                        lemma_processed = 1;
                        // Lemmas already looked up for this token are skipped. On this path
                        // prevRule is not advanced.
                        if (!visitedLemmas.add(lemma.toString()))
                            continue;

                        bufferIterator.setText(lemma);

                        if (DEBUG) {
                            debugPrint(Level.FINE, "\t\t\tLemma (");
                            debugPrint(Level.FINE, lemma.toString());
                            debugPrint(Level.FINE, ")\n");
                        }

                        processLemmaForMWU(begin, end, bufferIterator, mg);

                        if (empty_mode == 0 && surface_form.toString().equals(lemma.toString()))
                            prcs_srf = 1;
                    }
                    prevRule = r;
                }
            }

            if (empty_mode == 0 && prcs_srf == 0 && lemma_processed == 1) {
                bufferIterator.setText(surface_form);
                processLemmaForMWU(begin, end, bufferIterator, null);
            }

            if (lemma_processed == 0) {
                // Reached only when no MidGloss supplied a generator; the token is then looked up
                // as written.
                handleUnknown(empty_mode, begin, end, 200);
            }

        } catch (DLTException e) {
            e.printStackTrace();
        }
        // Runs after all lookups for the token, even after a DLTException. Matches started or
        // continued here are then checked against the next token. A completed MWU has already been
        // passed on, so it reaches the next stream before the token that completes it.
        swapLists();        
        parsingStream.createStd(empty_mode, begin, end, glosses);
    }

    private void processLemmaForMWU(int begin_index, int end_index,
            StringBufferCharacterIterator bufferIterator, MidGloss morGloss)
            throws DLTException 
    {
        // Each dictionary lookup moves the iterator, so every dictionary starts again from this
        // saved index.
        int lemma_start = bufferIterator.getIndex();
        for (int i = 0; i < mwDictionaries.length; i++) {
            bufferIterator.setIndex(lemma_start);
            GlossCollection mweGlosses = mwDictionaries[i].lookupWord(bufferIterator, bufferIterator.getEndIndex());
            if (mweGlosses != null)
                for (Gloss mweg : mweGlosses) {
                    if (mweg instanceof MWElementGloss) {
                        MWElementGloss mweg_ = (MWElementGloss) mweg;
                        processSingleMWE(begin_index, end_index, mweg_, morGloss);
                    }
                }
        }        
    }
    
    private void processSingleMWE(int begin, int end, MWElementGloss mweg_, MidGloss mwGloss)
    {
        // complete existing matched MWUs
        { // create new block, so that "it" and "matched" are local vars
            // Only matches from the previous token are checked here. New matches go to
            // upcomingMWUs, so a token never continues a match it started itself.
            Iterator<MWUMatch> it = unfinishedMWUs.iterator();
            // check that current token matches unfinished MWUs
            // we need iterator since we'll also want to delete them
            while ( it.hasNext() ) 
            {
                MWUMatch matched = it.next();
                if ( matched.match(mweg_) )
                {
                    // If the matched unit is complete, we create it.
                    if (matched.done()) {
                        // the current (the last) position is the end of the MWU
                        createMWU(matched, end);
                    }
                    else
                    {
                        // the mwu isn't done yet: we add it to the list
                        upcomingMWUs.add(matched);
                    }
                    // Removing the match ensures it advances at most once per token, even when
                    // several lemmas or dictionaries yield a matching element.
                    it.remove();
                }
            }
        }
        // start new MWUs
        for (int i = 0; i < mweg_.element.length; i++)
        {
            // Each element gloss lists the MWUs it belongs to; startMWU() keeps only those where
            // it is the first element.
            if ( mweg_.element[i] instanceof MWUGloss )
            {
                startMWU(begin, end, (MWUGloss) mweg_.element[i], mweg_);
                
                if (DEBUG) {
                    debugPrint(Level.FINEST, "\t\t\tstarting MWU", (MWUGloss) mweg_.element[i], mweg_);
                }
            }
        }
    }
    
    // Check if the current element can start an MWU;
    // if so, mark that MWU as current (a potential match)
    private void startMWU(int begin, int end, MWUGloss mwug_, MWElementGloss mweg_) {
        // if this MWU starts from the current element
        if (mwug_.element.length>0 && mwug_.element[0].equals(mweg_)) {
            // The new match already has element 0 matched; begin is the start of this token.
            MWUMatch currentMatch = new MWUMatch(mwug_);
            match_created = true;
            currentMatch.begin = begin;
            // if MWU has only one element, finish it right now            
            if (mwug_.element.length == 1) {
                // One-element MWU: it begins and ends on this token, e.g. begin 4 and end 9 give
                // an MWU spanning 4..9.
                createMWU(currentMatch, end);
            } else {
                upcomingMWUs.add(currentMatch);
                if (DEBUG) {
                    debugPrint(Level.FINEST, "upcomingMWUs.add()", currentMatch);
                }
            }
        }
    }
    
    // Creates MWU token
    private void createMWU(MWUMatch matched, int end) {
        
        if (DEBUG) {
            debugPrint(Level.FINE, "+createMWU()", matched);
        }
        // The end is always the end of the token that matched the last element.
        matched.end = end;
        parsingStream.createMWU(0, matched.begin, matched.end, matched.mwu.getDefinitionGloss());
    }

    //----------------" Marks unknown token " ----------------------------------------
    public void createUnknown(int empty_mode, int begin, int end, int category) {
        // The lookup and the list swap happen before forwarding, as in createStd().
        handleUnknown(empty_mode, begin, end, category);
        swapLists();
        parsingStream.createUnknown(empty_mode, begin, end, category);
    }

    /**
     * Handles unknown token, looks for mwu's for the token.  
     * If no MWU was started by the token as written and it is word-like,
     * the lookup is repeated with the lowercased token.
     * 
     * @param empty_mode
     * @param begin
     * @param end
     * @param category is UBrkIter category of the token
     * 
     */
    private void handleUnknown(int empty_mode, int begin, int end, int category) {
        lemma.setLength(0);
        Utils.makeString ( lemma, textIterator, begin, end);

        bufferIterator.setText(lemma);
        if (DEBUG) {
            debugPrint(Level.FINE, "\t\t\tUnknown (");
            debugPrint(Level.FINE, lemma.toString());
            debugPrint(Level.FINE, ")\n");
        }

        try {
            // Only MWUs started by the lookup as written count here; merely continuing an
            // unfinished MWU still allows the lowercase retry.
            match_created = false;
            processLemmaForMWU(begin, end, bufferIterator, null);
            if (!match_created && RBBICategory.isWordLike(category)) {
                // Replaces the shared buffer with a lowercased copy (default locale); the iterator
                // must be pointed at the new object before the lookup.
                lemma = new StringBuilder(lemma.toString().toLowerCase());
                bufferIterator.setText(lemma);
                processLemmaForMWU(begin, end, bufferIterator, null);
            }
        } catch (DLTException e) {
            // The failure is printed and the token is still forwarded by the caller.
            e.printStackTrace();
        }
    }
    
    //----------------" Marks punctuation "-------------------------------------------
    public void createPunctuation(int empty_mode, int begin, int end, int category) {

        lemma.setLength(0);
        Utils.makeString ( lemma, textIterator, begin, end);

        bufferIterator.setText(lemma);
        if (DEBUG) {
            debugPrint(Level.FINE, "\t\t\tPunctuation (");
            debugPrint(Level.FINE, lemma.toString());
            debugPrint(Level.FINE, ")\n");
        }

        try {
            // Punctuation is looked up only as written, with no lowercase retry.
            processLemmaForMWU(begin, end, bufferIterator, null);
        } catch (DLTException e) {
            e.printStackTrace();
        }

        swapLists();
        parsingStream.createPunctuation(empty_mode, begin, end, category);
    }

    //-------------------- "Start compound grouping" -----------------------
    public int startGroup(int mode, int begin, int end)
    {
        return parsingStream.startGroup(mode, begin, end);
    }

    //-------------------- "Closes the current opened group" -----------------------
    // Passed on to the next parsing stream.
    public void closeGroup(int id)
    {
        parsingStream.closeGroup(id);
    }

    public void fork()
    {
        parsingStream.fork();
    }
    
    public void addToFork()
    {
        parsingStream.addToFork();
    }
    
    public void mergeRoutes(int id_of_fork)
    {
        parsingStream.mergeRoutes(id_of_fork);
    }

    // Debug output hooks; they print nothing here and are overridden in MWDecoratorDebug.
    
    void debugPrint(Level level, String str) {
    }

    void debugPrint(Level level, String str, MWUGloss mwug, MWElementGloss mweg)
    {
    }

    void debugPrint(Level level, String str, MWUMatch match)
    {
    }
}
