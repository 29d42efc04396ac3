/*
 * Base for per-language part-of-speech units that tag the tokens of one sentence and write each
 * token's chosen tag and reordered lemma entries through a PartOfSpeechAnnotationCreator. The
 * constructor only stores configuration. A subclass sets the shared handler in open(), runs
 * process() once per sentence, and calls annotate() for each token. annotate() depends on handler
 * being set, because findLemmaEntry asks it whether an entry's tag covers the chosen tag.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.POSTag;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.util.PooledList;

import java.io.IOException;
import java.net.URL;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.util.Logger;

abstract class ProcessingUnit<T> {
    /**
     * Holds only the language part of the given code, as returned by the UIMA Language class in
     * the constructor.
     */
    protected final String                       language; // two characters language code
    protected final URL                          dictionary;
    protected final PostTagHandling              postTagHandling;
    protected final PostLemmaEntryHandling       postLemmaEntryHandling;
    protected final int                          maxCharNumPerSentence; // max char number of
                                                                        // sentence
    protected TagHandler<T>                      handler;
    protected final Logger                       logger;

   static String getCopyright() {
      return "\n\n" + "(C) Copyright Acme Software 2003, 2010." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
   }

    /**
     * Preconditions are enforced only by assertions; the constructor opens no resources.
     */
    protected ProcessingUnit(String language, URL dictionary, PostTagHandling postTagHandling, PostLemmaEntryHandling postLemmaEntryHandling, int maxCharNumPerSentence, Logger logger) throws ResourceConfigurationException {
        assert language != null;
        assert dictionary != null;
        assert postTagHandling != null;
        assert postLemmaEntryHandling != null;
        assert maxCharNumPerSentence >= 0;
        assert logger != null;
        
        // A code such as "en-US" is stored as "en", the form the subclasses compare against.
        this.language = new Language(language).getLanguagePart();
        this.dictionary = dictionary;
        this.postTagHandling = postTagHandling;
        this.postLemmaEntryHandling = postLemmaEntryHandling;
        this.maxCharNumPerSentence = maxCharNumPerSentence;
        this.logger = logger;
    }
    
    /**
     * Opens resources.
     *
     * @throws AnalysisEngineProcessException
     */
    public abstract void open() throws AnalysisEngineProcessException, IOException;

    /**
     * Clear resources
     */
    public abstract void clear();

    /**
     * Close resources
     */
    public abstract void close();

    /**
     * Runs this processing unit.
     *
     * @param cas CAS data
     * @param documentText input document text
     * @param begin sentence begin
     * @param end sentence end
     * @param tokens token info
     * @param creator PosAnnotationCreator
     *
     * @throws AnalysisEngineProcessException
     */
    public abstract void process(CAS cas, String documentText, int begin, int end, PooledList<TokenInfo> tokens, PartOfSpeechAnnotationCreator creator)
            throws AnalysisEngineProcessException;

    /**
     * A null tag passes no tag string and leaves the lemma entries in their order. With a tag and
     * more than one entry, the matching entry is moved to the front and the post-lemma handling is
     * applied before annotating. A single entry is annotated as it is.
     */
    protected void annotate(PartOfSpeechAnnotationCreator creator, TokenInfo info, T tag) {
        if (tag == null) {
            creator.annotateLemmaEntriesAndPOSTag(info.addr, info, null);
        }
        else {
            if (info.size() > 1) {
                int index = findLemmaEntry(info, tag);
                // When nothing matches, findLemmaEntry returns -1 and that value is passed to
                // moveToStart unchanged.
                info.moveToStart(index);
                postLemmaEntryHandling.apply(info);
            }
            creator.annotateLemmaEntriesAndPOSTag(info.addr, info, tag.toString());
        }
    }

    /**
     * Makes up to three passes and returns the first index found. Pass one takes an entry with
     * non-zero pos whose own tag the handler says contains the given tag. Pass two, only if the
     * handler's unknown tag contains the given tag, takes the first entry with no tag. Pass three,
     * for a POSTag, takes the first entry whose pos it matches. Returns -1 if all three passes
     * fail.
     */
    private int findLemmaEntry(TokenInfo info, T tag) {
        assert tag != null;
        assert handler != null;
        
        int i = -1;
        for (TokenInfo.LemmaEntry e : info) {
            i++;
            // Entries with pos 0 are excluded from this first pass only; the third pass still
            // tests them.
            if (0 == e.pos) {
                continue;
            }
            Object etag = e.tag;
            // The cast lets contains accept the entry's tag, which is typed as Object.
            if (null != etag && ((TagHandler<Object>) handler).contains(etag, tag)) {
                return i;
            }
        }

        Object unknownTag = handler.getUnknownTag();
        if (((TagHandler<Object>) handler).contains(unknownTag, tag)) {
            // The index is reset because the first loop left it at the last entry.
            i = -1;
            for (TokenInfo.LemmaEntry e : info) {
                i++;
                if (null == e.tag) {
                    return i;
                }
            }
        }

        i = -1;
        for (TokenInfo.LemmaEntry e : info) {
            i++;
            int pos = e.pos;
            // A tag that is not a POSTag never matches in this pass, so it ends with -1.
            if (tag instanceof POSTag && ((POSTag) tag).matches(pos)) {
                return i;
            }
        }

        return -1;
    }

    public int getMaxCharNumPerSentence() {
        return maxCharNumPerSentence;
    }

}
