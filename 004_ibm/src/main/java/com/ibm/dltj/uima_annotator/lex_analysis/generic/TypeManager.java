package com.ibm.dltj.uima_annotator.lex_analysis.generic;

import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.util.Map;
import java.util.TreeMap;

import org.apache.uima.cas.impl.LowLevelTypeSystem;

/**
 * The TypeManager class caches type and feature codes and provides the FS array feature type code.
 */
@Copyright("\n\n(C) Copyright Example Company 2006, 2012.\n\n")
@SuppressWarnings("nls")
class TypeManager {

    private final LowLevelTypeSystem           _lowTypeSys;
    /**
     * Codes are cached only after a successful lookup, so a missing name is looked up in the type
     * system again on every call.
     */
    private final Map<String, Integer>         _typeCodeMap    = new TreeMap<String, Integer>();
    private final Map<String, Integer>         _featureCodeMap = new TreeMap<String, Integer>();
    private final int                          _fsArrayTypeCode;
    // These feature codes are often needed, so do the lookups right here.
    private final int                          _beginFeatureCode;
    private final int                          _endFeatureCode;
    private final int                          _sofaFeatureCode;

    /**
     * Initialize the {@code int} type and feature codes.
     *
     * @param lowTypeSys
     *            The Low Level Type System interface.
     */
    TypeManager(LowLevelTypeSystem lowTypeSys) {
        _lowTypeSys = lowTypeSys;
        // Looked up once per manager. FSEntry.addArray uses it for every child array.
        _fsArrayTypeCode = lowTypeSys.ll_getCodeForTypeName("uima.cas.FSArray");

        // These feature codes are often needed, so do the lookups right here
        _beginFeatureCode = lowTypeSys.ll_getCodeForFeatureName("uima.tcas.Annotation:begin");
        _endFeatureCode = lowTypeSys.ll_getCodeForFeatureName("uima.tcas.Annotation:end");
        _sofaFeatureCode = lowTypeSys.ll_getCodeForFeatureName("uima.tcas.Annotation:sofa");
    }

    /**
     *
     * @return the type code for the {@code FSArray} type name.
     */
    int getFsArrayTypeCode() {
        return _fsArrayTypeCode;
    }

    /**
     * Gets the type code from the Type system or a cached type code value by type name.
     *
     * @param typeName
     *            The name of the UIMA type to look up.
     * @return the type code
     * @throws AnnotateException
     *             If no type code can be found.
     */
    int getTypeCode(String typeName) throws AnnotateException {
        Integer typeCodeValue = _typeCodeMap.get(typeName);
        if (typeCodeValue != null) {
            return typeCodeValue.intValue();
        }

        int typeCode = _lowTypeSys.ll_getCodeForTypeName(typeName);

        // A code of 0 or less is treated as not found.
        if ((typeCode <= 0)) {
            throw new AnnotateException(Messages.getFormattedMessage(
                Messages.MessageKeys.TypeManager__notypecode__SEVERE.name(), typeName));
        }
        _typeCodeMap.put(typeName, typeCode);
        return typeCode;
    }

    /**
     * Gets a feature code by type name and feature name.
     *
     * @param fsEntry
     *            The feature structure entry used to identify the feature
     * @param featureName
     *            The shortname of the feature of interest.
     * @return the feature code for the feature
     * @throws AnnotateException
     *             If no feature code can be found.
     */
    int getFeatureCode(FSEntry fsEntry,
                       String featureName) throws AnnotateException {
        // The cache key is the full name, e.g. type "uima.tt.SynonymAnnotation" and feature
        // "synonyms" give "uima.tt.SynonymAnnotation:synonyms".
        String typeFeatureName = fsEntry.getTypeName() + ':' + featureName;
        Integer featureCodeValue = _featureCodeMap.get(typeFeatureName);
        if (featureCodeValue != null) {
            return featureCodeValue.intValue();
        }

        int featureCode = _lowTypeSys.ll_getCodeForFeatureName(typeFeatureName);
        if ((featureCode <= 0)) {
            throw new AnnotateException(Messages.getFormattedMessage(
                Messages.MessageKeys.TypeManager__nofeaturecode__SEVERE.name(), typeFeatureName));
        }
        _featureCodeMap.put(typeFeatureName, featureCode);
        return featureCode;
    }

    /**
     * Gets a feature code by type code and feature name.
     *
     * @param typeCode
     *            The type code.
     * @param featureName
     *            The shortname of the feature of interest.
     * @return the feature code for the feature
     * @throws AnnotateException
     *             If no feature code can be found.
     */
    int getFeatureCode(int typeCode,
                       String featureName) throws AnnotateException {
        // The type code is turned back into a name, so both overloads share the same full-name
        // cache keys.
        String typeName = _lowTypeSys.ll_getTypeForCode(typeCode).getName();
        String typeFeatureName = typeName + ':' + featureName;

        Integer featureCodeValue = _featureCodeMap.get(typeFeatureName);
        if (featureCodeValue != null) {
            return featureCodeValue.intValue();
        }

        int featureCode = _lowTypeSys.ll_getCodeForFeatureName(typeFeatureName);
        // As with the entry overload, a code of 0 or less means the type has no such feature.
        if ((featureCode <= 0)) {
            throw new AnnotateException(Messages.getFormattedMessage(
                Messages.MessageKeys.TypeManager__nofeaturecode__SEVERE.name(), typeFeatureName));
        }
        _featureCodeMap.put(typeFeatureName, featureCode);
        return featureCode;
    }

    /**
     *
     * @return the feature code for the {@code begin} feature
     */
    int getBeginFeatureCode() {
        return _beginFeatureCode;
    }

    /**
     *
     * @return the feature code for the {@code end} feature
     */
    int getEndFeatureCode() {
        return _endFeatureCode;
    }

    /**
     *
     * @return the feature code for the {@code sofa} feature
     */
    int getSofaFeatureCode() {
        return _sofaFeatureCode;
    }
}
