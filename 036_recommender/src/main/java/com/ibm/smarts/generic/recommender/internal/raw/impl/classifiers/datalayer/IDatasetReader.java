package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Interface for the dataset reader. The two readDataset methods can be used based on the application context of the library.
 */
public interface IDatasetReader extends Serializable{

    /**
     * Reads the files from the supplied path. 
     * @param datasetFile path to the dataset file
     * @param specFile path to the spec file
     * @throws IOException
     */
    void readDataset(String datasetFile, String specFile) throws IOException;

    /**
     * Reads the data as an input stream
     * @param datasetStream
     * @param specStream
     * @throws IOException
     */
    void readDataset(InputStream datasetStream, InputStream specStream) throws IOException;

    /**
     * Returns the dataset as a collection of string fields.
     */
    List<List<String>> getDataset(); 

    DatasetSpec getSpec();
}
