/*
 * Stores CRF state-feature weights in two nets. _featureMap turns a feature string, read character
 * by character through the character map, into an integer code. _valueStore is keyed by sequences
 * of those codes and holds one weight per label at the end of each sequence. New codes come from
 * the value store's max index, so every new feature also widens the value store's link range.
 * Weights are packed as float bits shifted right eight places and unpacked by the reverse shift,
 * and the nested Processor walks both nets to turn stored sequences back into strings and weights.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.netgeneric.BuildNode;
import com.ibm.dltj.netgeneric.BuildNodeBase;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.util.ArrayUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CRFStateFeatureFSA implements FeatureMapping, Initializer {

	/**
	 * Written first by save and checked first by the stream constructor; a mismatch aborts loading
	 * with an IOException.
	 */
	private static final long SIGNATURE = 4851017085447075174L;

	protected final CharacterMap _charMap;

	protected final NetGeneric _featureMap;

	protected final NetGeneric _valueStore;

	private boolean _editable = false;

	static String copyright() {
		return "\n\n(C) Copyright Acme Software 2003, 2010.\n\n";
	}

	CRFStateFeatureFSA(int size, CharacterMap charMap) throws DLTException {
		// Weights sit at transition indexes starting at 2, one per label (see
		// WeightsNode.getIndex), hence size + 2.
		_valueStore = NetGenericFactory.create(-2018189263, size + 2, this);
		// Index 3 of a feature string's end state holds its code, which getFeature and
		// buildReverseMap read.
		_featureMap = NetGenericFactory.create(448061489, 4, this);
		_charMap = charMap;

		setNetFeatures();
	}

	CRFStateFeatureFSA(DataInput in, CharacterMap charMap) throws IOException {
		try {
			if (SIGNATURE != in.readLong()) {
				throw new IOException();
			}

			_charMap = charMap;

			int soa = in.readInt();
			int noe = in.readInt();
			_valueStore = NetGenericFactory.load(in, soa, noe, this);

			// Read in the same order save writes. The feature map's max index comes from the given
			// character map, not from the stream.
			_featureMap = NetGenericFactory.load(in, 4, charMap.getMaxIndex(), this);

			setNetFeatures();
		} catch (DLTException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Makes every payload index below the first link index a plain integer, so feature codes and
	 * packed weight bits are stored as ints.
	 */
	private void setNetFeatures() {
		for (int i = 2; i < _valueStore.getFirstLinkIndex(); ++i) {
			_valueStore.setPayloadManipulator(i, PayloadManipulator.SimpleInteger);
		}

		for (int i = 2; i < _featureMap.getFirstLinkIndex(); ++i) {
			_featureMap.setPayloadManipulator(i, PayloadManipulator.SimpleInteger);
		}

		_charMap.attachToNet(_featureMap);
	}

	public void save(DataOutput out) throws IOException {
		try {
			out.writeLong(SIGNATURE);

			out.writeInt(_valueStore.getFirstLinkIndex());

			out.writeInt(_valueStore.getMaxIndex());

			NetGenericFactory.save(out, _valueStore);
			NetGenericFactory.save(out, _featureMap);
		} catch (DLTException e) {
			throw new IOException(e.getMessage());
		}
	}

	public boolean isEditable() {
		return _editable;
	}

	public void setEditable(boolean editable) {
		_editable = editable;
	}

	/**
	 * Returns the existing code for a known string. Otherwise the value store's current max index
	 * becomes the code and the max rises by one, so every code is unique and is also a value-store
	 * link index. For example, max 40 gives code 40 and a new max of 41.
	 */
	public int addFeature(String feature) throws DLTException {
		NetGeneric.IndexIterator itr = _charMap.makeAddingIterator(feature);

		int result = _featureMap.getEntry(itr);
		if (-1 != result) {
			return result;
		}

		int incr = _valueStore.getMaxIndex();
		NetGeneric.ChangeEncapsulator ce = new NetGeneric.ChangeEncapsulator.Setter(incr);
		_featureMap.modifyEntry(itr, ce);
		_valueStore.setMaxIndex(incr + 1);

		return incr;
	}

	/**
	 * Lookup only, never adds. A missing transition, or a missing code at index 3 of the end
	 * state, yields 1.
	 */
	public int getFeature(String feature) {
		CharacterMap local_map = _charMap;

		int crf_cur = _featureMap.first_base();
		for (int i = 0; i < feature.length(); ++i) {
			char c = feature.charAt(i);
			c = local_map.translate(c);

			if (!_featureMap.transitionPresent(crf_cur, c)) {
				return 1;
			}

			crf_cur = _featureMap.transitionValue(crf_cur, c);
		}

		return _featureMap.takeTransition(crf_cur, 3, 1);
	}

	/**
	 * Adds into add rather than assigning, so the caller supplies zeros or a running total; absent
	 * weights decode as 0. Returns false and leaves add unchanged when the sequence is unknown.
	 */
	public boolean applyStateFeature(NetGeneric.IndexIterator itr, float[] add) {
		int cur = _valueStore.getEntry(itr);
		if (-1 == cur) {
			return false;
		}

		for (int i = 0; i < add.length; ++i) {
			int mantissa = _valueStore.takeTransition(cur, i + 2, 0);
			// Undoes the eight-bit right shift made in WeightsNode, and the dropped low mantissa
			// bits come back as zero. For example, 1.0f (0x3F800000) is stored as 0x3F8000 and
			// restored to 0x3F800000.
			mantissa <<= 8;
			float value = Float.intBitsToFloat(mantissa);
			add[i] += value;
		}

		return true;
	}

	void addStateFeature(List<String> list, double[] weight) throws DLTException {
		int[] array = new int[list.size() + 1];
		for (int i = 0; i < list.size(); ++i) {
			array[i] = addFeature(list.get(i));
		}
		// TRAILER ends the code sequence, after every string has been given a code.
		array[array.length - 1] = TRAILER;

		NetGeneric.IndexIterator itr = new NetGeneric.IndexIterator.Array(array);

		addStateFeature(itr, weight);
	}

	public void addStateFeature(NetGeneric.IndexIterator itr, double[] weight) throws DLTException {
		_valueStore.attachFSA(itr, new WeightsNode(weight));
	}

	public void startModify() throws DLTException {
		_charMap.startModify();
		_featureMap.startModify();
		_valueStore.startModify();
	}

	public void endModify() {
		_charMap.endModify();
		_featureMap.endModify();
		_valueStore.endModify();
	}

	public void reset() {
		_charMap.reset();
		_featureMap.reset();
		_valueStore.reset();
	}

	/**
	 * Replays every stored sequence and its nonzero weights into a fresh instance that shares this
	 * character map.
	 */
	CRFStateFeatureFSA trimToSize() throws DLTException {
		int i = _valueStore.getFirstLinkIndex();
		CRFStateFeatureFSA feature = new CRFStateFeatureFSA(i - 2, _charMap);
		new Processor(this) {
			@Override
			protected void process(List<String> list, double[] weights) throws DLTException {
				feature.addStateFeature(list, weights);
			}
		}.process();
		return feature;
	}

	void dump(final PrintWriter out, final CRFLabelSet labelSet, final DecimalFormat df)
			throws DLTException {
		new Processor(this) {
			@Override
			protected void process(List<String> list, double[] weight) throws DLTException {
				for (String f : list) {
					out.print(f);
				}
				out.println("={");
				for (int i = 0; i < weight.length; ++i) {
					if (weight[i] != 0) {
						String label = labelSet.getLabel(i);
						out.println("\t" + label + "\t" + df.format(weight[i]));
					}
				}
				out.println("}");
			}
		}.process();
	}

	/**
	 * Maps codes back to strings from the feature map, then walks the value store depth first. It
	 * calls process for each node with a nonzero weight, passing the feature strings on the path
	 * to that node. The weight array is reused and zeroed after each call, so process must copy it
	 * to keep it.
	 */
	private static abstract class Processor {

		private final CRFStateFeatureFSA _target;

		private final Map<Integer, String> _reverseMap = new HashMap<Integer, String>();

		private final double[] _weight;

		protected Processor(CRFStateFeatureFSA t) {
			_target = t;

			int i = t._valueStore.getFirstLinkIndex();
			_weight = new double[i - 2];
		}

		public void process() throws DLTException {
			buildReverseMap(_target._featureMap.first_base(), new StringBuilder());
			processValueStore(_target._valueStore.first_base(), new ArrayList<String>());
		}

		protected abstract void process(List<String> features, double[] weight) throws DLTException;

		/**
		 * Each link's character is appended before recursing and removed in finally, so w always
		 * spells the path from the root.
		 */
		private void buildReverseMap(int from, StringBuilder w) {
			// check that this is a terminus state
			if (_target._featureMap.transitionPresent(from, 3)) {
				int code = _target._featureMap.transitionValue(from, 3);
				if (-1 != code) {
					_reverseMap.put(Integer.valueOf(code), w.toString());
				}
			}

			for (int index = _target._featureMap.getFirstLinkIndex(); index < _target._featureMap
					.getMaxIndex(); ++index) {
				if (_target._featureMap.transitionPresent(from, index)) {
					try {
						w.append(_target._charMap.invert(index));
						int next = _target._featureMap.transitionValue(from, index);
						buildReverseMap(next, w);
					} finally {
						w.delete(w.length() - 1, w.length());
					}
				}
			}
		}

		private void processValueStore(int from, List<String> list) throws DLTException {
			try {
				for (int i = 0; i < _weight.length; ++i) {
					int mantissa = _target._valueStore.takeTransition(from, i + 2, 0);
					mantissa <<= 8;
					float value = Float.intBitsToFloat(mantissa);
					_weight[i] = value;
				}

				if (!ArrayUtils.isEmpty(_weight)) {
					process(list, _weight);
				}
			} finally {
				Arrays.fill(_weight, 0);
			}

			for (int i = _target._valueStore.getFirstLinkIndex(); i < _target._valueStore
					.getMaxIndex(); ++i) {
				if (!_target._valueStore.transitionPresent(from, i)) {
					continue;
				}

				try {
					// Pushed before recursing and popped in finally, so list always matches the
					// path to the current node.
					list.add(_reverseMap.get(i));
					int next = _target._valueStore.transitionValue(from, i);
					processValueStore(next, list);
				} finally {
					list.remove(list.size() - 1);
				}
			}
		}
	} // end class Processor

	/**
	 * Emits one child per nonzero weight, at index 2 + depth, holding the float bits shifted right
	 * eight places. Zero weights get no transition and read back as 0.
	 */
	private static final class WeightsNode extends BuildNodeBase {

		private final double[] _weights;

		public WeightsNode(double[] weights) {
			_weights = weights;
		}

		@Override
		public BuildNode getChild() throws DLTException {
			if (0 == _weights[depth]) {
				return null;
			}
			int it = Float.floatToIntBits((float) _weights[depth]);
			it = it >>> 8;
			return makeAssignedNode(it);
		}

		@Override
		public int getIndex() {
			return 2 + depth;
		}

		/**
		 * Skips past zero weights and returns false once depth passes the last weight.
		 */
		@Override
		public boolean nextTransition() {
			do {
				++depth;
			} while (depth < _weights.length && 0 == _weights[depth]);
			return (depth < _weights.length);
		}

		@Override
		public String toString() {
			return Arrays.toString(_weights);
		}

	} // end class WeightsNode

}
