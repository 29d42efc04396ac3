/*
 * Runs CRF sequence tagging over a sentence's tokens and passes each resulting tag to the
 * annotation creator. open loads the dictionary, picks a tag handler and builds the tagger and a
 * CASFeatureTable. process fills the table with one row per non-overlapping token, lets the tagger
 * label the rows, then walks the tokens again in the same order to match each label to its token.
 * open must run before process, and the table is cleared at the end of every process call so rows
 * never carry over between sentences.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.crf.CRFDictionary;
import com.ibm.dltj.crf.CRFTagger;
import com.ibm.dltj.crf.feature.handler.FeatureHandler;
import com.ibm.dltj.tagger.feature.TagHandlerFactory;
import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;
import com.ibm.dltj.util.PooledList;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Processing unit that performs part of speech tagging with a CRF tagger.
 */
class CRFProcessingUnit<T> extends ProcessingUnit<T> {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

  private CRFTagger   tagger;
  private CRFDictionary   dic;
  private CASFeatureTable table;

  protected CRFProcessingUnit(String language, URL dictionary, PostTagHandling postTagHandling, PostLemmaEntryHandling postLemmaEntryHandling, int maxCharNumPerSentence, Logger logger) throws ResourceConfigurationException {
    super(language, dictionary, postTagHandling, postLemmaEntryHandling, maxCharNumPerSentence, logger);
  }

  @Override
  public void open() throws AnalysisEngineProcessException, IOException {
    try {
      File f = new File(dictionary.toURI());
      if (f == null || !f.exists())
        throw new IOException(Messages.getString("error.io.file.notfound", language, dictionary.toURI().toString()));
      dic = CRFDictionary.newInstance(f);
      Class<?>	label_cls = dic.getLabelClass();
      if (label_cls == null) { /* POS dictionary */
        handler = TagHandlerFactory.createHandler(language);
      } else {		/* Non POS application */
        handler = TagHandlerFactory.createHandler(label_cls);
      }
      tagger = new CRFTagger(dic);
      table = new CASFeatureTable(dic);
      FeatureHandler[] features = dic.getFeatureHandlerList();
      table.setHandler(features);
    } catch (DLTException e) {
      throw new AnalysisEngineProcessException(e);
    } catch (URISyntaxException e) {
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public void clear() {
    if (table != null)
      table.clear();
  }

  @Override
  public void close() {
    tagger = null;
    dic = null;
    table = null;
  }

  @Override
  public void process(CAS cas, String document, int start, int end, PooledList<TokenInfo> tokens, PartOfSpeechAnnotationCreator creator) throws AnalysisEngineProcessException {
    assert tagger != null;
    assert handler != null;
    assert dic != null;
    assert table != null;
    try {
      table.setCas(cas);
      int prev_end = 0;
      for (TokenInfo token : tokens) {
        // A token that starts before the end of the last kept token is marked skipped and gets no
        // row. prev_end is not moved for it, so for tokens [0,5), [3,4), [5,8) only the middle one
        // is skipped.
        if (token.begin < prev_end) {
          // TODO How to handle nested lexical units ?
          token.skipped = true;
          continue;
        }
        table.addToken(token);
        if (logger.isLoggable(Level.FINER)) {
          AnnotationFS t_fs = (AnnotationFS) cas.getLowLevelCAS().ll_getFSForRef(token.addr);
          logger.log(Level.FINER, Messages.getString("info.trace.input-annotation" // $NON-NLS-1$
                          , t_fs.getCoveredText(), t_fs.getType()));
        }
        prev_end = token.end;
      }
      tagger.process(table);
      int index = 0;
      // index advances only for tokens that got a row, so a skipped token receives a null tag
      // without shifting labels onto the wrong tokens.
      for (TokenInfo token : tokens) {
        if (token.skipped) {
          annotate(creator, token, null);
          continue;
        }
        String	label = table.getLabel(index).toString();
        // A "__nil__" label maps to the handler's unknown tag, and an ambiguous tag is then
        // narrowed by the configured PostTagHandling.
        @SuppressWarnings({ "unchecked", "hiding" })
        T	tag = "__nil__".equals(label) ? handler.getUnknownTag()
                : handler.parse(label);
        if (handler.isAmbiguous(tag))
          tag = postTagHandling.getTag(handler, tag);
        annotate(creator, token, tag);
        ++index;
      }
      assert index == table.getRowSize();
    } catch (DLTException e) {
      throw new AnalysisEngineProcessException(e);
    } finally {
      table.clear();
    }
  }
}
