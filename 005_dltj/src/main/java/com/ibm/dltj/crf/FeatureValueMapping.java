package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.netgeneric.BuildNode;
import com.ibm.dltj.netgeneric.BuildNodeBase;
import com.ibm.dltj.netgeneric.Initializer;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.netgeneric.NetGenericFactory;
import com.ibm.dltj.netgeneric.NetGenericReadOnly;
import com.ibm.dltj.netgeneric.PayloadManipulator;
import com.ibm.dltj.util.ArrayUtils;
import com.ibm.dltj.util.IntArray;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps a feature with a set of values.
 * 
 * This class consits of two nets.
 * <ul>
 * <li>feature map: feature string -- unique value</li>
 * <li>value store: unique value -- value</li>
 * </ul>
 * 
 * At first, find feature string in the feature map, then obtain unique value.
 */
abstract class FeatureValueMapping implements FeatureMapping, Initializer {
	/**
	 * Map character sequence into integer.
	 */
	protected final CharacterMap _charMap;

	/**
	 * String mapping for feature.
	 */
	protected NetGeneric _featureMap;

	/**
	 * Main evaluator network.
	 */
	protected NetGeneric _valueStore;
	
	/**
	 * set when editable.
	 */
	private boolean _editable = false;

	/**
	 * Copyright.
	 * 
	 * @return copyright message
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2012.\n\n";
	}

	/**
	 * Creates mapping with character sequence map.
	 * 
	 * @param numValues
	 *            number of values in value store.
	 * @param map
	 *            character sequence map
	 * @throws DLTException
	 */
	protected FeatureValueMapping(int numValues, CharacterMap map)
			throws DLTException {
		assert numValues >= 0;
		assert map != null;

		// The second argument is the first link index. Value-store links
		// PAYLOAD..PAYLOAD+numValues-1 hold values. The feature map uses 4, so its payload links
		// are 2 and 3, and link 3 ends a feature string and holds its id.
		_valueStore = NetGenericFactory.create(
				NetGenericFactory.SIGNATURE_DEFAULT, numValues
						+ PAYLOAD, this);
		_featureMap = NetGenericFactory.create(
				NetGenericFactory.SIGNATURE_DEFAULT, 4, this);
		_charMap = map;
		// This runs last because it needs both nets and the character map.
		initialize();
	}

	/**
	 * Loads feature mapping. It does not use serialized version of
	 * <code>CharacerMap</code> and it requires to set CharacterMap by the
	 * argument.
	 * 
	 * @param input data input
	 * @param map
	 *            character sequence map
	 * @throws IOException
	 * @throws DLTException
	 */
	protected FeatureValueMapping(DataInput input, CharacterMap map)
			throws IOException, DLTException {
		assert input != null;
		assert map != null;

		// Arguments are evaluated left to right, so the first int read is the first link index and
		// the second is the max index, matching save. The feature map's max index is not stored,
		// so the same CharacterMap must be given.
		_valueStore = NetGenericFactory.load(input, input.readInt(),
				input.readInt(), this);
		_featureMap = NetGenericFactory.load(input,
				4, map.getMaxIndex(), this);
		_charMap = map;

		initialize();
	}

	/**
	 * Index of the first payload link; links below it are reserved.
	 */
	protected static final int PAYLOAD = 2;

	/**
	 * Initializes the nets: sets integer payloads on the payload links of
	 * value store and feature map, then attaches the character map to the
	 * feature map.
	 */
	protected void initialize() {
		/* Configure valueStore. */
		for (int i = PAYLOAD; i < _valueStore.getFirstLinkIndex(); i++) {
			_valueStore.setPayloadManipulator(i,
					PayloadManipulator.SimpleInteger);
		}

		/* Configure featureMap. */
		for (int i = PAYLOAD; i < _featureMap.getFirstLinkIndex(); i++) {
			_featureMap.setPayloadManipulator(i,
					PayloadManipulator.SimpleInteger);
		}

		// Combine charMap with featureMap
		_charMap.attachToNet(_featureMap);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.netgeneric.Initializer#startModify()
	 */
	@Override
	public void startModify() throws DLTException {
		// Modification starts and ends in the same order: character map, feature map, value store.
		_charMap.startModify();
		_featureMap.startModify();
		_valueStore.startModify();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.netgeneric.Initializer#endModify()
	 */
	@Override
	public void endModify() {
		_charMap.endModify();
		_featureMap.endModify();
		_valueStore.endModify();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.netgeneric.Initializer#reset()
	 */
	@Override
	public void reset() {
		_charMap.reset();
		_featureMap.reset();
		_valueStore.reset();
	}

	/**
	 * Saves into the output with serialized form.
	 * 
	 * @param output
	 *            data output
	 * @throws IOException
	 * @throws DLTException
	 */
	void save(DataOutput output) throws IOException, DLTException {
		// These two ints must come first, because the loading constructor reads them before the
		// nets.
		output.writeInt(_valueStore.getFirstLinkIndex());
		output.writeInt(_valueStore.getMaxIndex());

		NetGenericFactory.save(output, _valueStore);
		NetGenericFactory.save(output, _featureMap);
	}

	/**
	 * Gets whether this instance is editable.
	 * 
	 * @return true editable
	 */
	@Override
	public boolean isEditable() {
		return _editable;
	}

	/**
	 * Sets editability
	 * @param editable
	 * 		set editable when true
	 */
	void setEditable(boolean editable) {
		_editable = editable;
	}
	
	/**
	 * Adds feature map.
	 * 
	 * @param feature feature string list
	 * @return NetGeneric.IndexIterator
	 */
	NetGeneric.IndexIterator addFeature(final List<String> feature) {
		// Each string is added as a feature and its id is returned. next() returns 0 after the
		// last element and also on DLTException. An empty list fails in first().
		return new NetGeneric.IndexIterator() {
			private int _idx = 0;

			@Override
			public int first() {
				try {
					_idx = 0;
					return addFeature(feature.get(0));
				} catch (DLTException e) {
					return 0;
				}
			}

			@Override
			public int next() {
				if (++_idx == feature.size())
					return 0;
				try {
					return addFeature(feature.get(_idx));
				} catch (DLTException e) {
					return 0;
				}
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.crf.FeatureMapping#addFeature(java.lang.CharSequence)
	 */
	@Override
	public int addFeature(CharSequence str) throws DLTException {
		return addFeature(_charMap.makeAddingIterator(str));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.dltj.crf.FeatureMapping#addFeature(com.ibm.dltj.netgeneric.NetGeneric
	 * .IndexIterator)
	 */
	@Override
	public int addFeature(NetGeneric.IndexIterator iterator) throws DLTException {
		// A known string keeps its id. Otherwise the id is the value store's max index, which then
		// grows by one; for example, with max 10 the new feature gets 10 and max becomes 11.
		// inverseMap sizes its array by this max.
		final int idx = _featureMap.getEntry(iterator);
		if (idx != -1)
			return idx; /* Already added. */

		int uniq = _valueStore.getMaxIndex();
		_featureMap
				.modifyEntry(iterator, new NetGeneric.ChangeEncapsulator.Setter(
						uniq));
		_valueStore.setMaxIndex(uniq + 1);

		return uniq;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.dltj.crf.FeatureMapping#getFeature(java.lang.CharSequence)
	 */
	@Override
	public int getFeature(CharSequence str) {
		final CharacterMap charMap = _charMap;
		final NetGenericReadOnly net = _featureMap;

		/* Find entry from feature map. */
		int nodeIdx = net.first_base();
		int chIdx;
		for (int i = 0; i < str.length(); i++) {
			chIdx = charMap.translate(str.charAt(i));
			if (net.transitionPresent(nodeIdx, chIdx) == false) {
				// An unknown character returns 1. A string that is only a prefix of a feature also
				// returns 1, since it lacks link 3.
				return 1;
			} // if

			nodeIdx = net.transitionValue(nodeIdx, chIdx);
		} // for i

		/* Retrieve integer counter from the terminating link (3). */
		return net.takeTransition(nodeIdx, 3, 1);
	}

	/**
	 * Obtains entry of feature map.
	 * 
	 * @param iterator IndexIterator
	 * @return entry of feature map
	 */
	@Override
	public int getFeature(NetGeneric.IndexIterator iterator) {
		/* Find entry from feature map. */
		final NetGenericReadOnly net = _featureMap;
		int nodeIdx = _featureMap.first_base();
		int chIdx;
		chIdx = iterator.first();
		// The iterator ends a key by returning 3, the terminating link.
		while (chIdx != 3) {
			if (net.transitionPresent(nodeIdx, chIdx) == false) {
				return 1;
			} // if

			nodeIdx = net.transitionValue(nodeIdx, chIdx);
			chIdx = iterator.next();
		}

		/* Retrieve integer counter from the terminating link (3). */
		return net.takeTransition(nodeIdx, 3, 1);
	}

	/**
	 * Adds value.
	 * 
	 * @param iterator
	 *            Index iterator for feature
	 * @param value
	 *            value
	 * @throws DLTException
	 */
	abstract void addValue(NetGeneric.IndexIterator iterator, double[] value)
			throws DLTException;

	/**
	 * Adds value.
	 * 
	 * @param iterator
	 *            Index iterator for feature
	 * @param ivalue
	 *            int encoded value
	 * @throws DLTException
	 */
	protected void addValue(NetGeneric.IndexIterator iterator,
			final int[] ivalue) throws DLTException {
		// An existing entry is set to -1 before the new value chain is attached.
		int idx = _valueStore.getEntry(iterator);
		if (idx != -1)
			_valueStore.modifyEntry(iterator,
					new NetGeneric.ChangeEncapsulator.Setter(
							-1));

		_valueStore.attachFSA(iterator, new BuildNodeBase() {

			@Override
			public BuildNode getChild() throws DLTException {
				// Zero slots get no link, so reading a missing link with default 0 recovers 0.
				if (ivalue[depth] == 0)
					return null;
				return makeAssignedNode(ivalue[depth]);
			}

			@Override
			public int getIndex() {
				return PAYLOAD + depth;
			}

			@Override
			public boolean nextTransition() {
				do {
					++depth;
				} while (depth < ivalue.length && ivalue[depth] == 0);
				return (depth < ivalue.length);
			}

			@Override
			public String toString() {
				return Arrays.toString(ivalue);
			}
		});
	}

	/**
	 * Gets value for the feature and adds into <code>value</code>
	 * 
	 * @param iterator
	 *            feature iterator
	 * @param value
	 *            computed value
	 */
	void getValue(NetGeneric.IndexIterator iterator, float[] value) {
		// A feature with no entry leaves value unchanged. Values are added, not assigned, so
		// callers can sum over several features.
		int node = _valueStore.getEntry(iterator);
		if (node == -1)
			return;

		getValue(node, value);
	}

	/**
	 * Gets value for the node and adds into <code>value</code>
	 * 
	 * @param node
	 *            node to obtain label-value
	 * @param value
	 *            computed value
	 */
	abstract void getValue(int node, float[] value);
	
	/**
	 * Inv maps.
	 * 
	 * @return map word to id
	 */
	@Override
	public String[] inverseMap() {
		// The array is indexed by feature id. Ids with no string stay null.
		final String[] strs = new String[_valueStore.getMaxIndex()];
		inverseMap( _featureMap.first_base(), "", strs);
		return strs;
	}
	
	private void inverseMap( int node, String string, String[] strs) {
		final NetGeneric net = _featureMap;

		// link 3 terminates a feature string
		if (net.transitionPresent(node, 3)) {
			int uniq = net.transitionValue(node, 3);
			strs[uniq] = string;
		}
		
		// Walks every character link and appends the inverted character to rebuild each string.
		for ( int i=net.getFirstLinkIndex(); i<net.getMaxIndex(); ++i) {
			if ( net.transitionPresent(node, i)) {
				String tmp = string + _charMap.invert( i);
				inverseMap( net.transitionValue(node, i), tmp, strs);
			}
		}
	}

	/**
	 * Gets trimmed FeatureValueMapping.
	 * 
	 * @return trimmed feature value mapping.
	 * @throws DLTException
	 */
	FeatureValueMapping trimToSize() throws DLTException {
		/* Creates an inverse mapping. */
		final String[] strs = inverseMap();
			
		/* Traverse. */
		final NetGeneric valueStore = _valueStore;
		final NetGeneric featureMap = _featureMap;
		// Both nets are rebuilt with the same link layout. Only entries with a non-zero value are
		// copied, and their features are re-added, so ids are renumbered. This instance is changed
		// and returned.
		_valueStore = NetGenericFactory.create(
				NetGenericFactory.SIGNATURE_DEFAULT,
				valueStore.getFirstLinkIndex(), this);
		_featureMap = NetGenericFactory.create(
				NetGenericFactory.SIGNATURE_DEFAULT,
				featureMap.getFirstLinkIndex(), this);
		initialize();

		ArrayList<String> fStr = new ArrayList<String>();
		trimToSize(valueStore, valueStore.first_base(), fStr, strs);
		return this;
	}

	/**
	 * Traverse given feature map, construct copy of valueStore.
	 * 
	 * @param valueStoreFrom
	 *            valueStore to be traversed.
	 * @param node
	 *            current node
	 * @param fStr feature string set
 	 * @param strs
	 *            key map
	 * @throws DLTException
	 */
	private void trimToSize(NetGeneric valueStoreFrom, int node,
			List<String> fStr, String[] strs) throws DLTException {
		
		// adds entry.
		{
			// The raw encoded ints are copied through addValue(int[]), so values are not encoded
			// again.
			final int[] value = new int[valueStoreFrom.getFirstLinkIndex() - PAYLOAD];
			for (int i = 0; i < value.length; i++) {
				value[i] = valueStoreFrom.takeTransition(node, i
						+ PAYLOAD, 0);
			}

			if (ArrayUtils.isEmpty(value) == false) {
				addValue( addFeature(fStr), value);
			}			
		}
		
		// recursively call.
		for ( int idx : valueStoreFrom.gatherNodeLinks(node)) {
			// Each value-store link index is a feature id, and strs turns it back into the string.
			// The path is pushed before the recursive call and popped after it.
			fStr.add(strs[idx]);
			trimToSize(valueStoreFrom, valueStoreFrom.transitionValue(node, idx), fStr, strs);
			fStr.remove( fStr.size()-1);		
		}
	}
	
	
	/**
	 * Dumps mapping information into writer. It is good to printout after trimToSize().
	 * 
	 * @param writer
	 * 		printer to dump map
	 * @param labelSet
	 * 		label set which contains label information
	 * @param format
	 * 		format of the values
	 * @throws IOException
	 * 		 throws on I/O error
	 */
	void dump(PrintWriter writer, CRFLabelSet labelSet, NumberFormat format) throws IOException {
		final String[] strs = inverseMap();
		dump( writer, _valueStore.first_base(), "", strs, labelSet, format);
		writer.println();

		final ByteArrayOutputStream bStream = new ByteArrayOutputStream();

		_featureMap.printStatistics( new PrintStream(bStream));
		writer.print( "feature map: ");
		writer.print( new String(bStream.toByteArray(), "utf-8"));

		bStream.reset();
		_valueStore.printStatistics( new PrintStream(bStream));
		writer.print( "value store: ");
		writer.print( new String(bStream.toByteArray(), "utf-8"));
	}
	
	private void dump(PrintWriter writer, int node, String string, String[] strs, CRFLabelSet labelSet, NumberFormat format) {
		final NetGeneric net = _valueStore;

		{
			float[] value = new float[ labelSet.size()];
			getValue( node, value);
			if ( ArrayUtils.isEmpty(value) == false) {
				writer.print(string);
				writer.print( "->{");
				for ( int i=0; i<value.length; i++) {
					// Labels with a value of 0 are not printed.
					if (  value[i] == 0.0) continue;
					writer.print( labelSet.getLabel( i));
					writer.print( '=');
					writer.print( format.format( value[i]));
					writer.print( ", ");
				}
				writer.println( '}');
			}
		}
		
		for ( int idx : net.gatherNodeLinks(node)) {
			// A path prints as its feature strings, each preceded by '/'.
			String str = string + '/' + strs[idx];
			dump( writer, net.transitionValue(node, idx), str, strs, labelSet, format);
		}
	}
	
	/**
	 * Returns array of values, including the terminating 0.
	 * 
	 * @param iterator
	 *            features
	 * @return array of values
	 */
	IntArray toArray(NetGeneric.IndexIterator iterator) {
		final IntArray array = new IntArray();
		int idx = iterator.first();
		array.add(idx);
		// The terminating 0 is included. An iterator whose first() returns 0 gives [0].
		while (idx != 0) {
			idx = iterator.next();
			array.add(idx);
		}

		array.trimToSize();

		return array;
	}
}
