/*
 * Rescales numeric output rows in place to Z-scores column by column, leaving column 0 untouched.
 * The batch transform computes each column's mean, population variance and max from the rows it is
 * about to scale, then rewrites those rows; it uses the string rows only for their count.
 * transformVector reuses the stored statistics, so it needs a prior batch call or the constructor
 * that supplies them.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression.ITransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * StandardScaler
 *  scales every feature except the first one to its Z-score.
 */
public class StandardScaler implements ITransformer {

	private static final long serialVersionUID = -1698856936245569736L;
	private List<Double> mean;
	private List<Double> variance;
	private List<Double> max;


	
	/**
	 * Makes a single pass per column in which the mean and the mean of squares each accumulate
	 * value/n, and variance is the mean of squares minus the mean squared. For values 2 and 4 this
	 * gives mean 3, mean of squares 10 and variance 1. Column 0 stays 0 in all three lists. The
	 * width comes from the first row, so an empty list fails on get(0).
	 */
	private void buildModel(List<List<Double>> in) {
		int nrSamples = in.size();
		int nrFeatures = in.get(0).size();

	
		mean = new ArrayList<>(Collections.nCopies(nrFeatures, 0.0));
		variance = new ArrayList<>(Collections.nCopies(nrFeatures, 0.0));
		max = new ArrayList<>(Collections.nCopies(nrFeatures, 0.0));
		// skipping first column which is a bias vector
		for (int feature = 1; feature < nrFeatures; feature++) {
			double fmean = mean.get(feature);
			double fsumOfSqValues = variance.get(feature);
			double maxValue = Double.NEGATIVE_INFINITY;
			for (List<Double> v : in) {
				double value = v.get(feature);
				fmean += value / nrSamples;
				fsumOfSqValues += value * value / nrSamples;
				if (value > maxValue) {
					maxValue = value;
				}
			}

			max.set(feature, maxValue);
			mean.set(feature, fmean);
			variance.set(feature, fsumOfSqValues - fmean * fmean);
		}
	}

	public StandardScaler() {

	}

	public StandardScaler(List<Double> mean, List<Double> variance, List<Double> max) {

		this.mean = mean;
		this.variance = variance;
		this.max = max;
	}

	@Override
	public void transform(List<List<String>> in, List<List<Double>> out) {

		buildModel(out);
		int size = out.get(0).size();
		for (int feature = 1; feature < size; feature++) {
			double fmean = mean.get(feature);
			// A variance below 1e-9 is raised to 1e-9, so a constant column is not divided by
			// zero.
			double fvariance = variance.get(feature) < 1.0E-9 ? 1.0E-9 : variance.get(feature);
			// transform to Z-score (x - mean)/sigma(standard deviation)
			for (int v = 0; v < in.size(); v++) {

				List<Double> outVector = out.get(v);
				// Columns whose maximum is exactly 0 are left unscaled.
				if (max.get(feature) != 0.d) {
					outVector.set(feature, (outVector.get(feature) - fmean) / Math.sqrt(fvariance));
				}
			}
		}

	}

	@Override
	public void transformVector(List<String> in, List<Double> out) {
		// Scales every column of out from index 1 using the stored statistics, so out must be no
		// wider than the training rows or the list lookups go out of bounds.
		for (int feature = 1; feature < out.size(); feature++) {
			double fmean = mean.get(feature);
			double fvariance = variance.get(feature) < 1.0E-9 ? 1.0E-9 : variance.get(feature);
			// transform to Z-score (x - mean)/standard deviation
			if (max.get(feature) != 0.d) {
				out.set(feature, (out.get(feature) - fmean) / Math.sqrt(fvariance));
			}
		}
	}
}
