/*
 * Turns a class name into a ready FeatureNormalizer: it loads the class, creates an instance,
 * gives it the context and logger passed at construction, and caches it by name so later lookups
 * share that instance. Load, instantiation and cast failures are wrapped in
 * JFSTNormalizerException.
 */
package com.ibm.talent.jfst.norm;

import java.util.HashMap;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.UimaContextAdmin;
import org.apache.uima.util.Logger;

/**
 * Keeps track of normalizer instances, which may be shared across 
 * many components, by class name.
 *
 */
public class NormalizerClassResolver {

	static String getCopyright() {
		return "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n";
	}
	
	private final Map<String, FeatureNormalizer> _cache = new HashMap<String, FeatureNormalizer>();
	private final UimaContext _uimaContext;
	private final ClassLoader _uimaExtClzLoader;
	private final Logger _logger;

	public NormalizerClassResolver(UimaContext uimaContext, Logger logger ) {
		this._uimaContext = uimaContext;
		// The context is cast to UimaContextAdmin, so a context of another kind fails here with
		// ClassCastException.
		_uimaExtClzLoader = ((UimaContextAdmin)uimaContext).getResourceManager().getExtensionClassLoader();
		this._logger = logger;
	}
	
	/**
	 * Looks the class up first with the default class loader, then with the UIMA extension class loader.
	 */
	public FeatureNormalizer getNormalizer( String normClassName) throws JFSTNormalizerException {
		FeatureNormalizer out = _cache.get(normClassName);
		
		// A cache hit returns the shared instance as is, without calling its setters again.
		if ( out != null ) return out;
		
		Class<?> normClass;
		try {
			normClass = Class.forName( normClassName );
		} catch( ClassNotFoundException e ) {
			try {
				// A class missing from the default loader is retried in the extension loader; if
				// that also fails, the second exception becomes the cause.
				normClass = Class.forName(normClassName,true,_uimaExtClzLoader );
			} catch ( ClassNotFoundException e1 ) {
				throw new JFSTNormalizerException( e1 );
			}
		}
		
		
		try {
			out = (FeatureNormalizer)normClass.newInstance();
			out.setUimaContext(_uimaContext);
			out.setLogger(_logger);
		} catch (IllegalArgumentException e) {
			throw new JFSTNormalizerException( e );
		} catch (SecurityException e) {
			throw new JFSTNormalizerException( e );
		} catch (InstantiationException e) {
			throw new JFSTNormalizerException(e);
		} catch (IllegalAccessException e) {
			throw new JFSTNormalizerException(e);
		} catch( ClassCastException cce) {
			throw new JFSTNormalizerException(cce);
		}
		
		// The instance is cached only after both setters have run, so a failed instance never
		// enters the cache.
		_cache.put(normClassName, out);
		return out; 
	
	}
}
