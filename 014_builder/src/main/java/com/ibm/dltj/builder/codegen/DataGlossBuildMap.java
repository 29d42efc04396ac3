package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.BuilderSupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributeInfo;
import com.ibm.dltj.builder.types.AnnotationTypeData;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.uima.UimaType;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is a map from gloss name to information to build dictionary glosses,
 * and serves as an aggregator of those glosses.
 */
class DataGlossBuildMap {
    /**
     * TreeMap keeps glosses ordered by GlossName, so buildGlosses builds them in that order
     * whatever order the types were walked in; GlossName keys must be comparable and non-null.
     */
    private final Map<GlossName, GlossBuildInfoRef> _glossBuildInfoMap = new TreeMap<GlossName, GlossBuildInfoRef>();

    /**
     * Adds an attribute to the data gloss.
     * @param attr An attribute.
     * @param multiple If this attribute is nested inside a multiple element, the
     *   value is true.
     * @param uimaSubType The current UIMA type or subtype.
     * @throws BuildStopException If there is a conflict or a duplicate field.
     */
    void addAttribute(AttributeInfo attr, boolean multiple, UimaType uimaSubType) throws BuildStopException {
        GlossBuildInfo info = getGlossBuildInfo(attr.getGlossName(),multiple, uimaSubType);
        // The multiple flag is tracked per gloss in the GlossBuildInfoRef, so the field itself is
        // always added with false.
        info.addField(attr, false);
    }

    /**
     * Adds an element to the data gloss.
     * @param typeData An annotation type data.
     * @param multiple If this element is nested inside a multiple element, the
     *   value is true.
     * @param uimaSubType The current UIMA type or subtype.
     * @throws BuildStopException If there is a conflict or a duplicate field.
     */
    void addElement(AnnotationTypeData typeData, boolean multiple, UimaType uimaSubType) throws BuildStopException {
        GlossBuildInfo info = getGlossBuildInfo(typeData.getGlossName(),multiple, uimaSubType);
        info.addContents(typeData, false);
    }

    /**
     * Retrieves the gloss build info object for this gloss, creating one if necessary.
     * The purpose of this method is to allow for creation of the map information by
     * walking over annotation types out of order.
     * 
     * If several different UIMA types are found to contain the same data gloss,
     * it is an error.
     * 
     * @param glossName The name of the (user) gloss.
     * @param multiple This is true if the gloss is contained by a multiple element.  It is
     *   an error if an earlier occurrence of the same gloss had a different value.
     * @param uimaSubType The current UIMA type or subtype.
     * @return The gloss build info object.
     */
    private GlossBuildInfo getGlossBuildInfo(GlossName glossName, boolean multiple, UimaType uimaSubType) throws BuildStopException {
        GlossBuildInfoRef info = _glossBuildInfoMap.get(glossName);
        if (info == null) {
            // The first occurrence fixes both the multiple flag and the UIMA type that every later
            // occurrence of this gloss name must match; the build info is created as a non-entry
            // gloss.
            info = new GlossBuildInfoRef(new GlossBuildInfo(glossName, false, uimaSubType),multiple);
            _glossBuildInfoMap.put(glossName, info);
        } else {
            // A gloss reached once inside a multiple element and once outside one stops the build.
            if (multiple != info.isMultiple()) {
                Log.logError("error.multconflict",glossName);
                throw new BuildStopException();
            }
            
            // This is an identity comparison, so a later occurrence must carry the same UimaType
            // instance, or null if the first occurrence had none.
            if (uimaSubType != info.getBuildInfo().getUimaType()) {
                Log.logError("error.uimatypeconflict",glossName);
                throw new BuildStopException();
            }
        }
        return info.getBuildInfo();
    }

    /**
     * This builds glosses for all the dictionary glosses in the map.
     * @param context The build context.
     * @param support Support for the dictionary builder.
     * @param glossClassMap This is a map of gloss names to gloss classes.  This method adds all
     *   gloss names and their classes to the map.
     * @throws BuildStopException If there is a logging error.
     * @throws DLTException If there is an error creating the class instances.
     */
    void buildGlosses(BuildContext context, BuilderSupport support, Map<GlossName, Class<?>> glossClassMap) throws BuildStopException, DLTException {
        Iterator<GlossBuildInfoRef> iter = _glossBuildInfoMap.values().iterator();

        while (iter.hasNext()) {
            GlossBuildInfoRef infoRef = iter.next();
            GlossBuildInfo info = infoRef.getBuildInfo();
            // Every map entry received at least one field or contents when it was created, so the
            // gloss is not skipped as empty.
            Class<?> glossClass = info.buildGloss(context, support);
            // Any class already stored under this gloss name in the caller's map is replaced.
            glossClassMap.put(info.getGlossName(), glossClass);
        }
    }

    
    /** 
     * This structure records both the gloss build info, and whether this gloss
     * is or is not nested inside a multiple element.
     */
    private static class GlossBuildInfoRef {
        private final GlossBuildInfo _buildInfo;
        private final boolean _multiple;
        
        GlossBuildInfoRef(GlossBuildInfo buildInfo, boolean multiple) {
            _buildInfo = buildInfo;
            _multiple = multiple;
        }
        
        GlossBuildInfo getBuildInfo() {
            return _buildInfo;
        }
        
        boolean isMultiple() {
            return _multiple;
        }
    }
}
