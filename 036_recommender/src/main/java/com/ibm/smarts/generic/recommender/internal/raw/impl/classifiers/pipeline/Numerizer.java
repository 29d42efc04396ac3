/*
 * Parses one string column as a double and appends it to each output row, both for a whole dataset
 * and for a single vector.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression.ITransformer;

import java.util.List;

public class Numerizer implements ITransformer {

	private static final long serialVersionUID = 1798036138936786431L;
	String name;
	int column;

	public Numerizer(String name, int column) {
		this.name = name;
		this.column = column;
	}

	@Override
	public void transform(List<List<String>> in, List<List<Double>> out) {

		for (int i = 0; i < in.size(); i++) {

			List<String> vector = in.get(i);
			// The text is trimmed before parsing, and non-numeric text makes Double.valueOf throw
			// NumberFormatException. The out list must already hold a row at every index of in.
			String text = vector.get(column).trim();
			double value = Double.valueOf(text);
			List<Double> outVector = out.get(i);
			outVector.add(value);
		}

	}

	public int getColumn() {
		return column;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Numerizer [name=" + name + ", column=" + column + "]";
	}

	@Override
	public void transformVector(List<String> in, List<Double> out) {
		String text = in.get(column).trim();
		double value = Double.valueOf(text);
		out.add(value);
	}
}
