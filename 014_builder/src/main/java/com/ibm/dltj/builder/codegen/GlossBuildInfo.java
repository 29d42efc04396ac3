package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.BuilderSupport;
import com.ibm.dltj.builder.Constants;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributeInfo;
import com.ibm.dltj.builder.types.AnnotationTypeData;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.uima.UimaType;
import com.ibm.dltj.gloss.MidGloss;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class holds the information necessary to build a gloss, specifically
 * which elements or data are fields, contents, and child glosses.
 */
class GlossBuildInfo {
    private final GlossName _glossName;
    /**
     * Fields and contents are kept sorted by field name, so generated members appear in a stable
     * order.
     */
    private final Map<String, MemberInfo> _fields = new TreeMap<String, MemberInfo>();
    private final Map<String, MemberInfo> _contents = new TreeMap<String, MemberInfo>();
    /**
     * A set, so adding the same child gloss twice has no effect.
     */
    private final Set<GlossName> _childGlosses = new TreeSet<GlossName>();
    /**
     * Not final because EntryGlossAssembler sets the type after construction.
     */
    private UimaType _uimaType;
    private final boolean _entry;
    
    /**
     * Constructor.
     * @param glossName Name of the gloss.
     * @param entry True only if this is an entry, entry member, entry group, or
     *  entry collection.
     * @param uimaType UIMA type associated with the gloss, or null if
     *   there is none.
     */
    GlossBuildInfo(GlossName glossName, boolean entry, UimaType uimaType) {
        _glossName = glossName;
        _entry = entry;
        _uimaType = uimaType;
    }
    
    /**
     * Getter for gloss name.
     * @return Gloss name.
     */
    GlossName getGlossName() {
        return _glossName;
    }
    
    /**
     * This returns a source writer object for writing the data
     * associated with this gloss to a source file.
     * @return Source writer.
     * @throws BuildStopException If there is a logging error.
     */
    IGlossSourceWriter getSourceWriter() throws BuildStopException {
        // The cut-paste gloss has its own source writer; every other gloss uses the auto type
        // source.
        if (_glossName.equals(Constants.GLOSS_CUTPASTE))
            return new CutPasteGlossSource(this);

        return new AutoGlossTypeSource(this);
    }
    
    /**
     * Adds a field to the gloss.  The field is identified by the
     * field name.
     * @param attr Attribute information.
     * @param multiple If true, this element is nested within a multiple element
     * @throws BuildStopException If there is a logging error, or the field was
     *   already added to the gloss.
     */
    void addField(AttributeInfo attr, boolean multiple) throws BuildStopException {
        if (Log.isTraceEnabled())
            Log.logTrace("trace.addfield",attr.getElName(),attr.getFieldName());

        String fieldName = attr.getFieldName();
        // Fields and contents share one name space, so a name already used in either map is
        // rejected.
        if (_fields.containsKey(fieldName) || _contents.containsKey(fieldName)) {
            Log.logError("error.dupfield",fieldName, _glossName);
            throw new BuildStopException();
        }

        // The multiple flag is recorded per member here, unlike the per-gloss flag in
        // DataGlossBuildMap.
        _fields.put(fieldName, new AutoGlossBuilder.AttributeMemberInfo(attr, multiple));
    }
    
    /**
     * Adds a contents field to the gloss.  The field is identified by the
     * field name.
     * @param typeData Element type information.
     * @param multiple If this element is nested within a multiple element, the
     *   value is true.
     * @throws BuildStopException If there is a logging error, or the field was
     *   already added to the gloss.
     */
    void addContents(AnnotationTypeData typeData, boolean multiple) throws BuildStopException {
        if (Log.isTraceEnabled())
            Log.logTrace("trace.addcontent",typeData.getElName(),typeData.getFieldName());

        String fieldName = typeData.getFieldName();
        // The same shared-name check as addField applies, so an attribute and an element cannot
        // both use one field name.
        if (_fields.containsKey(fieldName) || _contents.containsKey(fieldName)) {
            Log.logError("error.dupfield",fieldName, _glossName);
            throw new BuildStopException();
        }

        _contents.put(fieldName, new AutoGlossBuilder.ElementInfo(typeData, multiple));        
    }
    
    /**
     * Adds a child gloss to this gloss.
     * @param glossName The name of the child gloss.
     */
    void addChildGloss(GlossName glossName) {
        if (Log.isTraceEnabled())
            Log.logTrace("trace.addchild",glossName);

        _childGlosses.add(glossName);
    }
    
    /**
     * Builds a gloss and returns the resulting class.
     * @param context The build context.
     * @param support Support for the builder.
     * @return The newly created class.
     * @throws BuildStopException If there is a compilation error.
     * @throws DLTException If the class cannot be loaded.
     */
    Class<?> buildGloss(BuildContext context, BuilderSupport support) throws BuildStopException, DLTException {
        // Build gloss, if there is anything to build for it.
        if (context.isCompileRequired()) {
            // With nothing collected, no class is compiled and null is returned; callers store
            // that null as the gloss class.
            if (_fields.isEmpty() && _contents.isEmpty() && _childGlosses.isEmpty())
                return null;
            AutoGlossBuilder autoGloss = new AutoGlossBuilder();
            return autoGloss.compileGloss(this, context, support);
        }
        // When not compiling, the class is looked up by name even if nothing was collected.
        return support.findGlossClass(_glossName.getName());
    }
    
    /**
     * Returns true if this gloss has children, and should thus inherit from
     * MidGloss.
     */
    boolean hasChildGlosses() {
        return !_childGlosses.isEmpty();
    }
    
    /**
     * Returns the super class for this class, taking the child classes
     * and standard glosses into account.
     * @return MidGloss.class, Gloss.class, or a standard gloss.
     */
    Class<?> getSuperClass() throws BuildStopException {
        // Child glosses take precedence, so MidGloss is used even for a standard gloss name.
        if (hasChildGlosses())
            return MidGloss.class;
        
        if (!_glossName.isStandardGloss())
            return Gloss.class;
        
        try {
            // For a standard gloss, the gloss name is itself a loadable class name and that class
            // becomes the superclass.
            return Class.forName(_glossName.getName());
        } catch (ClassNotFoundException e) {
            Log.logError("error.class", _glossName.getName());
            throw new BuildStopException();
        }
    }
    
    /**
     * Getter for contents.
     * @return Contents.
     */
    Map<String,MemberInfo> getContents() {
        // Returns the internal map, so changes made by callers affect this gloss.
        return _contents;
    }

    /**
     * Getter for fields.
     * @return Fields
     */
    Map<String,MemberInfo> getFields() {
        return _fields;
    }
    
    /**
     * Getter for UIMA type.
     * @return UIMA type, or null if there is none.
     */
    UimaType getUimaType() {
        return _uimaType;
    }
    
    /**
     * Setter for UIMA type.
     * @param uimaType New UIMA type.
     */
    void setUimaType(UimaType uimaType) {
        _uimaType = uimaType;
    }

    /**
     * Returns true if this gloss build info is an entry gloss.
     * @return True if entry gloss, else false.
     */
    boolean isEntry() {
        return _entry;
    }
}
