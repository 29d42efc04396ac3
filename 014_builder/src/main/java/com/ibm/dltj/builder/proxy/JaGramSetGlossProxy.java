/*
 * Builds gram-set glosses. Each one holds a sorted long array of flags, and each flag is packed by
 * JaGramSetGloss.getFlag from a (from, to, cost) triple. addGloss reads one flag per data row.
 * When the only flag is 0, it instead derives the set from the Japanese or Korean morph gloss data
 * already held in the container, through a transition handler. Derived glosses are cached per
 * proxy instance, keyed by morph tuple, extra cost and penalty, so identical morph settings reuse
 * one stored gloss.
 */
package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionarySupport;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.ElementData;
import com.ibm.dltj.builder.ja.AbstaractTrHandler;
import com.ibm.dltj.builder.ja.JaTrHandler;
import com.ibm.dltj.builder.ja.Ternary;
import com.ibm.dltj.builder.ko.KoTrHandler;
import com.ibm.dltj.builder.types.GlossData;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.KoMorphGloss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Proxy for {@link JaGramSetGloss}.
 * @see JaGramSetGloss
 */
public class JaGramSetGlossProxy implements GlossProxy {
	/**
	 * The cache is ordered by TernaryPlusTwo.compareTo because it is a TreeMap. It lives as long
	 * as this proxy instance and is never cleared.
	 */
	private final Map<TernaryPlusTwo, Gloss> s_glossCache = new TreeMap<TernaryPlusTwo, Gloss>();
	
	public void addGloss(ProxySupport support, GlossesContainer stackEntry, ElementDataProvider glossData) throws DLTException, BuildStopException {
		Iterator<? extends ElementDataProvider> dataIter = glossData.getDataListIterator();
		List<Long> dataList = new ArrayList<Long>();
		// The head provider is processed before the iterator is consulted, so it is always read,
		// followed by each provider in its data list.
		for (;;) {
			addDataItem(glossData, dataList, support);
			if (dataIter.hasNext()) glossData = dataIter.next();
			else break;
		}
		// If every row was empty, nothing is added to the container.
		if (dataList.isEmpty()) return;
		// A single collected flag of 0 switches to deriving the set from the morph gloss instead
		// of storing a one-element set.
		if (dataList.size() == 1 && dataList.get(0) == 0) {
			createJaGramSetGloss(support, stackEntry);
		}
		else {
			createJaGramSetGloss(support.getDictionarySupport(), stackEntry, dataList, 0);
		}
	}

	/**
	 * Looks for JaMorphGloss data first and falls back to KoMorphGloss data. The isJapanese flag
	 * selects both the handler and the parameter names. Only the first matching provider is used.
	 * If neither kind is present, the build stops.
	 */
	private void createJaGramSetGloss(ProxySupport support, GlossesContainer stackEntry) throws DLTException, BuildStopException {
		boolean isJapanese = true;
		List<GlossData> glossDataList = stackEntry.getElementDataProviderList(new GlossName(JaMorphGloss.class.getName()));
		if (glossDataList == null) {
			glossDataList = stackEntry.getElementDataProviderList(new GlossName(KoMorphGloss.class.getName()));
			isJapanese = false;
		}
		if (glossDataList == null) {
			Log.logError("error.nojamorph", support.getCurrentLineNumber());
			throw new BuildStopException();
		}
		ElementDataProvider glossData = glossDataList.get(0);
		addJaGramSetGloss(support, stackEntry,
						  (isJapanese ? JaTrHandler.getInstance() : KoTrHandler.getInstance()),
						  glossData.get(isJapanese ? JaMorphGlossProxy.PARAM_JKOM : KoMorphGlossProxy.PARAM_KMORPH),
						  glossData.get(isJapanese ? JaMorphGlossProxy.PARAM_JPOS : KoMorphGlossProxy.PARAM_KPOS),
						  glossData.get(isJapanese ? JaMorphGlossProxy.PARAM_PHRASE_START : KoMorphGlossProxy.PARAM_PHRASE_START),
						  glossData.get(isJapanese ? JaMorphGlossProxy.PARAM_EXTRA_COST : KoMorphGlossProxy.PARAM_EXTRA_COST),
						  glossData.get(isJapanese ? JaMorphGlossProxy.PARAM_PENALTY_COST : KoMorphGlossProxy.PARAM_PENALTY_COST));
	}

	/**
	 * The phrase-start flag becomes 1 or 0. A cache hit appends the cached gloss and returns at
	 * once. Otherwise the handler's transition set for the morph tuple is turned into flags, with
	 * the extra cost added to each third value. For example, with a cost of 3, a ternary (2, 5,
	 * 10) gives getFlag(2, 5, 13).
	 */
	private void addJaGramSetGloss(ProxySupport support, GlossesContainer stackEntry, AbstaractTrHandler handler,
	                               ElementData morph, ElementData pos, ElementData phraseStart, ElementData extraCost,
	                               ElementData penaltyCost) throws DLTException, BuildStopException {
		int morphCode = morph.getIntValue(0);
		int phSt = phraseStart.getBoolValue(false) ? 1 : 0;
		int cost = extraCost.getIntValue(0);
		int penalty = penaltyCost.getIntValue(0);

		Ternary res = new Ternary(morphCode, pos.getIntValue(0), phSt);
		TernaryPlusTwo idx = new TernaryPlusTwo(res, cost, penalty);
		Gloss gloss = s_glossCache.get(idx);
		if (gloss != null) {
			stackEntry.add(gloss);
			return;
		}

		// A non-zero morph code reads from getData1, and a zero code reads from getData2.
		Map<Ternary,Set<Ternary>> map = (morphCode != 0 ? handler.getData1(morphCode): handler.getData2(morphCode));
		Set<Ternary> set = map.get(res);
		List<Long> elements = new ArrayList<Long>(set.size());
		for (Iterator<Ternary> itr = set.iterator(); itr.hasNext(); ) {
			Ternary t = itr.next();
			elements.add(new Long(JaGramSetGloss.getFlag(t.val1, t.val2, t.val3 + cost)));
		}
		gloss = createJaGramSetGloss(support.getDictionarySupport(), stackEntry, elements, penalty);
		// The gloss is cached after it has been stored and appended, so later identical tuples
		// append this same gloss object.
		s_glossCache.put(idx, gloss);
	}
	
	/**
	 * Sorts the flags with JaGramSetGloss.comparator when there are two or more, copies them into
	 * a long array, and stores a new gloss with the given penalty. It then appends the stored
	 * gloss to the container and returns it.
	 */
	private Gloss createJaGramSetGloss(DictionarySupport support, GlossesContainer stackEntry, List<Long> dataList, int penalty) throws DLTException {
		if (dataList.size() > 1) Collections.sort(dataList, JaGramSetGloss.comparator);
		long[] data = new long[dataList.size()];
		for (int index = 0; index < data.length; index++) data[index] = dataList.get(index).longValue();
		// The caller's list is emptied here, so neither caller can reuse its list afterwards.
		dataList.clear();
		support.registerGloss(GlossTypes.TYPE_JAGRAMSET, JaGramSetGloss.class);
		Gloss result = support.addGloss(new JaGramSetGloss(data, penalty));
		stackEntry.add(result);
		return result;
	}

	/**
	 * All three elements must be present. A row whose three elements are all empty is skipped.
	 * Otherwise any empty value defaults to 0, so From 3, To 7 and an empty Cost give getFlag(3,
	 * 7, 0).
	 */
	private void addDataItem(ElementDataProvider glossData, List<Long> dataList, ProxySupport support) throws BuildStopException {
		ElementData toState = glossData.get("To");
		ElementData fromState = glossData.get("From");
		ElementData cost = glossData.get("Cost");
		if (toState == null || fromState == null || cost == null) {
			Log.logError("error.misselements", "JaGramSetGloss", support.getCurrentLineNumber());
			throw new BuildStopException();
		}
		if (!toState.hasValue() && !fromState.hasValue() && !cost.hasValue()) return;
		long value = JaGramSetGloss.getFlag(fromState.getIntValue(0), toState.getIntValue(0), cost.getIntValue(0));
		dataList.add(new Long(value));
	}

	/**
	 * Cache key that combines the morph ternary with the extra cost and the penalty. All three
	 * fields take part in equals and hashCode.
	 */
	private static class TernaryPlusTwo implements Comparable<TernaryPlusTwo> {
		private final Ternary _res;
		private final int _cost;
		private final int _penalty;
		
		TernaryPlusTwo(Ternary res, int cost, int penalty) {
			_res = res;
			_cost = cost;
			_penalty = penalty;
		}

		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + _cost;
			result = prime * result + _penalty;
			result = prime * result + ((_res == null) ? 0 : _res.hashCode());
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final TernaryPlusTwo other = (TernaryPlusTwo) obj;
			if (_cost != other._cost)
				return false;
			if (_penalty != other._penalty)
				return false;
			if (_res == null) {
				if (other._res != null)
					return false;
			} else if (!_res.equals(other._res))
				return false;
			return true;
		}

		/**
		 * Orders first by ternary, then by cost, then by penalty. The TreeMap cache relies on this
		 * order to find equal keys.
		 */
		public int compareTo(TernaryPlusTwo obj) {
			int diff = _res.compareTo(obj._res);
			if (diff != 0) return diff;
			diff = _cost - obj._cost;
			if (diff != 0) return diff;
			return _penalty - obj._penalty;
		}
	}
}
