/*
 * Integration tests that run the sentiment PEAR through UimaHelper, UIMAProcessor and the two
 * process helpers, then start Main as a separate JVM against a local FilterStreamServer. types()
 * reads the PEAR's output types, and every process call gets them. features flattens each result
 * into sets of "name = value" strings, so the assertions don't depend on feature order. The stream
 * test collects Main's stdout on a background thread and polls it until enough batches finish
 * after the last tweet, then checks the lines printed under each tweet.
 */
package com.ibm.twitter.streaming.training

import java.io.{BufferedReader, File, InputStreamReader}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}
import java.util.concurrent.TimeUnit

import scala.collection.JavaConverters._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.apache.uima.pear.tools.PackageInstallerException
import standin.twitter.FilterStreamServer

/**
 * Runs in the build folder (failsafe's working directory), where the job's relative path
 * resource/sentiment-analysis.pear points at the PEAR the build packed.
 */
class TweetSentimentIT {

  private val Pear = "resource/sentiment-analysis.pear"

  /**
   * Each call installs the PEAR into a new temp folder before reading the types.
   */
  private def types(): java.util.List[OutputAnnotationType] =
    UimaHelper.getAnnotationTypes(Pear, Files.createTempDirectory("it-types").toFile)

  /** "name = value" of each annotation of each type list. */
  private def features(anno: java.util.List[java.util.List[OutputAnnotation]]): List[Set[String]] =
    // flatMap drops the per-type grouping: one Sentiment annotation gives List(Set(...)), and no
    // annotation gives List().
    anno.asScala.toList.flatMap(_.asScala.map(_.getFeatures.asScala.map(f => f.getName + " = " + f.getValue).toSet))

  @Test
  def getAnnotationTypesListsTheOutputTypesOfThePear(): Unit = {
    assertEquals(List(OutputAnnotationType("com.ibm.langware.sentiment.Sentiment")), types().asScala.toList)
  }

  @Test
  def processReturnsTheSentimentOfOneTweetInBothHelpers(): Unit = {
    val t = types()
    val positive = features(Main.Helper.process("I love the new policy", t))
    assertEquals(List(Set("begin = 15", "end = 21", "sentiment = positive", "topic = policy", "sentimentWord = love")), positive)
    val negative = features(Helper.process("the tax plan is terrible", t))
    assertEquals(List(Set("begin = 4", "end = 7", "sentiment = negative", "topic = tax", "sentimentWord = terrible")), negative)
    // A tweet with neither a topic nor a sentiment word yields no annotation, so the list is
    // empty.
    assertEquals(List(), features(Helper.process("nothing to see here", t)))
    // 025 matches substrings: "taxes" holds the topic form "tax" once, so it gives one sentiment
    assertEquals(List(Set("begin = 0", "end = 3", "sentiment = negative", "topic = tax", "sentimentWord = terrible")),
      features(Helper.process("taxes are terrible", t)))
  }

  /** Each tweet installs the PEAR into a new temp folder and removes it when done: it holds the annotators' classes, not the project jar. */
  @Test
  def eachTweetInstallsASmallPearAndRemovesIt(): Unit = {
    val tmp = Paths.get(System.getProperty("java.io.tmpdir"))
    // A def, so the temp folder is listed again at each use; equal sets before and after mean the
    // calls left no tempUima folder behind.
    def installs = Files.list(tmp).iterator.asScala.filter(_.getFileName.toString.startsWith("tempUima")).toSet
    val before = installs
    Main.Helper.process("I love the new policy", types())
    Helper.process("I love the new policy", types())
    assertEquals(before, installs)
    val dir = Files.createTempDirectory("it-install")
    UIMAProcessor.createAnalysisEngine(Pear, dir.toFile).destroy()
    // Sums the sizes of the installed regular files, which must stay under 1,000,000 bytes.
    val bytes = Files.walk(dir).iterator.asScala.filter(Files.isRegularFile(_)).map(Files.size).sum
    assertTrue(bytes < 1000000, bytes + " bytes for one tweet")
  }

  @Test
  def aMissingPearFileFails(): Unit = {
    val dir = Files.createTempDirectory("it-missing").toFile
    // Both entry points must throw PackageInstallerException when the PEAR path does not exist.
    assertThrows(classOf[PackageInstallerException], () => UimaHelper.getAnnotationTypes("resource/missing.pear", dir))
    assertThrows(classOf[PackageInstallerException], () => UIMAProcessor.createAnalysisEngine("resource/missing.pear", dir))
  }

  /** Main as the README starts it, against the stand-in stream: the politics tweets' sentiments, then empty batches. */
  @Test
  def streamJobPrintsTheSentimentsOfEachPoliticsTweet(): Unit = {
    val tweets = Files.createTempFile("tweets", ".txt")
    Files.write(tweets, List("I love the new policy #politics", "cats are cute", "the tax plan is terrible #politics").asJava)
    val stream = new FilterStreamServer(tweets, 0)
    stream.start()
    // The classpath is the compiled classes plus the contents of classpath.txt, trimmed to drop a
    // trailing newline.
    val cp = "classes" + File.pathSeparator + new String(Files.readAllBytes(Paths.get("classpath.txt")), StandardCharsets.UTF_8).trim
    val pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString,
      "--add-exports=java.base/sun.nio.ch=ALL-UNNAMED", "-Dspark.ui.enabled=false",
      "-Dorg.slf4j.simpleLogger.defaultLogLevel=warn", "-Dtwitter4j.streamBaseURL=" + stream.getStreamBaseURL,
      "-cp", cp, "com.ibm.twitter.streaming.training.Main")
    pb.environment().put("SPARK_LOCAL_IP", "127.0.0.1")
    pb.redirectError(new File("main-it.err"))
    val p = pb.start()
    val lines = new java.util.concurrent.CopyOnWriteArrayList[String]()
    // Stdout goes into a CopyOnWriteArrayList so the polling loop can snapshot it while lines
    // arrive; a daemon thread cannot keep the JVM alive on a blocked readLine.
    val reader = new Thread(() => {
      val in = new BufferedReader(new InputStreamReader(p.getInputStream, StandardCharsets.UTF_8))
      Iterator.continually(in.readLine()).takeWhile(_ != null).foreach(lines.add)
    })
    reader.setDaemon(true)
    reader.start()
    val Done = "Tweets batch analysing completed..."
    // Gives 0 until two text: lines exist, then counts Done lines from the last one on; text:A,
    // Done, text:B, Done, Done gives 2.
    def emptyBatchesAfterTweets: Int = {
      val l = lines.asScala.toList
      val lastText = l.lastIndexWhere(_.startsWith("text:"))
      if (l.count(_.startsWith("text:")) < 2) 0 else l.drop(lastText).count(_ == Done)
    }
    try {
      val deadline = System.currentTimeMillis + 150000
      // Waits for two Done lines, for Main to exit, or for 150 seconds, whichever comes first;
      // finally kills Main and stops the server even if the wait fails.
      while (emptyBatchesAfterTweets < 2 && p.isAlive && System.currentTimeMillis < deadline) Thread.sleep(500)
    } finally {
      p.destroyForcibly().waitFor(20, TimeUnit.SECONDS)
      stream.stop()
    }
    val out = lines.asScala.toList
    // Lines between the given text line and the next text: or Done line, as a set.
    def after(text: String): Set[String] = out.dropWhile(_ != "text:" + text).drop(1).takeWhile(l => !l.startsWith("text:") && l != Done).toSet
    assertTrue(emptyBatchesAfterTweets >= 2, "no empty batch completed after the tweets; output: " + out.take(40))
    assertEquals(Set("begin = 15", "end = 21", "sentiment = positive", "topic = policy", "sentimentWord = love"), after("I love the new policy #politics"))
    assertEquals(Set("begin = 4", "end = 7", "sentiment = negative", "topic = tax", "sentimentWord = terrible"), after("the tax plan is terrible #politics"))
    // The tweet without #politics must never be printed.
    assertFalse(out.exists(_.contains("cats")))
  }
}
