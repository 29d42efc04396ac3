package com.ibm.dltj.builder;

import com.ibm.dltj.builder.util.KeywordEnum;
import com.ibm.dltj.builder.util.KeywordEnumValue;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Enum class for target runtime production compatibility
 */
public class ReleaseCompatibility extends KeywordEnumValue {

    private static final long serialVersionUID = 1L;

    /**
     * This must precede the constants, since their constructors register into it in textual order.
     */
    static final KeywordEnum _enum = new KeywordEnum();

    public static final ReleaseCompatibility V53 = new ReleaseCompatibility("5.3", 5300); //$NON-NLS-1$
    public static final ReleaseCompatibility V60 = new ReleaseCompatibility("6.0", 6000); //$NON-NLS-1$

    public static final ReleaseCompatibility V61 = new ReleaseCompatibility("6.1", 6100); //$NON-NLS-1$
    public static final ReleaseCompatibility V70 = new ReleaseCompatibility("7.0", 7000); //$NON-NLS-1$
    public static final ReleaseCompatibility V7113 = new ReleaseCompatibility("7.1.1.3", 7113); //$NON-NLS-1$


    private final int _compatibility;

    private ReleaseCompatibility(String name, int compatibility) {
        super(name, _enum);

        _compatibility = compatibility;
    }

    /**
     * Given a string, find the corresponding ReleaseCompatibility enum value
     * @return ReleaseCompatibility
     */
    public static ReleaseCompatibility find(String name) {
        // Lookup uses the name exactly as given, with no lowercasing, unlike Normalization.find.
        return (ReleaseCompatibility) _enum.find(name);
    }

    /**
     * Return compatibility level for this ReleaseCompatibility value.
     * @return Compatibility level.
     */
    public int getCompatibility() {
        return _compatibility;
    }

    /**
     * Return the Enum names array.
     * @return Array of String
     */
    public static String[] getNames() {
        return _enum.getNames();
    }

    /**
     * Checks for equivalence to another object
     * @return true if this object equals the specified object 
     */
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ReleaseCompatibility) {
            result = _value == ((ReleaseCompatibility) obj)._value;
        }

        return result;
    }

    public int hashCode() {
        return _value;
    }

    // when objects are deserialized, resolve to the canonical instance
    private Object readResolve() {
        return _enum.get(_value);
    }

    /**
     * Ant accepts exactly the registered names, such as "6.1".
     */
    public static class AntAttribute extends EnumeratedAttribute {
        public String[] getValues() {
            return _enum.getNames();
        }
    }
}
