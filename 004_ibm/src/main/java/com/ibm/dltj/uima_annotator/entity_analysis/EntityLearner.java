/*
 * A UIMA annotator that passes each view selected by the SofaNames parameter to a Method for that
 * view's language, each tied to an ee.dic file under the Path parameter, then finishes every
 * Method once the collection ends. Methods are held by strong references in _methods, so none is
 * dropped before collectionProcessComplete calls it and empties the cache. Changes to the type
 * system or result specification are forwarded to cached Methods, and a new Method receives the
 * current values when it is created.
 */
package com.ibm.dltj.uima_annotator.entity_analysis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.util.ConfigurationParameterUtil;
import com.ibm.langware.annotator.Copyright;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.Language;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * 
 * Conditional Random Fieldsによる固有表現抽出における学習を実施するアノテータ。
 * 
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public final class EntityLearner extends CasAnnotator_ImplBase {
	private TypeSystem _typeSystem;
	private String[] _sofaNames;
	/**
	 * Lives from initialize until collectionProcessComplete clears it; a null value marks a
	 * language with no Method.
	 */
	private final Map<String, Method> _methods = new HashMap<String, Method>();

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#initialize(org.apache.uima.UimaContext)
	 */
	@Override
	public void initialize(final UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		final ConfigurationParameterUtil helper = new ConfigurationParameterUtil(aContext);
		_sofaNames = helper.getGlobalStringArray(Parameter.SofaNames, new String[] { CAS.NAME_DEFAULT_SOFA });
		// Clearing here drops learners from an earlier run without calling their
		// collectionProcessComplete.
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
			for (final Method method : _methods.values()) {
				if (method != null) {
					method.typeSystemInit(ts);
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
		for (final Method method : _methods.values()) {
			if (method != null) {
				method.setResultSpecification(aResultSpecification);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.AnalysisComponent_ImplBase#process(org.apache.uima.cas.CAS)
	 */
	public void process(final CAS aCAS) throws AnalysisEngineProcessException {
		try {
			for (final String sofaName : _sofaNames) {
				// Every view whose name starts with a listed sofa name is passed to the learner
				// for its document language.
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

	/* (non-Javadoc)
	 * @see org.apache.uima.analysis_component.CasAnnotator_ImplBase#collectionProcessComplete()
	 */
	@Override
	public void collectionProcessComplete() throws AnalysisEngineProcessException {
		try {
			// Each cached learner is finished once per collection. If one throws, the loop stops,
			// the ones after it are not finished, and the finally clause still empties the cache,
			// so the next collection starts with new learners.
			for (final Method method : _methods.values()) {
				if (method != null) {
					method.collectionProcessComplete();
				}
			}
		} catch (final DLTException e) {
			throw new AnalysisEngineProcessException(e);
		} finally {
			_methods.clear();
		}
	}

	/**
	 * 言語に応じた学習エンジンを取得する。
	 * 
	 * @param lang
	 *            言語
	 * @return 学習エンジン
	 * @throws IOException
	 *             資源へアクセスできない場合
	 * @throws DLTException
	 *             実行環境に支障があった場合
	 */
	private Method getMethod(final String lang) throws IOException, DLTException {
		final String language = Language.normalize(lang);
		// Once a language is cached, the same learner serves every later view in that language
		// until the collection ends.
		if (_methods.containsKey(language)) {
			return _methods.get(language);
		} else {
			final Method method = createMethod(lang);
			if (method == null) {
				_methods.put(language, null);
				return null;
			}
			// Earlier forwarding only reached learners already cached, so a new one gets the type
			// system and result specification now.
			method.typeSystemInit(_typeSystem);
			method.setResultSpecification(getResultSpecification());
			_methods.put(language, method);
			return method;
		}
	}

	/**
	 * 言語に応じた学習エンジンを生成する。
	 * 
	 * @param language
	 *            言語
	 * @return 学習エンジン
	 * @throws IOException
	 *             資源へアクセスできない場合
	 * @throws DLTException
	 *             実行環境に支障があった場合
	 */
	private Method createMethod(final String language) throws IOException,
			DLTException {
		final ConfigurationParameterUtil helper = new ConfigurationParameterUtil(getContext());
		final File basePath = new File(helper.getGlobalString(Parameter.Path));
		File file = null;
		// With an absolute Path every language shares the single file basePath/ee.dic. A relative
		// Path is placed under a resources directory relative to the working directory, one
		// subdirectory per language, e.g. Path ee and language ja give resources/ee/ja/ee.dic.
		if (basePath.isAbsolute()) {
			file = new File(basePath, "ee.dic");
		} else {
			file = new File("resources" + File.separator + basePath.getPath() + File.separator + language + File.separator
					+ "ee.dic");
		}
		// Missing parent directories are created so the dictionary file can be made there; the
		// result of mkdirs is not checked.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return new MethodCRFLearner(getContext(), language, file);
	}

}
