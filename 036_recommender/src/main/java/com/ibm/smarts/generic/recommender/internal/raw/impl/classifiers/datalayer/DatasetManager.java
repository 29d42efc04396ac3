package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline.DatasetPipeline;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline.Numerizer;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline.OneHotEncoder;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline.OrdinalIndexer;
import com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.pipeline.StringIndexer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Turns a raw string dataset into numeric rows ready for training. A reader supplies the raw rows
 * and the spec. buildPipeline then creates one transformer per column: a StringIndexer for the
 * label in column 0, and for each feature a transformer chosen by its FeatureType. processDataset
 * runs that pipeline over all rows except the header. Only the pipeline and the label indexer are
 * serialized, so a restored instance can still encode new inputs and map predicted indexes back to
 * labels, but it holds no data.
 */
public class DatasetManager implements Serializable {

    private static final long serialVersionUID = 2751408150698075461L;

    /**
     * Raw CSV rows, with the header row at index 0.
     */
    private transient List<List<String>> rawDataset;

    /**
     * One numeric row per data row, header excluded, with the encoded label at index 0.
     */
    private transient List<List<Double>> dataset = new ArrayList<>();

    private transient DatasetSpec spec;

    private transient IDatasetReader reader;

    private DatasetPipeline pipeline = new DatasetPipeline();

    /**
     * Encodes column 0 (the label) and translates numeric class indexes back into label strings.
     */
    private StringIndexer labelIndexer;

    public DatasetManager() {

    }

    /**
     * Throws NullPointerException if no dataset has been processed and no indexer was given to the
     * constructor.
     */
    public String getLabelForIndex(double index) {
        return labelIndexer.getLabelForIndex(index);
    }

    public DatasetManager(List<List<String>> rawDataset, List<List<Double>> dataset, DatasetPipeline pipeline, DatasetSpec spec, IDatasetReader reader, StringIndexer labelIndexer) {
        this.rawDataset = rawDataset;
        this.dataset = dataset;
        this.pipeline = pipeline;
        this.spec = spec;
        this.reader = reader;
        this.labelIndexer = labelIndexer;
    }

    public Set<Double> getLableIds() {
        return this.labelIndexer.getLabelIds();
    }

    /**
     * Builds a one-vs-all copy for a single class. Each numeric row is copied, and its label
     * becomes 1 if it equals targetClass and 0 otherwise. For example, with labels indexed 0, 1
     * and 2 and targetClass 1.0, the labels 2.0, 1.0 and 0.0 become 0, 1 and 0. The raw data, spec
     * and reader are shared with this instance; the pipeline and indexer are rebuilt through their
     * copy constructors.
     */
    public DatasetManager convertToBinaryDataset(double targetClass) {
        if (this.spec == null) {
            throw new IllegalStateException("Spec is not set");
        }

        if (rawDataset.isEmpty()) {
            throw new IllegalStateException("req dtataset is emty");
        }
        Function<List<Double>, List<Double>> rowMapper = (List<Double> r) -> {
            List<Double> nr = new ArrayList<>(r);

            // The comparison is exact, so targetClass must be one of the index values the label
            // indexer produced.
            if (Double.compare((double) r.get(0), targetClass) == 0) {
                nr.set(0, 1d);
            } else {
                nr.set(0, 0d);
            }
            return nr;
        };

        List<List<Double>> binarySet = this.dataset.stream()
            .map(rowMapper::apply).collect(Collectors.toList());
        return new DatasetManager(this.rawDataset, binarySet, new DatasetPipeline(this.pipeline), this.spec, this.reader,
            new StringIndexer(this.labelIndexer));
    }

    /**
     * The first raw row is the header. Its column 0 is the label, and each later name is matched,
     * after trimming, against the spec's feature names. Columns are numbered in header order: for
     * a header "label,age,color", the label indexer gets column 0, age gets 1 and color gets 2.
     * Spec entries with no matching header name are ignored, while a header name with no spec
     * entry throws IllegalStateException.
     */
    private void buildPipeline() {
        if (this.spec == null) {
            throw new IllegalStateException("Spec is not set");
        }

        if (rawDataset.isEmpty()) {
            throw new IllegalStateException("req dtataset is emty");
        }
        int column = 0;

        Map<String, FeatureSpec> featureToSpec = new HashMap<>();

        for (FeatureSpec feature : this.spec.getSpecs()) {
            featureToSpec.put(feature.getName().trim(), feature);
        }

        final int nrFeatures = rawDataset.get(0).size();

        final List<String> header = rawDataset.get(0).subList(1, nrFeatures);

        this.labelIndexer = new StringIndexer(rawDataset.get(0).get(0), column);

        this.pipeline = new DatasetPipeline();
        this.pipeline.addTransformer(this.labelIndexer);

        for (String feature : header) {
            FeatureSpec featureSpec = featureToSpec.get(feature.trim());
            if (featureSpec == null) {
                throw new IllegalStateException("No spec found for feature: " + feature);
            }
            // The three FeatureType constants each map to one transformer kind; ordinal features
            // also receive their spec options.
            switch (featureSpec.getType()) {
                case NUMERICAL:
                this.pipeline.addTransformer(new Numerizer(feature, ++column));
                break;
                case CATEGORICAL_NONORDINAL:
                this.pipeline.addTransformer(new OneHotEncoder(feature, ++column));
                break;
                case CATEGORICAL_ORDINAL:
                this.pipeline.addTransformer(new OrdinalIndexer(feature, ++column, featureSpec.getOptions()));
                break;
            }
        }
    }

    /**
     * The pipeline must be built before transform runs, and buildPipeline's emptiness check
     * guarantees the nrRows - 1 below is at least zero.
     */
    private void processDataset() {
        if (this.reader == null) {
            throw new IllegalStateException("Reader is not set");
        }
        this.rawDataset = this.reader.getDataset();
        this.spec = this.reader.getSpec();

        this.buildPipeline();

        final int nrRows = rawDataset.size();
        // Holds one empty row per data row, for example 100 lists for 101 raw rows, which the
        // pipeline then fills in place.
        this.dataset = new ArrayList<>(nrRows - 1);

        final int nrFeatures = rawDataset.get(0).size();

        for (int i = 0; i < nrRows - 1; i++) {
            List<Double> list = new ArrayList<>(nrFeatures);
            this.dataset.add(list);
        }

        final List<List<String>> datasetNoHdr = rawDataset.subList(1, rawDataset.size());

        this.pipeline.transform(datasetNoHdr, this.dataset);
    }

    /**
     * Each call creates a new reader and rebuilds the pipeline, replacing any previous state.
     */
    public void readDataset(final String datasetFile, final String specFile) throws IOException {
        this.reader = DatasetReaders.getDatasetReader();
        this.reader.readDataset(datasetFile, specFile);
        this.processDataset();
    }

    public void readDataset(final InputStream datasetStream, final InputStream specStream) throws IOException {
        this.reader = DatasetReaders.getDatasetReader();
        this.reader.readDataset(datasetStream, specStream);
        this.rawDataset = reader.getDataset();
        this.processDataset();
    }

    public List<List<Double>> getDataset() {
        return this.dataset;
    }

    /**
     * Encodes one unlabeled feature row in the training column layout. The label for index 0.0 is
     * inserted at the front as a placeholder so the label transformer has a value. The caller's
     * list is modified, and it must support add.
     */
    public List<Double> transformVector(List<String> in) throws GenericTransformerException {
        final List<Double> out = new ArrayList<>();
        in.add(0, labelIndexer.getLabelForIndex(0.0));
        this.pipeline.transformVector(in, out);
        return out;
    }

    public List<List<String>> getRawDataset() {
        return this.rawDataset;
    }

    public DatasetPipeline getPipeline() {
        return this.pipeline;
    }

    public DatasetSpec getSpec() {
        return this.spec;
    }

    public IDatasetReader getReader() {
        return this.reader;
    }

    public StringIndexer getLabelIndexer() {
        return this.labelIndexer;
    }

    /**
     * Only pipeline and labelIndexer are stored; the transient fields are reset here so getters
     * return empty lists instead of null. Because spec becomes null, calling
     * convertToBinaryDataset on a restored instance throws IllegalStateException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        this.rawDataset = Collections.emptyList();
        this.dataset = Collections.emptyList();
        this.spec = null;
        this.reader = null;
    }
}
