/*
 * Converts a numeric value between units using rules read from an XML classpath resource. The
 * first normalize call runs loadXml, which parses each entry element into a ConversionConfig keyed
 * by its key child; later calls reuse that map. normalize looks up strings[1], computes (value +
 * constantBefore) * factor + constantAfter, rounds the result and returns it as text. A missing
 * rule, unparsable value or short input yields an empty string.
 */
package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.uima.util.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TableLookupUnitsConverter extends AbstractStringNormalizer {

	/**
	 * The leading slash makes getResourceAsStream resolve from the classpath root, not this
	 * package.
	 */
	private static final String XML_FILE = "/config/TableLookupConverterTable.xml";

	private static final String XML_ENTRY = "entry";
	private static final String XML_KEY = "key";
	private static final String XML_CONV_UNITS = "convertedUnits";
	private static final String XML_FACTOR = "factor";
	private static final String XML_CONSTANT_BEFORE = "constantBefore";
	private static final String XML_CONSTANT_AFTER = "constantAfter";
	private static final String XML_SIGNFICANT_DIGITS = "significantDigits";
	/**
	 * Applied only when a significantDigits element is present but empty, zero or unparsable;
	 * round treats it as a count of decimal places.
	 */
	private static final int DEFAULT_SIG_DIGS = 6;

	/**
	 * Null until the first normalize call; loadXml fills it once and it is never reloaded.
	 */
	private Map<String, ConversionConfig> conversionConfigMap;

	public String normalize(String language, String []strings) throws JFSTNormalizerException
	{
		StringBuilder sb = new StringBuilder();
		// loadXml assigns an empty map before parsing, so a missing or broken resource leaves a
		// non-null empty map and every lookup then logs a warning instead of throwing.
		if (conversionConfigMap == null) {
			loadXml();
		}
		// Fewer than two strings gives an empty result with nothing logged.
		if (strings != null && strings.length > 1) {
			ConversionConfig convCfg = conversionConfigMap.get(strings[1]);	// strings[1] = in units label
			if (convCfg == null) {
				log(Level.WARNING, "Failed to find conversion factor for " + strings[1]);
			}
			else if (strings[0] != null) {
				try {
					double operand = new Double(strings[0]).doubleValue();						// strings[0] = in value
					// For example, value 212 with constantBefore -32, factor 0.5 and constantAfter
					// 0 gives (212 - 32) * 0.5 = 90.0.
					double result = (operand + convCfg.getConstantBeforeConversion())
					* convCfg.getConvFactor()
					+ convCfg.getConstantAfterConversion();
					
					result = round(result, convCfg.getNumSignificantDigits());
					
					// String.valueOf switches to scientific form at 10^7 and above, so 12345678.0
					// prints as "1.2345678E7".
					sb.append(String.valueOf(result));
				}
				catch (NumberFormatException e) {
					log(Level.WARNING, e.getMessage());
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Scales by 10^n, rounds half up with Math.round and scales back; for example, 2.3456789 with
	 * 3 places becomes 2345.6789, then 2346, then 2.346. Zero or negative places leave the value
	 * unrounded.
	 */
	private double round(double value, int decimalPlaces) {
		double ret = value;
		if (decimalPlaces > 0) {
			long factor = (long) Math.pow(10, decimalPlaces);
			value = value * factor;
			long tmp = Math.round(value);
			ret = (double) tmp / factor;
		}
		return ret;
	}

	/**
	 * Messages are dropped when no logger has been set.
	 */
	protected void log(Level level, String msg) {
		if (logger != null)
		{
			logger.log(level, msg);
		}
	}

	private void loadXml() {
		this.conversionConfigMap = new HashMap<String, ConversionConfig>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// A missing resource gives null here and leaves the map empty without any log message.
			InputStream is = TableLookupUnitsConverter.class.getResourceAsStream(XML_FILE);

			if (is != null) {
				try {
					Document doc = builder.parse(is);
					// getElementsByTagName finds entry elements at any depth in document order, so
					// a later entry with the same key replaces an earlier one.
					NodeList nlEntry = doc.getElementsByTagName(XML_ENTRY);
					int len = nlEntry.getLength();
					Node xmlNode;
					for (int i = 0; i < len; i++) {
						xmlNode = nlEntry.item(i);
						if (xmlNode.getNodeType() == Node.ELEMENT_NODE) {
							ConversionConfig convCfg = new ConversionConfig(xmlNode);
							// An entry without a key child is stored under a null key, which
							// HashMap allows.
							conversionConfigMap.put(convCfg.getKey(), convCfg);
						}
					}
				}
				finally {
					// The stream is closed even when parsing throws; an IOException from close is
					// caught below like any other.
					is.close();
				}
			}
		}
		catch (FileNotFoundException e) {
			log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e) {
			log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
		}
		catch (SAXException e) {
			log(Level.SEVERE, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * One entry's conversion settings; as an inner class it can call the outer log method.
	 */
	protected class ConversionConfig {
		private String key;
		private String convertedUnitLabel;
		private double convFactor;
		private int constantBeforeConversion;
		private int constantAfterConversion;
		private int numSignificantDigits;
		
		
		/**
		 * Reads each child element's first child node as its text; an empty element gives null,
		 * which the setters turn into 0. An entry with no significantDigits element keeps 0
		 * digits, so its results are not rounded at all.
		 */
		public ConversionConfig(Node xmlNode) {
			NodeList nl = xmlNode.getChildNodes();
			int len = nl.getLength();
			Node node;
			for (int i = 0; i < len; i++) {
				node = nl.item(i); 
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = node.getNodeName();
					String nodeValue = node.getFirstChild() == null ? null : node.getFirstChild().getNodeValue();
					if (nodeName.equals(XML_KEY)) {
						this.setKey(nodeValue);
					}
					if (nodeName.equals(XML_CONV_UNITS)) {
						this.setConvertedUnitLabel(nodeValue);
					}
					if (nodeName.equals(XML_FACTOR)) {
						this.setConvFactor(nodeValue);
					}
					if (nodeName.equals(XML_CONSTANT_BEFORE)) {
						this.setConstantBeforeConversion(nodeValue);
					}
					if (nodeName.equals(XML_CONSTANT_AFTER)) {
						this.setConstantAfterConversion(nodeValue);
					}
					if (nodeName.equals(XML_SIGNFICANT_DIGITS)) {
						this.setNumSignificantDigits(nodeValue);
					}
				}
			}
		}

		/**
		 * The constants must be whole numbers, so "1.5" or a value padded with whitespace logs a
		 * warning and becomes 0.
		 */
		private int getIntFromString(String text) {
			int theInt = 0;
			
			if (text != null) {
				try {
					theInt = new Integer(text).intValue();
				}
				catch (NumberFormatException e) {
					log(Level.WARNING, e.getMessage());
				}
			}
			
			return theInt;
		}

		/**
		 * A factor that cannot be parsed becomes 0, which makes every converted result equal to
		 * constantAfter.
		 */
		private double getDoubleFromString(String text) {
			double theDbl = 0;
			
			if (text != null) {
				try {
					theDbl = Double.parseDouble(text);
				}
				catch (NumberFormatException e) {
					log(Level.WARNING, e.getMessage());
				}
			}
			
			return theDbl;
		}		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getConvertedUnitLabel() {
			return convertedUnitLabel;
		}
		public void setConvertedUnitLabel(String convertedUnitLabel) {
			this.convertedUnitLabel = convertedUnitLabel;
		}
		public double getConvFactor() {
			return convFactor;
		}
		public void setConvFactor(String convFactor) {
			// Parsed as a double, so the factor keeps its full precision.
			this.convFactor = getDoubleFromString(convFactor);
		}
		public int getConstantBeforeConversion() {
			return constantBeforeConversion;
		}
		public void setConstantBeforeConversion(String constantBeforeConversion) {
			this.constantBeforeConversion = getIntFromString(constantBeforeConversion);
		}
		public int getConstantAfterConversion() {
			return constantAfterConversion;
		}
		public void setConstantAfterConversion(String constantAfterConversion) {
			this.constantAfterConversion = getIntFromString(constantAfterConversion);
		}

		public void setConvFactor(double convFactor) {
			this.convFactor = convFactor;
		}

		/**
		 * "3" stays 3, while "", "0" or "abc" become DEFAULT_SIG_DIGS.
		 */
		public void setNumSignificantDigits(String numSignificantDigits) {
			int numSigDigs = getIntFromString(numSignificantDigits);
			this.numSignificantDigits = (numSigDigs == 0)? DEFAULT_SIG_DIGS : numSigDigs;
		}

		public int getNumSignificantDigits() {
			return numSignificantDigits;
		}		
	}

	/**
	 * The output is non-empty only if the resource defines an entry whose key is "week".
	 */
	public static void main(String[] args) {
		try {
			final String[] convArgs = {"6", "week"};	
			TableLookupUnitsConverter ca = new TableLookupUnitsConverter();
			String convertedValue = ca.normalize("en", convArgs);

			System.out.println("Converted value = " + convertedValue);
		}
		catch (JFSTNormalizerException e) {
			e.printStackTrace();
		}		
	}
}
