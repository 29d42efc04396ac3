/*
 * Holds a content type together with a list of instance strings, read from and written to JSON
 * with the keys "ContentType" and "instances".
 */
package com.ibm.smarts.dashboard.generator.schema.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Artifact {
    private final ContentType type;
    private final List<String> instances;

    @JsonCreator
    public Artifact(@JsonProperty("ContentType")ContentType type,
                    @JsonProperty("instances") List<String> instances) {
        this.type = type;
        // The list is stored as passed, so later changes made by the caller show through
        // getInstances.
        this.instances = instances;
    }

    @JsonProperty("ContentType")
    public ContentType getType() {
        return type;
    }

    public List<String> getInstances() {
        return instances;
    }
}
