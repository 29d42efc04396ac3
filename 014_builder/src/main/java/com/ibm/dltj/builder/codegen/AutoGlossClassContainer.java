package com.ibm.dltj.builder.codegen;

/**
 * Interface to an object that allows us to save a generated class of gloss.
 */
public interface AutoGlossClassContainer {

  /**
   * Saved generated class of auto-gloss data.
   * @param autoGlossClass the generated gloss class.
   */
  public abstract void setAutoGlossClass(Class<?> autoGlossClass);

}
