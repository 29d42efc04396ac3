/*
 * Caches one gloss per feature-code sequence, filled from the FSA's stored weights on first
 * request. close writes every cached gloss's weights back into the FSA.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.gloss.CRFStateFeatureGloss;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.IntArray;

import java.util.HashMap;
import java.util.Map;

class CRFStateFeatureStore {
	private final Map<IntArray, CRFStateFeatureGloss> _map = new HashMap<IntArray, CRFStateFeatureGloss>();

	private final CRFStateFeatureFSA _mapping;

	private final int _L;

	private final double _threshold;

	static String getCopyright() {
		return "\n\n(C) Copyright Acme Software 2003, 2010.\n\n";
	}

	public CRFStateFeatureStore(CRFDictionary dic) throws DLTException {
		_mapping = dic.getFeatureMapping();
		_L = dic.getLabelSet().size();
		_threshold = dic.getLearningRate().threshold();
	}

	/**
	 * The key is the iterator's codes up to the terminating 0, with 0 appended, so equal sequences
	 * share one gloss. A miss allocates a new gloss and caches it.
	 */
	public CRFStateFeatureGloss getValue(NetGeneric.IndexIterator itr) throws DLTException {
		IntArray array = new IntArray();

		for (int i = itr.first(); 0 != i; i = itr.next()) {
			array.add(i);
		}
		array.add(0);

		array.trimToSize();
		CRFStateFeatureGloss gloss = _map.get(array);
		if (null != gloss) {
			return gloss;
		}

		gloss = allocate(itr);
		_map.put(array, gloss);
		return gloss;
	}

	private CRFStateFeatureGloss allocate(NetGeneric.IndexIterator itr) throws DLTException {
		CRFStateFeatureGloss ret = new CRFStateFeatureGloss(_L);
		// Starts at zero because applyStateFeature adds into the array, and an unknown sequence
		// leaves every label weight at zero.
		float[] space = new float[_L];
		_mapping.applyStateFeature(itr, space);
		for (int i = 0; i < _L; ++i) {
			ret.w(i, space[i], _threshold);
		}
		return ret;
	}

	public void close() throws DLTException {
		for (Map.Entry<IntArray, CRFStateFeatureGloss> entry : _map.entrySet()) {
			IntArray array = entry.getKey();
			CRFStateFeatureGloss gloss = entry.getValue();

			double[] weight = new double[_L];
			for (int j = 0; j < _L; ++j) {
				weight[j] = gloss.w(j);
			}

			// The key array, which ends in 0, is reused as the index sequence under which the
			// gloss weights are stored.
			NetGeneric.IndexIterator.Array itr = new NetGeneric.IndexIterator.Array(array
					.toArray());

			_mapping.addStateFeature(itr, weight);
		}
	}

}
