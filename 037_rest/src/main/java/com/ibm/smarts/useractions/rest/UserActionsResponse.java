package com.ibm.smarts.useractions.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;

/**
 * User action extension REST response.  
 * Note: toJSON - Converts an instance of a UserActionsResponse to a JSON representation
 * using JAXB support within JAX-RS.  The reverse mapping from JSON to an instance is
 * performed automatically by JAX-RS for operations that take a UserActionsResponse as input.
 * 
 * @see CommonJAXBHelper
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
public class UserActionsResponse {
	/**
	 * Holds a SmartsStatus value, not the enum itself. With Include.ALWAYS, both fields are
	 * written to JSON even when details is null.
	 */
	private int smartsStatus;
	private String details;
	
	@JsonCreator
	public UserActionsResponse(
			@JsonProperty("smartsStatus") int smartsStatus, 
			@JsonProperty("details") String details
			)
	{
		this.smartsStatus = smartsStatus;
		this.details = details;
	}		
	
	public UserActionsResponse(SmartsStatus status)
	{
		this(status.getValue(), status.getDetails());
	}
	
	/**
	 * The exception only selects the ERROR status. Its message is not copied, so details is always
	 * the empty string here, and the caller must log the exception itself.
	 */
	public UserActionsResponse(Exception e)
	{
		this.smartsStatus = SmartsStatus.ERROR.getValue();
		this.details = "";
	}
	
	public int getSmartsStatus() {
		return this.smartsStatus;
	}

	public String getDetails() {
		return this.details;
	}

	/**
	 * Convenience method for unmarshalling a JSON representation into an 
	 * instance of a UserActionsRequest.
	 * 
	 * @param json
	 * @return
	 */
	public static UserActionsRequest fromJSON(String json) {
		return CommonJAXBHelper.unmarshalFromJSON(UserActionsRequest.class, json);
	}
	
	/**
	 * Convenience method for marshalling this UserActionsResponse 
	 * into a JSON representation.
	 * 
	 * @return
	 */
	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}

}
