/*
 * Reads a live Twitter stream filtered on one keyword and runs each tweet's text through a UIMA
 * sentiment-analysis engine loaded from a PEAR package. main builds a local four-thread
 * SparkContext and hands it to Helper.init. init sets the twitter4j OAuth properties, reads the
 * annotation types once, registers a per-batch action on two-second batches, and then blocks. For
 * each tweet, process builds its own engine and CAS pool, prints every annotation feature, and
 * tears them down.
 */
package com.ibm.twitter.streaming.training

import java.nio.file.Files

import org.apache.commons.io.FileUtils
import org.apache.spark.sql.SQLContext
import org.apache.spark.streaming.twitter.TwitterUtils
import org.apache.spark.{SparkContext, SparkConf}
import org.apache.spark.streaming.{Seconds, StreamingContext}

object Main {

  case class Data(value: Double, text: String)

  object Helper {

    def init(sc: SparkContext): Unit = {
      val filters = Array("politics")
      System.setProperty("twitter4j.oauth.consumerKey", "YOUR_CONSUMER_KEY")
      System.setProperty("twitter4j.oauth.consumerSecret", "YOUR_CONSUMER_SECRET")
      System.setProperty("twitter4j.oauth.accessToken", "YOUR_ACCESS_TOKEN")
      System.setProperty("twitter4j.oauth.accessTokenSecret", "YOUR_ACCESS_TOKEN_SECRET")
      println(System.getProperty("java.io.tmpdir"))
      val sqlContext = new SQLContext(sc)
      import sqlContext.implicits._
      val ssc = new StreamingContext(sc, Seconds(2))
      val stream = TwitterUtils.createStream(ssc, None, filters)
      val tweets = stream.map(r =>r.getText)

      // The types directory is needed only while the annotation types are read, so it is deleted
      // right afterwards, even if reading fails.
      val typesDir = Files.createTempDirectory("tempUimaTypes").toFile
      val annotationTypes = try {
        UimaHelper.getAnnotationTypes("resource/sentiment-analysis.pear", typesDir)
      } finally {
        FileUtils.deleteQuietly(typesDir)
      }


      tweets.foreachRDD(rdd => {
        val df = rdd.toDF("text")
        // Runs once per row, with the annotation type list captured in the closure; the
        // annotations that process returns are discarded.
        df.foreach(row => Helper.process(row.getAs[String]("text"), annotationTypes): Unit)
        println("Tweets batch analysing completed...")
      })

      ssc.start()
      ssc.awaitTermination()
    }

    def process(text: String, annotationTypes: java.util.List[OutputAnnotationType]):
    java.util.List[java.util.List[OutputAnnotation]] = {
      val tempDir = Files.createTempDirectory("tempUima").toFile
      val analysisEngine = UIMAProcessor.createAnalysisEngine("resource/sentiment-analysis.pear", tempDir)
      // Only one CAS is taken from this five-slot pool per call.
      val casPool = UIMAProcessor.createCasPool(5, analysisEngine)
      val cas = casPool.getCas()
      cas.setDocumentText(text)
      println("text:" + text)
      try {
        analysisEngine.process(cas)
        val anno: java.util.List[java.util.List[OutputAnnotation]] = UimaHelper.getAnnotations(cas, annotationTypes)
        import scala.collection.JavaConversions._
        // print every feature of every annotation found
        anno.flatten(l => asScalaBuffer(l)).toList.foreach(x => x.getFeatures.toList.foreach(z => println(z.getName + " = " + z.getValue)))
        anno
      } finally {
        casPool.releaseCas(cas)
        analysisEngine.destroy()
        FileUtils.deleteQuietly(tempDir)
      }
    }
  }

  def main(args: Array[String]) {
    System.setProperty("hadoop.home.dir", "d:\\programs\\winutils\\")

    val sparkConf = new SparkConf().setMaster("local[4]").setAppName("TwitterPopularTags")
    sparkConf.getAll.foreach(x => println(x._1 + " = " + x._2))
    val sc = new SparkContext(sparkConf)
    Helper.init(sc)

  }
}
