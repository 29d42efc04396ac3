package com.ibm.dltj.builder.types;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.BuilderSupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.Resources;
import com.ibm.dltj.builder.attributes.AttributeInfo;
import com.ibm.dltj.builder.attributes.AttributesInfo;
import com.ibm.dltj.builder.codegen.AutoGlossManager;
import com.ibm.dltj.builder.proxy.ProxyFactory;
import com.ibm.dltj.builder.uima.UimaBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.resource.impl.URIConverterImpl;
import org.eclipse.xsd.XSDComplexTypeContent;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDModelGroup;
import org.eclipse.xsd.XSDParticle;
import org.eclipse.xsd.XSDParticleContent;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTerm;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;

/**
 * Source dictionary type.
 * This class gathers type information from the XML Schema for the source dictionary.
 * 
 * Matching the structure of the XML Schema is a hierarchy of element/type information,
 * built from the global element declarations and their nested elements.
 */
public class XSDictType implements TypeInfoManager {
	/**
	 * A single resource set holds the main schema and every internal schema it imports, so
	 * cross-references resolve.
	 */
	private final ResourceSet				_resourceSet = new ResourceSetImpl();
	private final Set<String>				_loadedResources = new HashSet<String>();
	private final BuildContext				_context;
	private final ProxyFactory				_proxyFactory;
	/**
	 * The root has no element of its own. Every non-abstract global element declaration is added
	 * to it as a single, non-multiple child.
	 */
	private final NestedElementInfo			_globalNestedElementInfo = new NestedElementInfo(null, null, null);		// root holding the global element declarations
	// maps the URI of entry members to a list of collection info, followed by any enclosing data groups
	private final Map<String, List<NestedElementInfo>>		_entryMemberToCollectionAndGroups = new TreeMap<String, List<NestedElementInfo>>();
	private final UimaBuilder				_uimaBuilder ;

	/**
	 * Read the XML Schema, and return a XSDictType instance.
	 * This class is the interface to findGlobalNestedElementInfo()/findEntryCollectionAndGroupsFor()
	 * used to call out to other class generators.
	 * @param context the build context
	 * @param support build support
	 * @param proxyFactory the proxy factory
	 * @return an XSDictType instance
	 * @throws BuildStopException
	 * @throws DLTException 
	 * @throws IOException
	 */
	public static XSDictType readSchema(BuildContext context, BuilderSupport support, ProxyFactory proxyFactory) throws BuildStopException, DLTException, IOException {
		return new XSDictType(context, support, proxyFactory);
	}
	
	private XSDictType(BuildContext context, BuilderSupport support, ProxyFactory proxyFactory) throws BuildStopException, DLTException, IOException {
		_context = context;
		_proxyFactory = proxyFactory;
		XSDSchema schema = load();
		List<?> allElements = schema.getElementDeclarations();
		/*
		 * First, find all entry collections and map the URIs of their entry members
		 * to the enclosing collection and groups
		 */
		Iterator<?> iter = allElements.iterator();
		// The passes must run in this order. Nested parsing looks up globals registered by the
		// second pass, and gloss containment and the UIMA build need the finished tree.
		while (iter.hasNext()) {
			XSDElementDeclaration elementDef = (XSDElementDeclaration) iter.next();
			processEntryCollection(elementDef);
		}
		/*
		 * Next, process global element declarations:
		 * - ignore abstract elements 
		 */
		iter = allElements.iterator();
		while (iter.hasNext()) {
			XSDElementDeclaration elementDef = (XSDElementDeclaration) iter.next();
			processGlobalElement(elementDef);
		}
		/*
		 * Next, build and process the tree of element names and types,
		 * generating all of the intermediate, non top-level items required
		 */
		iter = allElements.iterator();
		while (iter.hasNext()) {
			XSDElementDeclaration elementDef = (XSDElementDeclaration) iter.next();
			processNestedElements(elementDef);
		}
		/*
		 * Walk the hierarchy, looking for areas in which the dictionary/data/gloss
		 * hierarchy has something to it, and mark appropriate elements for UIMA
		 * data gloss handling.
		 */
		processDataGlossContainment();
		/*
		 * Build the UIMA types from the element hierarchy.
		 */
		_uimaBuilder = new UimaBuilder(context, this);
		// This runs after containment marking, so the multiple data gloss containers are already
		// set.
		_uimaBuilder.build(_globalNestedElementInfo);
		
		/*
		 * Generate the glosses from the gathered type information.
		 */
		AutoGlossManager.getDefault().buildGlosses(context, support, this);
	}

	public UimaBuilder getUimaBuilder() {
		return _uimaBuilder;
	}
	
	/* ========================================================================
	 *   NestedElementInfo tree for entry collections
	 * ======================================================================== */
	

    private void processEntryCollection(XSDElementDeclaration elementDef) throws BuildStopException {
		// Abstract elements are skipped in every pass.
		if (elementDef.isAbstract()) {
			return;
		}
		AnnotationInfo	annotations = new AnnotationInfo();
		annotations.parseTypeOnly(elementDef, _context);
		if (annotations.hasAnnotationType(AnnotationType.ENTRY_COLLECTION)) {
			List<NestedElementInfo>	collectionAndGroupList = new ArrayList<NestedElementInfo>();
			// The collection's own info is always the first entry of every list it produces.
			NestedElementInfo collInfo = TypeInfoFactory.getTypeInfo(elementDef, _context, _proxyFactory);
			collectionAndGroupList.add(collInfo);
			parseEntryCollectionType(elementDef, collectionAndGroupList, true);
		}
	}

    private void parseEntryCollectionType(XSDElementDeclaration elementDef, List<NestedElementInfo> collectionAndGroupList, boolean inEntryCollection) throws BuildStopException {
		XSDTypeDefinition typeDef = elementDef.getTypeDefinition();
		if (typeDef == null) {									// if not named, it's anonymous
			typeDef = elementDef.getAnonymousTypeDefinition();
		}
		if (typeDef instanceof XSDComplexTypeDefinition) {
			parseEntryCollectionComplexType((XSDComplexTypeDefinition) typeDef, collectionAndGroupList, inEntryCollection);
		}
	}
	
    private void parseEntryCollectionComplexType(XSDComplexTypeDefinition typeDef, List<NestedElementInfo> collectionAndGroupList, boolean inEntryCollection) throws BuildStopException {
		XSDComplexTypeContent content = typeDef.getContent();
		if (content instanceof XSDParticle) {
			XSDParticle particle = (XSDParticle) content;
			parseEntryCollectionParticle(particle, collectionAndGroupList, inEntryCollection);
		}
	}

    private void parseEntryCollectionParticle(XSDParticle particle, List<NestedElementInfo> collectionAndGroupList, boolean inEntryCollection) throws BuildStopException {
		if (particle == null) {
			return;
		}
		XSDTerm term = particle.getTerm();
		if (term instanceof XSDModelGroup) {
			parseEntryCollectionModelGroup((XSDModelGroup) term, collectionAndGroupList, inEntryCollection);
		}
		else if (term instanceof XSDElementDeclaration) {
			parseEntryCollectionElementDeclaration((XSDElementDeclaration) term, collectionAndGroupList, inEntryCollection);
		}
		else {
			// Any other term kind, such as a wildcard, stops the build.
			Log.logError("error.badtermtype", term);
			throw new BuildStopException();
		}
	}
	
    private void parseEntryCollectionModelGroup(XSDModelGroup group, List<NestedElementInfo> collectionAndGroupList, boolean inEntryCollection) throws BuildStopException {
		EList<?> particles = group.getParticles();
		if (particles == null) {
			return;
		}
		Iterator<?> iter = particles.iterator();
		while (iter.hasNext()) {
			XSDParticle particle = (XSDParticle) iter.next();
			parseEntryCollectionParticle(particle, collectionAndGroupList, inEntryCollection);
		}
	}
	

    private void parseEntryCollectionElementDeclaration(XSDElementDeclaration elementDef, List<NestedElementInfo> collectionAndGroupList, boolean inEntryCollection) throws BuildStopException {
		AnnotationInfo	annotations = new AnnotationInfo();
		annotations.parseTypeOnly(elementDef, _context);
		List<NestedElementInfo> childList = collectionAndGroupList;		// pass down unless we find a data group
		if (annotations.hasAnnotationType(AnnotationType.ENTRY_GROUP)) {
			// build a new collection or group reference list and then add this data group to the list
			childList = new ArrayList<NestedElementInfo>(collectionAndGroupList);
			NestedElementInfo groupInfo = TypeInfoFactory.getTypeInfo(elementDef, _context, _proxyFactory);
			childList.add(groupInfo);
		}
		else if (annotations.hasAnnotationType(AnnotationType.ENTRY_MEMBER)) {
			// we hit an entry member, so create the map entry and leave the entry collection
			if (_entryMemberToCollectionAndGroups.containsKey(elementDef.getURI())) {
				Log.logError("error.dupentrymem", elementDef.getURI());
				throw new BuildStopException();
			}
			// The map keeps this list itself, not a copy. Later in-place additions to it therefore
			// show up for this member too. A second member with the same URI stops the build.
			_entryMemberToCollectionAndGroups.put(elementDef.getURI(), collectionAndGroupList);
			// Elements below an entry member are not part of the collection path and must not be
			// added to the list.
			inEntryCollection = false;
		}
		else if (inEntryCollection) {
			// it's not an entry group or a entry member, but it's in an entry collection still,
			// so add it to the list of nested entry information on the way.
			NestedElementInfo info = TypeInfoFactory.getTypeInfo(elementDef, _context, _proxyFactory);
			// This is appended in place to the list shared with siblings and with members already
			// mapped to it, not to a copy.
			collectionAndGroupList.add(info);
		}
		// keep going
		parseEntryCollectionType(elementDef, childList, inEntryCollection);
	}
	
	
	/* ========================================================================
	 *   NestedElementInfo tree populated from the global element declarations 
	 * ======================================================================== */
	@Override
	public NestedElementInfo getGlobalNestedElementInfo() {
		return _globalNestedElementInfo;
	}
	
	/*
	 * Global element declarations are the leading elements from which all else flow,
	 * giving us our tree of elements.
	 */
	
    private void processGlobalElement(XSDElementDeclaration elementDef) throws BuildStopException {
		if (elementDef.isAbstract()) {
			return;
		}
		NestedElementInfo info = TypeInfoFactory.getTypeInfo(elementDef, _context, _proxyFactory);
		// Globals are registered with multiple false, since a global declaration carries no
		// maxOccurs.
		_globalNestedElementInfo.add(info, false);
	}
	

    private void processNestedElements(XSDElementDeclaration elementDef) throws BuildStopException, DLTException {
		if (elementDef.isAbstract()) {
			return;
		}
		// First find the previously built part of the tree.
		NestedElementInfo info = _globalNestedElementInfo.find(elementDef.getURI());
		if (info == null) {
			Log.logError("error.noglobalinfo", elementDef.getName());
			throw new BuildStopException();
		}

		parseElementType(elementDef, info, false);
	}
	
	
	/**
	 * Parse an element's nested type information.
	 * @param elementDef the element declaration
	 * @throws BuildStopException
	 * @throws DLTException 
	 */
    private void parseElementType(XSDElementDeclaration elementDef, NestedElementInfo info, boolean multiple) throws BuildStopException, DLTException {
		XSDTypeDefinition typeDef = elementDef.getTypeDefinition();
		if (typeDef == null) {									// if not named, it's anonymous
			typeDef = elementDef.getAnonymousTypeDefinition();
		}
		if (typeDef instanceof XSDComplexTypeDefinition) {
			parseElementComplexType((XSDComplexTypeDefinition) typeDef, info, multiple);
		}
	}
	
    private void parseElementComplexType(XSDComplexTypeDefinition typeDef, NestedElementInfo info, boolean multiple) throws BuildStopException, DLTException {
		XSDComplexTypeContent content = typeDef.getContent();
		if (content instanceof XSDParticle) {
			XSDParticle particle = (XSDParticle) content;
			parseElementParticle(particle, info, multiple);
		}
	}
	

    private void parseElementParticle(XSDParticle particle, NestedElementInfo info, boolean multiple) throws BuildStopException, DLTException {
		if (particle == null) {
			return;
		}
		if (particle.isSetMaxOccurs()) {
			int maxOccurs = particle.getMaxOccurs();
			// A set maxOccurs overrides the inherited flag and an unset one keeps it; -1 is the
			// XSD library's value for unbounded. So maxOccurs="unbounded" or "3" gives true, and
			// an explicit maxOccurs="1" resets to false even inside a repeating group.
			multiple = (maxOccurs > 1 || maxOccurs == -1);		
		}

		// getContent keeps an element reference unresolved, so parseInnerElement can detect a ref=
		// and link to the shared global info.
		XSDParticleContent term = particle.getContent();
		if (term == null) {
			return;
		}
		
		if (term instanceof XSDModelGroup) {
			parseElementModelGroup((XSDModelGroup) term, info, multiple);
		}
		else if (term instanceof XSDElementDeclaration) {
			parseInnerElement((XSDElementDeclaration) term, info, multiple);
		}
		else {
			// Any particle content other than a model group or element declaration stops the
			// build.
			Log.logError("error.badtermtype", term);
			throw new BuildStopException();
		}
	}
	
    private void parseInnerElement(XSDElementDeclaration elementDef, NestedElementInfo info, boolean multiple) throws BuildStopException, DLTException {
		if (elementDef.isAbstract()) {
			return;
		}
		// A reference shares the global element's info instance and is not parsed again. Its
		// children come only from processNestedElements for that global.
		if (elementDef.isElementDeclarationReference()) {
			// there's been an explicit 'ref=' on this element declaration, so we don't do anything other
			// than link the inner element to the global element information
			XSDElementDeclaration resolved = elementDef.getResolvedElementDeclaration();
			NestedElementInfo innerInfo = _globalNestedElementInfo.find(resolved.getURI());
			// Requires the global to be registered by processGlobalElement. A reference to an
			// element not in the global tree stops the build.
			if (innerInfo == null) {
				Log.logError("error.noglobalinfo", resolved.getName());
				throw new BuildStopException();
			}
			info.add(innerInfo, multiple);
		}
		else {
			NestedElementInfo innerInfo = TypeInfoFactory.getTypeInfo(elementDef, _context, _proxyFactory);
			// The child is added before its type is parsed, so the nested structure fills in the
			// same instance that the parent now holds.
			info.add(innerInfo, multiple);
			parseElementType(elementDef, innerInfo, multiple);
		}
	}
	

    private void parseElementModelGroup(XSDModelGroup group, NestedElementInfo info, boolean multiple) throws BuildStopException, DLTException {
		EList<?> particles = group.getParticles();
		if (particles == null) {
			return;
		}
		Iterator<?> iter = particles.iterator();
		while (iter.hasNext()) {
			XSDParticle particle = (XSDParticle) iter.next();
			parseElementParticle(particle, info, multiple);
		}
	}


	/* ========================================================================
	 *   Inspect the hierarchy and look for elements with data glosses.  Mark them.
	 * ======================================================================== */
	
	/*
	 * Starting at the dictionary, each element collects the user glosses of its data,
	 * its attributes and its children.  An element referenced as multiple becomes the
	 * data gloss container for all the glosses found under it; otherwise its glosses
	 * are passed up to the enclosing element.
	 */
	
    private void processDataGlossContainment() throws BuildStopException, DLTException {
		NestedElementInfo dictionary = _globalNestedElementInfo.findDictionary();
		if (dictionary == null) {
			Log.logError("error.nodict");
			throw new BuildStopException();
		}
		// Duplicate gloss names collapse via GlossName ordering, which must therefore be
		// comparable.
		Set<GlossName> glosses = new TreeSet<GlossName>();
		// Only the dictionary's children are visited, so the dictionary's own data and attributes
		// are never checked for glosses.
		processDataGlossTypeHierarchy(dictionary, false, glosses);
		// glosses gathered at the dictionary level are not used
	}
	

    private void processDataGlossTypeHierarchy(NestedElementInfo info, boolean multiple, Set<GlossName> glosses) throws BuildStopException, DLTException {
		// take all of our children
		Iterator<NestedElementInfo.InfoRef> iter = info.getNestedElementInfo().values().iterator();
		while (iter.hasNext()) {
			NestedElementInfo.InfoRef ref = iter.next();
			processDataGlossElementInfo(ref, multiple, glosses);
		}
	}


    private void processDataGlossElementInfo(NestedElementInfo.InfoRef infoRef, boolean multiple, Set<GlossName> glosses) throws BuildStopException, DLTException {
		// The guard avoids looking up the element name when tracing is off.
		if (Log.isTraceEnabled()) {
			Log.logTrace("trace.dataglossel", infoRef.getInfo().getElName());
		}
		NestedElementInfo info = infoRef.getInfo();
		// Once set, multiple stays true for the whole subtree below.
		if (infoRef.isMultiple()) {
			multiple = true;
		}
		/*
		 * Gather the glosses of this element and of everything under it.
		 */
		Set<GlossName> childGlosses = new TreeSet<GlossName>();
		// does the element have data to surface?
		Map<AnnotationType, TypeInfo> typeInfoMap = info.getTypeInfo();
		if (typeInfoMap.containsKey(AnnotationType.DATA)) {
			processElementForData(info, childGlosses);
		}
		// does the element have attributes to surface?
		AttributesInfo attrInfo = info.getAttributes();
		if (attrInfo != null && attrInfo.getAttributes() != null) {
			// we have attributes; we need to check each one.
			AttributeInfo[] attrs = attrInfo.getAttributes();
			for (int attrIndex = 0; attrIndex < attrs.length; ++attrIndex) {
				processAttributeForData(attrs[attrIndex], childGlosses);
			}
		}
		// scan for element children glosses
		processDataGlossTypeHierarchy(info, multiple, childGlosses);
		// The container is decided by this reference's own flag, not by the inherited one. Only
		// the element referenced as multiple keeps the glosses, and they are not passed further
		// up. An empty set marks nothing.
		if (infoRef.isMultiple()) {
			// this element has a multiple, so its UIMA data gloss hierarchy ends
			// here, containing >>ALL<< the glosses under it.
			if (!childGlosses.isEmpty()) {
				info.setMultipleDataGlossContainer(childGlosses);
			}
		}
		else {
			// just add anything found down in the hierarchy
			glosses.addAll(childGlosses);
		}
	}
	
	/**
	 * Add the user gloss of the element's data type, if any, to the set of glosses.
	 * @param info the element info to process
	 * @param glosses the set of glosses to add to
	 */
    private void processElementForData(NestedElementInfo info, Set<GlossName> glosses) {
		// Callers only reach here when a DATA type entry exists, so typeInfo is not null.
		TypeInfo typeInfo = info.getTypeInfo().get(AnnotationType.DATA);
		AnnotationTypeData typeData = typeInfo.getTypeData();
		GlossName glossName = typeData.getGlossName();
		if (glossName != null) {
			if (glossName.isUserGloss()) {
				glosses.add(glossName);
			}
		}
	}


    private void processAttributeForData(AttributeInfo attr, Set<GlossName> glosses) {
		GlossName glossName = attr.getGlossName();
		if (glossName != null) {
			if (glossName.isUserGloss()) {
				glosses.add(glossName);
			}
		}
	}
	
	
	/* ========================================================================
	 * Parse the schema and return the loaded XSDSchema.
	 * ======================================================================== */	
    private XSDSchema load() {
		// This changes the shared EMF registry, so every resource set in the process maps .xsd to
		// this factory.
		Map<String, Object> extToFactory	= Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap();
		extToFactory.put("xsd", new XSDResourceFactoryImpl());

		// Keeps source locations on the loaded schema components.
		_resourceSet.getLoadOptions().put(XSDResourceImpl.XSD_TRACK_LOCATION, Boolean.TRUE);
		_resourceSet.setURIConverter(new XSURIConverter());
		// Loads on demand. Imports resolve through XSURIConverter into this same resource set.
		XSDResourceImpl xsdResource = (XSDResourceImpl)_resourceSet.getResource(URI.createURI(_context.getSchema().toString()), true);
		return xsdResource.getSchema();
	}

	/**
	 * Handle the loading of imported resources.  If the resource is one we include,
	 * we load it up.  If it's not internal, we just defer to the default converter.
	 */
	private class XSURIConverter extends URIConverterImpl {
		/**
		 * Create a new converter.
		 */
		XSURIConverter() { super(); }

		/**
		 * Normalize the resource.  If we are dealing with one of our internal
		 * resources, we load it so that it resolves properly.  We only load
		 * it once, though.
		 */
        @Override
		public URI normalize(URI uri) {
			// Internal resources are recognised by the last segment alone. The URI is rewritten to
			// that bare name, which is the URI loadInternalResource created the resource under, so
			// the resource set finds it already loaded.
			String lastSeg = uri.lastSegment();
            if (Resources.isInternalResource(lastSeg)) {
            	loadInternalResource(lastSeg);
            	return URI.createURI(lastSeg);
            }
            return super.normalize(uri);
        }
    }  
	
	void loadInternalResource(String name) {
		try {
			// The name is recorded only after a successful load, so a failed load is tried again
			// on the next normalize.
			if (_loadedResources.contains(name)) {
				return;
			}
			// load the bundled schema from the internal resources
        	InputStream resStream = Resources.getResourceAsStream(name);
			try {
				XSDResourceImpl xsdLangWareResource = (XSDResourceImpl)_resourceSet.createResource(URI.createURI(name));
				xsdLangWareResource.load(resStream, _resourceSet.getLoadOptions());
				_loadedResources.add(name);
			}
			finally {
				if (resStream != null) {
					resStream.close();
				}
			}
		}
		catch (IOException e) {
			// A load failure is only logged and the build continues. Unresolved imports then
			// surface later in the schema.
			Log.logError("error.intschemaload", e.getMessage());			
		}
	}

	
	/* ========================================================================
	 * Look up the compatible types and elements.
	 * ======================================================================== */

	@Override
	public NestedElementInfo findGlobalNestedElementInfo(String nameSpace, String localName) {
		return _globalNestedElementInfo.find(nameSpace, localName);
	}


	@Override
	public List<NestedElementInfo> findEntryCollectionAndGroupsFor(String uri) {
		// Returns null for a URI that is not an entry member. The returned list is the internal
		// one, not a copy.
		return _entryMemberToCollectionAndGroups.get(uri);
	}
	
	
}
