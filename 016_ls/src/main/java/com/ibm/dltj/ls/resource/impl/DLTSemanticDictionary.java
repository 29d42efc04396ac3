/*
 * Holds one node stock and a set of named views, all described by an XML manifest stored at a URL.
 * open reads the manifest with SAX: the root element fills the id and description and may replace
 * the resource factory, the stock element builds the stock through that factory, and each view
 * element stores only a placeholder that getView later turns into an opened view. Node operations
 * such as addNode, getNode and iterator go straight to the stock, so they need open or
 * createsStock to have run first. save writes the manifest, the stock and each view into a
 * directory, then packs that directory into one archive at the same path.
 */
package com.ibm.dltj.ls.resource.impl;

import com.ibm.dltj.ls.resource.IDStringView;
import com.ibm.dltj.ls.resource.LexiconView;
import com.ibm.dltj.ls.resource.NodeFilter;
import com.ibm.dltj.ls.resource.NodeReference;
import com.ibm.dltj.ls.resource.NodeReferenceIterator;
import com.ibm.dltj.ls.resource.NodeStock;
import com.ibm.dltj.ls.resource.NodeView;
import com.ibm.dltj.ls.resource.NodeViewSet;
import com.ibm.dltj.ls.resource.Resource;
import com.ibm.dltj.ls.resource.ResourceFactory;
import com.ibm.dltj.ls.resource.SemanticDictionary;
import com.ibm.dltj.ls.resource.SemanticDigraphView;
import com.ibm.dltj.ls.resource.SemanticDigraphViewSet;
import com.ibm.dltj.ls.util.XMLWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default implementation of a resource loader.
 */

public class DLTSemanticDictionary<T> implements SemanticDictionary<T> {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2008.\n\n";
	}

	/**
	 * Starts empty and is replaced by the manifest's id attribute in open; createsStock uses it as
	 * the prefix of the stock id.
	 */
	String id = "";
	private URL url;
	/**
	 * Filled from the manifest root attributes and written back by save; clear and close empty it.
	 */
	final SemanticDictionary.Description description = new SemanticDictionaryDescriptionImpl();
	ResourceFactory<T> factory;
	/**
	 * Keyed by view id. Each value is either an opened view or a ResourceProxy placeholder left by
	 * open. Insertion order is kept, and both guessView's search and save's output follow it.
	 */
	final Map<String,Resource> view = new LinkedHashMap<String,Resource>();
	/**
	 * Null until open or createsStock sets it; size, toString, save and every node operation read
	 * it without a check.
	 */
	NodeStock<T> stock;
	/**
	 * The path is relative to url; open reads it from there, and save writes it under the output
	 * directory.
	 */
	private static final String MANIFEST_XML = "LW-INF/resource-manifest.xml";

	protected DLTSemanticDictionary(URL url) {
		// The default factory can be replaced during open when the manifest names a different
		// class.
		this(url, new DLTResourceFactory<T>());
	}

	protected DLTSemanticDictionary(URL url, ResourceFactory<T> factory) {
		this.url = url;
		this.factory = factory;
	}
	
	/**
	 * creates a dictionary for the given <code>URL</code>
	 */
	public static <T> SemanticDictionary<T> createDictionary(URL url) {
		return newInstance(url);
	}

	public static <T> SemanticDictionary<T> newInstance(URL url) {
		return new DLTSemanticDictionary<T>(url);
	}

	public static <T> SemanticDictionary<T> newInstance(URL url, ResourceFactory<T> factory) {
		return new DLTSemanticDictionary<T>(url, factory);
	}

	public void clear() {
		description.clear();
		if(stock != null) {
			stock.clear();
		}

		// Map entries, placeholders included, stay in place; only their contents are cleared.
		Iterator<Resource> itr = view.values().iterator();
		while(itr.hasNext()) { Resource resource = itr.next();
			resource.clear();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public Description getDescription() {
		return description;
	}
	
    /**
     * No feature names are recognised, so getFeature and setFeature always throw and hasFeature
     * always answers false.
     */
    public String getFeature(String name) {
		throw new IllegalArgumentException(Messages.getString("error.unknown.feature", name));
    }

	public void setFeature(String name, String value) {
		throw new IllegalArgumentException(Messages.getString("error.unknown.feature", name));
	}

	public boolean hasFeature(String name) {
		return false;
	}
	
	public int size() {
		return stock.size();
	}

	public NodeStock<T> createsStock(String feature) {
		// The stock id is the dictionary id plus "?stock", so id "en" gives "en?stock". Any
		// earlier stock is replaced, and it gets this URL so it resolves its data against the same
		// location.
		stock = factory.createStock(new StringBuilder(String.valueOf(id)).append("?stock").toString(), feature);
		stock.setUrl(url);
		return stock;
	}

	public NodeView<T> createView(String id, String feature) {
		NodeView<T> v = factory.createView(id, feature);
		// The view gets this dictionary as its stock, so it reaches the URL through
		// getStock().getUrl(). A view with an existing id replaces the earlier entry.
		v.setStock(this);
		view.put(v.getId(), v);
		return v;
	}

	public void addView(NodeView<T> v) {
		v.setStock(this);
		view.put(v.getId(), v);
	}

	public NodeStock<T> getStock() {
		return stock;
	}

	public Map<String, Resource> getViewMap() {
		return Collections.unmodifiableMap(view);
	}

	@SuppressWarnings("unchecked")
	public NodeView<T> getView(String id) {
		// Lazy opening: on the first request a placeholder is replaced by a view created and
		// opened through the factory, and later calls return that same object. Re-putting an
		// existing key does not change LinkedHashMap order and is not a structural change, so
		// guessView can call this while it iterates.
		Object o = view.get(id);
		if(o instanceof ResourceProxy) {
			try {
				ResourceProxy p = (ResourceProxy)o;
				NodeView<T> v = factory.createView(p.id, p.feature);
				v.setStock(this);
				v.open();
				view.put(id, v);
				return v;
			} catch (IOException e) {
				// Only the message of the I/O failure is kept, and the placeholder stays in the
				// map, so a later call tries again.
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		// An already opened view is returned as is; an unknown id gives null.
		return (NodeView<T>)o;
	}

	public void removeView(String id) {
		// An unknown id is ignored. Otherwise every view set still in the map that lists the id
		// drops it as well.
		Object v = view.remove(id);
		if(v == null)  {
			return;
		}

		Iterator<Resource> itr = view.values().iterator();
		while(itr.hasNext()) {
			Object o = itr.next();
			if(o instanceof NodeViewSet<?>) {
				@SuppressWarnings("unchecked") NodeViewSet<T> s = (NodeViewSet<T>)o;
				if(s.hasView(id)) {
					s.removeView(id);
				}
			}
		}
	}

	/**
	 * For "lexicon" and "id", the first matching entry in map order wins. For "semantic", a view
	 * set is returned as soon as one is met; otherwise the last plain digraph view is returned.
	 * Views are tested through getView, so placeholders left by open are opened first. Any other
	 * feature gives null.
	 */
	public NodeView<T> guessView(String feature) {
		if("lexicon".equals(feature)) {
			Iterator iterator = view.entrySet().iterator();
			Map.Entry<String, Resource> entry;
			do {
				// The loop ends with null when the map is empty or no view matches.
				if(!iterator.hasNext()) return null;
				entry = (Map.Entry<String, Resource>)iterator.next();
			} while(!(getView(entry.getKey()) instanceof LexiconView));
			// The second getView returns the same object as the test above, because the first call
			// already replaced any placeholder.
			return getView(entry.getKey());
		} else if("id".equals(feature)) {
			Iterator iterator = view.entrySet().iterator();
			Map.Entry<String, Resource> entry;
			do {
				if(!iterator.hasNext()) return null;
				entry = (Map.Entry<String, Resource>)iterator.next();
			} while(!(getView(entry.getKey()) instanceof IDStringView));
			return getView(entry.getKey());
		} else if("semantic".equals(feature)) {
			NodeView<T> result = null;
			for(Map.Entry<String, Resource> entry : view.entrySet()) {
				NodeView<T> v = getView(entry.getKey());
				if(v instanceof SemanticDigraphViewSet) {
					// the composite view is always preferred
					return v;
				} else if(v instanceof SemanticDigraphView) {
					result = v;
				}
			}
			return result;
		}
		return null;
	}

	public NodeReference<T> addNode(T node) {
		// The node operations below delegate to the stock unchanged.
		return stock.addNode(node);
	}

	public T getNode(NodeReference<T> pointer) {
		return stock.getNode(pointer);
	}

	public T removeNode(NodeReference<T> pointer) {
		return stock.removeNode(pointer);
	}

	public NodeReferenceIterator<T> iterator() {
		return stock.iterator();
	}

	public NodeReferenceIterator<T> iterator(NodeFilter<T> filter) {
		return stock.iterator(filter);
	}

	public IDStringView<T> buildIDView() {
		return stock.buildIDView();
	}

	/**
	 * loads the resources identified in the specified <code>URL</code>
	 */
	public void load() throws IOException {
		// load is an alias for open.
		open();
	}

	public void open() throws IOException {
		InputStream istream = null;
		try {
			// The manifest is read from the dictionary URL; the stream is closed in the finally
			// block even when parsing fails.
			istream = DLTResourceUtility.getInputStream(url, MANIFEST_XML);
			
			SAXParserFactory sfactory = SAXParserFactory.newInstance();
			// do not resolve external entities in the manifest
			try {
				sfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			SAXParser parser = sfactory.newSAXParser();
			// The anonymous handler writes directly into id, description, factory, stock and the
			// view map while the parse runs.
			parser.parse(new BufferedInputStream(istream), new DefaultHandler() {
				public void processingInstruction(String target, String data) throws SAXException {
					if ("languageware".equals(target)) {
						try {
							// Only the version attribute of the "languageware" instruction is
							// checked. For data version="3", indexOf gives 0, start becomes 9, the
							// closing quote is found at 10, and the text is "3". A missing quote,
							// an unparsable number or a version newer than Version.getCurrent()
							// aborts the parse.
							int start = data.indexOf("version=\"");
							if(start < 0) {
								throw new SAXException(Messages.getString("error.schema.pi", target, data));
							}
							start += "version=\"".length();
							int end = data.indexOf('\"', (start));
							if(end < 0) {
								throw new SAXException(Messages.getString("error.schema.pi", target, data));
							}
							String versionText = data.substring(start, end);
							Version ver = Version.getInstance(versionText);
							Version supported = Version.getCurrent();
							if(ver.compareTo(supported) > 0) {
								throw new SAXException(Messages.getString("error.schema.version", ver, supported));
							}
						} catch(NumberFormatException e) {
							throw new SAXException(Messages.getString("error.schema.pi", target, data));
						}
					}
				}
	
				public void startElement(
					String uri,
					String localName,
					String qName,
					Attributes attributes)
					throws SAXException
					{
					// Each root attribute is optional, and only those present overwrite current
					// values. A creation-date that does not parse in W3C date-time format aborts
					// the load.
					if ("resource-manifest".equals(qName)) {
						String value;
						if ((value = attributes.getValue("id")) != null) {
							id = value;
						}
						if ((value = attributes.getValue("name")) != null) {
							description.setName(value);
						}
						if ((value = attributes.getValue("provider")) != null) {
							description.setProvider(value);
						}
						if ((value = attributes.getValue("copyright-statement")) != null) {
							description.setCopyrightStatement(value);
						}
						if ((value = attributes.getValue("creation-date")) != null) {
							try {
								description.setCreationDate(W3CDateTimeFormat.parse(value));
							} catch (ParseException e) {
								throw new SAXException(e.getMessage());
							}
						}
						if ((value = attributes.getValue("build-number")) != null) {
							description.setBuildNumber(value);
						}
						// The factory is swapped only when the name differs from the current
						// class. The named class must be a ResourceFactory subtype with a public
						// static no-argument newInstance method, loaded through the context class
						// loader. Every reflection failure becomes a SAXException and then an
						// IOException.
						if ((value=attributes.getValue("resource-factory"))!=null && !value.equals(factory.getClass().getName())) { 
							try {
								// the resource factory that creates the stock and views is named by the manifest
								ClassLoader loader = Thread.currentThread().getContextClassLoader();
								Class<?> clazz = loader.loadClass(value).asSubclass(ResourceFactory.class);
								Method method = clazz.getMethod("newInstance", (Class[]) null);
								factory = (ResourceFactory<T>)method.invoke((Object) null, (Object[]) null);
							} catch (SecurityException e) {
								throw new SAXException(e.getMessage());
							} catch (IllegalArgumentException e) {
								throw new SAXException(e.getMessage());
							} catch (ClassNotFoundException e) {
								throw new SAXException(e.getMessage());
							} catch (ClassCastException e) {
								throw new SAXException(e.getMessage());
							} catch (NoSuchMethodException e) {
								throw new SAXException(e.getMessage());
							} catch (IllegalAccessException e) {
								throw new SAXException(e.getMessage());
							} catch (InvocationTargetException e) {
								throw new SAXException(e.getMessage());
							}
						}
					}
					else if ("stock".equals(qName)) {
						String id = attributes.getValue("id");
						String feature = attributes.getValue("feature");
						// The stock is built with whatever factory is current at this point, so a
						// resource-factory attribute on the root takes effect first. If the
						// manifest has several stock elements, the last one wins.
						stock = factory.createStock(id, feature);
					}
					else if ("view".equals(qName)) {
						String id = attributes.getValue("id");
						String feature = attributes.getValue("feature");
						// The view is not built here. The placeholder keeps its id and feature
						// until getView opens it, or until save copies its data from the backup.
						Resource r = new ResourceProxy(id, feature);
						view.put(r.getId(), r);
					}
				}
			});
		} catch (ParserConfigurationException e) {
			// Parser failures reach callers as IOException carrying only the message text.
			throw new IOException(e.getMessage());
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		} finally {
			if(istream != null) {
				istream.close();
			}
		}

		// After the manifest is read, the declared stock opens its own data against the same URL.
		stock.setUrl(url);
		stock.open();
	}

	public void save() throws IOException {
		// (1) only local files can be written
		if(!"file".equals(url.getProtocol())) {
			throw new IOException(Messages.getString("error.io.local", url));
		}

		File dst;
		try {
			dst = new File(url.toURI());
		} catch (URISyntaxException e) {
			dst = new File(url.getPath());	// this might be a problem.
			// if the path contains a space, the space would be encoded as %20.
		}

		// The backup name is the target path plus ".backup-", the thread id in hex and the time in
		// hex; thread 1 at millisecond 255 gives "dict.backup-1ff". Existing data is moved there
		// so that step 4 can recover views that were never opened, and the target is then
		// recreated as a directory.
		File backup = new File(new StringBuffer(dst.getPath()).append(".backup-").append(Long.toHexString(Thread.currentThread().getId())).append(Long.toHexString(System.currentTimeMillis())).toString()); 
		if(dst.exists()) {
			dst.renameTo(backup);
		}
		dst.mkdirs();

		// (2) manifest
		DataOutputStream ostream = null;
		try {
			File file = new File(dst, MANIFEST_XML);
			File dir = file.getParentFile();
			if(!dir.exists()) {	// ensure this
				dir.mkdirs();
			}

			ostream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			// The manifest is written in UTF-8. The processing instruction carries the current
			// version, which open compares against.
			XMLWriter writer = new XMLWriter(new PrintWriter(new OutputStreamWriter(ostream, "utf-8")));
			writer.writeStartDocument();
			writer.writeProcessingInstruction("languageware", new StringBuilder("version=\"").append(Version.getCurrent()).append("\"").toString());
			writer.writeStartElement("resource-manifest");
			writer.writeAttribute("id", id);
			writer.writeAttribute("name", description.getName());
			writer.writeAttribute("provider", description.getProvider());
			writer.writeAttribute("copyright-statement", description.getCopyrightStatement());
			// The factory class name is recorded so that open recreates the same factory.
			writer.writeAttribute("resource-factory", factory.getClass().getName());
			writer.writeAttribute("creation-date", W3CDateTimeFormat.format(description.getCreationDate()));
			writer.writeAttribute("build-number", description.getBuildNumber());

			writer.writeComment("Node stocks");
			writer.writeStartElement("stock");	// only one
			writer.writeAttribute("id", stock.getId());
			// The factory turns the stock, and each view below, back into the feature text that it
			// accepts in createStock and createView.
			writer.writeAttribute("feature", factory.toString(stock));
			writer.writeEndElement();
			
			if(!view.isEmpty()) {
				writer.writeComment("Node views");
				// Placeholders are written as well, in map order, so reopening restores every
				// entry.
				for(Iterator<Resource> itr = view.values().iterator(); itr.hasNext();) {
					Resource resource = itr.next();
					writer.writeStartElement("view");
					writer.writeAttribute("id", resource.getId());
					writer.writeAttribute("feature", factory.toString(resource));
					writer.writeEndElement();
				}
			}
			writer.writeEndElement();
			writer.flush();
			ostream.flush();
		} finally {
			// the manifest must be closed before the directory is archived
			if(ostream != null) {
				ostream.close();
			}
		}

		// (3) stock
		stock.save();

		// (4) views; views that were never opened are moved or extracted from the backup
		for(Iterator<Resource> itr = view.values().iterator(); itr.hasNext();) {
			Resource resource = itr.next();
			// A placeholder's data was never loaded, so its file is taken from the backup under
			// the encoded id. It is renamed out of a backup directory, or extracted from a backup
			// archive.
			if(resource instanceof ResourceProxy) {
				assert backup.exists();
				String path = DLTResourceUtility.encode(resource.getId());
				if (backup.isDirectory()) {
					File original = new File(backup, path);
					File revised = new File(dst, path);
					original.renameTo(revised);
				} else {
					DLTResourceUtility.extract(backup, dst, path);
				}
			} else {
				resource.save();
			}
		}

		// (5) pack the directory into a single archive
		File archive = new File(new StringBuffer(dst.getPath()).append(".archive-").append(Long.toHexString(Thread.currentThread().getId())).append(Long.toHexString(System.currentTimeMillis())).toString());
		// The written directory is compressed into a temporary archive, deleted, and replaced by
		// that archive, so the URL ends up naming a single file.
		DLTResourceUtility.compress(dst, archive);
	
		// remove the original, rename the new archive
		DLTResourceUtility.delete(dst);
		archive.renameTo(dst);

		// (6) delete backup if exists
		if (backup.exists()) {
			DLTResourceUtility.delete(backup);
		}
	}

	public void close() throws IOException {
		description.clear();
		if(stock != null) {
			stock.close();
		}

		// Every entry is closed, placeholders included; the entries themselves stay in the map.
		Iterator<Resource> itr = view.values().iterator();
		while(itr.hasNext()) { Resource resource = itr.next();
			resource.close();
		}
	}

	/**
	 * Lists the schema version, id, description, the stock id and class, and each view's id and
	 * class; unopened views show their placeholder class.
	 */
	public String toString() {
		final String nl = System.getProperty("line.separator");
		StringBuffer str = new StringBuffer();
		str.append("Schema Version: ").append(Version.getCurrent()).append(nl);
		str.append("Id: ").append(id).append(nl);
		str.append(description.toString()).append(nl);

		str.append(nl);
		str.append("Node Stocks: ").append(nl);
		str.append(stock.getId()).append("\t");
		str.append(stock.getClass().getName()).append(nl);

		str.append("Node Views: ").append(nl);
		for(Iterator<Resource> itr = view.values().iterator(); itr.hasNext();) {
			Resource resource = itr.next();
			str.append(resource.getId()).append("\t");
			str.append(resource.getClass().getName()).append(nl);
		}
		str.append(nl);
		return str.toString();
	}
}
