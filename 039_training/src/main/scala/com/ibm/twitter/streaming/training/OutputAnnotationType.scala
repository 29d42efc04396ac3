package com.ibm.twitter.streaming.training

/**
 * An annotation type the sentiment PEAR outputs, by its full name. Read once on the driver and
 * shipped to the executors inside the batch closure, hence serializable (a case class is).
 */
case class OutputAnnotationType(name: String)
