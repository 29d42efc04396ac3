/*
 * Defines a fixed set of named dictionary formats, each of which chooses the processor that
 * handles surface-form data. Each format returns a test processor when the build context's
 * operation is TEST, and a build processor otherwise. The formats are created once as static
 * constants, and each passes its name and the shared keyword table to the superclass. Lookup by
 * name, the Ant attribute values, equality, hashing and deserialization all rely on that shared
 * table or on the numeric value it is built with.
 */
package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildOperation;
import com.ibm.dltj.builder.types.TypeInfoSupport;
import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Class to represent a dictionary format.
 */
public abstract class BuildFormat extends KeywordEnumValue {

    private static final long serialVersionUID = 1L;

    /**
     * Declared before the format constants because static fields initialize in textual order, so
     * this must already be set when their constructors pass it to the superclass.
     */
    static final KeywordEnum _enum = new KeywordEnum();

    private static class WordBuildFormat extends BuildFormat {
        private static final long serialVersionUID = 1L;

        WordBuildFormat() {
            super("word");
        }

        public FormatProcessor getProcessor(TypeInfoSupport support) {
            if (support.getBuildContext().isOperation(BuildOperation.TEST)) {
                return new TestWord(support);
            }
            return new ProcessWord(support);
        }
    }

    private static class MultiWordBuildFormat extends BuildFormat {
        private static final long serialVersionUID = 1L;

        MultiWordBuildFormat() {
            super("mw");
        }

        public FormatProcessor getProcessor(TypeInfoSupport support)
                throws DLTException {
            // Multi-word testing reuses the multi-word parsing path, but collects results into a
            // separate test dictionary support instead of the real one.
            if (support.getBuildContext().isOperation(BuildOperation.TEST)) {
                return new TestMultiWord(support);
            }
            return new ProcessMultiWord(support);
        }
    }

    /** OOV processing */
    private static class OOVBuildFormat extends BuildFormat {
        private static final long serialVersionUID = 1L;

        OOVBuildFormat() {
            super("oov");
        }

        public FormatProcessor getProcessor(TypeInfoSupport support) {
            if (support.getBuildContext().isOperation(BuildOperation.TEST)) {
                return new TestOOV(support);
            }
            return new ProcessOOV(support);
        }
    }

    /** Minimal OOV processing */
    private static class OOVMinimalBuildFormat extends BuildFormat {
        private static final long serialVersionUID = 1L;

        OOVMinimalBuildFormat() {
            super("oovminimal");
        }

        public FormatProcessor getProcessor(TypeInfoSupport support) {
            if (support.getBuildContext().isOperation(BuildOperation.TEST)) {
                // In test mode the minimal variant uses the same TestOOV as the full OOV format;
                // only the build processor differs.
                return new TestOOV(support);
            }
            return new ProcessOOVMinimal(support);
        }
    }

    public static final BuildFormat WORD = new WordBuildFormat();
    public static final BuildFormat MULTI_WORD = new MultiWordBuildFormat();
    public static final BuildFormat OOV = new OOVBuildFormat();
    public static final BuildFormat OOV_MINIMAL = new OOVMinimalBuildFormat();

    /**
     * Used by Ant as the attribute value for a format's name.
     */
    public static class AntAttribute extends EnumeratedAttribute {

        public String[] getValues() {
            // Ant takes these as the only accepted values, so any name held in the shared table is
            // valid in a build file.
            return _enum.getNames();
        }
    }

    /**
     * Package-private constructor as only recognized instances are used.
     * 
     * @param name of an instance.
     */
    BuildFormat(String name) {
        super(name, _enum);
    }

    /**
     * Returns the write processor for this format type.
     * 
     * @param support The TypeInfoSupport instance to be used by the Processor.
     * @return Instance of the format processor.
     * @throws DLTException
     */
    public abstract FormatProcessor getProcessor(TypeInfoSupport support)
            throws DLTException;

    public static BuildFormat find(String name) {
        // The cast assumes that every entry in the shared table is a BuildFormat.
        return (BuildFormat) _enum.find(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.builder.util.KeywordEnumValue#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof BuildFormat) {
            // Only the numeric value is compared, so two distinct objects with the same value,
            // such as a constant and a deserialized copy, count as equal.
            result = _value == ((BuildFormat) obj)._value;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.builder.util.KeywordEnumValue#hashCode()
     */
    public int hashCode() {
        // Returns the same value that equals compares, which keeps hashing consistent with
        // equality.
        return _value;
    }

    private Object readResolve() {
        // Deserialization swaps the read object for the instance the shared table holds for its
        // value.
        return _enum.get(_value);
    }
}
