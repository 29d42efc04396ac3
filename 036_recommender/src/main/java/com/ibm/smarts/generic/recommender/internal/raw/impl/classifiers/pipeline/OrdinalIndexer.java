/*
 * Replaces one string column with a numeric rank taken from a fixed list of options given at
 * construction. The first option maps to 0, the second to 10, and each later option adds 5. Both
 * the batch and single-vector paths trim the cell, append its number to the output row, and throw
 * IllegalArgumentException for any value not in the list.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression.ITransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * OrdinalIndexer
 *  maps the options of a column to ordinal values:
 *  the first option to 0, the following ones to 10, 15, 20, ...
 */
public class OrdinalIndexer implements ITransformer {

	private static final long serialVersionUID = 3112191542264474959L;
	private String name;
	private int column;
	/**
	 * Copied from the constructor argument, so later changes to the caller's list do not alter the
	 * mapping; getOptions returns this internal list itself.
	 */
	private List<String> options = new ArrayList<String>();
	/**
	 * Appears only in toString; the mapping itself never looks for this value.
	 */
	private static final String DEFAULT_NOT_SET_VAL = "NONE";
	private static final int DEFUALT_OFFSET_FROM_NOT_SET = 10;
	private static final int OFFSET_BETWEEN_VALUES = 5;

	public OrdinalIndexer(String name, int column, List<String> options ) {
		if (options == null) {
			throw new IllegalArgumentException("Invalid options");
		}
		this.name = name;
		this.column = column;
		this.options.addAll(options);
	}

	/**
	 * indexOf uses equals, so matching is exact and case-sensitive. For options [a, b, c, d],
	 * (index - 1) * 5 + 10 for every index above 0 gives a:0, b:10, c:15, d:20.
	 */
	private double transform(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Invalid vector list");
		}
		int index = options.indexOf(text);
		double value = 0.d;
		if (index == -1) {
			throw new IllegalArgumentException("Invalid vector list " + text);
		} else if (index != 0) {
			value = ((index -1) * OFFSET_BETWEEN_VALUES + DEFUALT_OFFSET_FROM_NOT_SET);
		
		
	}
		return value;
	}
	
	@Override
	public void transform(List<List<String>> in, List<List<Double>> out) {
		
		if (!(in != null && out != null)) {
			throw new IllegalArgumentException("Invalid vector lists");
		}
		// Each output row at index i must already exist; this step appends one value to it.
		for (int i = 0; i < in.size(); i++) {
			
			List<String> vector = in.get(i);
			String text = vector.get(column).trim();
			List<Double> outVector = out.get(i);
			outVector.add(transform(text));
		}
	}

	@Override
	public void transformVector(List<String> in, List<Double> out) {
		
		String text = in.get(column).trim();
		out.add(transform(text));
	}

	
	

	public int getColumn() {
		return column;
	}

	public String getName() {
		return name;
	}

	public List<String> getOptions() {
		return options;
	}

	@Override
	public String toString() {
		return "OrdinalIndexer [name=" + name + ", column=" + column + ", options=" + options + ", defaultnotSetValue="
				+ DEFAULT_NOT_SET_VAL + ", defualtOffsetFromNotSet=" + DEFUALT_OFFSET_FROM_NOT_SET
				+ ", offsetBetweenValues=" + OFFSET_BETWEEN_VALUES + "]";
	}
	/*
	 * Map [val -> offset from name]
	 * <none -> 0.d>, <only bacon -> 10.d> <more bacon -> 15.d>
	 */
}
