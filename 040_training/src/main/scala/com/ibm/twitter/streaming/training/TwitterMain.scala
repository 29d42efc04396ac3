/*
 * Streams tweets matching the filter words in two-second Spark batches and runs each tweet's text
 * through a UIMA analysis engine loaded from a PEAR package, printing every annotation feature.
 * init extracts the annotation types once and then blocks until streaming stops. process builds,
 * uses and tears down a new engine for each tweet.
 */
package com.ibm.twitter.streaming.training

import java.nio.file.Files

import org.apache.commons.io.FileUtils
import org.apache.spark.sql.SQLContext
import org.apache.spark.streaming.twitter.TwitterUtils
import org.apache.spark.streaming.{Seconds, StreamingContext}
import org.apache.spark.SparkContext

import scala.collection.JavaConversions._

object Helper {

  def init(scontext:SparkContext) = {
    val filters = Array("politics")
    // twitter4j reads these OAuth properties when the stream is created with no authorization
    // object (None), so they must be set before createStream.
    System.setProperty("twitter4j.oauth.consumerKey", "YOUR_CONSUMER_KEY")
    System.setProperty("twitter4j.oauth.consumerSecret", "YOUR_CONSUMER_SECRET")
    System.setProperty("twitter4j.oauth.accessToken", "YOUR_ACCESS_TOKEN")
    System.setProperty("twitter4j.oauth.accessTokenSecret", "YOUR_ACCESS_TOKEN_SECRET")
    println(System.getProperty("java.io.tmpdir"))
    val sqlContext = new SQLContext(scontext)
    val ssc = new StreamingContext(scontext, Seconds(2))
    val tweets = TwitterUtils.createStream(ssc, None, filters).map(
      status => status.getText
    )
    val typesDir = Files.createTempDirectory("tempUimaTypes").toFile
    // Types are read once per init call and reused by every batch; the temporary directory is
    // deleted even if extraction throws.
    val annotationTypes = try {
      UimaHelper.getAnnotationTypes("resource/sentiment-analysis.pear", typesDir)
    } finally {
      FileUtils.deleteQuietly(typesDir)
    }
    // analyse every tweet of each batch
    tweets.foreachRDD(rdd => {
      import sqlContext.implicits._
      val df = rdd.toDF("text")
      df.foreach(x => process(x.getAs[String]("text"), annotationTypes): Unit)
      println("Tweets batch analysing completed...")
    })

    // Start the streaming computation
    ssc.start()
    ssc.awaitTermination()

  }

  def process(text:String, annotationTypes:java.util.List[OutputAnnotationType]) = {
    val engineDir = Files.createTempDirectory("tempUima").toFile
    val analysisEngine = try {
      UIMAProcessor.createAnalysisEngine("resource/sentiment-analysis.pear", engineDir)
    } catch {
      // The directory is removed here only on failure; on success the finally block removes it
      // after the engine is destroyed.
      case e: Throwable => FileUtils.deleteQuietly(engineDir); throw e
    }
    // The pool holds 5 CASes, but each call takes only one.
    val casPool = UIMAProcessor.createCasPool(5, analysisEngine)
    val cas = casPool.getCas
    cas.setDocumentText(text)
    println("text:"+text)
    var anno:java.util.List[java.util.List[OutputAnnotation]] = null
    try {
      // process input text
      analysisEngine.process(cas)
      anno = UimaHelper.getAnnotations(cas, annotationTypes)
      anno.flatten.toList.foreach(x => x.getFeatures.toList.foreach(z => println(z.getName +" = "+ z.getValue)))
    } finally {
      casPool.releaseCas(cas)
      analysisEngine.destroy()
      FileUtils.deleteQuietly(engineDir)
    }
    anno
  }
}
