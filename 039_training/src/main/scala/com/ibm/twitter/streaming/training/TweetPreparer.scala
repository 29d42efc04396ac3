package com.ibm.twitter.streaming.training

import java.util.regex.Pattern

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase
import org.apache.uima.cas.{CAS, Type}
import org.apache.uima.cas.text.AnnotationFS
import org.apache.uima.jcas.JCas

/**
 * The step of the sentiment PEAR between 025's dictionary annotators and 026's SentimentAnno: splits the
 * tweet into sentences and tokens, puts a Category (topicList = the topic) over each Topic the topic list
 * found, and a SentimentWord (triggerType = the lemma, "positive" or "negative") over each term the
 * sentiment word list found.
 */
class TweetPreparer extends JCasAnnotator_ImplBase {

  override def process(jcas: JCas): Unit = {
    val cas = jcas.getCas
    val text = jcas.getDocumentText
    val sentences = TweetPreparer.Sentence.matcher(text)
    while (sentences.find()) add(cas, "uima.tt.SentenceAnnotation", sentences.start, sentences.end)
    val tokens = TweetPreparer.Token.matcher(text)
    while (tokens.find()) add(cas, "uima.tt.TokenAnnotation", tokens.start, tokens.end)

    for (topic <- annotations(cas, "com.ibm.langware.sentiment.Topic")) {
      val list = cas.createArrayFS(1)
      list.set(0, topic)
      val category = add(cas, "com.ibm.langware.sentiment.Category", topic.getBegin, topic.getEnd)
      category.setFeatureValue(category.getType.getFeatureByBaseName("topicList"), list)
    }
    for (term <- annotations(cas, "com.ibm.langware.custom.dictionary.DictionaryTerm")) {
      val lemma = term.getFeatureValue(term.getType.getFeatureByBaseName("lemma"))
      if (lemma != null) {
        val word = add(cas, "com.ibm.langware.sentiment.SentimentWord", term.getBegin, term.getEnd)
        word.setStringValue(word.getType.getFeatureByBaseName("triggerType"),
          lemma.getStringValue(lemma.getType.getFeatureByBaseName("key")))
      }
    }
  }

  private def annotations(cas: CAS, typeName: String): List[AnnotationFS] = {
    val it = cas.getAnnotationIndex[AnnotationFS](cas.getTypeSystem.getType(typeName)).iterator()
    var all = List.empty[AnnotationFS]
    while (it.hasNext) all ::= it.next()
    all.reverse
  }

  private def add(cas: CAS, typeName: String, begin: Int, end: Int): AnnotationFS = {
    val t: Type = cas.getTypeSystem.getType(typeName)
    val a = cas.createAnnotation[AnnotationFS](t, begin, end)
    cas.addFsToIndexes(a)
    a
  }
}

object TweetPreparer {
  /** A sentence runs up to and including its end marks, or to a line end. */
  private val Sentence = Pattern.compile("[^\\s.!?][^.!?\\n]*[.!?]*")
  private val Token = Pattern.compile("\\w+", Pattern.UNICODE_CHARACTER_CLASS)
}
