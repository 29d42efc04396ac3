/*
 * Holds the list of feature specs parsed from JSON, where they sit under the "Features" key; a
 * null or empty list is rejected when the object is built.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base data spec class
 */
public class DatasetSpec implements Serializable{

    private static final long serialVersionUID = 8565194639089448558L;

    private List<FeatureSpec> specs = new ArrayList<>();

    @JsonCreator
    public DatasetSpec(@JsonProperty("Features") List<FeatureSpec> specs){
        if(specs == null ||specs.isEmpty()){
            throw new IllegalArgumentException("missing fature name");
        }
        
        // The entries are copied into this class's own list, so later changes to the caller's list
        // have no effect here.
        this.specs.addAll(specs);
    }

    public List<FeatureSpec> getSpecs() {
        return specs;
    }

    @Override
    public String toString() {
        
        return specs.toString();
    }
}
