/*
 * Gives each distinct trimmed value of one column a numeric index in order of first appearance and
 * appends that index to the output rows. The list maps index to label and the map maps label to
 * index; the batch transform grows both together, so a label's list position matches its mapped
 * value. The single-vector path only looks labels up and rejects unknown ones, while
 * getLabelForIndex turns an index back into its label.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression.ITransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * StringIndexer
 *  maps every distinct value of a column to an index, in order of first appearance
 *  [a,b,a,c] --> [a:0,b:1,c:2]
 */
public class StringIndexer implements ITransformer {

	private static final long serialVersionUID = 5458238518239064927L;
	private final String name;
	private final int column;
	private List<String> stringIndexes = new ArrayList<>();
	private Map<String, Double> map = new HashMap<>();

	public StringIndexer(String name, int column) {
		this.name = name;
		this.column = column;
	}

	/**
	 * Copies both the list and the map, so the copy can learn new labels without affecting the
	 * source.
	 */
	public StringIndexer(StringIndexer other) {
		this(other.name, other.column);
		stringIndexes.addAll(other.stringIndexes);
		map.putAll(other.map);
	}
	
	public StringIndexer(String name, int column, List<String> stringIndexer, Map<String, Double> map) {
		this(name, column);
		this.stringIndexes.addAll(stringIndexer);
		this.map.putAll(map);
	}

	/**
	 * Returns null for an unseen label, which the batch transform treats as a new label and
	 * transformVector treats as an error.
	 */
	private Double transform(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Invalid vector");
		}
		return map.get(text);
	}

	public Set<Double> getLabelIds() {
		return new HashSet<Double>(map.values());
	}
	
	/**
	 * Casts the index to int, truncating it, so 2.0 gives the third label; an index outside the
	 * list throws IndexOutOfBoundsException.
	 */
	public String getLabelForIndex(double index) {
		return stringIndexes.get((int) index);
	}
	
	@Override
	public void transform(List<List<String>> in, List<List<Double>> out) {

		if (!(in != null && out != null)) {
			throw new IllegalArgumentException("Invalid vector lists");
		}

		for (int i = 0; i < in.size(); i++) {

			List<String> vector = in.get(i);

			String text = vector.get(column).trim();
			Double index = transform(text);
			if (index == null) {
				// new index
				stringIndexes.add(text);
				// The new index is the list size minus one, so [a, b, a, c] yields 0, 1, 0, 2, and
				// subtracting 1.d yields a double directly.
				index = stringIndexes.size() - 1.d;
				map.put(text, index);
			}
			List<Double> outVector = out.get(i);
			outVector.add(index);
		}

	}

	@Override
	public void transformVector(List<String> in, List<Double> out) {

		String colStr = in.get(column).trim();

		Double value = transform(colStr);
		if (value == null) {
			throw new IllegalArgumentException("Invalid vector " + colStr);
		}
		out.add(value);
	}

	public List<String> getStringIndexes() {
		// Read-only view that reflects later additions.
		return Collections.unmodifiableList(stringIndexes);
	}

	public int getColumn() {
		return column;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "StringIndexer [name=" + name + ", column=" + column + ", stringIndexer=" + stringIndexes + ", map="
				+ map + "]";
	}

}
