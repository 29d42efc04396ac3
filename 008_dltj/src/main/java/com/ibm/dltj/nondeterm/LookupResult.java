package com.ibm.dltj.nondeterm;

import com.ibm.dltj.GlossCollection;

/**
 * Result Object holder from all <ul> <li>{@code WordGloss}</li> <li>
 * {@code FlexmMatcher}</li></ul>
 *
 */
public class LookupResult {
  /**
   * Both fields are set only in the constructor and stored by reference; there are no setters.
   */
  private String surface;
  private GlossCollection gloss;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Holdings Ltd. 2003, 2013.\n\n";
  }

  /**
   * Constructor for LookupResult objects.
   *
   * @param  surface
   * @param  gloss
   */
  public LookupResult(String surface, GlossCollection gloss) {
    this.surface = surface;
    this.gloss = gloss;
  }

  public GlossCollection getGloss() {
    return gloss;
  }

  public String getSurface() {
    return surface;
  }
}
