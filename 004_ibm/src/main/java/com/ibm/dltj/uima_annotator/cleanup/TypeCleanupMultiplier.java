/*
 * Emits a new CAS that carries the input's document text and language plus its annotations, minus
 * those of the DiscardTypes types, copied by LrwCasCopier. process fills a pending output CAS,
 * hasNext logs and reports whether one is waiting, and next hands it over and clears it. This way
 * each processed input yields at most one output.
 */
package com.ibm.dltj.uima_annotator.cleanup;

import com.ibm.dltj.uima_annotator.flow.LrwCasCopier;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.CasMultiplier_ImplBase;
import org.apache.uima.cas.AbstractCas;
import org.apache.uima.cas.CAS;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * The purpose of TypeCleanupMultiplier is to produce a copy of the CAS without
 * the instances of particular types.
 * 
 * The type cleanup multiplier takes one parameter...
 * <UL>
 * <LI>DiscardTypes (string array)</LI>
 * </UL>
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public class TypeCleanupMultiplier extends CasMultiplier_ImplBase {
	private String[] _discardTypes;
	/**
	 * Output CAS waiting to be returned by next; null when none is pending.
	 */
	private CAS _destCas;
	private Logger _logger;

	public TypeCleanupMultiplier() {
	}

	@Override
	public void initialize(final UimaContext ctx)
			throws ResourceInitializationException {
		super.initialize(ctx);
		_logger = ctx.getLogger();
		_discardTypes = ((String[]) ctx.getConfigParameterValue("DiscardTypes"));
	}

	@Override
	public void process(CAS cas) {
		// With no discard types, no new CAS is created and _destCas is left as it is.
		if ((_discardTypes == null) || (_discardTypes.length == 0))
			return;

		// The empty CAS comes from the multiplier's pool; text and language are set on it before
		// the annotations are copied in.
		_destCas = this.getEmptyCAS();
		_destCas.setDocumentText(cas.getDocumentText());
		_destCas.setDocumentLanguage(cas.getDocumentLanguage());
		LrwCasCopier.copyAnnotationsWithDiscard(cas, _destCas, _discardTypes);

		return;
	}

	public boolean hasNext() {
		_logger.log(Level.INFO, Messages.getFormattedMessage(
				"TypeCleanup.hasnext", Boolean.valueOf(_destCas != null)));

		return (_destCas != null);
	}

	public AbstractCas next() {
		final CAS cas = _destCas;
		// Clearing the field makes hasNext false until a later process call produces another CAS.
		_destCas = null;

		_logger.log(Level.INFO, Messages.getFormattedMessage("TypeCleanup.next",
				cas));
		return cas;
	}
}
