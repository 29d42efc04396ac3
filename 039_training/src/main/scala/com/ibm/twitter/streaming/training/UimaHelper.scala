package com.ibm.twitter.streaming.training

import java.io.File

import org.apache.uima.UIMAFramework
import org.apache.uima.cas.CAS
import org.apache.uima.cas.text.AnnotationFS
import org.apache.uima.pear.tools.PackageInstaller
import org.apache.uima.util.XMLInputSource

/** Reads the output types of a PEAR and collects the annotations of those types from a CAS. */
object UimaHelper {

  /** Installs the PEAR into workDir and lists the output types of its main component's capabilities. */
  def getAnnotationTypes(pearPath: String, workDir: File): java.util.List[OutputAnnotationType] = {
    val pear = PackageInstaller.installPackage(workDir, new File(pearPath), false)
    val desc = UIMAFramework.getXMLParser.parseAnalysisEngineDescription(
      new XMLInputSource(pear.getInstallationDescriptor.getMainComponentDesc))
    val types = new java.util.ArrayList[OutputAnnotationType]()
    for (capability <- desc.getAnalysisEngineMetaData.getCapabilities; output <- capability.getOutputs
         if output.isType && !types.contains(OutputAnnotationType(output.getName))) {
      types.add(OutputAnnotationType(output.getName))
    }
    types
  }

  /**
   * One list per given type, in the given order, holding the annotations of that type (subtypes
   * included) with their primitive features; a type the CAS does not know gives an empty list.
   */
  def getAnnotations(cas: CAS, types: java.util.List[OutputAnnotationType]): java.util.List[java.util.List[OutputAnnotation]] = {
    val result = new java.util.ArrayList[java.util.List[OutputAnnotation]]()
    val it = types.iterator()
    while (it.hasNext) {
      val annotations = new java.util.ArrayList[OutputAnnotation]()
      val t = cas.getTypeSystem.getType(it.next().name)
      if (t != null) {
        val fsIt = cas.getAnnotationIndex[AnnotationFS](t).iterator()
        while (fsIt.hasNext) {
          val a = fsIt.next()
          val features = new java.util.ArrayList[OutputAnnotation.Feature]()
          val fIt = a.getType.getFeatures.iterator()
          while (fIt.hasNext) {
            val f = fIt.next()
            if (f.getRange.isPrimitive) features.add(new OutputAnnotation.Feature(f.getShortName, a.getFeatureValueAsString(f)))
          }
          annotations.add(new OutputAnnotation(features))
        }
      }
      result.add(annotations)
    }
    result
  }
}
