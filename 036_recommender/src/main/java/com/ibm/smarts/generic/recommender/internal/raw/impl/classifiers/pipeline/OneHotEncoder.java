/*
 * Expands one categorical column into a block of 0/1 values, with one slot for each distinct
 * trimmed value seen in training. The batch transform first grows the value-to-slot map, then
 * writes every row using the final slot count, so all rows get the same width. The single-vector
 * path reuses that map and rejects values it has never seen.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression.ITransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OneHotEncoder
 *  Hot means 1 for the position of the value, cold means 0 for all other positions.
 *
 * OneHotEncoder encodes a single column using one hot encoding
 */
public class OneHotEncoder implements ITransformer {

	private static final long serialVersionUID = 4462785078031801897L;
	final String name;
	final int column;

	/**
	 * Maps each trimmed category to its slot. The size field is the next free slot and counts the
	 * entries added through transform.
	 */
	private Map<String, Integer> values = new HashMap<>();
	int size;

	public OneHotEncoder(String name, int column) {
		this.name = name;
		this.column = column;
	}

	public OneHotEncoder(String name, int column, Map<String, Integer> values, int size) {
		this(name, column);
		this.values = new HashMap<>(values);
		this.size = size;
	}



	@Override
	public void transform(List<List<String>> in, List<List<Double>> out) {

		if (!(in != null && out != null)) {
			throw new IllegalArgumentException("Invalid vector lists");
		}

		for (int i = 0; i < in.size(); i++) {

			List<String> vector = in.get(i);
			String category = vector.get(column).trim();
			// A new category takes the current size and then increments it, so rows [red, blue,
			// red] give red:0, blue:1 and size 2. Known categories keep their slot, so repeated
			// calls extend the map rather than reset it.
			values.computeIfAbsent(category, k -> size++);

		}

		// A second pass is needed so that rows read before a later category appeared still get a
		// vector of the final length.
		for (int i = 0; i < in.size(); i++) {

			List<Double> oneHotEncoded = new ArrayList<Double>(Collections.nCopies(size, 0.d));
			List<String> vector = in.get(i);
			String category = vector.get(column).trim();

			int value = values.get(category);
			oneHotEncoded.set(value, 1.0);
			List<Double> outVector = out.get(i);
			outVector.addAll(oneHotEncoded);
		}

	}

	@Override
	public void transformVector(List<String> in, List<Double> out) throws ValueNotInTrainingDataException {
		List<Double> oneHotEncoded = new ArrayList<Double>(Collections.nCopies(size, 0.d));
		String category = in.get(column).trim();

		// -1 marks a category absent from the map, and such input throws instead of producing an
		// all-zero block.
		int value = values.getOrDefault(category, -1);

		if (value == -1) {
			throw new ValueNotInTrainingDataException("CATEGORICAL_NONORDINAL value: " + category
					+ ", Does not exist in training data for the module.\nTraining data must contain at least one example using the value: " + category
					+ "for feature: " + column);
		}
		oneHotEncoded.set(value, 1.0);
		out.addAll(oneHotEncoded);
	}

}
