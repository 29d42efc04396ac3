/*
 * Contract that builds taggers and trainers chosen by a type name.
 */
package com.ibm.dltj.tagger;

public interface TaggerFactory {
    final static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2012.\n\n";

    <G,T> Tagger<G,T> createTagger(String type);

    <G,T> Tagger<G,T> createTrainer(String type);
}
