package com.ibm.twitter.streaming.training

/** One annotation found in a CAS: the values of its primitive features. */
class OutputAnnotation(features: java.util.List[OutputAnnotation.Feature]) {
  def getFeatures: java.util.List[OutputAnnotation.Feature] = features
}

object OutputAnnotation {
  /** A feature of an output annotation: short name and value as a string (null when unset). */
  class Feature(name: String, value: String) {
    def getName: String = name
    def getValue: String = value
  }
}
