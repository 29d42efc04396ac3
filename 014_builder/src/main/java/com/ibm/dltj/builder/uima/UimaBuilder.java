package com.ibm.dltj.builder.uima;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributeInfo;
import com.ibm.dltj.builder.attributes.AttributesInfo;
import com.ibm.dltj.builder.types.AnnotationType;
import com.ibm.dltj.builder.types.NestedElementInfo;
import com.ibm.dltj.builder.types.NestedElementInfo.InfoRef;
import com.ibm.dltj.builder.types.TypeInfo;
import com.ibm.dltj.builder.types.TypeInfoManager;
import com.ibm.dltj.builder.util.IndentedPrintWriter;
import com.ibm.dltj.builder.xml.XmlTag;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Uima builder
 * 
 */
public class UimaBuilder {
    // entries
    private UimaTypeSystem _typeSystem = null;
    private NestedElementInfo _typeSystemEl = null;
    /**
     * Keyed by type name, so the types are written and listed in sorted name order, and a repeated
     * name can be detected before it is inserted.
     */
    private final Map<String, UimaTypeData> _typesMap = new TreeMap<String, UimaTypeData>();

    // build context
    private final BuildContext _context;
    private final TypeInfoManager _typeInfoManager;

    // output
    private static final int INDENT = 2;
    private static final String XMLNS = "http://uima.apache.org/resourceSpecifier";

    public UimaBuilder(BuildContext context, TypeInfoManager typeInfoManager) {
        _context = context;
        _typeInfoManager = typeInfoManager;
    }

    /**
     * Returns <code>true</code> if a type system was identified in the last call to
     * {@link #build(NestedElementInfo)}.
     */
    boolean hasTypeSystem() {
        return _typeSystem != null;
    }

    /**
     * Builds the UIMA types and type system for the binary
     */
    public void build(NestedElementInfo global) throws BuildStopException, IOException {
        // Does nothing unless a type system file or a PEAR stream is configured.
        if (_context.getUimaTypeSystem() == null && _context.getUimaPear().getPearStream() == null)
            return;

        // Used only for the log message. If no type system file is set, the PEAR file path is
        // shown instead.
        String dest = _context.getUimaTypeSystem();
        if (dest == null) {
            dest = _context.getUimaPear().getPearFile().getPath();
        }
        Log.logMsg("uima.gen", dest);

        // find the type system node
        findTypeSystem(global);

        // if it was not found, throw an error
        if (_typeSystem == null) {
            // see if the type system was specified via a command line option
            if (_context.getUimaTypeSystem() != null) {
                // A missing type system is an error only when a type system file was requested.
                // With only a PEAR configured, the build just skips UIMA output.
                Log.logError("error.notypesys");
                throw new BuildStopException();
            }

            return;
        }

        // walk through the dictionary gathering types
        retrieveUimaTypes(_typeSystemEl);

        // walk through the dictionary generating UIMA features
        processTypeHierarchy(_typeSystemEl, null, false);
        // generate the XML files
        buildXML();
    }

    /**
     * Locates the UIMA type system element.
     * 
     * @param info the element info to search.
     */
    private void findTypeSystem(NestedElementInfo info) {
        // Reset first, so hasTypeSystem reflects only the latest call even when nothing is found.
        _typeSystemEl = null;
        _typeSystem = null;

        // walk through the elements in the dictionary, searching for
        // the type system node
        Iterator<InfoRef> iter = info.getNestedElementInfo().values().iterator();
        while (iter.hasNext()) {
            NestedElementInfo element = iter.next().getInfo();

            // retrieve the type info for the current dictionary element
            Map<AnnotationType, TypeInfo> typeInfoMap = element.getTypeInfo();
            // Searches only the direct children of info. The first element carrying a DICTIONARY
            // annotation wins.
            if (typeInfoMap.containsKey(AnnotationType.DICTIONARY)) {
                // we found the dictionary element. Record the element and the
                // type system and return to the caller
                TypeInfo currTypeInfo = typeInfoMap
                        .get(AnnotationType.DICTIONARY);

                _typeSystemEl = element;
                _typeSystem = currTypeInfo.getTypeData().getUimaTypeSystem();

                return;
            }
        }
    }

    /**
     * Communicates the element information structure to the type information manager and constructs a set
     * of UIMA types from the data contained therein.
     * 
     * @param info the element information structure to process.
     */
    private void retrieveUimaTypes(NestedElementInfo info)
            throws BuildStopException {
        // walk through the dictionary
        Iterator<InfoRef> iter = info.getNestedElementInfo().values().iterator();
        // Must run before processTypeHierarchy, because processElementInfo looks each type up in
        // _typesMap by name.
        while (iter.hasNext()) {
            NestedElementInfo element = iter.next().getInfo();

            // work through the element picking out types
            retrieveUimaType(element);

            // recurse into the next level of the hierarchy
            retrieveUimaTypes(element);
        }
    }

    /**
     * Retrieves a UIMA type for the specified element
     * 
     * @param element the element info
     */
    private void retrieveUimaType(NestedElementInfo element)
            throws BuildStopException {
        UimaType uimaType = element.findUimaTypeForElement();
        if (uimaType == null)
            return;

        UimaTypeData newType = new UimaTypeData(uimaType, element);

        String typeName = newType.getName();
        // A repeated type name stops the build instead of replacing the earlier type.
        if (_typesMap.containsKey(typeName)) {
            Log.logError("error.duptype", typeName);
            throw new BuildStopException();
        }

        _typesMap.put(typeName, newType);
    }

    /**
     * Recursively processes the type hierarchy of the Uima types.
     * 
     * @param info the current element information structure.
     */
    private void processTypeHierarchy(NestedElementInfo info,
            UimaTypeData parentTypeData, boolean inEntryCollection) throws BuildStopException {
        // walk through the dictionary
        Iterator<InfoRef> iter = info.getNestedElementInfo().values().iterator();
        while (iter.hasNext()) {
            // get the info ref
            InfoRef element = iter.next();
            processElementInfo(element, parentTypeData, inEntryCollection);
        }
    }

    /**
     * Processes a single nested element: links its UIMA type to the parent, collects its features and
     * descends into its children.
     */
    private void processElementInfo(InfoRef infoRef,
            UimaTypeData parentTypeData, boolean inEntryCollection) throws BuildStopException {

        // Reads types from _typesMap, which retrieveUimaTypes has already filled.
        NestedElementInfo info = infoRef.getInfo();

        // trace
        if (Log.isTraceEnabled()) {
            Log.logTrace("trace.uimael", info.getURI(), Boolean
                    .toString(infoRef.isMultiple()));
        }

        // retrieve the corresponding UIMA type
        UimaTypeData parent = parentTypeData;
        UimaType uimaType = info.findUimaTypeForElement();
        if (uimaType != null) {
            UimaTypeData typeData = _typesMap.get(uimaType
                    .getName());
            // A type with no enclosing type becomes a top-level type. Either way it becomes the
            // parent for everything below it. An element without a UIMA type passes the current
            // parent through unchanged.
            if (parent != null) {
                parent.addTypeFeature(typeData, infoRef.isMultiple());
            }
            parent = typeData;
        }

        Map<AnnotationType, TypeInfo> typeInfoMap = info.getTypeInfo();
        // begin ENTRY_COLLECTION/ENTRY_MEMBERS
        if (typeInfoMap.containsKey(AnnotationType.ENTRY_COLLECTION)) {
            // Inside an entry collection, data and attribute features are not added per element.
            // The flag is passed down by value, so it affects only this subtree, until an
            // ENTRY_MEMBER element clears it.
            inEntryCollection = true;
        }
        if (typeInfoMap.containsKey(AnnotationType.ENTRY_MEMBER)) {
            inEntryCollection = false;
            // The entry member pulls in the features of its collections and groups as
            // single-valued features of its own type.
            processEntryMember(info, parent);
        }
        if (!inEntryCollection) {
            // At top level there is no parent, so features are never arrays there.
            boolean multiple = (parent == null) ? (false)
                    : (parent.getChildMultiple(info));
            processDataAndAttributes(info, parent, multiple);
        }
        // end ENTRY_COLLECTION/ENTRY_MEMBERS

        processTypeHierarchy(info, parent, inEntryCollection);

    }

    /**
     * Adds the features of the element's data and attributes to the parent type.
     * 
     * @param info the element info
     * @param parent the type receiving the features
     * @param multiple whether the features are arrays
     */
    private void processDataAndAttributes(
            NestedElementInfo info,
            UimaTypeData parent,
            boolean multiple) throws BuildStopException {
        Map<AnnotationType, TypeInfo> typeInfoMap = info.getTypeInfo();
        if (typeInfoMap.containsKey(AnnotationType.DATA)) {
            TypeInfo currTypeInfo = typeInfoMap
                    .get(AnnotationType.DATA);
            processFeature(currTypeInfo.getTypeData().getUimaFeature(),
                    parent,
                    multiple);
        }

        AttributesInfo attrInfo = info.getAttributes();
        // An element may have no attributes at all. Both null cases add nothing.
        if ((attrInfo != null) && (attrInfo.getAttributes() != null)) {
            AttributeInfo[] attrs = attrInfo.getAttributes();
            for (int attrIndex = 0; attrIndex < attrs.length; attrIndex++) {
                processFeature(attrs[attrIndex].getUimaFeature(), parent, multiple);
            }
        }
    }

    /**
     * Adds the feature to the specified type entry.
     * 
     * @param feature the feature to add
     * @param currType the current type being processed
     */
    private void processFeature(
            UimaFeature feature,
            UimaTypeData currType,
            boolean multiple) throws BuildStopException {

        // nothing to add
        if (feature == null)
        {
            return;
        }

        // trace
        if (Log.isTraceEnabled()) {
            Log.logTrace("trace.uimafeature", feature.getName(), currType,
                    Boolean.toString(multiple));
        }

        // for each feature, the type stack cannot be empty!
        if (currType == null) {
            Log.logError("error.typesempty", feature.getName());
            throw new BuildStopException();
        }

        // add the feature to the specified type
        currType.addFeature(feature, multiple);
    }

    /**
     * Adds the features of the entry collections and groups belonging to an entry member.
     * 
     * @param info
     * @param parent
     */
    private void processEntryMember(
            NestedElementInfo info,
            UimaTypeData parent) throws BuildStopException {
        List<NestedElementInfo> groupsAndCollections = _typeInfoManager
                .findEntryCollectionAndGroupsFor(info.getURI());
        // Null or empty means the member has no collections or groups, so nothing is added.
        if ((groupsAndCollections == null) || (groupsAndCollections.isEmpty())) {
            return;
        }

        // multiple is always false here
        Iterator<NestedElementInfo> iter = groupsAndCollections.iterator();
        while (iter.hasNext()) {
            NestedElementInfo groupOrColl = iter.next();
            processDataAndAttributes(groupOrColl, parent, false);
        }
    }

    /**
     * Builds the XML file.
     */
    private void buildXML() throws BuildStopException, IOException {
        // The type system file is written first, then the same content goes into the PEAR entry.
        try {
            OutputStream os;

            // build the type system, if specified
            if (_context.getUimaTypeSystem() != null) {
                os = new FileOutputStream(_context.getUimaTypeSystem());
                writeTypesys(os);
                os.close();
            }

            // add it to the PEAR file, if needed
            OutputStream pearStream = _context.getUimaPear()
                    .getTypeSystemOutputStream();
            if (pearStream != null) {
                // write the type system
                writeTypesys(pearStream);

                // add the typesystem descriptor to the PEAR file
                _context.getUimaPear().getPearStream().closeEntry();
            }
        } catch (FileNotFoundException e) {
            // this indicates a potential write mode problem.
            Log.logError("error.nofile", e.getMessage());
            throw new BuildStopException();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 encoding not supported, ignoring.
        }
    }

    /**
     * Writes the type system XML file.
     * 
     * @param os the stream to write
     */
    private void writeTypesys(OutputStream os)
            throws UnsupportedEncodingException {

        // UTF-8 to match the encoding declared in the XML header written below.
        OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
        IndentedPrintWriter writer = new IndentedPrintWriter(
                new BufferedWriter(osw), INDENT);

        // write the header
        writer.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        // begin <typeSystemDescription>
        XmlTag typeSysTag = new XmlTag(Tags.EL_TYPESYS);
        typeSysTag.addAttribute(Tags.ATTR_XMLNS, XMLNS);
        typeSysTag.printOpen(writer);
        {
            // This level is removed by the final decIndent in writeTypes, so the closing tag lines
            // up with the opening one.
            writer.incIndent();
            writer.println();

            // write out the type system items
            _typeSystem.writeTags(writer);

            // write out the types
            writeTypes(writer);

            // end </typeSystemDescription>
            typeSysTag.printClose(writer);
            writer.println();
        }
        // Flush but do not close. Closing would close the underlying stream, which the caller
        // still owns (the file, or the PEAR entry).
        writer.flush();
    }

    /**
     * Formatting and misc. bits _not_ taken care of in Type.writeTags, hence the
     * explicit incIndent/decIndent
     * 
     * @param writer
     */
    private void writeTypes(IndentedPrintWriter writer) {
        XmlTag typesTag = new XmlTag(Tags.EL_TYPES);
        typesTag.printOpen(writer);

        writer.incIndent();
        writer.println();
        Iterator<UimaTypeData> iter = _typesMap.values().iterator();
        while (iter.hasNext()) {
            UimaTypeData typeData = iter.next();
            typeData.writeTags(writer);
            // The indent is dropped before the line break after the last type, so the closing
            // types tag sits at the level of its opening tag.
            if (!iter.hasNext())
                writer.decIndent();
            writer.println();
        }

        typesTag.printClose(writer);
        writer.decIndent();
        writer.println();
    }

    /**
     * Add an entry to the specified outputs node for each type in the Uima types map using data from the UIMA
     * types map element.
     * 
     * @param outputsNode the outputs node parent.
     */
    void addTypesOutputs(Document doc, Node outputsNode) {
        // Entries are appended in type-name order, the same order as in the type system file.
        for (UimaTypeData typeData : _typesMap.values()) {
            typeData.addTypeOutputs(doc, outputsNode);
        }
    }
}
