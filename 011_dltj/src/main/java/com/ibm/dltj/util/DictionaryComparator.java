package com.ibm.dltj.util;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.MidGloss;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

// DictionaryComparator will compare two dictionaries based on their list of
// words, and glosses.
public class DictionaryComparator {
    public DictionaryComparator() {
    }

    /**
     * All this state is static, so a comparison shares out, found and word with any other running
     * one.
     */
    static PrintWriter out;
    static String df = "match.txt";
    public static Dictionary thisd1, thisd2;
    private static boolean debug = false;
    static boolean soFarSame;
    /**
     * found holds the path from the root. A word longer than 80 characters throws
     * ArrayIndexOutOfBoundsException.
     */
    static char[] found = new char[80];
    static String word = "";
    public static int count = 0;

    public TreeMap tm =  new TreeMap();
    public String LemmaFilter = "";
    public static int lentocons = 1;

    static String getCopyright() {
    return "\n\n(C) Copyright Example Software Group 2003, 2008.\n\n";
    }


    // Sets the name of the file that receives the matched words and turns
    // on writing them.
    public static void debug(String x) {
	df = x;
	debug = true;
    }

    // Compares the words of d1 against d2 and, if show is set and all
    // matched, the words of d2 against d2 as well.
    public static boolean compare(Dictionary d1, Dictionary d2, boolean show)
	    throws Exception {

	soFarSame = true;
	// The match file is overwritten on each call. Words are written to it only while debug is set.
	out = new PrintWriter(new BufferedWriter(new FileWriter(df)));
	try {

	thisd1 = d1;
	thisd2 = d2;

	// Starts at -1 because getNextNode increments first, making the root's path length 0.
	getNextNode(thisd1.getNet().first(), -1);

	if (show) {
	    if (soFarSame) {
		// debug stays off for later calls until debug(String) is called again.
		debug = false;
		getNextNode(thisd2.getNet().first(), -1);
		if (soFarSame == false)
		    System.out.println(Messages.getString("error.problem2"));
	    } else
		System.out.println(Messages.getString("error.problem1"));
	}

	} finally {
	    out.close();
	}

	return soFarSame;

    }

    // This function will go through the network yielding the words
    private static void getNextNode(Node n, int pos) throws Exception {

	// pos is the path length at this node, and the character for each transition is stored at
	// found[pos].
	pos++;

	if (n == null) {
	    return;
	}

	if (n.isFinal() == true) {
	    word = new String(found, 0, pos);

	    if (word.length() > 0) {
		soFarSame = compareGlossIn2Dictionaries(thisd1, thisd2, word) && soFarSame;
	    }
	}
	if (n.num_trans() == 0) {
	    return;
	}
	for (int i = 0; i < n.num_trans(); i++) {

	    // take out the padded string
	    int level = pos;
	    if (n.get_char(i) == '\0')
		level = pos - 1;
	    else
		found[pos] = n.get_char(i);

	    // Recursion depth equals the length of the longest word.
	    getNextNode(n.get_trans(i), level);
	}
    }

    // This function will get the GlossCollection for a word.
    static GlossCollection getGlossCollectionForWord(Dictionary d, String word)
	    throws Exception {
	return d.get(word);
    }

    // This function will compare the gloss collections of a word in both dictionaries.
    public static boolean compareGlossIn2Dictionaries(Dictionary d1,
	    Dictionary d2, String word) throws Exception {

	// count grows on every word compared across all calls and is never reset.
	++count;
	GlossCollection gc1 = getGlossCollectionForWord(d1, word);
	GlossCollection gc2 = getGlossCollectionForWord(d2, word);

	// Glosses are compared pairwise in iteration order, so the same glosses in a different order
	// count as different.
	boolean same = isSameGlossCollection(gc1, gc2);

	if (!same) {
	    dumpln("Word which failed is :" + word);
	}

	return same;
    }

    // This function will compare two gloss collections.
    static boolean isSameGlossCollection(GlossCollection gc1,
	    GlossCollection gc2) throws Exception {

	Gloss ge1, ge2;
	if (gc1 == null && gc2 != null) {
	    dumpln("Dict1 returned Null for " + word);
	    return false;
	} else if (gc2 == null && gc1 != null) {
	    dumpln("Dict2 returned Null for " + word);
	    return false;
	} else if (gc1.size() != gc2.size()) {
	    dumpln("Gloss Collection Sizes are different for " + word);
	    return false;
	} else {
	    Iterator igc1 = gc1.iterator();
	    Iterator igc2 = gc2.iterator();
	    while (igc1.hasNext()) {
		ge1 = (Gloss) igc1.next();
		ge2 = (Gloss) igc2.next();
		if (!ge1.equals(ge2)) {
		    dumpln("ge1 " + ge1.getClass().getName());
		    dumpln("ge2 " + ge2.getClass().getName());
		    return false;
		}
		// With debug set, the word is written once per matching gloss.
		if (debug)
		    out.println(word);
	    }
	}
	return true;
    }

    static void dumpln(String s) {
	System.out.println(s);
    }

    // Counts the words whose lemma starts differently from the word itself
    // and records one example for each such pair of beginnings in tm.
    public int getLemma(Node n, int pos, int nummatch) throws Exception {

	pos++;

	if (n == null) {
	    return nummatch;
	}

	if (n.isFinal() == true) {
	    word = new String(found, 0, pos);

	    // Words containing a space are skipped, as are lemmas containing one below.
	    if (word.indexOf(' ') > -1) {
		return nummatch;
	    }
	    StringCharacterIterator ap = new StringCharacterIterator(word);
	    // This reads thisd1, so compare must have set it before this is called.
	    GlossCollection gc1 = thisd1.get(word);

	    if (gc1 == null) {
		return nummatch;
	    }
	    Iterator it = gc1.iterator();
	    while (it.hasNext()) {
		Gloss g = (Gloss) it.next();

		if (g instanceof MidGloss) {
		    String lw = ((MidGloss) g).getLemmaGloss().getLemma(ap, 0,
			    word.length());
		    if (lw.indexOf(' ') > -1)
			continue;
		    
		    // Prints one dot per MidGloss of the word equal to LemmaFilter.
		    if (word.equals(LemmaFilter)) System.out.print(".");
		    
		    String lemmaCons = lw.substring(0, Math.min(lentocons, lw.length())).toUpperCase();
		    String wordCons = word.substring(0, Math.min(lentocons, word.length())).toUpperCase();
		     if (!lemmaCons.equals(wordCons)) { 
			nummatch++;
                        String key = lemmaCons + "->" + wordCons;
                        // Only the first example for each pair of beginnings is kept. Because tm
                        // is a TreeMap, printTM lists the keys sorted.
                        if (tm.get(key) == null) {
                            tm.put(key, lw + "->" + word);
                        }
			
		    }
		}
	    }
	}
	if (n.num_trans() == 0) {
	    return nummatch;
	}

	for (int i = 0; i < n.num_trans(); i++) {

	    // take out the padded string
	    int level = pos;
	    if (n.get_char(i) == '\0') {
		level = pos - 1;
	    } else {
		found[pos] = n.get_char(i);
	    }
	    // Each subtree starts counting from 0, so its total is added exactly once.
	    nummatch += getLemma(n.get_trans(i), level, 0);
	}
	return nummatch;
    }
    
    public void printTM() {
        Iterator it = tm.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            System.out.println(entry.getKey() + " : " + entry.getValue());
        }
        System.out.println("\n");
    }

}
