package com.ibm.talent.jfst.symbol.test;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;

/**
 * Abstract super class for MiniTest objects that deal with features of
 * FeatureStructures.
 */
public abstract class MiniTest4FeatureStructure extends MiniTest {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor Ltd. 2006, 2013.\n\n" ;
    }

    /**
     * The type of the FeatureStructure the tests will look at
     */
    protected Type uimaType;

    /**
     * The Feature of the FeatureStrucure the test will look at
     */
    protected Feature uimaFeature;

    /**
     * Default constructor, doesn't initialize anything.
     */
    public MiniTest4FeatureStructure() {
        super();
    }

    /**
     * Copy Constructor.
     *
     * @param other
     *          Another MiniTest4FeatureStructure to copy.
     */
    public MiniTest4FeatureStructure(MiniTest4FeatureStructure other) {
        // Shares the other test's Type and Feature references rather than creating new ones.
        super(other);
        this.uimaType = other.uimaType;
        this.uimaFeature = other.uimaFeature;
        return;
    }

    /**
     * Constructor setting the Type and the Feature to look at.
     *
     * @param type
     *          The uimaType of the FeatureStructures to be looked at
     * @param feature
     *          The uimaFeature of the FeatureStructures to be looked at
     */
    public MiniTest4FeatureStructure(Type type, Feature feature) {
        super();
        this.uimaType = type;
        this.uimaFeature = feature;
        return ;
    }

    /**
     * This overloads rather than overrides equals, so it runs only when the argument's static type
     * is MiniTest4FeatureStructure. It then requires the superclass check to pass and both feature
     * and type to be equal, with null matching only null.
     */
    public boolean equals(MiniTest4FeatureStructure other) {
        if (!super.equals(other)) {
            return false;
        }
        if (this.uimaFeature == null) {
            if (other.uimaFeature != null) {
                return false;
            }
        } else if (!this.uimaFeature.equals(other.uimaFeature)) {
            return false;
        }
        if (this.uimaType == null) {
            if (other.uimaType != null) {
                return false;
            }
        } else if (!this.uimaType.equals(other.uimaType)) {
            return false;
        }
        return true;
    }

    @Override
    protected String _toString() {
        StringBuilder result = new StringBuilder();
        result.append(super._toString());
        result.append(", uimaType=");
        // Prints the type and feature names rather than the objects, and the literal "null" when a
        // field is unset.
        result.append((this.uimaType == null) ? "null" : this.uimaType.getName());
        result.append(", uimaFeature=");
        result.append((this.uimaFeature == null) ? "null" : this.uimaFeature.getName());
        return result.toString();
    }

    /**
     * Getter for the uimaType.
     *
     * @return A Type representing the uimaType of the STIA
     */
    public Type getFSType() {
        // Null when the default constructor was used and no subclass assigned a type.
        return uimaType;
    }
}
