package com.ibm.smarts.generic.recommender.api.java.classifiers;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer.GenericTransformerException;

import java.io.InputStream;
import java.util.List;

/**
 * A trainable classifier; train must run before any classify or distribution call.
 */
public interface IClassifier {

	// java doc: train the classifier using provided a data file and a
	// corresponding feature descriptor
	public void train(String trainingFile, SupportedFileFormats format,
			String featureDescriptorFile) throws DatasetException,
			DatasetFeatureDescriptorException, ClassifierException;

	/**
	 * Stream form of train; the format argument says how trainingData is parsed.
	 */
	public void train(InputStream trainingData, SupportedFileFormats format,
			InputStream featureDescriptor) throws DatasetException,
			DatasetFeatureDescriptorException, ClassifierException;;

	/**
	 * Returns only the best label for one feature vector; feature order must match the descriptor
	 * used in training.
	 */
	public String classify(List<?> features) throws ClassifierException,
	GenericTransformerException;

	/**
	 * One result per feature vector, in the order given.
	 */
	public List<IClassification> classifyBulk(List<List<?>> features)
			throws ClassifierException;

	// java doc: given a set of features return the probability distribution of
	// the top X class labels
	public List<IClassification> getProbabilityDistribution(List<?> features,
			int topX) throws ClassifierException,
	GenericTransformerException;

	/**
	 * topX limits each distribution to the X most probable labels.
	 */
	public List<IClassification> getProbabilityDistributionBulk(
			List<List<?>> featuresList, int topX) throws ClassifierException,
	GenericTransformerException;
	
}
