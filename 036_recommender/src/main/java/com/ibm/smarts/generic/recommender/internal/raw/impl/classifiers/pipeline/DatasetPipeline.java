/*
 * Chains transformers so each one reads the same string rows and appends to or rewrites the same
 * numeric output rows, in the order they were added. Order matters because a later step, such as
 * StandardScaler, rescales the columns that earlier steps have already written to the output.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.logisticregression.ITransformer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies a sequence of transformers, in the order they were added.
 */
public class DatasetPipeline implements ITransformer, Serializable {

	private static final long serialVersionUID = 8458609449372004094L;
	private List<ITransformer> transformers = new ArrayList<>();

	public DatasetPipeline() {

	}
	/**
	 * Copies the list of transformers but shares the transformer objects themselves with the
	 * source pipeline.
	 */
	public DatasetPipeline(DatasetPipeline copy) {
		transformers.addAll(copy.transformers);
	}

	/**
	 * Keeps the given list itself, so later addTransformer calls also change the caller's list.
	 */
	public DatasetPipeline(List<ITransformer> transformers) {
		this.transformers = transformers;
	}

	public void addTransformer(ITransformer transfomer) {
		transformers.add(transfomer);
	}

	@Override
	public void transform(List<List<String>> in, List<List<Double>> out) {

		for (ITransformer transformer : transformers) {
			transformer.transform(in, out);
		}
	}

	@Override
	public void transformVector(List<String> in, List<Double> out) throws GenericTransformerException {
		for (ITransformer transformer : transformers) {
			transformer.transformVector(in, out);
		}

	}
	

}
