package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.BuilderSupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributeInfo;
import com.ibm.dltj.builder.attributes.AttributesInfo;
import com.ibm.dltj.builder.types.AnnotationType;
import com.ibm.dltj.builder.types.AnnotationTypeData;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.types.NestedElementInfo;
import com.ibm.dltj.builder.types.TypeInfo;
import com.ibm.dltj.builder.types.TypeInfoManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An object of this type is used to build one of the entry-supporting glosses,
 * that is an entry gloss, entry member gloss, or group or collection gloss.
 * All these have similar structure.
 */
class EntryGlossAssembler {
    private final GlossBuildInfo _buildInfo;

    /**
     * Creates an entry gloss assembler for a given gloss, presumably the name of an
     * entry, entry member, or group or collection.
     * @param glossName The gloss name the assembler will work on.
     */
    EntryGlossAssembler(GlossName glossName) {
        // An entry-kind gloss with no UIMA type yet; assemble sets the type from the element.
        _buildInfo = new GlossBuildInfo(glossName, true, null);        
    }

    /**
     * This adds all the fields values and child glosses for the given nested element
     * info.
     * @param info The nested element info.
     * @throws BuildStopException If there is an error logging.
     */
    void assemble(NestedElementInfo info) throws BuildStopException {
        if (Log.isTraceEnabled())
            Log.logTrace("trace.entryassemble", info.getURI());
        
        // The type is set before any fields are gathered and replaces any earlier value if
        // assemble is called again.
        _buildInfo.setUimaType(info.findUimaTypeForElement());

        // The entry element is wrapped as non-multiple, so only nested references marked multiple
        // make their fields multiple.
        processElementInfo(new NestedElementInfo.InfoRef(info,false), false);
    }

    /**
     * This processes the nested element info (e.g. an entry annotation); it looks at the 
     * attributes of the fields and processes any dictionary annotations.  It also
     * processes the hierarchy nested element types. 
     * @param infoRef Element info and isMultiple flag
     * @param multiple If this is nested within a multiple element, true; otherwise false
     * @throws BuildStopException If there is an error logging, or illegal or duplicate fields
     *    are found.
     */
    private void processElementInfo(NestedElementInfo.InfoRef infoRef, boolean multiple) throws BuildStopException {
        NestedElementInfo info = infoRef.getInfo();
        if (Log.isTraceEnabled())
            Log.logTrace("trace.entryel",info.getURI(), Boolean.toString(infoRef.isMultiple()));

        // Once set, multiple stays true for this element and everything below it because it is
        // passed down, and it is never cleared deeper in the tree.
        if (infoRef.isMultiple())
            multiple = true;
        
        Map<AnnotationType, TypeInfo> typeInfoMap = info.getTypeInfo();

        /* Handle dictionary annotation */
        if (typeInfoMap.containsKey(AnnotationType.DATA))
            processElement(info, multiple);
        
        /* Handle attributes */
        AttributesInfo attrInfo = info.getAttributes();
        // An element may have no attributes object, or an object without an array; both cases are
        // skipped.
        if (attrInfo != null && attrInfo.getAttributes() != null) {
            AttributeInfo[] attrs = attrInfo.getAttributes();
            for (int attrIndex = 0; attrIndex < attrs.length; attrIndex++)
                processAttribute(attrs[attrIndex], multiple);
        }

        /* Process nested elements */
        processTypeHierarchy(info, multiple);        
    }

    
    /**
     * This processes a dictionary annotation for an entry annotation.
     * If the element contains a gloss class name, it is a child gloss.
     * Otherwise, it is a field for the entry annotation.
     * @param info The element info.
     * @param multiple If this is nested within a multiple element, true; otherwise false
     * @throws BuildStopException If there is an error logging.
     */
    private void processElement(NestedElementInfo info, boolean multiple) throws BuildStopException {
        TypeInfo typeInfo = info.getTypeInfo().get(AnnotationType.DATA);
        AnnotationTypeData typeData = typeInfo.getTypeData();
        GlossName glossName = typeData.getGlossName();
        // A data annotation without a gloss name becomes contents of this entry gloss. A named one
        // is only recorded as a child gloss, and its own fields are collected elsewhere.
        if (glossName == null) {
            _buildInfo.addContents(typeData,multiple);
        } else
            _buildInfo.addChildGloss(glossName);
    }
    
    /**
     * This processes an attribute for an entry.
     * If the attribute contains a gloss class name, it is a child gloss.
     * Otherwise, it is a field for the entry annotation.
     * @param attr The attribute info.
     * @param multiple If this is nested within a multiple element, true; otherwise false
     * @throws BuildStopException If there is an error logging.
     */
    private void processAttribute(AttributeInfo attr, boolean multiple) throws BuildStopException {
        // Only attributes carrying a data annotation contribute to an entry gloss.
        if (!attr.hasAnnotationType(AnnotationType.DATA))
            return;

        GlossName glossName = attr.getGlossName();
        if (glossName == null)
            _buildInfo.addField(attr,multiple);
        else 
            _buildInfo.addChildGloss(glossName);
    }

    /**
     * This processes any nested child elements looking for fields and
     * child glosses.
     * @param info Element info.
     * @param multiple If this is nested within a multiple element, true; otherwise false
     * @throws BuildStopException If there is an error logging or duplicate field names are found.
     */
    private void processTypeHierarchy(NestedElementInfo info, boolean multiple) throws BuildStopException {
        Iterator<NestedElementInfo.InfoRef> iter = info.getNestedElementInfo().values().iterator();

        while (iter.hasNext()) {
            NestedElementInfo.InfoRef nestedInfoRef = iter.next();
            // The recursion goes as deep as the element nesting, and the multiple flag inherited
            // so far is passed down.
            processElementInfo(nestedInfoRef, multiple);
        }
    }

    /**
     * Adds all entry collections and groups to this gloss.  An entry collection or entry group
     * gloss does not have its own entry annotation; it refers directly to one or more entry
     * members.  Therefore, we must search all entry members looking for entry members that
     * refer to this gloss.
     * @param info This is the element info for the original element.
     * @param typeInfoManager Access to the global entry information.
     * @throws BuildStopException If there is an error logging.
     */
    void addEntryCollectionsAndGroups(NestedElementInfo info, TypeInfoManager typeInfoManager) throws BuildStopException {
        List<NestedElementInfo> groupsAndCollections = typeInfoManager.findEntryCollectionAndGroupsFor(info.getURI());
        // A null or empty list means no group or collection refers to this entry member.
        if (groupsAndCollections == null || groupsAndCollections.isEmpty())
            return;
        
        if (Log.isTraceEnabled())
            Log.logTrace("trace.assementrycoll", info.getURI());

        /* Process the group or collection as a normal element */        
        Iterator<NestedElementInfo> iter = groupsAndCollections.iterator();
        while (iter.hasNext()) {
            NestedElementInfo groupOrColl = iter.next();
            // Each group or collection is walked as a fresh non-multiple root. Its fields land in
            // this same gloss, so a name already used by the member raises the duplicate-field
            // error.
            processElementInfo(new NestedElementInfo.InfoRef(groupOrColl, false), false);
        }
    }

    /**
     * This builds the gloss and returns the new gloss class.
     * @param context The build context.
     * @param support Support for the dictionary builder.
     * @return The newly created class.
     * @throws BuildStopException If there is a compilation error.
     * @throws DLTException If the class cannot be loaded.
     */
    Class<?> buildGloss(BuildContext context, BuilderSupport support) throws BuildStopException, DLTException {
        // This may be null when compiling and nothing was collected for the gloss.
        return _buildInfo.buildGloss(context, support);
    }
}
