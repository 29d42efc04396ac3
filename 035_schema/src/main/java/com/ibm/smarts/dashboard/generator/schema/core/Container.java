/*
 * Holds a labelled, described list of ContentGroup entries plus a predictive flag, built either
 * directly or from JSON through the annotated constructor. Each constructor copies the group list
 * into a list owned by the instance. Equality and hashing cover all four values, and toJSON hands
 * the whole object to the shared JSON helper.
 */
package com.ibm.smarts.dashboard.generator.schema.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Container {

    private final String label;
    private final String description;
    /**
     * Filled by copying in each constructor, but getGroups returns this list directly, so callers
     * can still add or remove groups and so change equals and hashCode.
     */
    private final List<ContentGroup> groups = new ArrayList<>();

    private final boolean predictive;

    /**
     * Label and description stay null here, and groups must not be null because addAll is called
     * on it.
     */
    public Container(List<ContentGroup> groups, boolean isPredictive) {
        this.label = null;
        this.description = null;
        this.groups.addAll(groups);
        this.predictive = isPredictive;
    }

    @JsonCreator
    public Container(@JsonProperty("label") String label,
                     @JsonProperty("description") String description,
                     @JsonProperty("groups") List<ContentGroup> groups,
                     @JsonProperty("predictive") boolean isPredictive) {

        this.label = label;
        this.description = description;
        this.groups.addAll(groups);
        this.predictive = isPredictive;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public List<ContentGroup> getGroups() {
        return groups;
    }

    public boolean getPredictive() {
        return predictive;
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Container)) return false;
        Container container = (Container) o;
        // The boolean is boxed for Objects.equals, so this is a plain value comparison. Group
        // lists match only when they hold equal groups in the same order.
        return Objects
                .equals(getLabel(), container.getLabel()) && Objects
                .equals(getDescription(), container.getDescription()) && Objects
                .equals(getGroups(), container.getGroups()) && Objects
                .equals(predictive, container.getPredictive());
    }

    @Override
    public int hashCode() {

        return Objects
                .hash(getLabel(), getDescription(), getGroups(), getPredictive());
    }

    @Override
    public String toString() {
        return "Container{"
                + "label='" + label + '\''
                + ", description='" + description + '\''
                + ", groups=" + groups
                + ", predictive=" + predictive
                + '}';
    }
}
