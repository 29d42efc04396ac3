package com.ibm.dltj.ls.mining;

import java.io.IOException;
import java.util.List;

/**
 * These are the API exposed by the semantic processor.  These methods
 * assume that the caller will load up their own dictionary for
 * disambiguation and ontology parsing.
 *
 *
 */
public interface SemanticProcessor {
   /**
    * Expected order is open, then any number of getFoci calls, then close. The context given to
    * open supplies the dictionary, the determiner class name and its configuration URL.
    */
   public static final String COPYRIGHT =
     "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
     //$NON-NLS-1$

   /**
    * Opens an instance of the SemanticProcessor with the context
    * specified.
    *
    * @param context the context
    * @throws IOException
    */
   public void open(SemanticProcessorContext context) throws IOException;

   /**
    * Returns foci for the input words;  no foci will always be returned if
    * <code>open(SemanticProcessorContext)</code> has not been called.
    *
    * @param words the words to be analyzed
    * @return the results of the analysis
    */
   public SemanticProcessorResult getFoci(List<String> words);


   /**
    * Closes this SemanticProcessor.
    *
    * @throws IOException
    */
   public void close() throws IOException;

}
