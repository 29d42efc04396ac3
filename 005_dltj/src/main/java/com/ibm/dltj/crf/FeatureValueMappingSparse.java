package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.netgeneric.NetGeneric;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Sparse value storage: non-zero values are stored as pairs of payload links.
 * 
 * <ul>
 * <li>encoded value</li>
 * <li>label index</li>
 * </ul>
 */
final class FeatureValueMappingSparse extends FeatureValueMapping {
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
	 * @param numLabels
	 *            number of labels in value store.
	 * @param map
	 *            character sequence map
	 * @throws DLTException
	 */
	FeatureValueMappingSparse(int numLabels, CharacterMap map) throws DLTException {
		// Two slots per label cover the worst case, where every label is non-zero.
		super(numLabels * 2, map);
	}

	/**
	 * Loads feature mapping. It does not use serialized version of
	 * <code>CharacerMap</code> and it requires to set CharacterMap by the
	 * argument.
	 * 
	 * @param input
	 *            data input
	 * @param map
	 *            character sequence map
	 * @throws IOException
	 * @throws DLTException
	 */
	FeatureValueMappingSparse(DataInput input, CharacterMap map) throws IOException, DLTException {
		super(input, map);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.dltj.crf.FeatureValueMapping#addValue(com.ibm.dltj.netgeneric.
	 * NetGeneric.IndexIterator, double[])
	 */
	@Override
	final void addValue(NetGeneric.IndexIterator iterator, final double[] value)
			throws DLTException {
		// Slots hold packed pairs of encoded value and label index. Zero values are skipped, and
		// unused slots stay 0.
		int[] ivalue = new int[_valueStore.getFirstLinkIndex() - PAYLOAD];

		int label = 0;
		for (int i = 0; i < value.length; i++) {
			if (value[i] == 0.0)
				continue;

			ivalue[label++] = Float.floatToIntBits((float) value[i]) >>> 8;
			// Label index 0 is stored as 0 and gets no link, but reading with default 0 still
			// returns 0.
			ivalue[label++] = i;
		}

		addValue( iterator, ivalue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.dltj.crf.FeatureValueMapping#getValue(int, float[])
	 */
	@Override
	final void getValue(int node, float[] value) {
		int i = PAYLOAD;
		int lastLable = Math.min( PAYLOAD + value.length * 2, _valueStore.getMaxIndex());
		
		while ( i < lastLable) {
			int val = _valueStore.takeTransition(node, i++, 0);
			// Zero values are never stored, so a zero value slot ends the packed pairs.
			// value.length must equal the number of labels.
			if (val == 0) break;
			
			int label = _valueStore.takeTransition(node, i++, 0);
			value[label] += Float.intBitsToFloat(val << 8);
		} // while
	}
	
	/**
	 * Saves into the output with serialized form.
	 * 
	 * @param output
	 *            data output
	 */
	@Override
	void save(DataOutput output) throws IOException, DLTException {
		// The signature comes before the base layout, and the loading constructor does not read
		// it.
		output.writeLong(SIGNATURE);
		super.save( output);
	}

	/** signature of FeatureValueMappingSparse */
	static final long	SIGNATURE			= 4851017085447075175L;
}
