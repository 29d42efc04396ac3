/*
 * Lists the three kinds of content, and toJSON writes each one as a string equal to its constant
 * name.
 */
package com.ibm.smarts.dashboard.generator.schema.core;

public enum ContentType {
    TEXT("TEXT"),
    CHART("CHART"),
    COLLECTION("COLLECTION");

    private String name;
    private ContentType(String name) {
        this.name = name;
    }
    public String toJSON() {
        return this.name;
    }
}
