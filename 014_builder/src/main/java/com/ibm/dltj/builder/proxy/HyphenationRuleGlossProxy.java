/*
 * Builds a hyphenation-rule gloss from ten named elements and stores it in the dictionary. There
 * are two routes to it. addGloss receives an already grouped element provider and appends the
 * gloss to the given container. processGlossContainer first gathers a container's ElementData
 * entries into a GlossData and returns the gloss instead of appending it. Both routes meet in
 * buildGloss, which stops the build when any element is missing.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.attributes.KeyData;
import com.ibm.dltj.builder.types.GlossData;
import com.ibm.dltj.gloss.HyphenationRuleGloss;

/**
 * Proxy for {@link HyphenationRuleGloss}.
 * @see HyphenationRuleGloss
 */
public class HyphenationRuleGlossProxy implements ContainerGlossProxy, GlossProxy {
	public void addGloss(ProxySupport support, GlossesContainer stackEntry, ElementDataProvider glossData) throws DLTException, BuildStopException {
		Gloss result = buildGloss(support, glossData);
		stackEntry.add(result);
	}

	/**
	 * Looks up all ten elements by their lower-case names, checks that every one is present, and
	 * then constructs and stores the gloss.
	 */
	private Gloss buildGloss(ProxySupport support, ElementDataProvider glossData) throws DLTException, BuildStopException {
		ElementData leftContextEl = glossData.get("leftcontext");
		ElementData rightContextEl = glossData.get("rightcontext");
		ElementData replacementContextEl = glossData.get("replacementcontext");
		ElementData leftLengthScreenEl = glossData.get("leftlengthscreen");
		ElementData bodyRightLengthScreenEl = glossData.get("bodyrightlengthscreen");
		ElementData ruleNumberEl = glossData.get("rulenumber");
		ElementData estateEl = glossData.get("estate");
		ElementData nstateEl = glossData.get("nstate");
		ElementData stateEl = glossData.get("state");
		ElementData escapedCharactersEl = glossData.get("escapedcharacters");
		// Every element must be present, even one that has no value. If a single one is absent,
		// the error is logged with the current source line and the build stops.
		if (leftContextEl == null || rightContextEl == null || replacementContextEl == null ||
				leftLengthScreenEl == null || bodyRightLengthScreenEl == null || ruleNumberEl == null ||
				estateEl == null || nstateEl == null || stateEl == null || escapedCharactersEl == null) {
			Log.logError("error.misselements", "HyphenationRuleGloss", support.getCurrentLineNumber());
			throw new BuildStopException();
		}

		DictionarySupport dict = support.getDictionarySupport();
		// The gloss type is registered on each call, before the gloss is added to the dictionary.
		dict.registerGloss(GlossTypes.TYPE_ALGORITHMICHYPHENATIONRULE, HyphenationRuleGloss.class);
		// The right context is passed as the first argument and the left context as the second.
		// Keep that order when editing the call. Integer fields are read with 0 as the default
		// argument.
		Gloss gloss = new HyphenationRuleGloss(rightContextEl.getValue(),
											   leftContextEl.getValue(), replacementContextEl.getValue(),
											   leftLengthScreenEl.getIntValue(0),
											   bodyRightLengthScreenEl.getIntValue(0),
											   ruleNumberEl.getIntValue(0),
											   estateEl.getIntValue(0),
											   nstateEl.getIntValue(0),
											   stateEl.getIntValue(0),
											   escapedCharactersEl.getIntValue(0));
		// The object returned by the dictionary, not the local instance, is what callers store or
		// append.
		return dict.addGloss(gloss);
	}

	public Object processGlossContainer(ProxySupport support, GlossesContainer container) throws BuildStopException, DLTException {
		GlossData glossData = buildGlossData(container, support);
		// A null container gives a null result, with no error and no gloss.
		if (glossData == null) return null;
		return buildGloss(support, glossData);
	}

	/**
	 * Skips KeyData entries and collects ElementData entries in iteration order. Any other kind of
	 * entry is logged as an error and stops the build.
	 */
	private GlossData buildGlossData(GlossesContainer stackEntry, ProxySupport support) throws BuildStopException {
		if (stackEntry == null) return null;
		GlossData glossData = new GlossData();
		for (Object entry : stackEntry) {
			if (entry instanceof KeyData) continue;
			if (entry instanceof ElementData) {
				ElementData el = (ElementData)entry;
				glossData.add(el);
			}
			else {
				Log.logError("error.stacknotel", entry.toString(), getClass().getName(), support.getCurrentLineNumber());
				throw new BuildStopException();
			}
		}
		return glossData;
	}
}
