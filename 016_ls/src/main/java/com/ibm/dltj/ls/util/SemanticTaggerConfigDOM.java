/*
 * Keeps a tagger configuration as an in-memory DOM and reads and edits its settings through fixed
 * XPath expressions, then writes the tree back to the file it came from. Both parse, which loads
 * an existing file, and create, which starts an empty document, record base, and resolve,
 * relativize and save depend on it, so one of them must run first. Getters evaluate expressions
 * against the tree and turn results into URLs or defaults. Setters store paths relative to the
 * config file's directory and build any missing elements and attributes along the way. Activation
 * function parameters are found by reflecting over the setters of the configured class.
 */
package com.ibm.dltj.ls.util;

import com.ibm.dltj.ls.resource.impl.DLTGraphNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SemanticTaggerConfigDOM {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Company 2003, 2008." + "\n\n";
	}
	
	private static final Logger logger = Logger.getLogger(SemanticTaggerConfigDOM.class.getName());

	public static Logger getLogger() {
		return logger;
	}
	
	/**
	 * The configuration file's URL; it is both the base for relative paths and the target of save.
	 */
	private URL base;
	private Document rootNode;
	private final XPath xpath;

	/**
	 * Each expression starts with //configuration and ends in an attribute step, which
	 * setXPathString and createNode rely on when they build missing nodes.
	 */
	private static final String exprTextProc = "//configuration/dictionary/@text_processor";
	private static final String exprLexDict = "//configuration/dictionary/@lex_file";
	private static final String exprSemDict = "//configuration/dictionary/@gm_file";
	private static final String exprFocusDetClass = "//configuration/focus_determiner/@class";
	private static final String exprSource = "//configuration/dictionary/@source";
	private static final String exprNodeClass = "//configuration/dictionary/@node_class";
	private static final String exprParserClass = "//configuration/dictionary/@parser_class";
	private static final String exprNormClass = "//configuration/dictionary/@normalizer_class";
	private static final String exprActFunc = "//configuration/activation_function/@class";
	private static final String exprAct = "//configuration/activation_function";
	
	/**
	 * Defaults returned when the matching attribute is absent or empty; the two view names are
	 * fixed and never read from the file.
	 */
	private static final String LEXICON_VIEW = "com.ibm.dltj.ls.Lexicon";
	private static final String SEMANTIC_VIEW = "com.ibm.dltj.ls.Semantic";
	private static final String PARSER_CLASS = "com.ibm.dltj.ls.dictbuilder.LSXMLParser";
	private static final String NODE_CLASS = DLTGraphNode.class.getName();
	private static final String NORM_CLASS = "com.ibm.dltj.llscanner.SSuffixNormalizer";

	public SemanticTaggerConfigDOM() throws XPathExpressionException {
		XPathFactory factory = XPathFactory.newInstance();
		xpath = factory.newXPath();
	}
	
	public void parse(URL config) throws Exception {
		base = config;
		// An identity Transformer copies the stream into a DOMResult, whose node is the parsed
		// Document.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		DOMResult result = new DOMResult();
		try (InputStream in = config.openStream()) {
			transformer.transform(new StreamSource(in), result);
		}
		rootNode = (Document) result.getNode();
	}

	/**
	 * The file at config is not read here; it only becomes the base for paths and the target of
	 * save.
	 */
	public void create(URL config) throws Exception {
		base = config;
		Document document = DocumentBuilderFactory
				.newInstance()
				.newDocumentBuilder()
				.newDocument();
		
		rootNode = document;
	}
	
	protected URL resolve(String path) throws IOException {
		if (path == null) {
			return null;
		}

		// try an absolute URL, then relative to the config file, then a local file path
		try {
			return new URL(path);
		} catch (MalformedURLException e) {
			try {
				return base.toURI().resolve(path).toURL();
			} catch (IllegalArgumentException | URISyntaxException | MalformedURLException e2) {
				try {
					return new File(path).toURL();
				} catch (MalformedURLException e3) {
					throw new IOException("Cannot resolve path: " + path);
				}
			}
		}
	}

	/**
	 * Strips the file name from base, then relativizes against that directory. With a base of
	 * .../conf/tagger.xml, .../conf/dict/x.dic becomes "dict/x.dic". A URL outside that directory
	 * comes back whole from URI.relativize, and a URL that is not a valid URI falls back to its
	 * plain text.
	 */
	protected String relativize(URL url) {
		try {
			String baseStr = base.toURI().toString();
			URI baseUri = new URI(baseStr.substring(0, baseStr.lastIndexOf('/')));
			URI result = baseUri.relativize(url.toURI());
			return result.toString();
		} catch (URISyntaxException e) {
			return url.toString();
		}
	}
	
	public void save() throws Exception{

		// keep the previous file as a .bak copy before writing
		new File(base.toURI()).renameTo(new File(new URI(base.toURI().toString() + ".bak")));
		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Serializes the whole tree to a new file at base.
		transformer.transform(new DOMSource(rootNode), new StreamResult(new File(new URI(base.toURI().toString()))));
	
	}
	
	public URL getSemanticDictionary() {
		return getXPathURL(exprSemDict);
	}

	public URL getLexicalDictionary() {
		return getXPathURL(exprLexDict);
	}

	public String getFocusDeterminerClass() {
		return getXPathString(exprFocusDetClass);
	}

	/**
	 * The tree keeps no separate focus determiner file or blacklists: this getter returns the
	 * config file, the blacklist getters return null, and the matching setters throw
	 * UnsupportedOperationException.
	 */
	@Deprecated
	public URL getFocusDeterminerConfig() {
		return base; // the configuration file itself
	}

	@Deprecated
	public URL getGenericBlacklist() {
		return null;
	}

	@Deprecated
	public URL getSpecificBlacklist() {
		return null;
	}
	
	public String getTextProcessor() {
		return getXPathString(exprTextProc);
	}



	/**
	 * Stores the path relative to the config file's directory; the getter resolves it back against
	 * base.
	 */
	public void setSemanticDictionary(URL semanticDictionary) {
		setXPathString(exprSemDict, relativize(semanticDictionary));
	}

	public void setLexicalDictionary(URL lexicalDictionary) {
		setXPathString(exprLexDict, relativize(lexicalDictionary));
	}

	@Deprecated
	public void setGenericBlacklist(URL genericBlacklist) {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public void setSpecificBlacklist(URL specificBlacklist) {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public void setFocusDeterminerConfig(URL focusDeterminerConfig) {
		throw new UnsupportedOperationException();
	}

	public void setFocusDeterminerClass(String focusDeterminerClass) {
		setXPathString(exprFocusDetClass, focusDeterminerClass);
	}

	public void setTextProcessor(String textProcessor) {
		setXPathString(exprTextProc, textProcessor);
	}
	
	public URL getSource() {
		return getXPathURL(exprSource);
	}

	public void setSource(URL source) {
		setXPathString(exprSource, relativize(source));
	}
	
	public String getLexiconView() {
		return LEXICON_VIEW;
	}

	
	/**
	 * String evaluation gives "" when the attribute is missing, so an absent or empty node_class
	 * selects the default.
	 */
	public String getNodeClass() {
		String result = getXPathString(exprNodeClass);
		if ("".equals(result)) {
			return NODE_CLASS;
		}
		return result;
	}

	public void setNodeClass(String nodeClass) {
		setXPathString(exprNodeClass, nodeClass);
	}

	public String getParserClass() {
		String result = getXPathString(exprParserClass);
		if ("".equals(result)) {
			return PARSER_CLASS;
		}
		return result;
	}

	public void setParserClass(String parserClass) {
		setXPathString(exprParserClass, parserClass);
	}

	public String getSemanticView() {
		return SEMANTIC_VIEW;
	}

	
	public String getNormalizerClass() {
		String result = getXPathString(exprNormClass);
		if ("".equals(result)) {
			return NORM_CLASS;
		}
		return result;
	}

	public void setNormalizerClass(String normalizerClass) {
		setXPathString(exprNormClass, normalizerClass);
	}
	
	public String getActFunction() {
		return getXPathString(exprActFunc);
	}

	public void setActFunction(String actFunc) {
		setXPathString(exprActFunc, actFunc);
	}

	/**
	 * Loads the activation function class through the context class loader and treats each public
	 * method named "set" plus at least one more character, except setStock, as a parameter. The
	 * letter after "set" is lowercased, so setDecayRate maps to "decayRate", and the value comes
	 * from that attribute of the activation_function element, or "" if it is absent. getMethods
	 * includes inherited public methods, and overloads share one key. If the class cannot be
	 * loaded, the empty map is returned and the problem is logged at fine level.
	 */
	public Map<String, String> getActParams() {
		Map<String, String> params = new HashMap<String, String>();
		String actFunc = getActFunction();
		try {
			Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(actFunc);
			Node node = (Node) xpath.evaluate(exprAct, rootNode, XPathConstants.NODE);
			// every public setter (except setStock) names a parameter of the activation function
			for (Method method : clazz.getMethods()) {
				String name = method.getName();
				if ((name.length() < 4)
						|| (!name.startsWith("set"))
						|| ("setStock".equals(name))) {
					continue;
				}

				String param = name.substring(3, 4).toLowerCase() + name.substring(4);
				Node valueItem = node.getAttributes().getNamedItem(param);
				if (valueItem != null) {
					String value = valueItem.getNodeValue();
					params.put(param, value);
				}
				else {
					params.put(param, "");
				}
			}
		} catch (ClassNotFoundException e) {
			logger.fine("Cannot load activation function class: " + actFunc);
		} catch (XPathException e) {
			logger.severe("XPath error: " + e.getMessage());
		}

		return params;
	}
	
	public void setActParam(String param, String value) {
		// Appending "/@param" lets setXPathString create the attribute when it does not exist yet.
		setXPathString(exprAct + "/@" + param, value);
	}

	/**
	 * An expression that matches nothing yields "", not an exception; only XPath errors are
	 * rethrown, wrapped as IllegalStateException.
	 */
	private String getXPathString(String expr) {
		try {
			return xpath.evaluate(expr, rootNode);
		} catch (XPathExpressionException e) {
			logger.severe("XPath error: " + e.getMessage());
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A failure to resolve is logged and turned into null rather than thrown.
	 */
	private URL getXPathURL(String expr) {
		String result = null;
		try {
			result = getXPathString(expr);
			return resolve(result);
		} catch (IOException e) {
			logger.severe("Cannot resolve URL: " + result);
			return null;
		}
	}

	/**
	 * Uses the first matching node, or builds the path through createNode when nothing matches.
	 * Every expression passed here ends in an attribute, whose node value is the attribute text.
	 */
	private void setXPathString(String expr, String value) {
		try {
			Node node = (Node) xpath.evaluate(expr, rootNode, XPathConstants.NODE);
			if (node == null) {
				node = createNode(expr);
			}
			node.setNodeValue(value);
		} catch (XPathExpressionException e) {
			logger.severe("XPath error: " + e.getMessage());
			throw new IllegalStateException(e);
		}
	}

	// creates the node for a simple path expression, creating missing ancestors first
	private Node createNode(String expr) throws XPathExpressionException {
		// For "//configuration/dictionary/@lex_file" in an empty document, the method recurses
		// through "//configuration/dictionary" and "//configuration" down to "/", which always
		// matches the document node. It then appends configuration, then dictionary, then sets the
		// lex_file attribute.
		String prevExpr = expr.substring(0, expr.lastIndexOf('/'));
		String curName = expr.substring(expr.lastIndexOf('/') + 1);
		
		Node prevNode = (Node) xpath.evaluate(prevExpr, rootNode, XPathConstants.NODE);
		if (prevNode == null) {
			prevNode = createNode(prevExpr);
		} 

		if (curName.charAt(0) == '@') {
			Attr curNode = rootNode.createAttribute(curName.substring(1));
			((Element) prevNode).setAttributeNode(curNode);
			return curNode;
		}
		else {
			Node curNode = rootNode.createElement(curName);
			prevNode.appendChild(curNode);
			return curNode;
		}
	}
}
