/*
 * Dictionary file formats the annotator can load, each with the string used in its fileType
 * parameter.
 */
package com.ibm.langware.custom.dictionary.parser;

public enum DictionaryResourceType {

    CSV("CSV");

    private final String value;

    DictionaryResourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the string value; null input or no match returns null.
     */
    public static DictionaryResourceType fromValue(String value) {
        if (value != null) {
            for (DictionaryResourceType type : DictionaryResourceType.values()) {
                if (value.equals(type.value)) {
                    return type;
                }
            }
        }
        return null;
    }
}
