package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.langware.annotator.Copyright;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.cas.impl.LowLevelCAS;

/**
 * The FSEntry class connects a feature structure with deferred attributes.
 */
@Copyright("\n\n(C) Copyright Example Company 2006, 2012.\n\n")
@SuppressWarnings({ "nls" })
class FSEntry {

    private final String                            _typeName;
    private final int                               _fs;
    // Null until the first child is recorded. The TreeMap makes features get linked in name order.
    private Map<String, Collection<Integer>>        _arrayValues;

    /**
     * FSEntry.
     *
     * @param typeName
     *            The type of the FS, to be used while looking up child-feature names.
     * @param fs
     *            The FS.
     */
    FSEntry(String typeName,
            int fs) {
        _typeName = typeName;
        _fs = fs;
    }

    /**
     *
     * @return the type name for this {@code FSEntry}
     */
    String getTypeName() {
        return _typeName;
    }

    /**
     *
     * @return the FS for this {@code FSEntry}
     */
    int getFS() {
        return _fs;
    }

    /**
     * Associate an FS List item with this FS.
     *
     * @param featureName
     *            The feature name associated with this FS.
     * @param fs
     *            The FS.
     */
    void addPendingArrayValue(String featureName,
                              int fs) {
        if (_arrayValues == null) {
            _arrayValues = new TreeMap<String, Collection<Integer>>();
        }
        Collection<Integer> values = _arrayValues.get(featureName);
        if (values == null) {
            values = new ArrayList<Integer>();
            _arrayValues.put(featureName, values);
        }
        // Children keep their order of addition, which becomes their index order in the FSArray.
        values.add(fs);
    }

    /**
     * Link all the pending array values to this FS.
     *
     * @param typeManager
     *            The type manager (to get type and feature codes)
     * @param cas
     *            The low-level CAS interface.
     * @param checkGenericTypes
     *            Should we check for invalid type assignments?
     * @throws AnnotateException
     *             is there's a problem looking up a type or feature name.
     */
    void addArrays(TypeManager typeManager,
                   LowLevelCAS cas,
                   boolean checkGenericTypes) throws AnnotateException {
        // An FS with no recorded children gets no array features.
        if (_arrayValues == null) {
            return;
        }

        for (Map.Entry<String, Collection<Integer>> entry : _arrayValues.entrySet()) {
            addArray(typeManager, cas, entry, checkGenericTypes);
        }
    }

    /**
     * Link the pending array values of a single feature to this FS.
     *
     * @param typeManager
     *            The type manager (to get type and feature codes)
     * @param cas
     *            The low-level CAS interface.
     * @param entry
     *            A single map entry, mapping feature names to list elements.
     * @param checkGenericTypes
     *            Should we check for invalid type assignments?
     * @throws AnnotateException
     *             is there's a problem looking up a type or feature name.
     */
    private void addArray(TypeManager typeManager,
                          LowLevelCAS cas,
                          Map.Entry<String, Collection<Integer>> entry,
                          boolean checkGenericTypes) throws AnnotateException {
        String featureName = entry.getKey();
        Collection<Integer> value = entry.getValue();

        int arrayIdx = 0;
        // The array is sized to the child count: 3 children give an FSArray of length 3 filled at
        // indexes 0 to 2.
        int arrAddr = cas.ll_createArray(typeManager.getFsArrayTypeCode(), value.size(),
            checkGenericTypes);
        for (Integer fs : value) {
            cas.ll_setRefArrayValue(arrAddr, arrayIdx++, fs.intValue(), checkGenericTypes);
        }
        // The feature is resolved against this entry's type name, as with the setter methods.
        int featureCode = typeManager.getFeatureCode(this, featureName);
        cas.ll_setRefValue(_fs, featureCode, arrAddr, checkGenericTypes);
    }
}
