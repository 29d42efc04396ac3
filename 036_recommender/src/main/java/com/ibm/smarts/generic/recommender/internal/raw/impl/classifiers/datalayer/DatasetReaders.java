package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

/**
 * Factory for the readers object. 
 */
public class DatasetReaders {

    private DatasetReaders() {
    }

    /**
     * returns the implementaion of DatasetReader
     */
    static IDatasetReader getDatasetReader() {
        return new CsvDatasetReader();
    }
    
}
