/*
 * Callback interface that receives each build progress event as it is fired.
 */
package com.ibm.dltj.builder.progress;

public interface BuildProgressListener {
  public void progress(BuildProgressEvent event);
}
