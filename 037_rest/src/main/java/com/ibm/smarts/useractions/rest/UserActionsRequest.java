package com.ibm.smarts.useractions.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.useractions.actions.UserAction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User action extension REST request. 
 * Note: fromJSON - Converts a representation of JSON representing a UserActionsRequest instance to a UserActionsRequest instance 
 * using JAXB support within JAX-RS.  The reverse mapping from an instance to JSON is
 * performed automatically by JAX-RS for operations that return a UserActionsRequest.
 * 
 * @see CommonJAXBHelper
 */
public class UserActionsRequest {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserActionsRequest.class);
	private String sourceModule;
	private String sourceModuleId;
	private String sourceModuleURI; 
	private String sourceType; 
	private List<UserAction> userActions;
	
	/**
	 * The JSON key for the actions is "userAction", singular, while the getter is getUserActions.
	 * Renaming either one changes which requests parse. If the key is missing, the list stays
	 * null, and process() answers MISSING_ACTION.
	 */
	@JsonCreator
	public UserActionsRequest(
			@JsonProperty("sourceModule") String sourceModule,
			@JsonProperty("sourceModuleId") String sourceModuleId, 
			@JsonProperty("sourceModuleURI") String sourceModuleURI, 
			@JsonProperty("sourceType") String sourceType,
			@JsonProperty("userAction") List<UserAction> userActions
			)
	{
		this.sourceModule = sourceModule;
		this.sourceModuleId = sourceModuleId;
		this.sourceModuleURI = sourceModuleURI;
		this.sourceType = sourceType;
		this.userActions = userActions;
	}		
	
	public String getSourceModule() {
		return this.sourceModule;
	}
	
	public String getSourceModuleId() {
		return this.sourceModuleId;
	}
	
	public String getSourceModuleURI() {
		return this.sourceModuleURI;
	}
	
	public String getSourceType() {
		return this.sourceType;
	}
	
	@JsonProperty("userAction")
	public List<UserAction> getUserActions() {
		return this.userActions;
	}
	
	/**
	 * Returns null after logging when parsing fails. process() turns that null into
	 * JSON_ERROR_IN_INPUT, so callers never see the JsonDeserializeException.
	 */
	public static UserActionsRequest fromJSON(String json) {
		UserActionsRequest ua = null;
		try {
			ua = CommonJAXBHelper.unmarshalFromJSON(UserActionsRequest.class, json);
		} catch (JsonDeserializeException e) {
			LOGGER.error("Error parsing user action request", e);
		}
		return ua;
	}
}
