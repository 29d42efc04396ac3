package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

/**
 * Contract for a dictionary stored as a net. It also carries the statistics and initializer
 * contracts it extends.
 */
public interface MWUDictionary extends NetGenericStatistics,
        NetGenericInitializer {
    public static final String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2008.\n\n";

    /**
     * Adds a pair and if necessary split the leaf node.
     */
    public void addSimple(List source_insert, Gloss gloss) throws DLTException;

    /**
     * Adds an mwu node to the net.
     */
    public void addMWU(List source_insert, int skip_levels, Gloss gloss)
            throws DLTException;

    /**
     * Adds an mwu node to the net.
     */
    public void addMWU(List source_insert, int skip_levels,
            boolean insert_lowcase, Gloss gloss) throws DLTException;

    /**
     * Returns, true if the net is empty, false otherwise.
     */
    public boolean isEmpty();

    /**
     * Appends the content of another dictionary to 'this' dictionary.
     */
    public void append(MWUDictionary other, GlossProcessor gp)
            throws DLTException;

    public int getSignature();

    /**
     * Reads and initialize the content of the dictionary from a binary input.
     */
    public void readContents(DataInput in) throws IOException, DLTException;

    /**
     * Writes the content of the dictionary to a binary output (without header info).
     */
    public long writeNodes(DataOutput out) throws IOException, DLTException;

    /**
     * Returns node interface for actual dictionary type.
     */
    public Node getNodeInterface();

}
