/*
 * Tags one sentence at a time with a dictionary-driven tagger chosen by language. open() creates
 * the tag handler, token interpreter and tagger on first use and opens the tagger on the
 * dictionary; later calls reuse them. process() annotates the tagger with a start marker, one tag
 * per non-overlapping token, and a final marker. It then runs the tagger and walks the results in
 * step with the tokens, annotating each token through the base class. The tagger is cleared after
 * every sentence, including on failure, so the next call starts empty.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.TagHandlerFactory;
import com.ibm.dltj.tagger.impl.DLTTaggerFactory;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.util.PooledList;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

class RuleBasedProcessingUnit<T> extends ProcessingUnit<T> {

    /**
     * Created lazily in open() and kept across calls; process() assumes open() has run.
     */
    private Tagger<T, T>              tagger;
    private TokenInterpreter<T>       interpreter;

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Acme Software 2003, 2010." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public RuleBasedProcessingUnit(String language, URL dictionary, PostTagHandling postTagHandling, PostLemmaEntryHandling postLemmaEntryHandling, int maxCharNumPerSentence, Logger logger) throws ResourceConfigurationException {
        super(language, dictionary, postTagHandling, postLemmaEntryHandling, maxCharNumPerSentence, logger);
    }

    /**
     * The nine codes listed first get the unsupervised rule-based tagger, and ja and zh get the
     * mapping-based one. The chosen name is passed to the library's tagger factory.
     */
    private Tagger<T, T> createTagger() {
        String cname = null;
        if ("ar".equals(language) || "da".equals(language) || "de".equals(language) || "en".equals(language) || "es".equals(language) || "fr".equals(language) || "it".equals(language) || "nl".equals(language) || "pt".equals(language)) { //$NON-NLS-1$
            cname = "UNSUPERVISED_RULE_BASED"; //$NON-NLS-1$
        }
        else if ("ja".equals(language) || "zh".equals(language)) { //$NON-NLS-1$
            cname = "MAPPING_BASED"; //$NON-NLS-1$
        }
        return DLTTaggerFactory.newInstance().createTagger(cname);
    }

    @Override
    public void open() throws AnalysisEngineProcessException, IOException {
        if (handler == null) {
            handler = TagHandlerFactory.createHandler(language);
        }
        if (interpreter == null) {
            interpreter = TokenInterpreterFactory.createInterpreter(language);
        }
        if (tagger == null) {
            tagger = createTagger();
        }
        else {
            // On a repeated open() the existing tagger is cleared before the dictionary is loaded
            // again.
            tagger.clear();
        }
        tagger.open(dictionary);
    }

    @Override
    public void clear() {
        if (tagger != null) {
            tagger.clear();
        }
    }

    @Override
    public void close() {
        if (tagger != null) {
            try {
                tagger.close();
            }
            catch (IOException e) {
                // ignored
            }
        }
    }

    @Override
    public void process(CAS cas, String documentText, int begin, int end, PooledList<TokenInfo> token, PartOfSpeechAnnotationCreator creator)
            throws AnalysisEngineProcessException {

        assert tagger != null;
        assert handler != null;
        assert interpreter != null;
        assert cas != null;

        LowLevelCAS llcas = cas.getLowLevelCAS();

        try {
            // Tagger offsets are relative to the sentence, so every offset below subtracts begin:
            // a token at 105–110 in a sentence starting at 100 is set at 5–10.
            tagger.setText(documentText.substring(begin, end));

            int sentenceBegin = begin;
            // sentenceEnd tracks the end of the last accepted token; starting it at begin makes
            // the start marker a zero-width annotation at offset 0.
            int sentenceEnd = begin;

            // set begin and final annotations for contextual information
            tagger.setAnnotation(sentenceBegin - begin, sentenceEnd - begin, handler.getStartTag());

            for (TokenInfo info : token) {
                // tokens overlapping the previously annotated token are skipped
                if (info.begin < sentenceEnd) {
                    // The skipped flag tells the second loop that the tagger has no result for
                    // this token, so it is annotated with a null tag. Example: for tokens 0–5 and
                    // 3–8, the second begins at 3, which is before 5, so it is skipped.
                    info.skipped = true;
                    continue;
                }

                if (logger.isLoggable(Level.FINER)) {
                    AnnotationFS anno = (AnnotationFS) llcas.ll_getFSForRef(info.addr);
                    logger.log(Level.FINER, Messages.getString("info.trace.input-annotation", anno.getCoveredText(), anno.getType())); //$NON-NLS-1$
                }

                // Read before this token's annotation is added: only the start tag is there before the first token.
                boolean empty = tagger.size() == 1;

                // A null tag from the interpreter becomes the handler's unknown tag, so each
                // accepted token adds one annotation and the result iterator stays aligned with
                // the tokens.
                T stag = interpreter.toTag(documentText, info.begin, info.end, info, empty);
                if (stag == null) {
                    stag = handler.getUnknownTag();
                }
                tagger.setAnnotation(info.begin - begin, info.end - begin, stag);
                sentenceEnd = info.end;
            }

            // The final marker is zero-width at the end of the last accepted token, or at offset 0
            // if no token was accepted.
            tagger.setAnnotation(sentenceEnd - begin, sentenceEnd - begin, handler.getFinalTag());

            tagger.process();

            // Results come back in annotation order: the start marker, one result per accepted
            // token, then the final marker. The loop below pairs them with the tokens in that
            // order.
            Iterator<Token<T, T>> itoken = tagger.iterator();

            // consume tag for sentence beginning marker
            itoken.next();

            for (TokenInfo info : token) {

                T tag = null;
                if (!info.skipped) {
                    Token<T, T> mark = itoken.next();
                    // Falls back to the gloss when the tagger leaves the tag null.
                    tag = mark.getTag();
                    if (tag == null) {
                        tag = mark.getGloss();
                    }

                    if (handler.isAmbiguous(tag)) {
                        // An ambiguous result is reduced by the configured post-tag handling.
                        tag = postTagHandling.getTag(handler, tag);
                    }
                }
                super.annotate(creator, info, tag);

            }
            // the sentence final marker remains
            assert itoken.hasNext();

            tagger.clear();
        }
        catch (DLTException e) {
            throw new AnalysisEngineProcessException(e);
        }
        finally {
            // Also runs when a DLTException is converted, leaving the tagger empty for the next
            // sentence.
            clear();
        }
    }

}
