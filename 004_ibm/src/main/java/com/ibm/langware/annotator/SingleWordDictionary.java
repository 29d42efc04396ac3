/*
 * Builds and checks single-word dictionaries from plain word lists, both through static helpers
 * and as a command-line tool. Word lists are read one entry per line, trimmed, with blank lines
 * dropped; frostDictCreateAndSave then attaches one shared gloss to every word and writes a
 * compacted dictionary file. main sends "-create" to read a list and compile it, and "-test" to
 * load a compiled dictionary and report, for each remaining argument, whether it is found. Usage
 * errors and a failed delete end the process with status 1.
 */
package com.ibm.langware.annotator;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Helper class for maintaining single word dictionaries for Frost. 
 * Creates Frost single-word dictionaries.
 */
@Copyright("\n\n(C) Copyright Example Vendor 2006, 2012.\n\n")
public final class SingleWordDictionary {

    /**
     * Gloss type id registered in every new dictionary; each added word carries a gloss of this
     * type.
     */
    public static final int STW_GLOSS_ID = 128;

    /**
     * Used by the one-argument readDictionary and by "-create" when no fifth argument gives an
     * encoding.
     */
    private static final String DEFAULT_ENCODING = "UTF-16";
    
    private SingleWordDictionary() {} // all methods are static
    
    /**
     * Whitespace-only lines are skipped and the rest trimmed, so "  the \n\n a" yields ["the",
     * "a"]; closing the BufferedReader also closes r.
     */
    public static synchronized ArrayList<String> readDictionary(final Reader r) throws IOException {
        ArrayList<String> result = new ArrayList<String>();
        BufferedReader in = new BufferedReader(r);
        String token;
        while ((token = in.readLine()) != null) {
            token = token.trim();
            if (token.length() > 0) {
                result.add(token);
            }
        }
        in.close();
        return result;
    }
    
    public static ArrayList<String> readDictionary(final InputStream is, final String enc) throws UnsupportedEncodingException, IOException {
        return readDictionary(new InputStreamReader(is, enc));
    }
    
    /**
     * Returns null instead of throwing when the encoding is unsupported, so callers must check for
     * null.
     */
    public static ArrayList<String> readDictionary(final InputStream is) throws IOException {

        // try result as UTF-16
        try {
            return readDictionary(is, DEFAULT_ENCODING);

        } catch (UnsupportedEncodingException e) {
            return null;
        }
            
    }

    /**
     * An existing file at outFilename is deleted first; if that fails the whole JVM exits with
     * status 1 rather than throwing to the caller.
     */
    public static void frostDictCreateAndSave(final String outFilename, final String langID, final ArrayList<String> stopWordList) throws Exception {

        // Delete dictionary in its entirety if it already exists.
        File oldDict = new File(outFilename);
        if (oldDict.exists()) {
            if (!oldDict.delete()) {
                System.err.println("Could not delete old dictionary file: " + oldDict.getAbsolutePath());
                System.exit(1);
            }
        }

        // Create the dictionary...
        Dictionary dict = new Dictionary(oldDict, langID, 134217984, 1);
        
        // ...create the gloss...
        dict.registerType(STW_GLOSS_ID, langID);
        // A single gloss with a one-byte payload is created once and shared by every word, so the
        // dictionary records only whether a word is present.
        Gloss g = dict.addUserGloss(STW_GLOSS_ID, new byte[1], 0);
        
        // ...and add all of the stopwords...
        for (int i=0; i < stopWordList.size(); i++) {
            // Words go in exactly as given; a duplicate in the list is passed to addWord again.
            dict.addWord(stopWordList.get(i), g);
        }

        // ...and compress and save the dictionary.
        dict.contract();
        dict.save();
        dict.dispose();
    }
    
    private static Dictionary loadFrostDictionary(File dict) throws DLTException {
        return new Dictionary(dict);
    }
    
    public static void addStopWord(ArrayList<String> stopWordList, String newStopwordString) {
        stopWordList.add(newStopwordString);
    }
    
    
    /**
     * A word counts as present when lookupWord reports a valid result; no gloss content is
     * inspected.
     */
    private static final boolean isStopword(final String pattern, final Dictionary currentDic) throws DLTException {
        return (currentDic.lookupWord(pattern).valid());
    }

    private static final void showStopwordInfo(final String pattern, final Dictionary currentDic) throws DLTException {
        System.out.print("\"" + pattern + "\"");
        if (isStopword(pattern, currentDic)) {
            System.out.println(" is in stopword dictionary.");
        } else {
            System.out.println(" is NOT in stopword dictionary."); 
        }
        }

    private static void createNewDictFromFile(final String inputTextFilename, final String outputDictFilename, String langID, final String encoding) throws Exception {
        System.out.println("Using input file           : " + inputTextFilename);
        System.out.println("Using output file          : " + outputDictFilename);
        System.out.println("Using ISO language         : " + langID);
        System.out.println("Using encoding             : " + encoding);
        System.out.println("Reading input word list    : " + inputTextFilename + " ...");
        // The encoding name goes straight to InputStreamReader, so an unknown name raises
        // UnsupportedEncodingException, which main prints.
        ArrayList<String> stopwords = readDictionary(new FileInputStream(inputTextFilename), encoding);
        System.out.println("Done reading input word list.");
        System.out.println("Read " + stopwords.size() + " stopwords.");
        System.out.println("Compiling output dictionary: " + outputDictFilename + " ...");
        SingleWordDictionary.frostDictCreateAndSave(outputDictFilename, langID, stopwords);
        System.out.println("Done compiling output dictionary.");
    }

    private static void testDict(String inputDictFilename, String[] args, int i) throws Exception {
        System.out.println("Testing " + inputDictFilename + " against test words...");
        // Test words start at index i; with no words after the file name, the loop runs zero times
        // and only the two status lines print.
        Dictionary stopwords = loadFrostDictionary(new File(inputDictFilename));
        while (i<args.length) {
            SingleWordDictionary.showStopwordInfo(args[i], stopwords);
            i++;
        }
        System.out.println("Done testing " + inputDictFilename + " against test words.");
    }

    public static void main(String[] args) {
        try {

            System.out.println("Frost wordlist dictionary compiler tool");

            // printUsageAndExit never returns, so args[0] below is read only when at least one
            // argument exists.
            if (args.length == 0) {
                printUsageAndExit();
            }

            // create a Frost dictionary from a file specified on the command line.
            String command = args[0];
            if (command.compareToIgnoreCase("-create") == 0) {

                // "-create" needs four or five arguments: command, input file, output file,
                // language and an optional encoding.
                if ((args.length < 4) || (args.length > 5)) {
                    printUsageAndExit();
                }

                String encoding = DEFAULT_ENCODING;
                if (args.length >= 5) {
                    encoding = args[4];
                }

                // Strip a trailing stopword suffix from the language name.
                String language = args[3];
                if (language.endsWith("stw")) {
                    // Removes the last four characters, so "en-stw" (length 6) becomes "en".
                    language = language.substring(0, (language.length() - 4));
                }

                createNewDictFromFile(args[1], args[2], language, encoding);
            }

            // check an existing Frost dictionary for some words on the command line.
            else if (command.compareToIgnoreCase("-test") == 0) {
                if (args.length < 2) {
                    printUsageAndExit();
                }
                testDict(args[1], args, 2 /* starting word index */);
            }
            else {
                printUsageAndExit();
            }


            // Reached only when no exception was thrown and no exit was called.
            System.out.println("Sucessfully finished dictionary maintenance.");

        } catch (Exception e) {
            // Any failure is printed and main then returns normally instead of exiting with an
            // error status.
            e.printStackTrace();
        }
    }

    private static void printUsageAndExit() {
        System.out.println("Usage: -create <inputTextfilename> <outputDictfilename> <language> [<encoding>]");
        System.out.println("       -test   <inputDictfilename> <testword>*");
        System.exit(1);
    }

}
