package com.ibm.twitter.streaming.training

import java.io.File

import org.apache.uima.UIMAFramework
import org.apache.uima.analysis_engine.AnalysisEngine
import org.apache.uima.pear.tools.PackageInstaller
import org.apache.uima.util.{CasPool, XMLInputSource}

/** Builds the analysis engine of a PEAR and CAS pools for it. */
object UIMAProcessor {

  /** Installs the PEAR into workDir and produces its analysis engine. */
  def createAnalysisEngine(pearPath: String, workDir: File): AnalysisEngine = {
    val pear = PackageInstaller.installPackage(workDir, new File(pearPath), false)
    val specifier = UIMAFramework.getXMLParser.parseResourceSpecifier(new XMLInputSource(pear.getComponentPearDescPath))
    UIMAFramework.produceAnalysisEngine(specifier)
  }

  def createCasPool(size: Int, engine: AnalysisEngine): CasPool = new CasPool(size, engine)
}
