package com.ibm.dltj.uima_annotator.component;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.cache.LRUMemoizer;
import com.ibm.dltj.common.cache.Memoizer;
import com.ibm.dltj.common.cache.ReferenceMemoizer;
import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.uima_annotator.Messages;
import com.ibm.dltj.util.ArrayUtils;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.apache.uima.UIMAFramework;
import org.apache.uima.UimaContext;
import org.apache.uima.UimaContextAdmin;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.resource.ConfigurationManager;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.resource.metadata.ConfigurationParameterDeclarations;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * This base annotator injects annotated fields by reflection. Type system fields are set at
 * typeSystemInit, configuration and resource fields at initialize, and language-specific fields
 * each time the CAS language changes. Subclasses do their work in process(CAS, String).
 */
public abstract class CasAnnotator_ImplBase extends org.apache.uima.analysis_component.CasAnnotator_ImplBase {

	/**
	 * Source URL of the descriptor holding the configuration parameter
	 * declarations.
	 */
	protected URL								_sourceUrl;

	/**
	 * The TypeSystem for this Annotator
	 */
	protected TypeSystem						_typeSystem;

	/**
	 * The Low Level TypeSystem (for efficiency) for this Annotator
	 */
	protected LowLevelTypeSystem				_llTypeSystem;

	/**
	 * Current document language (from the CAS when {@link CasAnnotator_ImplBase#process(CAS)} is called)
	 */
	protected String							_language;
	/**
	 * This is derived from _language in languageInit and stays null until the first CAS is
	 * processed.
	 */
	protected ULocale							_ulocale;

	/**
	 * Existing directories of the UIMA context data path.
	 */
	protected ArrayList<URI>					_dataPaths							= new ArrayList<URI>();

	/**
	 * These are ordered search lists, and earlier entries win. They are rebuilt by
	 * languageIndependentDataPathInit and languageSpecificDataPathInit.
	 */
	final protected ArrayList<URI>				_languageIndependentDataPaths		= new ArrayList<URI>();
	final protected ArrayList<URI>				_languageSpecificDataPaths			= new ArrayList<URI>();
	/**
	 * These caches hold at most 300 entries each. Entries evicted as least recently used are
	 * recomputed on the next request.
	 */
	final protected Memoizer<String, URI>		_externalResourceURIs				= new LRUMemoizer<String, URI>(300);
	final protected Memoizer<String, URI>		_fileURIs							= new LRUMemoizer<String, URI>(300);
	final protected Memoizer<String, Boolean>	_existPaths							= new LRUMemoizer<String, Boolean>(300);

	/**
	 * This is bound during initialize, before the data path lists are built from it.
	 */
	@ConfigurationParameter(name = "LWDataSubdir")
	protected String							_dataSubdir;
	protected SearchStrategy					_searchStrategy;
	protected String							_defaultGroup;

	final protected Memoizer<String, String>	_normalizedLanguage					= new ReferenceMemoizer<String, String>();
	final protected Memoizer<String, String[]>	_fallbackLanguages					= new ReferenceMemoizer<String, String[]>();

	/**
	 * process(CAS) reads the length of this array, so it must be bound by initialize before the
	 * first CAS arrives.
	 */
	@ConfigurationParameter(name = "SofaNames")
	protected String[]							_sofaNames;

	/**
	 * Memoize Injection Targets.
	 */
	final protected Memoizer<Class<?>, Map<Class<? extends Annotation>, List<InjectionTargetField>>> _fields		= new ReferenceMemoizer<Class<?>, Map<Class<? extends Annotation>, List<InjectionTargetField>>>();

	/**
	 * A constant that we can use to negatively cache a non-existant URI.
	 */
	protected final static URI					NOT_FOUND_URI	= URI.create("");

	/**
	 * Flag to enable/disable type check for debugging.
	 */
	protected boolean							_enableTypeCheck					= Boolean.getBoolean(String.format("%s.enableTypeCheck", CasAnnotator_ImplBase.class.getName()));

	/**
	 * The logger for this annotator. Native UIMA logging.
	 */
	protected Logger							_logger;

	public CasAnnotator_ImplBase() {
		super();
	}

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		assert null != context;

		// The superclass stores the context, which getContext() returns in the logging and binding
		// below.
		super.initialize(context);

		// initial value set
		_language = null;
		_ulocale = null;
		_logger = context.getLogger();
		assert null != _logger;
		_searchStrategy = SearchStrategy.NONE;
		_defaultGroup = null;
		// Every cache is cleared so a re-initialized instance does not reuse paths, URIs or field
		// lists resolved under the previous context.
		_normalizedLanguage.clear();
		_fallbackLanguages.clear();
		_dataPaths.clear();
		_fileURIs.clear();
		_existPaths.clear();
		_externalResourceURIs.clear();
		_languageIndependentDataPaths.clear();
		_languageSpecificDataPaths.clear();
		_fields.clear();

		// Only UimaContextAdmin exposes the descriptor metadata. For any other context,
		// _searchStrategy stays NONE, _defaultGroup stays null and _dataPaths stays empty.
		if (context instanceof UimaContextAdmin) {
			UimaContextAdmin contextImpl = (UimaContextAdmin) context;
			ConfigurationManager configurationManager = contextImpl.getConfigurationManager();
			String qualifiedContextName = contextImpl.getQualifiedContextName();
			ConfigurationParameterDeclarations configParameterDeclarations = configurationManager.getConfigParameterDeclarations(qualifiedContextName);

			_sourceUrl = configParameterDeclarations.getSourceUrl();
			_searchStrategy = SearchStrategy.parse(configParameterDeclarations.getSearchStrategy());
			_defaultGroup = configParameterDeclarations.getDefaultGroupName();

			String datapathStr = context.getDataPath();
			if (null != datapathStr && !datapathStr.isEmpty()) {
				// The data path is split on the platform separator. On Unix "/a:/b" gives ["/a",
				// "/b"].
				String[] dataPaths = datapathStr.split(File.pathSeparator);
				for (String dataPath : dataPaths) {
					File dir;
					// new File(URI) throws IllegalArgumentException for a URI that is relative or
					// not a file URI, and a plain path such as one with backslashes does not parse
					// as a URI. Both fall back to the plain path name.
					try {
						// file URI tested first, then the plain path name
						dir = new File(new URI(dataPath));
					} catch (URISyntaxException e) {
						// not a valid URI
						dir = new File(dataPath);
					} catch (IllegalArgumentException e) {
						// a URI that does not denote a file
						dir = new File(dataPath);
					}

					// An entry naming a file contributes its parent directory. A file with no
					// parent gives null and is skipped.
					if (dir.isFile()) {
						dir = dir.getParentFile();
					}

					// Entries that are not existing directories are dropped.
					if (null != dir && isDirectory(dir)) {
						_dataPaths.add(toURI(dir));
					}
				}
			}

			// The list does not change after initialize.
			_dataPaths.trimToSize();
		}

		// The check avoids formatting the messages when CONFIG logging is off.
		if (_logger.isLoggable(Level.CONFIG)) {
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("os.version", System.getProperty("os.name"), System.getProperty("os.arch")));
			_logger.log(Level.CONFIG,
					Messages.getFormattedMessage("java.version", System.getProperty("java.vendor"), System.getProperty("java.version"), System.getProperty("java.runtime.version")));
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("uima.version", UIMAFramework.getVersionString()));

			// getPackage can return null for classes whose loader defines no package.
			Package thisPackage = getClass().getPackage();
			if (null != thisPackage)
				_logger.log(Level.CONFIG, Messages.getFormattedMessage("impl.package", thisPackage.getImplementationVendor(), thisPackage.getImplementationTitle(),
						thisPackage.getSpecificationVersion(), thisPackage.getImplementationVersion()));
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("impl.class", getClass().getCanonicalName()));
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.descriptor", _sourceUrl));
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.datapath", getContext().getDataPath()));
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.groups", Arrays.toString(getContext().getConfigurationGroupNames()), _defaultGroup));
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.search.strategy", _searchStrategy));
		}

		// Order matters: setValue binds the configuration parameters, including _dataSubdir and
		// _sofaNames, which languageIndependentDataPathInit reads. setResource then resolves paths
		// against the list that call builds. Any other order resolves resources against an empty
		// or stale search list.
		try {
			// bind parameters
			setValue(this);
			languageIndependentDataPathInit();
			setResource(this);
		} catch (IllegalArgumentException e) {
			throw new ResourceInitializationException(e);
		} catch (IllegalAccessException e) {
			throw new ResourceInitializationException(e);
		} catch (SecurityException e) {
			throw new ResourceInitializationException(e);
		} catch (IOException e) {
			throw new ResourceInitializationException(e);
		} catch (DLTException e) {
			throw new ResourceInitializationException(e);
		} catch (InterruptedException e) {
			throw new ResourceInitializationException(e);
		} catch (TimeoutException e) {
			throw new ResourceInitializationException(e);
		}
	}

	/**
	 * Stores the type system and binds the type system fields of this
	 * annotator.
	 */
	@Override
	public void typeSystemInit(TypeSystem typeSystem) throws AnalysisEngineProcessException {
		super.typeSystemInit(typeSystem);

		_typeSystem = typeSystem;
		assert null != _typeSystem;

		_llTypeSystem = typeSystem.getLowLevelTypeSystem();
		assert null != _llTypeSystem;

		// initial type/feature set
		try {
			// This must follow the assignments above, because setTypeSystem reads _typeSystem and
			// _llTypeSystem.
			setTypeSystem(this);
		} catch (DLTException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (IllegalArgumentException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (IllegalAccessException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (SecurityException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (InterruptedException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (TimeoutException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	/**
	 * Processes the CAS. Dispatch the provided CAS to the right language handler.
	 * The calling convention is final because we want to ensure that all descendant
	 * classes will initialize themselves for the language of the CAS they are
	 * processing. All processing of a CAS should be done in the
	 * {@link CasAnnotator_ImplBase#process(CAS,String)} method which is guaranteed
	 * to have the document language on a per CAS basis.
	 * 
	 * @see org.apache.uima.analysis_component.CasAnnotator_ImplBase#process(org.apache.uima.cas.CAS)
	 */
	@Override
	public final void process(CAS cas) throws AnalysisEngineProcessException {
		assert null != cas;

		// With no sofa names the given CAS is processed with its own language. Otherwise every
		// view whose name starts with each listed name is processed, so a view matched by two
		// names is processed twice.
		switch (_sofaNames.length) {
			case 0:
				process(cas, cas.getDocumentLanguage());
				break;
			default:
				for (String sofaName : _sofaNames) {
					Iterator<CAS> itr = cas.getViewIterator(sofaName);
					while (itr.hasNext()) {
						CAS view = itr.next();
						process(view, view.getDocumentLanguage());
					}
				}
				break;
		}
	}

	/**
	 * Processes the CAS. This is the proper location to process the CAS data.
	 * Language specific initialization is done before, whenever the language
	 * changes.
	 * <p>
	 * A null language is handled as "x-unspecified".
	 * </p>
	 * 
	 * @param cas
	 *          CAS to process
	 * @param language
	 *          The ISO-639 language of the CAS
	 * @throws AnalysisEngineProcessException
	 *           Process exception
	 */
	protected void process(@NonNull CAS cas, @Nullable String language) throws AnalysisEngineProcessException {
		// A CAS without a language is treated as "x-unspecified", so a null language never reaches
		// languageInit.
		String currentLanguage = (null == language) ? "x-unspecified" : language;
		assert null != currentLanguage;

		// Bindings are redone only when the language differs from the previous CAS. Runs of CASes
		// in one language reuse them, while alternating languages rebind on every CAS.
		if (null == _language || !_language.equals(currentLanguage)) {
			// set up stage configured resources and output capabilities for
			// the current language
			languageInit(currentLanguage);
		}
	}

	/**
	 * Set up stage configured resources and output capabilities for the current
	 * language. It is called only when the language changes.
	 * 
	 * @param language
	 *          The language
	 * @throws AnalysisEngineProcessException
	 *           Process exception
	 */
	protected void languageInit(@NonNull String language) throws AnalysisEngineProcessException {
		// _language is assigned before anything is bound. If a step below throws, the next CAS
		// with the same language finds _language equal and does not run languageInit again.
		_language = language;
		_ulocale = new ULocale(_language);

		if (_logger.isLoggable(Level.CONFIG)) {
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.language", getClass().getName(), language));
		}

		try {
			// bind language specific objects
			languageSpecificDataPathInit(language);
			setLanguageSpecificConfigurationParameter(this, language);
			setOutputCapability(this, language);
		} catch (IllegalArgumentException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (IllegalAccessException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (SecurityException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (TimeoutException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (DLTException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (InterruptedException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	/**
	 * Set up language independent data paths for {@link Resource} fields,
	 * which are dataPath/subdir and dataPath.
	 */
	protected void languageIndependentDataPathInit() {
		// Subdirectory entries come before the plain data paths, so a file under dataPath/subdir
		// wins over one with the same name directly under dataPath. Data path /d with subdir "lw"
		// gives [/d/lw, /d] when /d/lw exists.
		_languageIndependentDataPaths.clear();
		if (!_dataPaths.isEmpty()) {
			if (null != _dataSubdir && !_dataSubdir.isEmpty()) {
				// data subdirectory
				for (URI dataPath : _dataPaths) {
					File resourceDir = new File(new File(dataPath), _dataSubdir);
					if (isDirectory(resourceDir)) {
						_languageIndependentDataPaths.add(toURI(resourceDir));
					}
				}
			}

			// search for local resources anyway. Note: This may cause conflict but
			// we don't care
			_languageIndependentDataPaths.addAll(_dataPaths);
		}
		_languageIndependentDataPaths.trimToSize();
	}

	/**
	 * Set up language specific data paths for {@link LanguageSpecificResource}
	 * fields, which are dataPath/subdir/language, dataPath/subdir,
	 * dataPath/language and dataPath, for each fallback language.
	 * 
	 * @param language
	 *          The ISO-639 language of the CAS
	 * @throws DLTException
	 */
	protected void languageSpecificDataPathInit(@NonNull String language) throws DLTException {
		try {
			// The list is rebuilt from scratch, most specific entries first. With one data path
			// /d, subdir "lw" and fallbacks [f1, f2], the order is /d/lw/f1, /d/lw/f2, /d/lw,
			// /d/f1, /d/f2, /d. Only directories that exist are kept.
			_languageSpecificDataPaths.clear();
			if (!_dataPaths.isEmpty()) {
				if (null != _dataSubdir && !_dataSubdir.isEmpty()) {
					// language subdirectories of the data subdirectory
					for (URI dataPath : _dataPaths) {
						for (String languageSubdir : fallbackLanguages(language)) {
							File resourceDir = new File(new File(new File(dataPath), _dataSubdir), languageSubdir);
							if (isDirectory(resourceDir)) {
								_languageSpecificDataPaths.add(toURI(resourceDir));
							}
						}
					}

					// data subdirectory
					for (URI dataPath : _dataPaths) {
						File resourceDir = new File(new File(dataPath), _dataSubdir);
						if (isDirectory(resourceDir)) {
							_languageSpecificDataPaths.add(toURI(resourceDir));
						}
					}
				}

				// language subdirectories
				for (URI dataPath : _dataPaths) {
					for (String languageSubdir : fallbackLanguages(language)) {
						File resourceDir = new File(new File(dataPath), languageSubdir);
						if (isDirectory(resourceDir)) {
							_languageSpecificDataPaths.add(toURI(resourceDir));
						}
					}
				}

				// search for local resources anyway. Note: This may cause conflict but
				// we don't care
				_languageSpecificDataPaths.addAll(_dataPaths);
			}

			_languageSpecificDataPaths.trimToSize();
		} catch (InterruptedException e) {
			throw new DLTException(e);
		} catch (TimeoutException e) {
			throw new DLTException(e);
		}
	}

	/**
	 * Binds UIMA objects for the current language.
	 * 
	 * @param <O>
	 *          Binded Object
	 * @param object
	 *          The object to initialize, all we care about is the fields
	 * @return The object initialized
	 * @throws IllegalArgumentException
	 *           Bad arguments passed
	 * @throws IllegalAccessException
	 *           No access to the fields
	 * @throws SecurityException
	 *           SecurityManager does not let us do this
	 * @throws IOException
	 *           a resource dependency throws this
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	protected <O> O bind(@NonNull O object) throws IllegalArgumentException, IllegalAccessException, SecurityException, IOException, DLTException, InterruptedException, TimeoutException {
		// This binds with the language of the last CAS processed.
		return bind(object, _language);
	}

	/**
	 * Binds UIMA objects for the specified language.
	 * 
	 * @param <O>
	 *          Binded Object
	 * @param object
	 *          The object to initialize, all we care about is the fields
	 * @param language
	 *          String with the ISO-639 language
	 * @return The object initialized
	 * @throws IllegalArgumentException
	 *           Bad arguments passed
	 * @throws IllegalAccessException
	 *           No access to the fields
	 * @throws SecurityException
	 *           SecurityManager does not let us do this
	 * @throws IOException
	 *           a resource dependency throws this
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	protected <O> O bind(@NonNull O object, @NonNull String language) throws IllegalArgumentException, IllegalAccessException, SecurityException, IOException, DLTException,
			InterruptedException, TimeoutException {
		// Type system fields are bound first, then configuration, language configuration and
		// output capabilities. This follows the same order as typeSystemInit, initialize and
		// languageInit.
		setTypeSystem(object);
		setConfigurationParameter(object);
		setLanguageSpecificConfigurationParameter(object, language);
		setOutputCapability(object, language);

		return object;
	}

	/**
	 * Inspects the class of the object and collects its annotated injection
	 * target fields, grouped by annotation type.
	 * 
	 * @param object
	 *          Object that will have member variables bound.
	 * @return list of value binded field information.
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	@NonNull
	private Map<Class<? extends Annotation>, List<InjectionTargetField>> inspect(@NonNull final Object object) throws DLTException, InterruptedException, TimeoutException {
		// Results are cached per class, not per object. The Callable only uses object.getClass(),
		// so each class is scanned once until initialize clears the cache.
		return _fields.get(object.getClass(), new Callable<Map<Class<? extends Annotation>, List<InjectionTargetField>>>() {

			@Override
			public Map<Class<? extends Annotation>, List<InjectionTargetField>> call() throws Exception {
				Map<Class<? extends Annotation>, List<InjectionTargetField>> map = new HashMap<Class<? extends Annotation>, List<InjectionTargetField>>();
				// The walk stops below UIMA's CasAnnotator_ImplBase, so fields declared in this
				// class are still found. For objects outside that hierarchy it runs up to Object.
				for (Class<?> clazz = object.getClass(); clazz != null && !clazz.equals(org.apache.uima.analysis_component.CasAnnotator_ImplBase.class); clazz = clazz.getSuperclass()) {

					for (Field field : clazz.getDeclaredFields()) {
						// A field that carries several of the recognised annotations is listed
						// under each of them and is set once per matching binding step.
						for (Annotation annotation : field.getDeclaredAnnotations()) {
							final Class<? extends Annotation> annotationType = annotation.annotationType();
							if (TypeObject.class.equals(annotationType) || FeatureObject.class.equals(annotationType) || LowLevelTypeCode.class.equals(annotationType)
									|| LowLevelFeatureCode.class.equals(annotationType) || ConfigurationParameter.class.equals(annotationType)
									|| LanguageSpecificConfigurationParameter.class.equals(annotationType) || Resource.class.equals(annotationType)
									|| LanguageSpecificResource.class.equals(annotationType) || OutputCapability.class.equals(annotationType)) {
								List<InjectionTargetField> list = map.get(annotationType);
								if (list == null) {
									map.put(annotationType, list = new ArrayList<InjectionTargetField>());
								}
								list.add(new InjectionTargetField(field, annotation));
							}
						}
					}
				}

				// Callers share the returned map and must not modify it. The map is unmodifiable,
				// or the shared empty map when nothing is annotated.
				if (map.isEmpty()) {
					return Collections.emptyMap();
				} else {
					return Collections.unmodifiableMap(map);
				}
			}
		});
	}

	/**
	 * A convenience method to bind objects with lowlevel TypeCodes, LowLevel FeatureCodes, Types and Features.
	 * 
	 * @param object
	 *          Object to bind
	 * @throws IllegalArgumentException
	 *           bad arguments passed
	 * @throws IllegalAccessException
	 *           no access to the fields
	 * @throws SecurityException
	 *           SecurityManager does not let us do this
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	protected void setTypeSystem(@NonNull Object object) throws IllegalArgumentException, IllegalAccessException, SecurityException, DLTException, InterruptedException, TimeoutException {
		if (_logger.isLoggable(Level.CONFIG)) {
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.bind.typesystem", object.getClass().getName()));
		}

		Map<Class<? extends Annotation>, List<InjectionTargetField>> map = inspect(object);
		List<InjectionTargetField> ifields;

		if (null != (ifields = map.get(LowLevelTypeCode.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				LowLevelTypeCode annotation = (LowLevelTypeCode) ifield.getAnnotation();

				String typeName = annotation.value();
				int llTypeCode = _llTypeSystem.ll_getCodeForTypeName(typeName);
				// A low-level code of 0 means the name is not in the type system. An optional
				// field then gets 0, and a required one fails.
				if (llTypeCode == 0 && !annotation.optional()) {
					throw new IllegalArgumentException(Messages.getFormattedMessage("error.notfound.uima.type", typeName));
				}

				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				field.setInt(object, llTypeCode);
			}
		}

		if (null != (ifields = map.get(LowLevelFeatureCode.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				LowLevelFeatureCode annotation = (LowLevelFeatureCode) ifield.getAnnotation();

				String featureName = annotation.value();
				int llFeatureCode = _llTypeSystem.ll_getCodeForFeatureName(featureName);
				if (llFeatureCode == 0 && !annotation.optional()) {
					throw new IllegalArgumentException(Messages.getFormattedMessage("error.notfound.uima.feature", featureName));
				}

				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				field.setInt(object, llFeatureCode);
			}
		}

		if (null != (ifields = map.get(TypeObject.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				TypeObject annotation = (TypeObject) ifield.getAnnotation();

				String typeName = annotation.value();
				Type type = _typeSystem.getType(typeName);
				// An optional type that is missing leaves the field set to null.
				if (null == type && !annotation.optional()) {
					throw new IllegalArgumentException(Messages.getFormattedMessage("error.notfound.uima.type", typeName));
				}

				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				field.set(object, type);
			}
		}
		if (null != (ifields = map.get(FeatureObject.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				FeatureObject annotation = (FeatureObject) ifield.getAnnotation();

				String featureName = annotation.value();
				Feature feature = _typeSystem.getFeatureByFullName(featureName);
				if (null == feature && !annotation.optional()) {
					throw new IllegalArgumentException(Messages.getFormattedMessage("error.notfound.uima.feature", featureName));
				}

				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				field.set(object, feature);
			}
		}
	}

	/**
	 * Set up configuration parameters and configuration parameter sensitive
	 * resources that are not language specific.
	 * 
	 * @param object
	 *          Object to bind
	 * @throws IllegalArgumentException
	 *           bad arguments passed
	 * @throws IllegalAccessException
	 *           no access to the fields
	 * @throws SecurityException
	 *           SecurityManager does not let us do this
	 * @throws IOException
	 *           a resource dependency throws this
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	protected void setConfigurationParameter(@NonNull Object object) throws IllegalArgumentException, IllegalAccessException, SecurityException, IOException, DLTException,
			InterruptedException, TimeoutException {
		if (_logger.isLoggable(Level.CONFIG)) {
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.bind.configuration.parameter", object.getClass().getName()));
		}

		setValue(object);
		setResource(object);
	}

	/**
	 * Set up configuration parameters and configuration parameter sensitive
	 * resources that are specific to the specified language.
	 * 
	 * @param object
	 *          Object to bind
	 * @param language
	 *          The language
	 * @throws IllegalArgumentException
	 *           bad arguments passed
	 * @throws IllegalAccessException
	 *           no access to the fields
	 * @throws SecurityException
	 *           SecurityManager does not let us do this
	 * @throws IOException
	 *           a resource dependency throws this
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	protected void setLanguageSpecificConfigurationParameter(@NonNull Object object, @NonNull String language) throws IllegalArgumentException, IllegalAccessException, SecurityException,
			IOException, DLTException, InterruptedException, TimeoutException {
		if (_logger.isLoggable(Level.CONFIG)) {
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.bind.language.specific.configuration.parameter", normalizedLanguage(language), object.getClass().getName()));
		}

		setValue(object, language);
		setResource(object, language);
	}

	/**
	 * Set up output capabilities.
	 * 
	 * @param object
	 *          Object to bind
	 * @param language
	 *          The language
	 * @throws IllegalArgumentException
	 *           Bad arguments passed
	 * @throws IllegalAccessException
	 *           No access to the fields
	 * @throws SecurityException
	 *           SecurityManager does not let us do this
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	protected void setOutputCapability(@NonNull Object object, @NonNull String language) throws IllegalArgumentException, IllegalAccessException, SecurityException, DLTException,
			InterruptedException, TimeoutException {
		if (_logger.isLoggable(Level.CONFIG)) {
			_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.bind.output.capabilities", normalizedLanguage(language), object.getClass().getName()));
		}

		Map<Class<? extends Annotation>, List<InjectionTargetField>> map = inspect(object);
		List<InjectionTargetField> ifields;
		// Output flags depend on the result specification in force when the language is
		// initialized.
		ResultSpecification resultSpecification = getResultSpecification();

		if (null != (ifields = map.get(OutputCapability.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				OutputCapability annotation = (OutputCapability) ifield.getAnnotation();

				String name = annotation.value(); // either type or feature name
				final boolean flag;
				// Full UIMA feature names have the form "type:feature", so a colon marks a feature
				// and anything else is a type. The flag is true only when the name exists in the
				// type system and the result specification asks for it in the normalized language.
				if (name.indexOf(':') >= 0) {
					// fully qualified feature name contains a colon character.
					flag = _llTypeSystem.ll_getCodeForFeatureName(name) != 0
							&& resultSpecification.containsFeature(name, normalizedLanguage(language));
				} else {
					// type name
					flag = _llTypeSystem.ll_getCodeForTypeName(name) != 0 && resultSpecification.containsType(name, normalizedLanguage(language));
				}

				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				field.setBoolean(object, flag);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.output.capability.log", object.getClass().getName(), field.getName(), flag));
				}
			}
		}
	}

	/**
	 * Set configuration parameter with arguments.
	 * <p>
	 * All UIMA configuration parameters within the transitive member variables are
	 * assigned .
	 * </p>
	 * 
	 * @param object
	 *          Object for which input from the configuration parameter is provided
	 * @throws IllegalArgumentException
	 *           If configuration resource type is unknown
	 * @throws IllegalAccessException
	 *           Thrown if nested field has not accessible
	 * @throws DLTException
	 *           Thrown by Cache
	 * @throws InterruptedException
	 *           DLTException cause by this
	 * @throws TimeoutException
	 *           DLTException cause by this
	 */
	private void setValue(@NonNull Object object) throws IllegalAccessException, DLTException, InterruptedException, TimeoutException {
		Map<Class<? extends Annotation>, List<InjectionTargetField>> map = inspect(object);
		List<InjectionTargetField> ifields;

		if (null != (ifields = map.get(ConfigurationParameter.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				ConfigurationParameter annotation = (ConfigurationParameter) ifield.getAnnotation();

				String parameterName = annotation.name();

				Object parameterValue = getContext().getConfigParameterValue(parameterName);

				String parameterDefaultValue = annotation.defaultValue();

				setValueField(object, field, parameterName, parameterValue, parameterDefaultValue);
			}
		}

		if (null != (ifields = map.get(LanguageSpecificConfigurationParameter.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				LanguageSpecificConfigurationParameter annotation = (LanguageSpecificConfigurationParameter) ifield.getAnnotation();

				// Only fields with a fixed language are bound here, at initialize time. Fields
				// with an empty language are bound per CAS language by setValue(object, language),
				// so the two calls never set the same field.
				if (!annotation.language().isEmpty()) {
					String parameterName = annotation.name();

					// the language is fixed by the annotation
					Object parameterValue = getContext().getConfigParameterValue(normalizedLanguage(annotation.language()), parameterName);

					String parameterDefaultValue = annotation.defaultValue();

					setValueField(object, field, parameterName, parameterValue, parameterDefaultValue);
				}
			}
		}
	}

	/**
	 * Set language-specific configuration parameter with arguments.
	 * <p>
	 * All UIMA configuration parameters within the transitive member variables are
	 * assigned .
	 * </p>
	 * 
	 * @param object
	 *          Object for which input from the configuration parameter is provided
	 * @param language
	 *          String representing the ISO-639 language
	 * @throws IllegalArgumentException
	 *           If configuration resource type is unknown
	 * @throws IllegalAccessException
	 *           Thrown if nested field has not accessible
	 * @throws DLTException
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	private void setValue(@NonNull Object object, @NonNull String language) throws DLTException, InterruptedException, TimeoutException, IllegalAccessException {
		Map<Class<? extends Annotation>, List<InjectionTargetField>> map = inspect(object);
		List<InjectionTargetField> ifields;

		if (null != (ifields = map.get(LanguageSpecificConfigurationParameter.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				LanguageSpecificConfigurationParameter annotation = (LanguageSpecificConfigurationParameter) ifield.getAnnotation();

				// This is the complement of the fixed-language case in setValue(object): only
				// fields without an annotation language take the CAS language.
				if (annotation.language().isEmpty()) {
					String parameterName = annotation.name();

					Object parameterValue = getContext().getConfigParameterValue(normalizedLanguage(language), parameterName);

					String parameterDefaultValue = annotation.defaultValue();

					setValueField(object, field, parameterName, parameterValue, parameterDefaultValue);
				}
			}
		}
	}

	/**
	 * Set configuration parameter field with value and/or default value
	 * 
	 * @param object
	 * @param field
	 *          field instance (with corresponding {@link ConfigurationParameter}
	 *          annotation) to set
	 * @param parameterName
	 * @param parameterValue
	 *          Object value of the configuration for the specified object
	 * @param parameterDefaultValue
	 *          String value providing the default value.
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws SecurityException
	 */
	private void setValueField(@NonNull Object object, @NonNull Field field, @NonNull String parameterName, @Nullable Object parameterValue, @NonNull String parameterDefaultValue)
			throws IllegalArgumentException, IllegalAccessException, SecurityException {

		final Class<?> fieldType = field.getType();
		if (!field.isAccessible()) {
			field.setAccessible(true);
		}
		try {
			if (boolean.class.equals(fieldType)) {
				// primitive boolean type
				final boolean value = Value.asBoolean(parameterValue, parameterDefaultValue);
				field.setBoolean(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (int.class.equals(fieldType)) {
				// primitive int type
				final int value = Value.asInt(parameterValue, parameterDefaultValue);
				field.setInt(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (byte.class.equals(fieldType)) {
				// primitive byte type
				final byte value = Value.asByte(parameterValue, parameterDefaultValue);
				field.setByte(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (short.class.equals(fieldType)) {
				// primitive short type
				final short value = Value.asShort(parameterValue, parameterDefaultValue);
				field.setShort(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (long.class.equals(fieldType)) {
				// primitive long type
				final long value = Value.asLong(parameterValue, parameterDefaultValue);
				field.setLong(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (float.class.equals(fieldType)) {
				// primitive float type
				final float value = Value.asFloat(parameterValue, parameterDefaultValue);
				field.setFloat(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (double.class.equals(fieldType)) {
				// primitive double type
				final double value = Value.asDouble(parameterValue, parameterDefaultValue);
				field.setDouble(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (String.class.equals(fieldType)) {
				// String type
				final String value = Value.asString(parameterValue, parameterDefaultValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, value));
				}
				return;
			} else if (boolean[].class.equals(fieldType)) {
				// boolean array type
				final boolean[] value = Value.asBooleanArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			} else if (int[].class.equals(fieldType)) {
				// int array type
				final int[] value = Value.asIntArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			} else if (byte[].class.equals(fieldType)) {
				// byte array type
				final byte[] value = Value.asByteArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			} else if (short[].class.equals(fieldType)) {
				// short array type
				final short[] value = Value.asShortArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			} else if (long[].class.equals(fieldType)) {
				// long array type
				final long[] value = Value.asLongArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			} else if (float[].class.equals(fieldType)) {
				// float array type
				final float[] value = Value.asFloatArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			} else if (double[].class.equals(fieldType)) {
				// double array type
				final double[] value = Value.asDoubleArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			} else if (String[].class.equals(fieldType)) {
				// String array type
				final String[] value = Value.asStringArray(parameterValue);
				field.set(object, value);

				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.parameter.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(value)));
				}
				return;
			}
		} catch (NumberFormatException e) {
			// Conversion failures are rethrown with the field, parameter, value and default in the
			// message, so initialize can wrap them in a ResourceInitializationException.
			throw new IllegalArgumentException(Messages.getFormattedMessage("config.parameter.invalid", field.getName(), fieldType, parameterName, parameterValue, parameterDefaultValue), e);
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(Messages.getFormattedMessage("config.parameter.invalid", field.getName(), fieldType, parameterName, parameterValue, parameterDefaultValue), e);
		}

		// This is reached only when the field type matches none of the branches above, because
		// every branch returns.
		throw new IllegalArgumentException(Messages.getFormattedMessage("error.invalid.field.type", field.getName(), fieldType));
	}

	/**
	 * Set resource (File/URL/URI) parameter.
	 * <p>
	 * All UIMA Resource within the transitive member variables are assigned .
	 * </p>
	 * 
	 * @param object
	 *          Object for which the resource is provided.
	 * @throws IllegalArgumentException
	 *           If configuration resource type is unknown
	 * @throws IllegalAccessException
	 *           Thrown if nested field has not accessible
	 * @throws IOException
	 *           a resource dependency throws this
	 * @throws DLTException
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	private void setResource(@NonNull Object object) throws IllegalAccessException, IOException, DLTException, InterruptedException, TimeoutException {
		Map<Class<? extends Annotation>, List<InjectionTargetField>> map = inspect(object);
		List<InjectionTargetField> ifields;

		if (null != (ifields = map.get(Resource.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				Resource annotation = (Resource) ifield.getAnnotation();

				String parameterName = annotation.name();

				Object parameterValue = getContext().getConfigParameterValue(parameterName);

				String externalResourceKey = annotation.externalResourceKey();

				boolean checkExist = annotation.checkExist();

				setResourceField(object, field, null, parameterName, parameterValue, externalResourceKey, checkExist);
			}
		}

		if (null != (ifields = map.get(LanguageSpecificResource.class))) {
			// plang remembers the last fixed language whose data paths were built. Consecutive
			// fields with the same language skip the rebuild. _languageSpecificDataPaths is left
			// set for the last such language until languageInit rebuilds it for the CAS language.
			String plang = "";
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				LanguageSpecificResource annotation = (LanguageSpecificResource) ifield.getAnnotation();

				if (!annotation.language().isEmpty()) {
					if (!plang.equals(annotation.language())) {
						languageSpecificDataPathInit(annotation.language());
						plang = annotation.language();
					}

					String parameterName = annotation.name();

					Object parameterValue = getContext().getConfigParameterValue(normalizedLanguage(annotation.language()), parameterName);

					String externalResourceKey = annotation.externalResourceKey();

					boolean checkExist = annotation.checkExist();

					setResourceField(object, field, annotation.language(), parameterName, parameterValue, externalResourceKey, checkExist);
				}
			}
		}
	}

	/**
	 * Set language-specific resource (File/URL/URI) parameter.
	 * <p>
	 * All UIMA Resource within the transitive member variables are assigned .
	 * </p>
	 * 
	 * @param object
	 *          Object for which the resource is provided.
	 * @param language
	 *          String representing the ISO-639 language
	 * @throws IllegalArgumentException
	 *           If configuration resource type is unknown
	 * @throws IllegalAccessException
	 *           Thrown if nested field has not accessible
	 * @throws IOException
	 *           a resource dependency throws this
	 * @throws DLTException
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	private void setResource(@NonNull Object object, @NonNull String language) throws DLTException, InterruptedException, TimeoutException, IllegalAccessException, IOException {
		Map<Class<? extends Annotation>, List<InjectionTargetField>> map = inspect(object);
		List<InjectionTargetField> ifields;

		if (null != (ifields = map.get(LanguageSpecificResource.class))) {
			for (InjectionTargetField ifield : ifields) {
				Field field = ifield.getField();
				LanguageSpecificResource annotation = (LanguageSpecificResource) ifield.getAnnotation();

				if (annotation.language().isEmpty()) {
					String parameterName = annotation.name();

					Object parameterValue = getContext().getConfigParameterValue(normalizedLanguage(language), parameterName);

					String externalResourceKey = annotation.externalResourceKey();

					boolean checkExist = annotation.checkExist();

					setResourceField(object, field, language, parameterName, parameterValue, externalResourceKey, checkExist);
				}
			}
		}
	}

	/**
	 * Set resource field.
	 * 
	 * @param object
	 *          the field parent object
	 * @param field
	 *          field instance (with corresponding {@link Resource} annotation) to set
	 * @param parameterName
	 *          the parameter name (for logging purpose only)
	 * @param parameterValue
	 *          the parameter value that could be a single String or String[]
	 * @param checkExist
	 *          flag to check exist (for log message only)
	 * @throws IllegalArgumentException
	 *           If configuration resource type is unknown
	 * @throws IllegalAccessException
	 *           Thrown if nested field has not accessible
	 * @throws IOException
	 *           a resource dependency throws this
	 * @throws DLTException
	 *           any DLT library related exception
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */
	private void setResourceField(@NonNull Object object, @NonNull Field field, @Nullable String language, @NonNull String parameterName, @Nullable Object parameterValue,
			@Nullable String externalResourceKey, boolean checkExist) throws IllegalArgumentException, IllegalAccessException, IOException, DLTException, InterruptedException,
			TimeoutException {

		final Class<?> fieldType = field.getType();
		if (!field.isAccessible()) {
			field.setAccessible(true);
		}

		try {
			if (fieldType.isArray()) {
				// Paths that resolve to nothing are dropped. If none resolve, the field gets the
				// shared empty array, never null.
				URI[] resourceUris = FileIO.EMPTY_URI_ARRAY;
				String[] paths = Value.asStringArray(parameterValue);
				if (paths.length > 0) {
					List<URI> uris = new ArrayList<URI>(paths.length);
					for (String path : paths) {
						URI resourceUri = resolveURI(language, path, externalResourceKey);
						// The not-found message lists every configured path, not just the one that
						// failed.
						if (null == resourceUri && checkExist && _logger.isLoggable(Level.CONFIG)) {
							_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.resource.notexist", parameterName, Arrays.toString(paths)));
						}
						if (null != resourceUri) {
							uris.add(resourceUri);
						}
					}

					if (!uris.isEmpty()) {
						resourceUris = uris.toArray(new URI[uris.size()]);
					}
				}

				if (URI[].class.equals(fieldType)) {
					field.set(object, resourceUris);

					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG,
								Messages.getFormattedMessage("config.resource.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(paths),
										Arrays.toString(resourceUris)));
					}
					return;
				} else if (URL[].class.equals(fieldType)) {
					// The URL array is derived from the resolved URIs, so unresolved paths are
					// already left out.
					URL[] resourceUrls = Value.asURLArray(resourceUris);
					field.set(object, resourceUrls);

					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG,
								Messages.getFormattedMessage("config.resource.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(paths),
										Arrays.toString(resourceUrls)));
					}
					return;
				} else if (File[].class.equals(fieldType)) {
					File[] resourceFiles = Value.asFileArray(resourceUris);
					field.set(object, resourceFiles);

					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG,
								Messages.getFormattedMessage("config.resource.log", object.getClass().getName(), field.getName(), parameterName, Arrays.toString(paths),
										Arrays.toString(resourceFiles)));
					}
					return;
				}
			} else {
				// A null parameter leaves resourceUri null, so a URI field is set to null.
				URI resourceUri = null;
				// A non-array resource field needs a String value. A String[] value makes this
				// cast throw, and the catch below reports it as IllegalArgumentException.
				String path = (String) parameterValue;
				if (null != path) {
					resourceUri = resolveURI(language, path, externalResourceKey);
					if (null == resourceUri && checkExist && _logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.resource.notexist", parameterName, path));
					}
				}

				if (URI.class.equals(fieldType)) {
					field.set(object, resourceUri);

					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(Level.CONFIG,
								Messages.getFormattedMessage("config.resource.log", object.getClass().getName(), field.getName(), parameterName, parameterValue, resourceUri));
					}
					return;
				} else if (URL.class.equals(fieldType)) {
					field.set(object, Value.asURL(resourceUri));

					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(
								Level.CONFIG,
								Messages.getFormattedMessage("config.resource.log", object.getClass().getName(), field.getName(), parameterName, parameterValue, Value.asURL(resourceUri)));
					}
					return;
				} else if (File.class.equals(fieldType)) {
					field.set(object, Value.asFile(resourceUri));

					if (_logger.isLoggable(Level.CONFIG)) {
						_logger.log(
								Level.CONFIG,
								Messages.getFormattedMessage("config.resource.log", object.getClass().getName(), field.getName(), parameterName, parameterValue, Value.asFile(resourceUri)));
					}
					return;
				}
			}
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(Messages.getFormattedMessage("config.resource.invalid", field.getName(), fieldType, parameterName, parameterValue), e);
		}

		// This is reached when the field type is not URI, URL or File, or an array of one of them.
		throw new IllegalArgumentException(Messages.getFormattedMessage("error.invalid.field.type", field.getName(), fieldType));
	}

	/**
	 * Get resource URI based on the language (nullable) and the resource path.
	 * <p>
	 * Note that language specific resource path is accounted only when it is
	 * specified by language parameter
	 * </p>
	 * 
	 * @param language
	 *          the language
	 * @param path
	 *          the resource path
	 * @param externalResourceKey
	 *          external resource key
	 * @return the resource URI, or null if none is found
	 * @throws DLTException
	 *           If getting external resource throws exception
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */
	@Nullable
	private URI resolveURI(@Nullable String language, @Nullable String path, @Nullable String externalResourceKey) throws DLTException, InterruptedException, TimeoutException {
		// with a language, search the language specific data paths; otherwise the
		// language independent ones.
		if (null != path && !path.isEmpty()) {
			// The search order is: absolute path or URI, then the external resource, then the data
			// paths, then the class path. The first hit wins. Without a language the language
			// independent data paths are searched. With one, the external resource is tried for
			// that language and then for "", and the language specific data paths are searched. A
			// null or empty path always gives null.
			if (null == language) {
				// look for absolute URI
				URI absoluteUri = resolveAbosluteURI(path);
				if (null != absoluteUri) {
					return absoluteUri;
				}

				// look for an external resource
				if (null != externalResourceKey && !externalResourceKey.isEmpty()) {
					try {
						// getExternalResourceURI may throw exception
						URI baseUri = getExternalResourceURI(externalResourceKey);
						if (null != baseUri) {
							File resourceFile = new File(new File(baseUri), path);
							if (exists(resourceFile)) {
								return toURI(resourceFile);
							}
						}
					} catch (DLTException e) {
						// no external resource (or an invalid id) specified
						// disregard this exception
					}
				}

				// look for a local resource file
				for (URI baseUri : _languageIndependentDataPaths) {
					File resourceFile = new File(new File(baseUri), path);
					if (exists(resourceFile)) {
						return toURI(resourceFile);
					}
				}

				// look for a class path resource
				URI resourceUri = resolveClassPathURI(path);
				if (null != resourceUri) {
					return resourceUri;
				}
			} else {
				// look for absolute URI
				URI absoluteUri = resolveAbosluteURI(path);
				if (null != absoluteUri) {
					return absoluteUri;
				}

				// look for an external resource
				if (null != externalResourceKey && !externalResourceKey.isEmpty()) {
					try {
						// getExternalResourceURI may throw exception
						URI[] baseUris = { getExternalResourceURI(externalResourceKey, language), getExternalResourceURI(externalResourceKey, "") };

						for (URI baseUri : baseUris) {
							if (null != baseUri) {
								File resourceFile = new File(new File(baseUri), path);
								if (exists(resourceFile)) {
									return toURI(resourceFile);
								}
							}
						}
					} catch (DLTException e) {
						// no external resource (or an invalid id) specified
						// disregard this exception
					}
				}

				// look for a local resource file
				for (URI baseUri : _languageSpecificDataPaths) {
					File resourceFile = new File(new File(baseUri), path);
					if (exists(resourceFile)) {
						return toURI(resourceFile);
					}
				}

				// look for a class path resource
				URI resourceUri = resolveClassPathURI(path);
				if (null != resourceUri) {
					return resourceUri;
				}
			}
		}
		return null;
	}

	/**
	 * Resolve the path as is if it is an absolute file path or an absolute URI.
	 * 
	 * @param path
	 *          There URI path
	 * @return The URI if it is absolute format, null otherwise.
	 */
	@Nullable
	private URI resolveAbosluteURI(@Nullable String path) {
		if (null != path) {
			File resourceFile = new File(path);
			// An absolute file path or absolute URI is returned without checking that it exists.
			if (resourceFile.isAbsolute()) {
				return toURI(resourceFile);
			} else {
				try {
					URI resourceUri = new URI(path);
					if (!resourceUri.isAbsolute()) {
						return null;
					} else {
						return resourceUri.normalize();
					}
				} catch (URISyntaxException e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Resolve URI relative path as class path resource
	 * 
	 * @param path
	 *          the resource URI path
	 * @return The URI of the class loader resource, null otherwise.
	 */
	@Nullable
	private URI resolveClassPathURI(@Nullable String path) {
		if (null != path) {
			try {	
				// The resource manager's relative path resolution is tried before the context
				// class loader.
				if (getContext() instanceof UimaContextAdmin) {
					ResourceManager resourceManager = ((UimaContextAdmin) getContext()).getResourceManager();
					if (null != resourceManager) {
						URL resourceUrl = resourceManager.resolveRelativePath(path);
						if (null != resourceUrl) {
							// A URL that is not a valid URI, for example one containing a space,
							// yields null rather than an exception.
							return resourceUrl.toURI();
						}
					}
				}
				
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				if (null == classLoader) {
					// no context class loader
					return null;
				}
				
				URL resourceUrl = classLoader.getResource(path);
				if (null == resourceUrl) {
					return null;
				} else {
					return resourceUrl.toURI();
				}
			} catch (URISyntaxException e) {
				return null;
			} catch (MalformedURLException e) {
				// This may come from the resource manager when it cannot form a URL for the path.
				return null;
			}
		}
		return null;
	}

	/**
	 * Get external resource URI based on resource URI key.
	 * <p>
	 * The result is cached.
	 * </p>
	 * 
	 * @param externalResourceKey
	 *          The external resource key
	 * @return URI for external resource, or null if there is no reference URI
	 *         content
	 * @throws DLTException
	 *           If getting external resource throws exception
	 */
	@Nullable
	private URI getExternalResourceURI(@Nullable final String externalResourceKey) throws DLTException {
		// A null key returns null without using the cache.
		if (null != externalResourceKey) {
			URI uri = _externalResourceURIs.get(externalResourceKey, new Callable<URI>() {
				@Override
				public URI call() throws Exception {
					URI resolved = getContext().getResourceURI(externalResourceKey);
					return (null != resolved) ? resolved : NOT_FOUND_URI;
				}
			});
			// The sentinel is compared by identity, not with equals. The memoizer stores
			// NOT_FOUND_URI instead of null so a missing key is cached as well, and only that
			// exact instance is turned back into null.
			return (uri != NOT_FOUND_URI) ? uri : null;
		}
		return null;
	}

	/**
	 * Get external resource URI based on resource URI key and language.
	 * <p>
	 * The result is cached.
	 * </p>
	 * 
	 * @param externalResourceKey
	 *          the external resource key
	 * @param language
	 *          the language
	 * @return URI for external resource, or null if there is no reference URI
	 *         content
	 * @throws DLTException
	 *           If getting external resource throws exception
	 */
	@Nullable
	private URI getExternalResourceURI(@Nullable final String externalResourceKey, @NonNull final String language) throws DLTException {
		if (null != externalResourceKey) {
			// The cache key combines the resource key and the language. With language "" the key
			// ends in ":", which keeps it apart from the entry stored under the plain key.
			URI uri = _externalResourceURIs.get(externalResourceKey + ":" + language, new Callable<URI>() {
				@Override
				public URI call() throws Exception {
					// This asks for the parameterized form of the external resource, with the
					// language as its single parameter.
					URI resolved = getContext().getResourceURI(externalResourceKey, new String[] { language });
					return (null != resolved) ? resolved : NOT_FOUND_URI;
				}
			});
			return (uri != NOT_FOUND_URI) ? uri : null;
		}
		return null;
	}

	/**
	 * Cached and normalized conversion from File to URI.
	 * 
	 * @param file
	 *          File object to call toURI()
	 * @return normalized URI object
	 */
	@Nullable
	private URI toURI(@Nullable final File file) {
		try {
			if (null == file) {
				return null;
			}

			// The cache key is the trimmed path string.
			URI uri = _fileURIs.get(file.getPath().trim(), new Callable<URI>() {
				@Override
				public URI call() throws Exception {
					return file.toURI().normalize();
				}
			});
			// A cache failure is reported as null, so callers treat it as not found.
			return uri;
		} catch (DLTException e) {
			// if the cache fails, return null
			return null;
		}
	}

	/**
	 * Cached version of file.exists().
	 * 
	 * @param file
	 *          File object to check
	 * @return true if the file exists
	 */
	private boolean exists(@Nullable final File file) {
		try {
			if (null == file) {
				return false;
			}

			String path = file.getPath().trim();
			if (null == path) {
				return false; // path is never null
			}

			Boolean exists = _existPaths.get(path, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return file.exists();
				}
			});
			// A cache failure returns false, so callers treat it as a missing file.
			return exists;
		} catch (DLTException e) {
			// if the cache fails, return false
			return false;
		}
	}

	/**
	 * Cached version of file.isDirectory().
	 * 
	 * @param file
	 *          File object to check
	 * @return true if the file is a directory
	 */
	private boolean isDirectory(@Nullable final File file) {
		try {
			if (null == file) {
				return false;
			}

			String path = file.getPath().trim();
			if (null == path) {
				return false; // path is never null
			}

			Boolean isDirectory = _existPaths.get("dir\0" + path, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return file.isDirectory();
				}
			});
			return isDirectory;
		} catch (DLTException e) {
			// if the cache fails, return false
			return false;
		}
	}

	/**
	 * Normalized language name, cached.
	 * 
	 * @param language
	 *          Name of the language to normalize.
	 * @return the language normalized by {@link SearchStrategy}
	 * @throws InterruptedException
	 */
	@NonNull
	private String normalizedLanguage(@NonNull final String language) throws DLTException, InterruptedException, TimeoutException {
		return _normalizedLanguage.get(language, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The normalized form is cached per input string.
				return SearchStrategy.normalizedLanguage(language);
			}
		});
	}

	/**
	 * Fallback language subdirectory names for the language, cached.
	 * 
	 * @param language
	 *          Name of the language that we want to fetch the corresponding sub
	 *          directory names for.
	 * @return fallback languages given by the search strategy, possibly empty
	 * @throws InterruptedException
	 */
	@NonNull
	private String[] fallbackLanguages(@NonNull final String language) throws DLTException, InterruptedException, TimeoutException {
		return _fallbackLanguages.get(language, new Callable<String[]>() {
			@Override
			public String[] call() throws Exception {
				// The result depends on _searchStrategy and _defaultGroup at the first call for a
				// language. It stays cached until initialize clears it.
				List<String> fallbacks = _searchStrategy.fallbackLanguages(language, _defaultGroup);
				if (_logger.isLoggable(Level.CONFIG)) {
					_logger.log(Level.CONFIG, Messages.getFormattedMessage("config.fallback.languages", language, fallbacks));
				}
				// An empty fallback list becomes the shared empty array, so callers can loop
				// without a null check.
				return fallbacks.isEmpty() ? ArrayUtils.EMPTY_STRING_ARRAY : fallbacks.toArray(new String[fallbacks.size()]);
			}
		});
	}
}
