package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributesInfo;
import com.ibm.dltj.builder.uima.UimaType;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.xsd.XSDElementDeclaration;

/**
 * Nested element info structure.<br>
 * <br>
 * Primarily, just a bag of info on a 'named element'.
 * 
 * @see TypeInfo
 */
public class NestedElementInfo {
    /** XSD schema element def */
    private final XSDElementDeclaration _elementDef;

    /** type info for element */
    private final Map<AnnotationType,TypeInfo> _typeInfo;
    
    /** attributes info for element */
    private final AttributesInfo _attributes;
    
    /** nested info */
    private final Map<String, InfoRef> _nestedElementInfo
        = new TreeMap<String, InfoRef>();
      
    /** Key separator */
    private static final char KEY_SEP = '#';

    /**
     * Constructor.
     * 
     * @param elementDef
     *            XSDSchema element definition
     * @param typeInfo
     *            type info
     * @param attributes
     *            attributes for element
     */
    public NestedElementInfo(final XSDElementDeclaration elementDef,
                             final Map<AnnotationType,TypeInfo> typeInfo,
                             final AttributesInfo attributes) {
        _elementDef = elementDef;
        _typeInfo = typeInfo;
        _attributes = attributes;
    }

    /**
     * Get uri.
     * 
     * @return element uri
     */
    public String getURI() {
        // Without an element definition both URI and name are empty, so all such infos would share
        // one key in a parent's child map.
        if (_elementDef == null) {
            return "";
        }
        return _elementDef.getURI();
    }

    /**
     * Get element local name.
     * 
     * @return element local name
     */
    public String getElName() {
        if (_elementDef == null) {
            return "";
        }
        return _elementDef.getName();
    }

    /**
     * Add element info.
     * 
     * @param info
     *            reference to child element info
     * @param multiple
     *            true if child can appear multiple times
     */
    void add(final NestedElementInfo info,
             final boolean multiple) {
        // A duplicate URI is only warned about; the put below replaces the earlier reference.
        if (_nestedElementInfo.containsKey(info.getURI())) {
            Log.logWarning("warn.alreadynested", info.getURI()); //$NON-NLS-1$
        }
        if (Log.isTraceEnabled()) {
          Log.logTrace("trace.addelinforef", //$NON-NLS-1$
              this.getURI(), info.getURI(), Boolean.toString(multiple));
        }
        
        // Children are keyed by URI in a TreeMap, so every walk over them runs in URI order, not
        // schema order.
        this._nestedElementInfo.put(info.getURI(), 
                   new InfoRef(info, multiple));
    }

    /**
     * Get specific element info.
     * 
     * @param nameSpace
     *            name space of element
     * @param localName
     *            local name of element
     * @return element info for the name space and local name or null
     */
    public NestedElementInfo find(final String nameSpace,
                                  final String localName) {
        // Matches only when the keys built by makeURI have the same form as the URIs used as keys
        // in add.
        return this.find(makeURI(nameSpace, localName));
    }

    /**
     * Get specific element info.
     * 
     * @param uri
     *            uri for the element
     * @return element info for the name space and local name or null
     */
    NestedElementInfo find(final String uri) {
        InfoRef ref = _nestedElementInfo.get(uri);

        if (ref == null) {
            return null;
        }

        return ref.getInfo();
    }

    /**
     * Find the first direct child with a dictionary type.
     * 
     * @return dictionary element info or null if none
     */
    public NestedElementInfo findDictionary() {
        // "First" means first in URI order, since the child map is sorted.
        Iterator<InfoRef> iter = getNestedElementInfo().values().iterator();

        while (iter.hasNext()) {
            NestedElementInfo element = iter.next().getInfo();

            Map<AnnotationType,TypeInfo> typeInfoMap =
                element.getTypeInfo();

            if (typeInfoMap.containsKey(AnnotationType.DICTIONARY)) {
                return element;
            }
        }

        return null;
    }

    /**
     * Set multiple data-gloss containment.
     * 
     * @param set
     *            glossNames where data-gloss is same data as key or metaentry
     */
    public void setMultipleDataGlossContainer(final Set<GlossName> set) {
      if (Log.isTraceEnabled()) {
        Log.logTrace("trace.glossset", //$NON-NLS-1$
            this.getURI(), set);
      }
        // Reaches every type info of this element only; child elements are not visited.
        for (TypeInfo typeInfo : this._typeInfo.values()) {
            typeInfo.setMultipleDataGlossContainerSet(set);
        }
    }
    
    /**
     * Get type info for element.
     * 
     * @return type info for element
     */
    public Map<AnnotationType,TypeInfo> getTypeInfo() {
        // Returns the live map, so changes by callers show up here.
        return this._typeInfo;
    }

    /**
     * Get child nested element info.
     * 
     * @return map of children
     */
    public Map<String, InfoRef> getNestedElementInfo() {
        // Returns the live map; entries added by callers become children of this element.
        return this._nestedElementInfo;
    }

    /**
     * Get attributes.
     * 
     * @return attributes info
     */
    public AttributesInfo getAttributes() {
        return this._attributes;
    }

    /**
     * Make uri for name space and element.
     * 
     * @param nameSpace
     *            namespace
     * @param localName
     *            local name
     * @return uri for element
     */
    public static String makeURI(final String nameSpace,
                                 final String localName) {
        // Example: ("urn:a", "word") gives "urn:a#word"; a null name space gives "null#word".
        return nameSpace + KEY_SEP + localName;
    }

    /**
     * Determine if child nested element can appear multiple times.
     * The nested element tree is searched for a path to the child
     * on which some reference allows multiple occurrences.
     * 
     * @param child
     *            child element
     * @return true if child can appear multiple times
     * @throws BuildStopException
     *             on child does not exist
     */
    public boolean getChildMultiple(final NestedElementInfo child)
        throws BuildStopException {
        // An element is never counted as multiple relative to itself.
        if (child == this) {
            return false;
        }
        // A one-element array lets the recursion report the multiple flag separately from the
        // found/not found return value.
        boolean[] result = new boolean[1];
        
        // A child not reachable from this element is a build error, not a false result.
        if (!findMultiple(child, false, result)) {
            Log.logError("error.uimachild", child.getElName(), getElName()); //$NON-NLS-1$
            throw new BuildStopException();
        }

        return result[0];
    }

    /**
     * Find out if child might have multiple instances.
     * 
     * @param child
     *            child nested info
     * @param parentMultiple
     *            true if any ancestor had a multiple attribute
     * @param result
     *            one element boolean array with result
     * @return true if child was found
     */
    private boolean findMultiple(final NestedElementInfo child,
                                 final boolean parentMultiple,
                                 final boolean[] result) {
        Iterator<InfoRef> iter = getNestedElementInfo().values().iterator();

        while (iter.hasNext()) {
            InfoRef infoRef = iter.next();
            // The flag is inherited down the path. Example: A to B (multiple) to C (single) makes
            // C multiple when searched from A.
            boolean multiple = parentMultiple;
            if (infoRef.isMultiple()) {
                multiple = true;
            }

            NestedElementInfo info = infoRef.getInfo();

            // Matching is by identity and depth-first. Only the first path found, in URI order,
            // decides the result.
            if (child == info) {
                result[0] = multiple;
                return true;
            }

            if (info.findMultiple(child, multiple, result)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Tries to find a uima type for this element.  
     * If a uima type is specified, then returns that information
     * from the data associated with 
     * <em>subtype</em>, <em>entry</em>, or <em>entry-member</em>.
     * 
     * @return uima type or null if none
     */
    public UimaType findUimaTypeForElement() {
      // The first present type wins even if its UIMA type is null; entry and entry member are then
      // not consulted.
      if (_typeInfo.containsKey(AnnotationType.UIMA_SUBTYPE)) {
        TypeInfo currTypeInfo = _typeInfo.get(AnnotationType.UIMA_SUBTYPE);

        return currTypeInfo.getTypeData().getUimaType();
      }
      if (_typeInfo.containsKey(AnnotationType.ENTRY)) {
        TypeInfo currTypeInfo = _typeInfo.get(AnnotationType.ENTRY);

        return currTypeInfo.getTypeData().getUimaType();
      }
      if (_typeInfo.containsKey(AnnotationType.ENTRY_MEMBER)) {
        TypeInfo currTypeInfo = _typeInfo.get(AnnotationType.ENTRY_MEMBER);

        return currTypeInfo.getTypeData().getUimaType();
      }

      return null;
    }

    /**
     * Child info.
     */
    public static class InfoRef {
        /** info ref */
        private final NestedElementInfo _info;
      
        /** true if child can occur multiple times */
        private final boolean _multiple;
          
        /**
         * Constructor.
         * 
         * @param info
         *            child element info
         * @param multiple
         *            true if child can occur multiple times
         */
        public InfoRef(final NestedElementInfo info,
                       final boolean multiple) {
            this._info = info;
            this._multiple = multiple;
        }

        /**
         * Element info for child.
         * 
         * @return element info for child
         */
        public NestedElementInfo getInfo() {
            return _info;
        }

        /**
         * Multiple attribute.
         * 
         * @return true if child can occur multiple times
         */
        public boolean isMultiple() {
            return _multiple;
        }
      
    }
}
