/*
 * Maps a JSON body with a contextTypes array onto a list of user action types, and parses such
 * bodies through the shared JAXB helper, turning parse failures into a logged null result.
 */
package com.ibm.smarts.useractions.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.useractions.actions.UserActionType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see CommonJAXBHelper
 */
public class LearningContextRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(LearningContextRequest.class);
    /**
     * Kept as given, so it is null when the JSON has no contextTypes key.
     */
    private List<UserActionType> contextTypes;

    @JsonCreator
    public LearningContextRequest(@JsonProperty("contextTypes") List<UserActionType> contextTypes) {
	this.contextTypes = contextTypes;
    }

    @JsonProperty("contextTypes")
    public List<UserActionType> getLearningContextTypes() {
	return this.contextTypes;
    }
    
    /**
     * Returns null instead of throwing when the helper reports a deserialization error, so callers
     * must check for null.
     */
    public static LearningContextRequest fromJSON(String json) {
	LearningContextRequest lc = null;
	try {
	    lc = CommonJAXBHelper.unmarshalFromJSON(LearningContextRequest.class, json);
	} catch (JsonDeserializeException e) {
	    LOGGER.error("Error parsing learning context types", e);
	}
	return lc;
    }
}
