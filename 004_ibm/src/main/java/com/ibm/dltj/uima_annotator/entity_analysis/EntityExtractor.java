/*
 * A UIMA annotator that passes each view selected by the SofaNames parameter to a Method for that
 * view's language, built from an ee.dic file found under the Path parameter. Methods are created
 * the first time a language is seen and cached in _methods behind soft references, so the garbage
 * collector may drop them and they are rebuilt on later use. Changes to the type system or result
 * specification are forwarded to every live cached Method, and a new Method gets the current
 * values before its first use.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.UimaContextAdmin;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Conditional Random Fieldsによる固有表現抽出を実施するアノテータ。
 * 
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public final class EntityExtractor extends CasAnnotator_ImplBase {
	private TypeSystem _typeSystem;
	private String[] _sofaNames;
	/**
	 * Keyed by normalized language. A key mapped to null records that no dictionary was found, so
	 * the file search is not repeated; a reference whose referent was collected means the Method
	 * must be rebuilt.
	 */
	private final Map<String, Reference<Method>> _methods = new HashMap<String, Reference<Method>>();

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#initialize(org.apache.uima.UimaContext)
	 */
	@Override
	public void initialize(final UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		final ConfigurationParameterUtil helper = new ConfigurationParameterUtil(aContext);
		// Without the parameter only the default sofa is read; clearing the cache makes a
		// reinitialized annotator load every dictionary again.
		_sofaNames = helper.getGlobalStringArray(Parameter.SofaNames, new String[] { CAS.NAME_DEFAULT_SOFA });
		_methods.clear();
		assert (_sofaNames != null);
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.CasAnnotator_ImplBase#typeSystemInit(org.apache .uima.cas.TypeSystem)
	 */
	@Override
	public void typeSystemInit(final TypeSystem ts) throws AnalysisEngineProcessException {
		super.typeSystemInit(ts);
		_typeSystem = ts;
		try {
			// Null entries and collected referents are skipped; a collected Method gets the new
			// type system when getMethod rebuilds it.
			for (final Reference<Method> ref : _methods.values()) {
				if (ref != null) {
					final Method method = ref.get();
					if (method != null) {
						method.typeSystemInit(_typeSystem);
					}
				}
			}
		} catch (final DLTException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#setResultSpecification(org.apache.uima.analysis_engine.ResultSpecification)
	 */
	@Override
	public void setResultSpecification(final ResultSpecification aResultSpecification) {
		super.setResultSpecification(aResultSpecification);
		for (final Reference<Method> ref : _methods.values()) {
			if (ref != null) {
				final Method method = ref.get();
				if (method != null) {
					method.setResultSpecification(aResultSpecification);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#process(org.apache.uima.cas.CAS)
	 */
	public void process(final CAS aCAS) throws AnalysisEngineProcessException {
		try {
			for (final String sofaName : _sofaNames) {
				// getViewIterator yields every view whose name starts with sofaName, and each view
				// is sent to the Method for its own document language; views with no dictionary
				// are left untouched.
				for (Iterator<?> itr = aCAS.getViewIterator(sofaName); itr.hasNext();) {
					final CAS cas = (CAS) itr.next();
					final Method method = getMethod(cas.getDocumentLanguage());
					if (method != null) {
						method.process(cas);
					}
				}
			}
		} catch (final IOException e) {
			throw new AnalysisEngineProcessException(e);
		} catch (final DLTException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	/**
	 * 言語に応じた推定エンジンを取得する。
	 * 
	 * @param language 言語
	 * @return 推定エンジン
	 * @throws IOException 資源へアクセスできない場合
	 * @throws DLTException 実行環境に支障があった場合
	 */
	private Method getMethod(final String language) throws IOException, DLTException {
		final String lang = Language.normalize(language);
		// containsKey tells a recorded miss (null value, return null at once) apart from a
		// language never seen.
		if (_methods.containsKey(lang)) {
			final Reference<Method> ref = _methods.get(lang);
			if (ref == null) {
				return null;
			}
			final Method method = ref.get();
			if (method != null) {
				return method;
			}
		}
		// The cache key and the lookup of dictionary directories both use the normalized language.
		final Method method = createMethod(lang);
		if (method == null) {
			_methods.put(lang, null);
			return null;
		}
		// Forwarding in typeSystemInit and setResultSpecification only reached Methods already
		// cached, so a new one gets both here.
		method.typeSystemInit(_typeSystem);
		method.setResultSpecification(getResultSpecification());
		_methods.put(lang, new SoftReference<Method>(method));
		return method;
	}

	/**
	 * 言語に応じた推定エンジンを生成する。
	 * 
	 * @param language 言語
	 * @return 推定エンジン
	 * @throws IOException 資源へアクセスできない場合
	 * @throws DLTException 実行環境に支障があった場合
	 */
	private Method createMethod(final String language) throws IOException, DLTException {
		final Logger logger = getContext().getLogger();
		final ConfigurationParameterUtil helper = new ConfigurationParameterUtil(getContext());
		final File basePath = new File(helper.getGlobalString(Parameter.Path));
		File file = null;
		if (basePath.isAbsolute()) {
			// Candidates are tried from most to least specific; file is left on the last one tried
			// even if it does not exist, which the check below catches.
			for (final String sub : getCandidateLanguages(language)) {
				file = new File(basePath, sub + File.separator + "ee.dic");
				if (file.exists()) {
					break;
				}
			}
		} else {
			// A relative Path is resolved through the resource manager, reached through the admin
			// view of the context; a candidate with no URL or an invalid URI is skipped.
			final UimaContextAdmin context = (UimaContextAdmin) getContext();
			final ResourceManager manager = context.getResourceManager();
			for (final String sub : getCandidateLanguages(language)) {
				final URL url = manager.resolveRelativePath(
						basePath.getPath() + File.separator + sub + File.separator + "ee.dic");
				if (url != null) {
					try {
						file = new File(url.toURI());
						if (file.exists()) {
							break;
						}
					} catch (final URISyntaxException e) {
					}
				}
			}
		}
		// file is still null when no candidate produced a usable URL. A miss is logged only at
		// CONFIG level and then cached by the caller.
		if (file == null || !file.exists()) {
			if (logger.isLoggable(Level.CONFIG)) {
				logger.log(Level.CONFIG,
						Messages.getFormattedMessage("EntityExtractor.Warning_dictionary_not_found", language, file));
			}
			return null;
		}
		return new MethodCRFExtractor(getContext(), language, file);
	}

	/**
	 * 候補となる言語のリストを取得する。
	 * 
	 * @param lang 言語
	 * @return 候補の言語のリスト
	 */
	private List<String> getCandidateLanguages(String lang) {
		// Each round cuts off the last hyphen subtag, e.g. zh-hant-tw gives zh-hant-tw, zh-hant,
		// zh, then x-unspecified last; an empty language gives the empty string, meaning the base
		// directory itself, before x-unspecified.
		final List<String> list = new ArrayList<String>();
		// 末尾のサブタグを順に削りながら候補へ追加する
		for (int idx = lang.length(); idx != -1; idx = lang.lastIndexOf('-')) {
			lang = lang.substring(0, idx);
			list.add(lang);
		}
		list.add("x-unspecified");
		return list;
	}
}
