/*
 * Loads a training dataset from CSV, with every field kept as a string, together with a JSON
 * feature spec, from either file paths or streams. Both read methods fill the same two fields,
 * which the getters then return. Null arguments raise IllegalArgumentException; missing files
 * raise IOException.
 */
package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Default reader for the dataset. It reads in the CSV file as the dataset and a JSON file as the spec.
 */

public class CsvDatasetReader implements IDatasetReader {
    /**
     * UID
     */
    private static final long serialVersionUID = -6287657497804176339L;

    /**
     * Each readDataset call appends its rows here and keeps any rows already present; the CSV
     * header is stored as an ordinary first row.
     */
    private List<List<String>> dataset = new ArrayList<>();

    /**
     * Replaced on every read with the spec parsed from the JSON input.
     */
    private DatasetSpec spec;

    @Override
    public void readDataset(final String datasetFile, final String specFile) throws IOException {
        if(datasetFile == null){
            throw new IllegalArgumentException("Invalid Dataset path");
        }
        if(specFile == null){
            throw new IllegalArgumentException("Invalid SpecFile path");
        }
        // Both files are checked for existence before any parsing, so a missing spec file fails
        // before the CSV is read.
        File data = new File(datasetFile);
        if(!data.exists()){
            throw new IOException("Dataset does not exist - " + datasetFile) ;
        }

        File specs = new File(specFile);
        if(!specs.exists()){
            throw new IOException("SpecFile does not exist - " + specFile) ;
        }

        // CSVFormat.DEFAULT is comma-separated with quoting; getRecords loads every record into
        // memory at once.
        try (CSVParser parser = CSVParser.parse(data, StandardCharsets.UTF_8, CSVFormat.DEFAULT)) {

            for (CSVRecord rec : parser.getRecords()) {
                List<String> row = new ArrayList<>();
                // Copies fields in column order, so index 0 of each row is the first CSV column.
                rec.forEach(row::add);
                this.dataset.add(row);
            }
        }

        try (BufferedInputStream bf = new BufferedInputStream(new FileInputStream(specs))) {
            this.spec = JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(bf), DatasetSpec.class);
        }
    }

    @Override
    public void readDataset(final InputStream dataStream, final InputStream specStream) throws IOException {
        if(dataStream == null){
            throw new IllegalArgumentException("Invalid Dataset stream");
        }
        if(specStream == null){
            throw new IllegalArgumentException("Invalid SpecFile stream");
        }
        // Joining lines with "\n" normalizes line endings before parsing; the caller's streams are
        // not closed by this method.
        String csvString = 
            new BufferedReader(new InputStreamReader(dataStream, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
        CSVParser parser = CSVParser.parse(csvString, CSVFormat.DEFAULT);

        for (CSVRecord rec : parser.getRecords()) {
            List<String> row = new ArrayList<>();
            rec.forEach(row::add);
            this.dataset.add(row);
        }

        BufferedInputStream bf = new BufferedInputStream(specStream);
        this.spec = JsonParserHelper.parseJson(JsonParserHelper.getJsonFromStream(bf), DatasetSpec.class);
    }

    @Override
    public List<List<String>> getDataset() {
        return this.dataset;
    }

    @Override
    public DatasetSpec getSpec() {
        return this.spec;
    }
}
