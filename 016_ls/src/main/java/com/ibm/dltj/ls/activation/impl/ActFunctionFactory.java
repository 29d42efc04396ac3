/*
 * Builds an activation function from an XML configuration read from a URL. For an
 * activation_function element, the parser callback loads the class named in its class attribute
 * and creates an instance with the no-argument constructor. Each remaining attribute is passed as
 * a string to a matching one-argument setter. The callback stores its result in a static field, so
 * the whole build runs under a lock on the logger. Load and parse failures surface as IOException,
 * and a document with no such element is also reported as an IOException.
 */
package com.ibm.dltj.ls.activation.impl;

import com.ibm.dltj.ls.CopyrightAnnotation;
import com.ibm.dltj.ls.activation.ActFunction;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public class ActFunctionFactory {
    /**
     * The logger also serves as the lock object in newInstance.
     */
    private static final Logger log = Logger.getLogger(ActFunction.class.getName());
    
    /**
     * This holds the result of the current parse. Because it is static, it is only valid inside
     * the synchronized block.
     */
    private static ActFunction func;
    
    public static final ActFunction newInstance(final URL config) throws IOException {
        // the parser callback reports its result through the static field, so calls are serialized
        synchronized (log) { 
            InputStream istream = null;
            // The field is cleared first so that a document without the element cannot return the
            // function from an earlier call.
            func = null;
            
            try {
                istream = config.openStream();
                
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // These two standard SAX features stop the parser from resolving external general
                // and parameter entities.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                
                parser.parse(istream, new DefaultHandler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                        String className;
                        
                        // Elements are matched by qualified name and all others are ignored. If
                        // the document has several matching elements, each one replaces the
                        // previous instance, and the last one is returned.
                        if (qName.equals("activation_function")) {
                            className = attributes.getValue("class");
                            ClassLoader loader = Thread.currentThread().getContextClassLoader(); 
                            
                            Class<ActFunction> clazz;
                            
                            try { 
                                clazz = (Class<ActFunction>) loader.loadClass(className);
                                // The class must have an accessible no-argument constructor. If
                                // the class is missing, cannot be instantiated or does not
                                // implement ActFunction, the cast or creation fails here.
                                func = clazz.newInstance();
                            } catch (Exception e) {
                                log.severe("Cannot load class " + className + ": " + e.getMessage());
                                // Throwing here aborts the parse, and the exception is turned into
                                // an IOException in the catch further down.
                                throw new SAXException(e);
                            }
                            
                            // every other attribute is passed to the matching setter
                            for (int i = 0; i < attributes.getLength(); i++) {
                                String param = attributes.getQName(i);
                                
                                if ("class".equals(param))
                                    continue;
                                
                                String value = attributes.getValue(i);
                                
                                try {
                                    // The setter name is set plus the attribute name with its
                                    // first letter in upper case. For example, decay maps to
                                    // setDecay(String). An attribute with no such setter, or one
                                    // whose setter throws, is only logged, and the field keeps its
                                    // default.
                                    Method method = clazz.getMethod("set" + param.substring(0, 1).toUpperCase() + param.substring(1), 
                                        new Class[] { String.class });
                                    method.invoke(func, new Object[] { value });
                                } catch (Exception e) {
                                    log.warning("Cannot set parameter " + param + ": " + e.getMessage());
                                }
                            }
                        }
                    }
                    
                });                
            } catch (ParserConfigurationException e) {
                throw new IOException(e.getMessage());
            } catch (SAXException e) {
                throw new IOException(e.getMessage());
            } catch (NumberFormatException e) {
                throw new IOException(e.getMessage());
            } finally {
                // The stream is closed on every path, including after a failed parse.
                if (istream != null)
                    istream.close();
            }
            
            // This case is reached when the document parsed but contained no activation_function
            // element.
            if (func == null)
                throw new IOException("Activation function was not initialized"); 
           
          return func;
        }
    }
}
