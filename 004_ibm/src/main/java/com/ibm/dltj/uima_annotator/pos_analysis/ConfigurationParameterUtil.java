/*
 * Reads UIMA configuration parameters through the context with a fallback default. It turns an
 * empty string into null and a missing integer into 0. The Object overloads pass the default
 * through toString, so the default must not be null.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import org.apache.uima.UimaContext;

class ConfigurationParameterUtil {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

  private final UimaContext context;

  public ConfigurationParameterUtil(UimaContext context) {
    this.context = context;
  }

  public String getStringParameter(String name, Object defaultValue) {
    return getStringParameter(name, defaultValue.toString());
  }

  public String getStringParameter(String name, String defaultValue) {
    String value = (String) context.getConfigParameterValue(name, defaultValue);
    // Empty and missing values both come back as null, so callers need to test only for null.
    if (value == null || value.length() == 0) {
      value = null;
    }
    return value;
  }

  public Integer getIntegerParameter(String name, Object defaultValue) {
    return getIntegerParameter(name, defaultValue.toString());
  }

  public Integer getIntegerParameter(String name, String defaultValue) {
    Integer value = (Integer) context.getConfigParameterValue(name, defaultValue);
    return value != null ? value.intValue() : 0;
  }
}
