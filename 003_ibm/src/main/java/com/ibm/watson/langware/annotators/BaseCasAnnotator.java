/*
 * Gives CAS annotators message-bundle keys and a helper that reads a required configuration
 * parameter, failing initialization when it is not set.
 */
package com.ibm.watson.langware.annotators;

import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.resource.ResourceInitializationException;

public abstract class BaseCasAnnotator extends CasAnnotator_ImplBase {

  public static String MESSAGES_BUNDLE = "com.ibm.watson.langware.annotators.Messages";
  public static String ERROR_MISSING_TYPE = "missing_type";
  public static String ERROR_MISSING_FEATURE = "missing_feature";

  
  
  /**
   * Returns the raw value from the UIMA context; a null value raises a
   * ResourceInitializationException keyed "config_setting_absent" with the parameter name as its
   * argument, so callers can rely on a non-null result.
   */
  public Object getRequiredConfigParameterValue(String paramName) throws ResourceInitializationException {
	  Object paramValue = getContext().getConfigParameterValue(paramName);
	  if (paramValue == null) {
		  throw new ResourceInitializationException(
			         "config_setting_absent",
			          new String[] { paramName });
	  }
	  return paramValue;
  }
  
}
