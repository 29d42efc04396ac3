package com.ibm.langware.annotator;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.uima_annotator.util.ResultSpecificationUtil;
import com.ibm.dltj.uima_annotator.util.TypeSystemUtil;
import com.ibm.dltj.util.LowercasingCharacterIterator;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.SofaFS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * UIMA Annotator that produces annotations for a query derived from a text.
 *
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public class QueryTermAnnotator
extends CasAnnotator_ImplBase
{
	////////////////////////////////////////////////////////////////////////////
	// member variables
	//
	private LowLevelCAS             ll_cas;
	private LowLevelIndexRepository ll_indexRepository;

	private CapMatrix               cm;                   ///< Frost object

	private final ResultSpecificationUtil result = new ResultSpecificationUtil();

	private TypeSystemUtil          codes;                ///< Cached low level codes

	private final Map<String, ArrayList<CapMatrix.Entry>> dictEntryMap = new HashMap<String, ArrayList<CapMatrix.Entry>>();
	private final Set<AnnotationEntry> entrySet = new HashSet<AnnotationEntry>();

	private String[]                sofaNames;            ///< parameter:  limits processing to these Sofas
	private String[]                targetTokenTypes;     ///< parameter:  names of target token types

	private int                     ll_tcode_boost_term;       // cached low level codes to be used when adding new FSes
	private int                     ll_tcode_stopword;         // cached low level codes to be used when adding new FSes
	private int                     ll_tcode_synonym;          // cached low level codes to be used when adding new FSes

	private int                     ll_acode_string;           ///< cached low level const uima.cas.StringArray

	private int                     ll_fcode_begin;            ///< cached low level const uima.tcas.Annotation:begin
	private int                     ll_fcode_end;              ///< cached low level const uima.tcas.Annotation:end
	private int                     ll_fcode_sofa;             ///< cached low level const uima.tcas.Annotation:sofa
	private int                     ll_fcode_boost_term_value; ///< cached low level const com.ibm.es.tt.BoostTermAnnotation:value
	private int                     ll_fcode_synonyms;         ///< cached low level const uima.tt.SynonymAnnotation:synonyms

	private int[]                   ll_tcodes_targets;         ///< cached low level codes for the target annotations

	private int                     ll_tcode_super_target;     ///< cached low level code for the target annotation super type.

	////////////////////////////////////////////////////////////////////////////
	// CasAnnotator_ImplBase methods
	//

	/**
	 * Initialize the annotator with the given context.
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException
	{
		// initialize parameters
		super.initialize(aContext);

		// An empty SofaNames list counts as unset, so process() handles only the CAS it is given.
		sofaNames = (String[]) aContext.getConfigParameterValue("SofaNames");
		if (null != sofaNames && 0 == sofaNames.length) {
			sofaNames = null;
		}

		targetTokenTypes = (String[]) aContext.getConfigParameterValue("TargetTokenTypes");
		// At least one target type is required, because typeSystemInit sizes ll_tcodes_targets
		// from this array and needs it to compute the common super type.
		if (null == targetTokenTypes || 0 == targetTokenTypes.length)
			throw new ResourceInitializationException("incorrect_number_of_parameters",
					new Object[] { "TargetTokenTypes" });

		////////////////////////////////////////////////////////////////////////////////////////////
		// activate Frost dictionaries.
		//
		dictEntryMap.clear();

		String dataPath = aContext.getDataPath();
		// When LWDataSubdir is set, the subdirectory is appended to each data path entry that is a
		// directory. Other entries are kept unchanged. For example, "/a:/b.jar" with subdir "lw"
		// gives "/a/lw:/b.jar" on a ':' separated platform.
		String subdir = (String)aContext.getConfigParameterValue("LWDataSubdir");
		if (null != subdir && 0 < subdir.length()) {
			String[] paths = dataPath.split(File.pathSeparator);
			StringBuilder buf = new StringBuilder();
			for (String p : paths) {
				buf.append(p);
				if (new File(p).isDirectory())
					buf.append(File.separatorChar).append(subdir);
				buf.append(File.pathSeparatorChar);
			}
			// The loop always appends one separator too many, so the last character is dropped.
			dataPath = buf.substring(0, buf.length() - 1);  // remove last pathSeparator
		}

		try {
			// A reinitialize reuses the existing CapMatrix and only points it at the new path.
			// dictEntryMap was cleared above because its entries were resolved against the old
			// path.
			if (null == cm)
				cm = new CapMatrix(dataPath);
			else
				cm.setDataSpec(dataPath);
		} catch (DLTException e) {
			throw new ResourceInitializationException(
					"com.ibm.langware.annotator.messages",
					"FROST_EXCEPTION_ENCOUNTERED__SEVERE", new Object[0], e);
		}
	}

	/**
	 * Guarantee that the Frost dictionaries will eventually be released.
	 */
	@Override
	public void destroy()
	{
		super.destroy();
		// Failing to deactivate is ignored, and cm is set to null in every case, so a later
		// initialize builds a fresh CapMatrix.
		try {
			if (null != cm)
				cm.deactivateAll();
		} catch (DLTException e) {
			// swallow.
		} finally {
			cm = null;
		}
		if (null != dictEntryMap)
			dictEntryMap.clear();
	}

	/**
	 * Initialize the type system.
	 */
	@Override
	public void typeSystemInit(TypeSystem aTypeSystem) throws AnalysisEngineProcessException
	{
		super.typeSystemInit(aTypeSystem);

		codes = new TypeSystemUtil(aTypeSystem.getLowLevelTypeSystem());

		ll_tcode_boost_term         = codes.getTypeCode("com.ibm.es.tt.BoostTermAnnotation", true);
		ll_tcode_stopword           = codes.getTypeCode("uima.tt.StopwordAnnotation", true);
		ll_tcode_synonym            = codes.getTypeCode("uima.tt.SynonymAnnotation", true);
		ll_fcode_begin              = codes.getFeatureCode("uima.tcas.Annotation:begin", true);
		ll_fcode_end                = codes.getFeatureCode("uima.tcas.Annotation:end", true);
		ll_fcode_sofa               = codes.getFeatureCode("uima.tcas.Annotation:sofa", true);
		ll_fcode_boost_term_value   = codes.getFeatureCode("com.ibm.es.tt.BoostTermAnnotation:value", true);
		ll_fcode_synonyms           = codes.getFeatureCode("uima.tt.SynonymAnnotation:synonyms", true);

		// All codes are resolved against the current type system and must be refreshed whenever it
		// changes. The create methods assert they are positive.
		ll_acode_string             = codes.getTypeCode("uima.cas.StringArray", true);

		// cache the input annotation type codes as well
		ll_tcodes_targets = new int[targetTokenTypes.length];
		for (int i = 0; i < targetTokenTypes.length; ++i)
			ll_tcodes_targets[i] = codes.getTypeCode(targetTokenTypes[i], true);

		// use the given tcodes to compute the super annotation type
		ll_tcode_super_target = codes.getSuperAnnotationTypeCode(ll_tcodes_targets);

		// specify the types of interest to the subordinate ResultSpecificationUtil
		result.setTypeSystem(aTypeSystem);
	}

	/**
	 * Configure the result specification.
	 */
	@Override
	public void setResultSpecification(ResultSpecification aResultSpecification)
	{
		super.setResultSpecification(aResultSpecification);

		result.setResultSpecification(aResultSpecification);
	}


	/**
	 * Process all input Sofas (or views) looking for pre-tokenized tokens and annotate them with
	 * boost, stopword, and synonym annotations.
	 *
	 * @throws AnalysisEngineProcessException if there is a problem processing the CAS view.
	 */
	@Override
	public void process(CAS aCAS) throws AnalysisEngineProcessException
	{
		// if no Sofa names are configured, then process the given CAS itself...
		if (null == sofaNames) {
			// process the given Sofa
			processCas(aCAS);
		} else {
			// process all views for the configured Sofa names...
			for (String name : sofaNames) {
				Iterator<CAS> views = aCAS.getViewIterator(name);
				while (views.hasNext()) {
					CAS view = views.next();
					processCas(view);
				}
			}
		}
	}

	/**
	 * Handles one view: runs up to three dictionary passes into entrySet, then turns the collected
	 * entries into annotations. The passes only record entries, so all three types are gathered
	 * before any annotation is added to the index.
	 */
	private void processCas(CAS aCAS) throws AnalysisEngineProcessException
	{
		final UimaContext       context         = getContext();

		final String            documentLang    = aCAS.getDocumentLanguage();
		final String            docText         = aCAS.getDocumentText();
		final CharacterIterator charIter    = new StringCharacterIterator(docText);

		// setup low-level CAS access structures
		ll_cas = aCAS.getLowLevelCAS();
		ll_indexRepository = ll_cas.ll_getIndexRepository();

		// retrieve the low level representation of the Sofa we are processing (for created annotations).
		SofaFS sofa = aCAS.getSofa();
		// A CAS without a Sofa gives 0, and every created annotation then has its sofa feature set
		// to 0.
		final int sofaID = (sofa != null) ? ll_cas.ll_getFSRef(sofa) : 0;

		// Drop any entries left by an earlier view whose processing did not complete.
		entrySet.clear();

		// Check to see if the user wants boost term annotations and, if so, invoke process().
		if (result.isRequiredType(documentLang, "com.ibm.es.tt.BoostTermAnnotation"))
			process(context, documentLang, charIter, DICTTYPE.BoostTermDicts);

		// Next check for stopword annotations and, if so, invoke process().
		if (result.isRequiredType(documentLang, "uima.tt.StopwordAnnotation"))
			process(context, documentLang, charIter, DICTTYPE.StopwordDicts);

		// Finally, check for synonym annotations and, if so, invoke process().
		if (result.isRequiredType(documentLang, "uima.tt.SynonymAnnotation"))
			process(context, documentLang, charIter, DICTTYPE.QuerySynDicts);

		// create the collected boost, stopword and synonym annotations for the Sofa.
		createQueryAnnotation(sofaID);
		// Must follow createQueryAnnotation. Clearing here keeps entries of one view from being
		// annotated again in the next view.
		entrySet.clear();
	}

	private void process(UimaContext context,
			String lang,
			CharacterIterator charIter,
			DICTTYPE type)
	throws AnalysisEngineProcessException
	{
		assert (null != context);
		assert (null != lang);
		assert (null != charIter);
		assert (null != type);

		// get dictionaries to use for this language and the "default" language
		ArrayList<Dictionary> dicts = new ArrayList<Dictionary>();
		// The language-specific dictionaries come first, then those under the "default" group.
		// Each one is traversed in this order and adds its own entries.
		dicts.addAll(getDictionaries(context, lang, type));
		dicts.addAll(getDictionaries(context, "default", type));

		if (dicts.isEmpty())
			return;

		processPreTokenizedToken(charIter, dicts, type);
	}

	private ArrayList<Dictionary> getDictionaries(final UimaContext context,
			final String lang,
			final DICTTYPE type)
	throws AnalysisEngineProcessException
	{
		assert (null != context);
		assert (null != lang);
		assert (null != type);

		try {
			// The cache key combines language and type, e.g. "en-StopwordDicts". Entries are
			// resolved once per key, but they are activated again on every call.
			final String dictTypeKey = lang + "-" + type.toString();
			ArrayList<CapMatrix.Entry> lde = dictEntryMap.get(dictTypeKey);
			if (null == lde) {
				lde = getDictionaryEntries(context, lang, type);
				dictEntryMap.put(dictTypeKey, lde);
			}

			ArrayList<Dictionary> res = new ArrayList<Dictionary>();
			for (CapMatrix.Entry e : lde)
				res.add(e.activate());
			return res;
		} catch (DLTException e) {
			throw new AnalysisEngineProcessException(
					"com.ibm.langware.annotator.messages",
					"LanguageDictionaries__could_not_activate_required_dictionaries__SEVERE",
					new Object[0],
					e);
		}
	}

	private ArrayList<CapMatrix.Entry> getDictionaryEntries(final UimaContext context,
			final String lang,
			final DICTTYPE type)
	throws DLTException
	{
		assert (null != context);
		assert (null != lang);
		assert (null != type);

		ArrayList<CapMatrix.Entry> res = new ArrayList<CapMatrix.Entry>();

		// compile list of candidate dictionary _files_.
		String[] dictLocations = (String[])context.getConfigParameterValue(lang, type.toString());

		// A language or type with no configured parameter yields an empty list rather than an
		// error.
		if (null != dictLocations)
			for (String s : dictLocations) {
				File f = new File(s);
				CapMatrix.Entry e;
				// A path naming an existing file is used directly. Any other string is resolved as
				// a name through cm's data path, and names cm cannot resolve are dropped.
				if (f.isFile() && f.exists())
					e = cm.getEntryByFile(f);
				else
					e = cm.getEntryByFilename(s);
				if (null != e)
					res.add(e);
			}

		return res;
	}

	/**
	 * @param charIter                  Source of tokens to look up.
	 * @param dicts                     Ordered list of dictionaries.
	 * @param type                      Whether StopwordDicts, BoostTermDicts, or QuerySynDicts.
	 */
	private void processPreTokenizedToken(final CharacterIterator charIter,
			final ArrayList<Dictionary> dicts,
			final DICTTYPE type)
	throws AnalysisEngineProcessException
	{
		// Requires typeSystemInit to have run.
		assert (0 < ll_tcode_super_target);

		// result structure
		MatchBuffer mb = new MatchBuffer();

		// index over all _target_ Annotations
		final LowLevelIndex ll_index = ll_indexRepository.ll_getIndex("AnnotationIndex", ll_tcode_super_target);
		// Both iterators walk the same index. The outer one picks the annotation where a lookup
		// starts, and the inner one finds an annotation whose end equals a match end.
		final LowLevelIterator ll_outerIterator = ll_index.ll_iterator();
		final LowLevelIterator ll_innerIterator = ll_index.ll_iterator();

		// Decorated lowercasing iterator
		final LowercasingCharacterIterator lciIter = new LowercasingCharacterIterator(charIter);

		CharacterIterator ci;  // loop control
		// For each dictionary, iterate over all text (inner loop) and populate query annotations.
		for (Dictionary dict : dicts) {
			// Select the appropriate CharacterIterator for this dictionary.
			if (dict.getSummary().isLowerCase())
				ci = lciIter;
			else
				ci = charIter;

			// Traverse "outer" iterator.
			for (ll_outerIterator.moveToFirst(); ll_outerIterator.isValid(); ll_outerIterator.moveToNext()) {
				int ll_outerFS = ll_outerIterator.ll_get();
				// Only annotations of a configured target type start a lookup.
				if (!isSubsumed(ll_cas.ll_getFSRefType(ll_outerFS)))
					// Skip annotations that are not of a target type.
					continue;

				// The lookup starts at the annotation's begin and may run on past its end.
				// traverse records every prefix that matches, so a single match can span several
				// tokens.
				ci.setIndex(ll_cas.ll_getIntValue(ll_outerFS, ll_fcode_begin));

				// The MatchBuffer is shared across annotations, so it is cleared to drop match
				// positions left by the previous lookup.
				mb.clear();

				// Populate our array of match positions and glosses.
				dict.traverse(ci, mb);

				// Traverse mb in reverse order, i.e. longest match first.
				int i = mb.mpos;

				// Matches are tried longest first, and each one ends no later than the one before.
				// The inner iterator therefore only moves backward while the matches of one start
				// are being checked.
				ll_innerIterator.moveToLast();
				while (i > 0) {
					final int matchEnd = mb.index[--i];

					// Walk backwards to the annotation whose end coincides with the match end,
					// stopping at the outer annotation itself.
					int ll_innerFS;
					int ll_innerEnd;
					// Walks back until reaching an annotation that ends at or before matchEnd. The
					// walk also stops on the outer annotation itself if it is of a target type, so
					// a match never binds to a token before its start.
					do {
						ll_innerFS = ll_innerIterator.ll_get();
						ll_innerEnd = ll_cas.ll_getIntValue(ll_innerFS, ll_fcode_end);
						if (ll_innerFS == ll_outerFS && isSubsumed(ll_cas.ll_getFSRefType(ll_innerFS)))
							break;
						ll_innerIterator.moveToPrevious();
					} while (ll_innerIterator.isValid() && matchEnd < ll_innerEnd);

					// No annotation ends where the match ends: try the next shorter match.
					if (matchEnd != ll_innerEnd) {
						// Repositions the inner iterator before the next, shorter match is tried.
						// If the walk ran off the front of the index, it restarts at the first
						// annotation.
						if (ll_innerIterator.isValid()) {
							ll_innerIterator.moveToNext();
							if (!ll_innerIterator.isValid())
								ll_innerIterator.moveToLast();
						} else {
							ll_innerIterator.moveToFirst();
						}
						continue;
					}

					// The span runs from the start token's begin to the match end. With tokens
					// "new" at 0-3 and "york" at 4-8, matching "new york" gives begin 0 and end 8.
					final int bpos = ll_cas.ll_getIntValue(ll_outerFS, ll_fcode_begin);
					final int epos = mb.index[i];
					final GlossCollection gc = mb.gloss[i];

					// create internal annotation for matched item.
					entrySet.add(new AnnotationEntry(bpos, epos, type, gc));

					// step the outer iterator forward to the current inner_iterator fs.
					while (ll_outerFS != ll_innerFS && ll_outerIterator.isValid()) {
						ll_outerIterator.moveToNext();

						if (ll_outerIterator.isValid())
							ll_outerFS = ll_outerIterator.ll_get();
					}
					// Only the longest match that ends on a token boundary is kept per start. The
					// outer iterator has already moved to the last covered token, so the for loop
					// goes on after it.
					break;
				}
			} // for ll_outerIterator
		} // for dict
	}

	private boolean isSubsumed(int tcode)
	{
		// True when any configured target type subsumes tcode.
		for (int code : ll_tcodes_targets)
			if (codes.subsumes(code, tcode))
				return true;
		return false;
	}


	private enum DICTTYPE { BoostTermDicts, StopwordDicts, QuerySynDicts }

	/**
	 * Equality covers span, type and glosses. The same span found again with equal glosses,
	 * whether by another dictionary or another pass, collapses to one entry in entrySet. Different
	 * glosses give separate entries.
	 */
	final class AnnotationEntry
	{
		final int begin;
		final int end;
		final DICTTYPE type;
		final GlossCollection gc;

		AnnotationEntry(final int begin, final int end, final DICTTYPE type, final GlossCollection gc)
		{
			this.begin = begin;
			this.end = end;
			this.type = type;
			this.gc = gc;
		}

		/**
		 * Kept consistent with equals, and relies on GlossCollection's own hashCode and equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + begin;
			result = prime * result + end;
			result = prime * result + ((gc == null) ? 0 : gc.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AnnotationEntry other = (AnnotationEntry) obj;
			if (begin != other.begin)
				return false;
			if (end != other.end)
				return false;
			if (gc == null) {
				if (other.gc != null)
					return false;
			} else if (!gc.equals(other.gc))
				return false;
			if (type != other.type)
				return false;
			return true;
		}
	}

	private void createQueryAnnotation(final int sofaID)
	throws AnalysisEngineProcessException
	{
		assert (null != entrySet);

		for (AnnotationEntry ae : entrySet) {
			switch (ae.type) {
			case BoostTermDicts:
				// Creates one boost annotation per gloss, each with that gloss's weight. The cast
				// requires boost dictionaries to hold only IntegerGloss values, otherwise a
				// ClassCastException is thrown.
				for (Iterator j = ae.gc.iterator(); j.hasNext(); ) {
					Gloss k = (Gloss) j.next();
					IntegerGloss l = (IntegerGloss) (Object) k;
					createBoostTermAnnotation(ae.begin, ae.end, sofaID, l.weight);
				}
				break;
			case StopwordDicts:
				createStopwordAnnotation(ae.begin, ae.end, sofaID);
				break;
			case QuerySynDicts:
				createSynonymAnnotation(ae.begin, ae.end, sofaID, ae.gc);
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void createBoostTermAnnotation(final int begin,
			final int end,
			final int sofaID,
			final int weight)
	throws AnalysisEngineProcessException
	{
		// Validate initializations.
		assert (null != ll_cas);
		assert (null != ll_indexRepository);
		assert (0 < ll_tcode_boost_term);
		assert (0 < ll_fcode_begin);
		assert (0 < ll_fcode_end);
		assert (0 < ll_fcode_boost_term_value);

		//Validate parameters.
		assert (0 <= begin);
		assert (begin <= end);

		// Add new boost term annotation to index
		final int fs = ll_cas.ll_createFS(ll_tcode_boost_term);
		ll_cas.ll_setIntValue(fs, ll_fcode_begin, begin);
		ll_cas.ll_setIntValue(fs, ll_fcode_end, end);
		ll_cas.ll_setIntValue(fs, ll_fcode_sofa, sofaID);
		ll_cas.ll_setIntValue(fs, ll_fcode_boost_term_value, weight);
		// The annotation is added to the index only after all of its features are set, because the
		// index orders entries by begin and end.
		ll_indexRepository.ll_addFS(fs);
	}

	@SuppressWarnings("unchecked")
	private void createStopwordAnnotation(final int begin, final int end, final int sofaID)
	throws AnalysisEngineProcessException
	{
		// Validate initializations.
		assert (null != ll_cas);
		assert (null != ll_indexRepository);
		assert (0 < ll_tcode_stopword);
		assert (0 < ll_fcode_begin);
		assert (0 < ll_fcode_end);

		//Validate parameters.
		assert (0 <= begin);
		assert (begin <= end);

		// Add new stopword annotation to index
		final int fs = ll_cas.ll_createFS(ll_tcode_stopword);
		ll_cas.ll_setIntValue(fs, ll_fcode_begin, begin);
		ll_cas.ll_setIntValue(fs, ll_fcode_end, end);
		ll_cas.ll_setIntValue(fs, ll_fcode_sofa, sofaID);
		ll_indexRepository.ll_addFS(fs);
	}

	@SuppressWarnings("unchecked")
	private void createSynonymAnnotation(final int begin,
			final int end,
			final int sofaID,
			final GlossCollection gc)
	throws AnalysisEngineProcessException
	{
		// Validate initialization.
		assert (null != ll_cas);
		assert (null != ll_indexRepository);
		assert (0 < ll_tcode_synonym);
		assert (0 < ll_fcode_begin);
		assert (0 < ll_fcode_end);
		assert (0 < ll_fcode_synonyms);

		// Validate parameters.
		assert (null != gc);
		assert (0 <= begin);
		assert (begin <= end);

		// Add new synonym annotation to index
		final int fs = ll_cas.ll_createFS(ll_tcode_synonym);
		ll_cas.ll_setIntValue(fs, ll_fcode_begin, begin);
		ll_cas.ll_setIntValue(fs, ll_fcode_end, end);
		ll_cas.ll_setIntValue(fs, ll_fcode_sofa, sofaID);

		// eliminate duplicate glosses before they reach the CAS.
		ArrayList<Gloss> glosses = new ArrayList<Gloss>(gc.size());

		// build a de-duped list of glosses
		for (Iterator i = gc.iterator(); i.hasNext(); ) {
			Gloss g     = (Gloss) i.next();
			if (!glosses.contains(g))
				glosses.add(g);
		}

		// create a CAS array holding all of the unique synonyms
		int array = ll_cas.ll_createArray(ll_acode_string, glosses.size());
		int index = 0;
		for (Gloss g : glosses) {
			TCRGloss tcr = (TCRGloss) (Object) g;
			// Synonym dictionaries must hold TCRGloss values. Each synonym string is taken from
			// its charValue.
			ll_cas.ll_setStringArrayValue(array, index++, String.valueOf(tcr.charValue));
		}

		// set the array feature of the synonym annotation to the unique synonym array
		ll_cas.ll_setRefValue(fs, ll_fcode_synonyms, array);

		// add it to the index
		ll_indexRepository.ll_addFS(fs);
	}
}
