/*
 * Walker options that add distance, the count of query q-grams matched along the current path.
 */
package com.ibm.dltj.nondeterm;

class QGramOptions extends WalkerOptions {
  int distance;
  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }

}
