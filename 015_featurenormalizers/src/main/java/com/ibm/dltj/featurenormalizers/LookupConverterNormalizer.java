package com.ibm.dltj.featurenormalizers;

import com.ibm.talent.jfst.norm.AbstractStringNormalizer;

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

/*
 *
 * This class performs an xml lookup based on an input string key to get
 * the conversion settings for the key's units, performs the necessary
 * conversion on the numerical value, then converts the result to a String
 */
@Copyright(Copyright.IBM_COPYRIGHT_SHORT)
public class LookupConverterNormalizer extends AbstractStringNormalizer
{
    /**
     * Absolute classpath path, resolved through getResourceAsStream when the table is loaded.
     */
    private static final String XML_FILE = "/config/LookupConverterTable.xml";
    /**
     * Each entry element holds child elements whose tag names must match these constants exactly.
     */
    private static final String XML_ENTRY = "entry";
    private static final String XML_KEY = "key";
    private static final String XML_CONV_UNITS = "convertedUnits";
    private static final String XML_FACTOR = "factor";
    private static final String XML_CONSTANT_BEFORE = "constantBefore";
    private static final String XML_CONSTANT_AFTER = "constantAfter";
    private static final String XML_SIGNFICANT_DIGITS = "significantDigits";
    /**
     * Used only when a significantDigits element is present but gives zero; an entry without that
     * element keeps zero and is not rounded.
     */
    private static final int    DEFAULT_SIG_DIGS = 6;

    /**
     * Null until the first normalize call runs loadXml; after that it is non-null even if loading
     * failed.
     */
    private Map<String,ConversionConfig> conversionConfigMap;

    @Override
    public String normalize(String language, String[] strings) {
        StringBuilder sb = new StringBuilder();

        if (conversionConfigMap == null)
            loadXml();
        // At least two elements are needed, strings[0] being the numeric value and strings[1] the
        // table key; otherwise the result is empty.
        if (strings != null && strings.length > 1)
        {
        	ConversionConfig convCfg = conversionConfigMap.get(strings[1]);
        	if (convCfg == null)
        	{
        		log(Level.WARNING,"Failed to find conversion factor for " + strings[1]);
        	}
        	else if (strings[0] != null)
        	{
        		try
        		{
        			Double operand = new Double(strings[0]);
        			// Example: value "10" with constantBefore 2, factor 0.5 and constantAfter 1
        			// gives (10 + 2) * 0.5 + 1 = 7.0, returned as "7.0".
        			double result = ( operand + convCfg.getConstantBeforeConversion()) * 
        			                    convCfg.getConvFactor() + convCfg.getConstantAfterConversion();
        			
        			result = round(result,convCfg.getNumSignificantDigits());
        			// String.valueOf uses exponent notation for very large or very small
        			// magnitudes, such as 1.0E7.
        			sb.append(String.valueOf(result));
        		}
        		catch (NumberFormatException e)
        		{
        			log(Level.WARNING,e.getMessage());
        		}
        	}	
        }
		return sb.toString();
    }

    /**
     * Scales by 10^decimalPlaces, rounds halves upward, then scales back; a zero or negative count
     * returns the value unchanged. Example with 6: 3.14159265 becomes 3141592.65, rounds to
     * 3141593, giving 3.141593.
     */
    private double round(double value,int decimalPlaces)
    {
		double ret = value;	
		if (decimalPlaces > 0)
		{
			long factor = (long)Math.pow(10,decimalPlaces);
			value = value * factor;
			long tmp = Math.round(value);
			ret = (double)tmp / factor;
		}
		return ret;
    }
	/**
	 * Drops the message when no logger has been set.
	 */
	protected void log(Level level,String msg)
	{
		if (logger != null)
		{
			logger.log(level,msg);
		}
	}

    private void loadXml()
    {
        // The map is assigned before parsing, so a failure below still leaves it non-null and
        // loading is not retried.
        conversionConfigMap = new HashMap<String,ConversionConfig>();
        DocumentBuilder builder;
        ConversionConfig convCfg;
        try {
           	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
           	builder = factory.newDocumentBuilder();
            InputStream in = LookupConverterNormalizer.class.getResourceAsStream(XML_FILE);
            Document doc;
            try {
                doc = builder.parse(in);
            } finally {
                if (in != null)
                    in.close();
            }
           
            NodeList nlEntry = doc.getElementsByTagName(XML_ENTRY);
            int len = nlEntry.getLength();
        	// A later entry with the same key replaces an earlier one; an entry with no key
        	// element is stored under a null key.
        	for (int i = 0;i < len;i++)
        	{
        		Node xmlNode = nlEntry.item(i);
        		if (xmlNode.getNodeType() == Node.ELEMENT_NODE)
        		{
        			convCfg = new ConversionConfig(xmlNode);
        			conversionConfigMap.put(convCfg.getKey(),convCfg);
        		}
        	}
        	
        } catch (FileNotFoundException e) {
			log(Level.SEVERE,e.getMessage());
			e.printStackTrace();
        } catch (IOException e) {
			log(Level.SEVERE,e.getMessage());
			e.printStackTrace();
        } catch (ParserConfigurationException e) {
			log(Level.SEVERE,e.getMessage());
			e.printStackTrace();
        } catch (SAXException e) {
			log(Level.SEVERE,e.getMessage());
			e.printStackTrace();
        }
    }

    /**
     * Holds the settings of one table entry; as a non-static inner class its parse warnings go
     * through the outer instance's log.
     */
    protected class ConversionConfig
    {
    	private String key;
    	private String convertedUnitLabel;
    	private double convFactor;
    	private int    constantBeforeConversion;
    	private int    constantAfterConversion;

    	private int numSignificantDigits;
    	/**
    	 * Dispatches on the tag name of each child element; unknown tags are ignored, and a
    	 * missing tag leaves its field at zero or null.
    	 */
    	public ConversionConfig(Node xmlNode)
    	{
    		String nodeName,nodeValue;    	
    		NodeList nl = xmlNode.getChildNodes();
    		int len = nl.getLength();

    		for (int i = 0;i < len;i++)
    		{
    			Node node = nl.item(i);
    			if (node.getNodeType() == Node.ELEMENT_NODE)
    			{
    				nodeName = node.getNodeName();
    				// An empty element has no child, which gives null; the numeric setters turn
    				// that into zero.
    				nodeValue = node.getFirstChild() == null ? null : node.getFirstChild().getNodeValue();
    				if (nodeName.equals(XML_KEY))
    					setKey(nodeValue);
    				if (nodeName.equals(XML_CONV_UNITS))
    					setConvertedUnitLabel(nodeValue);
    				if (nodeName.equals(XML_FACTOR))
    					setConvFactor(nodeValue);
    				if (nodeName.equals(XML_CONSTANT_BEFORE))
    					setConstantBeforeConversion(nodeValue);
    				if (nodeName.equals(XML_CONSTANT_AFTER))
    					setConstantAfterConversion(nodeValue);
    				if (nodeName.equals(XML_SIGNFICANT_DIGITS))
    					setNumSignificantDigits(nodeValue);
    					
    			}
    		}
    	}

    	/**
    	 * Returns 0 for null, and for non-integer text such as "1.5", which also logs a warning.
    	 */
    	private int getIntFromString(String str)
    	{
    		int theInt = 0;
    		if (str != null)
    		{
    			try
    			{
    				Integer integer;
    				integer = new Integer(str);
    				theInt = integer.intValue();
    			}
    			catch (NumberFormatException e)
    			{
    				log(Level.WARNING,e.getMessage());
    			}
    		}
    		return theInt;
    	}
    	/**
    	 * Returns 0 for null or unparsable text; the factor is held to float precision before
    	 * being widened to double.
    	 */
    	private float getFloatFromString(String str)
    	{
    		float theFlt = 0.0f;
    		if (str != null)
    		{
    			try
    			{
    				Float flt;
    				flt = new Float(str);
    				theFlt = flt.floatValue();
    			}
    			catch (NumberFormatException e)
    			{
    				log(Level.WARNING,e.getMessage());
    			}
    		}
    		return theFlt;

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
    		this.convFactor = getFloatFromString(convFactor);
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

    	public void setNumSignificantDigits(String  numSignificantDigits)
    	{
    		int numSigDigs = getIntFromString(numSignificantDigits);
    		// A zero, whether written out or coming from empty or unparsable text, falls back to
    		// DEFAULT_SIG_DIGS.
    		this.numSignificantDigits = (numSigDigs == 0 ? DEFAULT_SIG_DIGS : numSigDigs);
    	}

    	public int getNumSignificantDigits()
    	{
    		return numSignificantDigits;
    	}

    }
}
