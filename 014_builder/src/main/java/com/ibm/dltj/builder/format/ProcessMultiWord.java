package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Session;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.builder.namedentity.ProcessText;
import com.ibm.dltj.builder.types.TypeInfoSupport;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;

import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Iterator;

/**
 * Process a multi-word expression surface form.
 * 
 */
class ProcessMultiWord implements FormatProcessor {

	/** Type processing support */
	protected final TypeInfoSupport _support;

	/** Parsing session */
	protected final Session _session;

	/** Call back support for dictionary building */
	protected final DictionarySupport _dictionarySupport;

	/**
	 * Process a multi-word expression surface form.
	 * 
	 * @param support to get current dictionary type information.
	 * @throws DLTException
	 */
	ProcessMultiWord(TypeInfoSupport support) throws DLTException {
		// The dictionary support comes from the type support. TestMultiWord passes its own
		// instead.
		this(support, support.getDictionarySupport());
	}

	/**
	 * Process a multi-word expression surface form. This version can be used
	 * for Test processing.
	 * 
	 * @param support to get current dictionary type information.
	 * @throws DLTException
	 */
	ProcessMultiWord(TypeInfoSupport support, DictionarySupport dictionarySupport) throws DLTException {
		_support = support;
		_dictionarySupport = dictionarySupport;

		// get session instance to do the parsing; extract parsing information
		// for the current dictionary type
		BuildContext context = support.getBuildContext();
		_session = new Session(context.getLocale());
		Dictionary[] dicts = context.getSupportDictionaries();
		Dictionary[] oovDicts = context.getOOVDictionaries();
		// Parsing uses the context's support and OOV dictionaries.
		_session.setDictionaries(dicts, oovDicts, null);
		// processing and open modes as numeric session settings
		_session.setProcessingMode(4);
		_session.open(0, 1, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.format.FormatProcessor#process(java.lang.Object)
	 */
	public void process(Object definitionGloss) throws DLTException, BuildStopException {
		// If appropriate, operate on the reverse surface form.
		_support.reverseSurfaceFormIfRequired();

		// get definition gloss
		MWUGloss mwuGloss = new MWUGloss(getDefinitionGloss(definitionGloss));

		// Read after the reversal above, so the term is the form actually stored.
		String term = _support.getCurrentSurfaceForm();

		// parse out one word at 1..N length
		ProcessText processText = new ProcessText(term, mwuGloss, _dictionarySupport);
		_session.processText(new StringCharacterIterator(term), processText);
		// add as separate MWU gloss to database.
		if (!removeIfCreateDuplication(mwuGloss)) {
			mwuGloss = (MWUGloss) _dictionarySupport.addGloss(mwuGloss);
		}
		// The warning is given even when a duplicate was dropped.
		if (!processText.getFound()) {
			Log.logWarning("warn.noword", term, _support.getCurrentLineNumber());
		}
	}

	/**
	 * @param mwuGloss - the MWU gloss that contains one or more MWU
	 *        elements
	 * @param mweGloss - the MWE that is being checked for duplications
	 * 
	 * @return true if the mwu is a duplicate in the corresponding mwe
	 */
	private boolean duplicated(MWUGloss mwuGloss, MWElementGloss mweGloss) {
		// walk through the element array for a single MWU Element
		for (int mweIndex = 0; mweIndex < mweGloss.element.length; mweIndex++) {
			MWUGloss unit = (MWUGloss) mweGloss.element[mweIndex];
			if (unit.equals(mwuGloss)) {
				// skip if element is the mwuGloss to be duplicated
				continue;
			}
			if (unit.element.length == mwuGloss.element.length) {
				// Declared outside the loop so the test below can tell whether every element
				// matched. For example, with 3 elements and a mismatch at index 1, it stops at 1
				// and the unit is not a duplicate.
				int unitIndex;
				// check if the current Gloss element is a duplicate one
				for (unitIndex = 0; unitIndex < unit.element.length; unitIndex++) {
					if (!unit.element[unitIndex].equals(mwuGloss.element[unitIndex])) {
						break;
					}
				}
				// Equal elements alone are not enough; the definition gloss must match too.
				if ((unitIndex >= unit.element.length)
						&& unit.getDefinitionGloss().equals(mwuGloss.getDefinitionGloss())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean removeIfCreateDuplication(MWUGloss mwuGloss) {
		// A unit with no elements has nothing to compare and is always added.
		if (mwuGloss.element.length == 0) {
			return false;
		}
		// A unit with identical elements in the same order shares this first element, so this
		// element's list is the one scanned.
		MWElementGloss firstMWE = (MWElementGloss) mwuGloss.element[0];
		if (duplicated(mwuGloss, firstMWE)) {
			// only in case of duplication the mwu is removed from all MWEs
			for (int elIndex = 0; elIndex < mwuGloss.element.length; elIndex++) {
				((MWElementGloss) mwuGloss.element[elIndex]).removeLast();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the one-and-only definition gloss from the collection stack. A
	 * BuildStopException occurs if none or more than one are found.
	 * 
	 * @return the definition gloss.
	 * @throws BuildStopException
	 */
	protected Gloss getDefinitionGloss(Object add) throws BuildStopException {
		// Null or any non-collection non-Gloss input stops the build with error.notcoll.
		Gloss result = null;
		if (add instanceof Gloss) {
			result = (Gloss) add;
		} else if (add instanceof Collection) {
			Iterator<?> iter = ((Collection<?>) add).iterator();
			while (iter.hasNext()) {
				Object item = iter.next();
				// skip key data gloss
				if (item instanceof KeyData) {
					continue;
				}
				if (item instanceof Gloss) {
					// only one allowed per surface form
					if (result == null) {
						result = (Gloss) item;
					} else {
						Log.logError("error.dupdefgloss", _support.getCurrentLineNumber());
						throw new BuildStopException();
					}
				} else {
					Log.logError("error.stacknotglossforadd", item.toString(), _support.getCurrentLineNumber());
					throw new BuildStopException();
				}
			}
			// was a gloss found?
			if (result == null) {
				Log.logError("error.nodefgloss", _support.getCurrentLineNumber());
				throw new BuildStopException();
			}
		} else {
			Log.logError("error.notcoll", _support.getCurrentLineNumber());
			throw new BuildStopException();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.format.FormatProcessor#terminate()
	 */
	public void terminate() throws DLTException {

		// terminate parsing session
		_session.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.format.FormatProcessor#isOOVMinimal()
	 */
	public boolean isOOVMinimal() {
		return false;
	}

}
