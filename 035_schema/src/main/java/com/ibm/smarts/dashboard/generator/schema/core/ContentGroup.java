/*
 * Holds an ordered list of ChartContent entries with an optional label and description. Content
 * can be supplied at construction, read from JSON, or appended later through addContent and
 * addContents. Readers get only a read-only view of the list.
 */
package com.ibm.smarts.dashboard.generator.schema.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ContentGroup {
    private final String label;
    private final String description;
    /**
     * Grows through the add methods after construction, so equals and hashCode results change if
     * content is added while the group sits in a hash-based collection.
     */
    private final List<ChartContent> contents = new ArrayList<>();

    public ContentGroup() {
        this.label = null;
        this.description = null;
    }

    /**
     * Copies the given entries, and a null list fails in addAll. The no-argument form starts
     * empty.
     */
    public ContentGroup(List<ChartContent> contents) {
        this.label = null;
        this.description = null;
        this.contents.addAll(contents);
    }

    @JsonCreator
    public ContentGroup(@JsonProperty("label") String label,
                        @JsonProperty("description") String description,
                        @JsonProperty("contents") List<ChartContent> contents) {
        this.label = label;
        this.description = description;
        this.contents.addAll(contents);
    }

    public String getLabel() {
        return label;
    }
    public String getDescription() {
        return description;
    }
    public List<ChartContent> getContents() {
        // The view is not a copy: later additions through addContent appear in it, but callers
        // cannot modify it.
        return Collections.unmodifiableList(this.contents);
    }
    public void addContents(List<ChartContent> contents) {
        this.contents.addAll(contents);
    }
    public void addContent(ChartContent content) {
        this.contents.add(content);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentGroup)) return false;
        ContentGroup that = (ContentGroup) o;
        return Objects.equals(getLabel(), that.getLabel()) &&
                Objects.equals(getDescription(), that.getDescription()) &&
                Objects.equals(getContents(), that.getContents());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLabel(), getDescription(), getContents());
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
