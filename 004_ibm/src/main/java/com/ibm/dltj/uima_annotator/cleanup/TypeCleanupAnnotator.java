/*
 * Deletes from a CAS's indexes every annotation whose type is listed in the DiscardTypes
 * parameter, which is read once at initialization. For each listed name it resolves a type code
 * and fetches that type's annotation index. It then copies the addresses of the indexed feature
 * structures into an array, and only afterwards removes them. All of this works through UIMA's
 * low-level integer-address API.
 */
package com.ibm.dltj.uima_annotator.cleanup;

import com.ibm.langware.annotator.Copyright;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.Annotator_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIndex;
import org.apache.uima.cas.impl.LowLevelIndexRepository;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * The purpose of TypeCleanupAnnotator is to remove some or all instances of
 * particular types.
 * 
 * The type cleanup annotator takes one parameter...
 * <UL>
 * <LI>DiscardTypes (string array)</LI>
 * </UL>
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public class TypeCleanupAnnotator extends Annotator_ImplBase {
	/**
	 * Fully qualified type names from DiscardTypes; a name not in the type system is skipped in
	 * process.
	 */
	private String[] _discardTypes;

	public TypeCleanupAnnotator() {
	}

	public void initialize(final UimaContext ctx)
			throws ResourceInitializationException {
		super.initialize(ctx);

		_discardTypes = ((String[]) ctx.getConfigParameterValue("DiscardTypes"));
	}

	/**
	 * Declares that process expects a plain CAS, which is what makes the cast at the start of
	 * process hold.
	 */
	public Class<? extends AbstractCas> getRequiredCasInterface() {
		return CAS.class;
	}

	public void process(final AbstractCas ac) {
		final CAS cas = (CAS) ac;
		int[] foi;
		int i;
		final LowLevelCAS llCas = cas.getLowLevelCAS();
		final LowLevelTypeSystem lts = llCas.ll_getTypeSystem();
		final LowLevelIndexRepository idx = llCas.ll_getIndexRepository();

		for (final String type : _discardTypes) {
			final int tCode = lts.ll_getCodeForTypeName(type);
			// A code of zero means the name is not in this CAS's type system, so the name is
			// skipped rather than failing.
			if (tCode == 0)
				continue;

			final LowLevelIndex ll;
			if ((ll = idx.ll_getIndex(CAS.STD_ANNOTATION_INDEX, tCode)) == null)
				continue;

			// Addresses are copied out first so that no structure is removed while its own index
			// is being iterated. For example, an index of three annotations gives a three-slot
			// array filled in iteration order.
			final LowLevelIterator llIter = ll.ll_iterator();
			foi = new int[llIter.ll_indexSize()];
			for (i = 0; i < foi.length; i++) {
				foi[i] = llIter.ll_get();
				llIter.moveToNext();
			}

			for (i = foi.length - 1; i >= 0; i--) {
				idx.ll_removeFS(foi[i]);
			}
		}
	}
}
