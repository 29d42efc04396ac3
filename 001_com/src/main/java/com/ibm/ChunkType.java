/*
 * Lists the categories a chunk can take; Chunker only tests for Connective and compares types for
 * equality.
 */
package com.ibm;

enum ChunkType {
    Unknown,
    Start,
    Nominal,
    Prenominal,
    Pronominal,
    Onymous,
    Adjectival,
    Prepositional,
    Genitival,
    Predicative,
    Copulative,
    Infinitive,
    Adverbial,
    Quantitative,
    Connective,
    Indentural,
    Delimiter,
    Intermitter,
    Standalone,
    Continual,
    Pending
}
