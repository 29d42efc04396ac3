package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.netgeneric.NetGeneric;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Dense value storage: one payload link per label.
 */
final class FeatureValueMappingDense extends FeatureValueMapping {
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
	FeatureValueMappingDense(int numValues, CharacterMap map) throws DLTException {
		super(numValues, map);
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
	FeatureValueMappingDense(DataInput input, CharacterMap map) throws IOException, DLTException {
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
		final int[] ivalue = new int[value.length];
		for (int i = 0; i < value.length; i++) {
			// The low 8 bits of the float are dropped to leave a 24-bit code. For example, 1.0f is
			// 0x3F800000, which stores as 0x3F8000 and reads back exactly. A value of 0.0 encodes
			// to 0 and gets no link.
			ivalue[i] = Float.floatToIntBits((float) value[i]) >>> 8;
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
		for (int i = 0; i < value.length; i++) {
			int val = _valueStore.takeTransition(node, i
					+ PAYLOAD, 0);
			// A missing link reads as 0, which decodes to 0.0 and adds nothing.
			value[i] += Float.intBitsToFloat(val << 8);
		}
	}
	
	/**
	 * Saves into the output with serialized form.
	 * 
	 * @param output
	 *            data output
	 * @throws IOException
	 * @throws DLTException
	 */
	@Override
	void save(DataOutput output) throws IOException, DLTException {
		// The signature comes before the base layout, and the loading constructor does not read
		// it, so the reader must consume it first.
		output.writeLong(SIGNATURE);
		super.save( output);
	}
	
	/** signature of FeatureValueMappingDense */
	static final long	SIGNATURE			= 4851017085447075174L;
}
