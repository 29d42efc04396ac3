/*
 * Lists request outcomes, each pairing a numeric code with a readable message, and converts them
 * to and from JSON through the shared helper. OK uses code 0, the specific failures use 1 through
 * 9, and ERROR uses 100 as the catch-all.
 */
package com.ibm.smarts.dashboard.generator.schema.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SmartsStatus {

    OK(0, "The request was completed successfully"),
    NO_SMARTS_MODULE_SPECIFIED(1, "No smarts module specified"),
    SMARTS_MODULE_NOT_FOUND(2, "Smarts module not found"),
    SMARTS_MODULE_TIMEOUT(3, "Smarts module timeout"),
    JSON_ERROR_IN_INPUT(4, "JSON error in input"),
    RECOMMENDER_TIMEOUT(5, "Timed out generating recommendations"),
    MISSING_REQUIRED_PARAMETERS(6, "One of sourceModuleId, sourceModuleURI or sourceModule must be specified"),
    SMARTS_MODULE_NOT_READY(7, "Smarts module not ready"),
    NO_MEASURE_NO_RESULTS(8,"No suitable measure column was found to create content."),
    GENERAL_NO_RESULTS(9, "No suitable results were found to create content."),
    ERROR(100, "We were unable to process your request due to an unknown error");

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsStatus.class);

    private final int value;
    /**
     * Not final, but no code shown here assigns it after construction.
     */
    private String details;

    @JsonCreator
    SmartsStatus(@JsonProperty("value") int value, @JsonProperty("details") String details) {
        this.value = value;
        this.details = details;
    }

    public int getValue() {
        return this.value;
    }

    public String getDetails() {
        return this.details;
    }

    /**
     * Logs the exception and returns null rather than throwing when the helper reports a
     * deserialization problem, so callers must check for null.
     */
    public static SmartsStatus fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(SmartsStatus.class, str);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Unable to deserialize JSON in the SmartsStatus class", e);
            return null;
        }
    }

    /**
     * Serializes this constant through the same helper that Container and the response class use.
     */
    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }
}
