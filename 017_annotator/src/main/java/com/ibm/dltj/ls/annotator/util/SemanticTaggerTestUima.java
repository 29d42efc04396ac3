package com.ibm.dltj.ls.annotator.util;

import com.ibm.dltj.ls.annotator.SemanticAnalyzerUima;
import com.ibm.dltj.ls.typesystem.semantic.Disambiguation;
import com.ibm.dltj.ls.typesystem.semantic.Focus;
import com.ibm.dltj.ls.util.SemanticTaggerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JFSIndexRepository;

/**
 * Main class for testing the semantic tagger using UIMA analysis engine
 * 
 */
public class SemanticTaggerTestUima {
    /**
     * <code>Logger</code> for this class.
     */
    private final static Logger logger = Logger.getLogger(SemanticTaggerTestUima.class.getName());

    /**
     * The copyright statement.
     * 
     * @return string
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Company 2003, 2007.\n\n";
    }

    /**
     * Runs the semantic tagger on a text or on the contents of a file.
     * 
     * @param args config file path and input text or file path
     */
    public static void main(String[] args) {
        // args[0] is the config file path; args[1] is literal input text or a path to an input
        // file.
        String configFile = args[0];
        String input = args[1];
        try {
            // The reported time covers config parsing, engine construction and processing, not
            // only the analysis.
            long start = System.currentTimeMillis();
            URL url = new File(configFile).toURI().toURL();
            SemanticTaggerConfig config = new SemanticTaggerConfig();
            config.parse(url);
            SemanticAnalyzerUima ssd = new SemanticAnalyzerUima(config);
            boolean ok = false;
            if (!ok) {
                // if the input names an existing file, use its contents instead
                try {
                    File f = new File(input);
                    if (f.exists()) {
                        try (FileInputStream fis = new FileInputStream(f)) {
                            byte[] content = new byte[(int) f.length()];
                            fis.read(content);
                            // The whole file is decoded as UTF-8 and replaces the argument; a path
                            // that does not exist is analysed as literal text.
                            input = new String(content, "UTF-8");
                        }
                        ok = true;
                    }
                } catch (MalformedURLException | FileNotFoundException e) {
                    // no file
                }
            }
            JCas jcas = ssd.process(input);
            logger.log(Level.INFO, "Total: " + (System.currentTimeMillis() - start) + " ms");
            // Disambiguation info
            HashSet<String> set = new HashSet<String>();
            // If the analyzer did not initialise or processing failed, process returns null and this
            // call throws; the outer catch logs only the message.
            JFSIndexRepository ir =  jcas.getJFSIndexRepository();
            FSIterator iter = ir.getAnnotationIndex(Disambiguation.type).iterator();
            while (iter.hasNext()) {
                Disambiguation annot = (Disambiguation) iter.next();
                String name = annot.getCoveredText();
                // Each distinct covered text is printed once, for its first annotation in index order.
                if (!set.contains(name)) {
                    set.add(name);
                    System.out.println(name + " -> " + annot.getId() + " : " + annot.getLabel());
                }
            }
            System.out.println();
            // Every focus is printed, with no deduplication, in the order of the "Foci" index.
            FSIterator iter1 = ir.getIndex("Foci", Focus.type).iterator();
            while (iter1.hasNext()) {
                Focus f = (Focus) iter1.next();
                System.out.println("Focus: " + f.getLabel() + " with score " + f.getScore());

            }
        } catch (Exception e) {
            logger.severe(e.getMessage());
        }
    }
}
