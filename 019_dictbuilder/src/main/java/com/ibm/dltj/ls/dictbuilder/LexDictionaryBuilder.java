/*
 * Contract for building a lexical dictionary: prepare from a configuration, add phrases with
 * optional multiword settings, then save.
 */
package com.ibm.dltj.ls.dictbuilder;

public interface LexDictionaryBuilder
{
    final static String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";

    public void prepare(DictionaryBuilderConfig buildConfig);

    public String add
        (String label,
         boolean ordered, int allowableInsertions, // MWU
         boolean case_sensitive, boolean phonetic
        );

    public String add(String label);

    public void save();
}
