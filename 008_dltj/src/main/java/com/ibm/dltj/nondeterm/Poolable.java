/*
 * Objects a Pool hands out; reg4pool gives each one its slot index and owning pool.
 */
package com.ibm.dltj.nondeterm;

public interface Poolable {
  public static final String COPYRIGHT="\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";

  /**
   * @param id
   */
  abstract void reg4pool(int id, Pool p);

}
