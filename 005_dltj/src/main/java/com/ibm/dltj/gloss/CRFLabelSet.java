package com.ibm.dltj.gloss;

import java.util.List;

/**
 * A set of CRF labels, each mapped to an integer id.
 * @see CRFLabelSetGloss
 */
public interface CRFLabelSet {
    
    static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n";
    
    /**
     * The label returned for unknown labels and ids.
     */
    static final String NIL = "__nil__";
    
    /**
     * The start state label.
     */
    static final String START = "__state__";
    
    /**
     * The final state label.
     */
    static final String FINAL = "__state__";
    
    /**
     * Return the number of labels in the set.
     */
    int size();
    
    /**
     * Adds a label if the set is editable. If it is not editable,
     * unknown labels get the nil id.
     * 
     * @param label the label to add
     * 
     * @return the added or existing label's ID
     */
    int addLabel(String label);
    
    /**
     * Does not raise an exception for an unknown id.
     * @param id the label's ID
     * @return the label of the label id, or the nil label
     */
    String getLabel(int id);

    /**
     * @param label the label to find ID
     * @return the id of the label
     */
    int getId(String label);
    
    /**
     * START and FINAL are the same string, so a set keyed by label gives the start and final
     * states one shared id.
     */
    int getStartId();
    
    int getFinalId();

    /**
     * @param id a label id
     * @return true for reserved id, false for not.
     */
    boolean isReservedLabelId(int id);

    /** The label of the id, or NIL for a reserved or unknown id. */
    String getUserLabel(int id);

    /** Whether the label has an id. */
    boolean hasId(String label);
    
    /**
     * Decides whether addLabel adds unknown labels or returns the nil id.
     */
    boolean isEditable();
    
    void setEditable(boolean editable);

    /** The labels other than the nil and state labels. */
    List<String> getUserLabels();
}
