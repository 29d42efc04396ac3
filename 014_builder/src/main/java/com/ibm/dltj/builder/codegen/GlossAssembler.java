package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.BuilderSupport;
import com.ibm.dltj.builder.Constants;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributeInfo;
import com.ibm.dltj.builder.attributes.AttributesInfo;
import com.ibm.dltj.builder.types.AnnotationType;
import com.ibm.dltj.builder.types.AnnotationTypeData;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.types.NestedElementInfo;
import com.ibm.dltj.builder.types.TypeInfo;
import com.ibm.dltj.builder.types.TypeInfoManager;
import com.ibm.dltj.builder.uima.UimaType;

import java.util.Iterator;
import java.util.Map;

/**
 * This manages all the information collected over nested elements and
 * attributes for the purpose of building or finding dictionary
 * glosses associated with the document.
 */
class GlossAssembler {
    /**
     * Data glosses are gathered across the whole walk and compiled only in buildDataGlosses, so
     * assembleGlossData must run first.
     */
    private final DataGlossBuildMap _dataGlossInfoMap = new DataGlossBuildMap();
    private final Map<GlossName, Class<?>> _glossClassMap;
    private final BuildContext _context;
    private final BuilderSupport _support;
    private final TypeInfoManager _typeInfoManager;

    /**
     * Constructor.
     * @param context The build context.
     * @param support Support for the dictionary builder.
     * @param typeInfoManager Global information about the files and
     *   the nested elements.
     * @param glossClassMap A map of the class names for the
     *   dictionary glosses.  These classes are the Gloss
     *   subclasses for the class, after gloss generation.
     */
    GlossAssembler(BuildContext context, BuilderSupport support, TypeInfoManager typeInfoManager, Map<GlossName, Class<?>> glossClassMap) {
        _context = context;
        _support = support;
        _typeInfoManager = typeInfoManager;
        // The caller's map is shared and filled in place by both entry-gloss processing and
        // data-gloss building.
        _glossClassMap = glossClassMap;        
    }
    
    /**
     * This walks the types tree to build the auto gloss mapping file and
     * to build user glosses.
     * @throws BuildStopException If the compile step is required and an error occurs.
     * @throws DLTException If the build step fails.
     */
    void assembleGlossData() throws BuildStopException, DLTException {
        if (Log.isTraceEnabled())
            Log.logTrace("trace.dataassemble");
        
        // Only the dictionary's nested elements are walked; the dictionary element's own
        // annotations are not processed here.
        NestedElementInfo dictionary = _typeInfoManager.getGlobalNestedElementInfo().findDictionary();
        
        if (dictionary == null) {
            Log.logError("error.nodict");
            throw new BuildStopException();
        }

        // The walk starts outside any multiple element and with no UIMA subtype.
        processTypeHierarchy(dictionary,false, null);    
    }
    
    /**
     * Processes an element nested within a dictionary tree, and looks for potential
     * gloss annotations to be processed.
     * @param info Nested element info.
     * @param multiple True if the current package is nested in a multiple
     *   package.  Otherwise false.
     * @param uimaSubType The current UIMA type or subtype from which this gloss
     *   originates.
     * @throws BuildStopException If there are duplicate class names.
     * @throws DLTException If there is a problem creating entry, group, or collection
     *   glosses.
     */
    private void processTypeHierarchy(NestedElementInfo info, boolean multiple, UimaType uimaSubType) throws BuildStopException, DLTException {
        Iterator<NestedElementInfo.InfoRef> iter = info.getNestedElementInfo().values().iterator();
        
        while (iter.hasNext()) {
            NestedElementInfo.InfoRef infoRef = iter.next();
            processElementInfo(infoRef, multiple, uimaSubType);
        }
    }
    
    /**
     * Processes a dictionary element nested within a dictionary tree, and looks for potential
     * gloss annotations to be processed.
     * @param infoRef Nested element info and isMultiple flag
     * @param multiple True if the current package is nested in a multiple
     *   package.  Otherwise false.
     * @param uimaSubType The current UIMA type or subtype from which this gloss
     *   originates.
     * @throws BuildStopException If there are duplicate class names.
     * @throws DLTException If there is a problem creating entry, group, or collection
     *   glosses.
     */
    private void processElementInfo(NestedElementInfo.InfoRef infoRef, boolean multiple, UimaType uimaSubType) throws BuildStopException, DLTException {
        NestedElementInfo info = infoRef.getInfo();
        if (Log.isTraceEnabled())
            Log.logTrace("trace.datael",info.getURI(),Boolean.toString(infoRef.isMultiple()));

        // Multiple is sticky: once an enclosing reference is multiple, every descendant inherits
        // true.
        if (infoRef.isMultiple())
            multiple = true;
        
        // Entry and entry-member handling run before the UIMA subtype is read, so they do not use
        // it. Data handling runs after it, so an element's own subtype already applies to its own
        // data annotation and attributes.
        Map<AnnotationType, TypeInfo> typeInfoMap = info.getTypeInfo();

        /* Handle an entry annotation */
        if (typeInfoMap.containsKey(AnnotationType.ENTRY))
            processElementForEntry(info);
        /* Handle an entry member annotation */
        if (typeInfoMap.containsKey(AnnotationType.ENTRY_MEMBER))
            processElementForEntryMember(info);
        
        /*
         * A UIMA subtype annotation sets the UIMA type for this element
         * and everything nested in it.
         */
        if (typeInfoMap.containsKey(AnnotationType.UIMA_SUBTYPE)) {
            TypeInfo typeInfo = typeInfoMap.get(AnnotationType.UIMA_SUBTYPE);
            // This replaces the inherited subtype for this element and its descendants only;
            // siblings keep the parent's value because it is a local parameter.
            uimaSubType = typeInfo.getTypeData().getUimaType();
        }
        
        /* The dictionary can appear nested */
        if (typeInfoMap.containsKey(AnnotationType.DATA))
            processElementForData(info, multiple, uimaSubType);
        
        /* Handle any attributes */
        AttributesInfo attrInfo = info.getAttributes();
        // A missing attributes object or array is skipped.
        if (attrInfo != null && attrInfo.getAttributes() != null) {
            AttributeInfo[] attrs = attrInfo.getAttributes();
            for (int attrIndex = 0; attrIndex < attrs.length; attrIndex++)
                processAttributeForData(attrs[attrIndex], multiple, uimaSubType);
        }
        
        /* Handle nested elements and fields. */
        processTypeHierarchy(info, multiple, uimaSubType);
    }

    /**
     * This handles an element that is an entry annotation and
     * creates the necessary entry gloss.  It also attaches
     * the entry gloss class to the annotation type data.
     * @param info Current element info
     * @throws BuildStopException If the entry annotation is illegal.
     * @throws DLTException If there is an error creating a needed class.
     */
    private void processElementForEntry(NestedElementInfo info) throws BuildStopException, DLTException {
        TypeInfo typeInfo = info.getTypeInfo().get(AnnotationType.ENTRY);
        AnnotationTypeData typeData = typeInfo.getTypeData();
        GlossName glossName = getElementGlossName(info, typeData);
        
        // Non-user glosses get no generated class and nothing is recorded for them.
        if (!glossName.isUserGloss())
            return;

        Class<?> autoGlossClass; 
        
        // When no compile is needed, a class generated by an earlier run is looked up by name
        // instead.
        if (_context.isCompileRequired()) {
            EntryGlossAssembler assembler = new EntryGlossAssembler(glossName);
            assembler.assemble(info);
            // This is null if the entry collected no fields, contents or children; that null is
            // still stored below.
            autoGlossClass = assembler.buildGloss(_context, _support);
        } else
            autoGlossClass = _support.findGlossClass(glossName.getName());
        
        _glossClassMap.put(glossName, autoGlossClass);

        /* Save the class information in the type data */
        AutoGlossClassContainer autoTypeInfo = (AutoGlossClassContainer) typeInfo;
        // The cast requires the ENTRY type info to implement AutoGlossClassContainer; otherwise it
        // throws ClassCastException.
        autoTypeInfo.setAutoGlossClass(autoGlossClass);
    }

    /**
     * This handles an element that is an member annotation and
     * creates the necessary entry member gloss.  It also attaches
     * the entry member gloss class to the annotation type data.
     * @param info Current element info
     * @throws BuildStopException If the entry annotation is illegal.
     * @throws DLTException If there is an error creating a needed class.
     */
    private void processElementForEntryMember(NestedElementInfo info) throws BuildStopException, DLTException {
        TypeInfo typeInfo = info.getTypeInfo().get(AnnotationType.ENTRY_MEMBER);
        AnnotationTypeData typeData = typeInfo.getTypeData();
        GlossName glossName = getElementGlossName(info, typeData);

        if (!glossName.isUserGloss())
            return;

        Class<?> autoGlossClass; 
        
        if (_context.isCompileRequired()) {
            EntryGlossAssembler assembler = new EntryGlossAssembler(glossName);
            assembler.assemble(info);
            // Only entry members pull in groups and collections. This runs after assemble, so the
            // member's own fields are registered first.
            assembler.addEntryCollectionsAndGroups(info,_typeInfoManager);   
            autoGlossClass = assembler.buildGloss(_context, _support);
        } else 
            autoGlossClass = _support.findGlossClass(glossName.getName());
        
        _glossClassMap.put(glossName, autoGlossClass);

        /* Save the class information in the type data */
        AutoGlossClassContainer autoTypeInfo = (AutoGlossClassContainer) typeInfo;
        autoTypeInfo.setAutoGlossClass(autoGlossClass);
    }

    /**
     * This gets the gloss name from the type data, or generates one if the gloss
     * name is null.
     * @param info The element info.
     * @param typeData The type data.
     * @return The gloss name.
     */
    private GlossName getElementGlossName(NestedElementInfo info, AnnotationTypeData typeData) {
        GlossName glossName = typeData.getGlossName();
        // With no explicit name, one is generated in the com.ibm.dltj.gloss.user package from the
        // element name.
        if (glossName == null)
            glossName = new GlossName("com.ibm.dltj.gloss.user", AutoGlossBuilder.getGlossName(info.getElName()));
        
        return glossName;
    }
    
    /**
     * This handles an element that is an dictionary annotation.
     * User glosses, and cut-paste glosses with a UIMA feature, are added
     * to the data gloss map.
     * @param info Current element info
     * @param multiple If true, this element is nested within a multiple element
     * @param uimaSubType The current UIMA type or subtype from which this element
     *   originates.
     * @throws BuildStopException Duplicate gloss-class names are found without
     *   consistent multiple or UIMA type values.
     */
    private void processElementForData(NestedElementInfo info, boolean multiple, UimaType uimaSubType) throws BuildStopException {
        TypeInfo typeInfo = info.getTypeInfo().get(AnnotationType.DATA);
        AnnotationTypeData typeData = typeInfo.getTypeData();
        GlossName glossName = typeData.getGlossName();
        
        if (glossName == null)
            return;

        // User glosses are always collected. The cut-paste gloss is collected only when it carries
        // a UIMA feature, and any other non-user gloss is ignored.
        if (glossName.isUserGloss())
            _dataGlossInfoMap.addElement(typeData, multiple, uimaSubType);
        else if (glossName.equals(Constants.GLOSS_CUTPASTE) && typeData.getUimaFeature() != null)
            _dataGlossInfoMap.addElement(typeData, multiple, uimaSubType);
    }
    
    /**
     * This handles an attribute that is nested within a data field.
     * Attributes with a user gloss end up in the dictionary.
     * @param attr Attribute information.
     * @param multiple If true, this element is nested within a multiple element
     * @param uimaSubType The current UIMA type or subtype from which this element
     *   originates.
     * @throws BuildStopException If a duplicate class name is found.
     */
    private void processAttributeForData(AttributeInfo attr, boolean multiple, UimaType uimaSubType) throws BuildStopException {
        GlossName glossName = attr.getGlossName();
        if (glossName == null)
            return;
        // For attributes only user glosses are collected; cut-paste attributes are not, unlike
        // elements.
        if (glossName.isUserGloss())
            _dataGlossInfoMap.addAttribute(attr, multiple, uimaSubType);
    }
    
    /**
     * This builds all the glosses found under the dictionary subtree.
     * @throws BuildStopException If there are duplicate gloss names without consistent UIMA types or
     *  child glosses.
     * @throws DLTException If there is an error building glosses.
     */
    void buildDataGlosses() throws BuildStopException, DLTException {
        // Requires assembleGlossData to have filled the data gloss map; otherwise nothing is
        // built.
        _dataGlossInfoMap.buildGlosses(_context, _support, _glossClassMap);
    }
}
