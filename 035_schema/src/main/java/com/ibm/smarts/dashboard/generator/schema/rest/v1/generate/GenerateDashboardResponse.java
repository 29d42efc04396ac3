/*
 * Wraps a status and a list of containers as the reply to a dashboard generation request, with
 * JSON conversion through the shared helper. In JSON the list appears under the key "containers",
 * while the field and getter use the name contents.
 */
package com.ibm.smarts.dashboard.generator.schema.rest.v1.generate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.dashboard.generator.schema.core.Container;
import com.ibm.smarts.dashboard.generator.schema.core.SmartsStatus;

import java.util.Collections;
import java.util.List;

public class GenerateDashboardResponse {
    private SmartsStatus smartsStatus;
    private List<Container> contents = Collections.emptyList(); //default

    @JsonCreator
    public GenerateDashboardResponse(@JsonProperty("smartsStatus") SmartsStatus smartsStatus, @JsonProperty("containers") List<Container> contents) {
        this.smartsStatus = smartsStatus;
        // A null list keeps the empty default, so getContents never returns null.
        if (contents != null)
             this.contents = contents;
    }

    public GenerateDashboardResponse(SmartsStatus smartsStatus) {
        this.smartsStatus = smartsStatus;
    }

    public SmartsStatus getSmartsStatus() {
        return this.smartsStatus;
    }

    @JsonProperty("containers")
    public List<Container> getContents() {
        return contents;
    }

    /**
     * Unlike the request class, a parse error is not logged here, and null is returned silently.
     */
    public static GenerateDashboardResponse fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(GenerateDashboardResponse.class, str);
        } catch (JsonDeserializeException e) {
            return null;
        }
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

}
