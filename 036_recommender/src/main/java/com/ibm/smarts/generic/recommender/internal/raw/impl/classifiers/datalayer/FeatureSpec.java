/*
 * Describes one dataset column: its name, its FeatureType and an optional list of option strings.
 * Jackson builds it from the JSON keys "name", "type" and "options". A missing or empty name and a
 * missing type throw IllegalArgumentException. DatasetManager matches the name against CSV header
 * names after trimming, and passes the options to the ordinal indexer for CATEGORICAL_ORDINAL
 * features.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic class for the dataset spec.
 */
public class FeatureSpec implements Serializable {

    private static final long serialVersionUID = 7081106957896229941L;

    private String name;

    private FeatureType type;

    private List<String> options = new ArrayList<>();

    @JsonCreator
    public FeatureSpec(@JsonProperty("name") String name, @JsonProperty("type")FeatureType type, @JsonProperty("options")List<String> options){
        if(name == null ||name.isEmpty()){
            throw new IllegalArgumentException("missing fature name");
        }
        if(type == null){
            throw new IllegalArgumentException("missing fature type");
        }
        this.name = name;
        this.type = type;

        // A missing options key leaves an empty list rather than null.
        if(options != null){
            this.options.addAll(options);
        }

    }

    public String getName() {
        return name;
    }

    public FeatureType getType() {
        return type;
    }

    public List<String> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // Ends with a newline, so a printed list shows one feature per line.
        return this.name + " " + this.type + " " + this.options.toString() + "\n";
    }
}
