/*
 * Checks that two dictionaries hold the same glosses. It walks the transition net of one
 * dictionary depth-first, rebuilds each accepted word in a shared character buffer, looks the word
 * up in both dictionaries and compares the returned gloss collections. compare sets the static
 * fields d1, d2, p and same that the recursive walk reads and updates. Mismatches go to standard
 * output; in debug mode, matched words go to the file. A second walk, getLemma, reuses the buffer
 * and d1 to collect words whose lemma begins differently.
 */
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
import java.util.TreeMap;

public class DictionaryComparator {
    static PrintWriter p;
    static String df = "match.txt";
    static Dictionary d1;
    static Dictionary d2;
    
    private static boolean debug = false;
    static boolean same;

    /**
     * Holds the characters of the path from the root. Both walks write one slot per non-zero
     * transition, so the 80 slots bound the word length they can rebuild.
     */
    private static char[] found = new char[80];
    private static String word = "";

    private static int cnt = 0;

    static String getCopyright() { return "\n\n(C) Copyright Example Corp. 2003, 2010.\n\n"; }

    /**
     * Must be called before compare, which opens df at its start. After that, every matching gloss
     * writes its word to that file.
     */
    public static void debug(String s){
        df=s;
        debug=true;
    }
    
    /**
     * Walk the net of the first dictionary and compare the glosses of each
     * word with those found in the second dictionary.
     * 
     * @param dict1 first dictionary
     * @param dict2 second dictionary
     * @param bothways also walk the second dictionary if the first walk matched
     * @throws Exception
     */
    public static boolean compare(Dictionary dict1, Dictionary dict2, boolean bothways) 
    throws Exception
    {
        // Reset on every call; any mismatched word clears it.
        DictionaryComparator.same = true;
        p = new PrintWriter(
            new BufferedWriter(
                new FileWriter(df)));
        try {
        DictionaryComparator.d1 = dict1;
        DictionaryComparator.d2 = dict2;

        getNextNode(d1.getNet().first(), -1);
        // can I just compare one to two and make sure that they are the same?
        // or do I need to run both ways?
        if (bothways) {
            // The second walk runs only after a clean first walk. It takes words from d2's net but
            // still looks each one up in both dictionaries, so it finds words that only d2
            // accepts.
            if (same) {
                // to be safe, turn this off!
                debug = false;
                getNextNode(d2.getNet().first(), -1);
                if(!same)System.out.println(Messages.getString("error.problem2"));
            } else {
                System.out.println(Messages.getString("error.problem1"));
            }
        }
        
        } finally {
            p.close();
        }
        return same;
    }

    /**
     * charlevel arrives one below this node's word length and is raised to it. From compare, the
     * root gets -1 and becomes 0, so a final root gives the empty word, which is skipped. A
     * transition on 'a' stores found[0]='a', and the child becomes 1, giving "a".
     */
    private static void getNextNode(Node rt, int charlevel)
    throws Exception
    {
        charlevel = charlevel + 1;
        if (rt==null) return;
        
        if (rt.isFinal()){
            word = new String(found, 0, charlevel);
            if (word.length() <= 0){
                // ignore the empty word 
            } else {
                // compare the to GlossCollections
                same = compareGlossIn2Dictionaries(d1, d2, word) && same;
            }
        }
        
        if (rt.num_trans()==0) return;
        
        for (int i = 0;i<rt.num_trans();i++){                // recurse
            int level = charlevel;
            if (rt.get_char(i)==0) {
                // A zero character is an epsilon transition: no slot is written, and the level is
                // lowered so the child's increment brings it back to the same length.
                level = charlevel - 1;
            } else {
                found[charlevel]=rt.get_char(i);
            }
            getNextNode(rt.get_trans(i),level);
        }
    }

    private static GlossCollection getGlossCollectionForWord(Dictionary d, String word)
    throws Exception
    {
        return d.get(word);
    }
    
    private static boolean compareGlossIn2Dictionaries(Dictionary d1, Dictionary d2, String word)
    throws Exception
    {
        boolean result;
        cnt = cnt + 1;
        
        GlossCollection gc1 = getGlossCollectionForWord(d1, word);
        GlossCollection gc2 = getGlossCollectionForWord(d2, word);
        
        result = isSameGlossCollection(gc1, gc2);
        
        if (!result){
            dumpln("Word which failed is :" + word);
        }
        
        return result;
    }

    /**
     * Messages use the static word set by the walk. The collections must match in size and have
     * equal glosses at each iterator position, so the same glosses in a different order count as
     * different.
     */
    private static boolean isSameGlossCollection(GlossCollection gc1, GlossCollection gc2)
    throws Exception
    {
        if (gc1 == null && gc2 != null){
            dumpln("Dict1 returned Null for " + word);
            return false;
        } else if (gc2 == null && gc1 != null){
            dumpln("Dict2 returned Null for " + word);
            return false;
        } else if (gc1.size() != gc2.size()) {
            dumpln("Gloss Collection Sizes are different for " + word);
            return false;
        } else {
            Iterator i1 = gc1.iterator();
            Iterator i2 = gc2.iterator();
            Gloss ge1, ge2;
            
            while(i1.hasNext()){
                ge1 = (Gloss)i1.next();
                ge2 = (Gloss)i2.next();
        
                if (!ge1.equals(ge2)) {
                    // output of the glosses always returns the same thing 
                    // for both glosses!!
                    dumpln("ge1 " + ge1.getClass().getName());
                    dumpln("ge2 " + ge2.getClass().getName());
                    return false;
                } else {
                    // Logs the word once per matching gloss, so a word with three glosses appears
                    // three times.
                    if(debug)p.println(word);
                }
            }
            return true;
        }
 
    }
    
    /**
     * Output debug information to console.
     * @param s line to dump to system out
     */
    private static void dumpln(String s){
        System.out.println(s);
    }

    /**********************   this is used to pull words out of the dics to see probs     *****/
    
    TreeMap<String, String> tm=new TreeMap<String, String>();
    String LemmaFilter="";
    
    static int lentocons=1;
    /**
     * Needs d1 already set by compare. For each final word without a space, it takes the lemma of
     * every MidGloss and compares the first lentocons characters, upper-cased, of lemma and word.
     * With lentocons 1, word "went" and lemma "go" give key "G->W" and value "go->went"; tm keeps
     * only the first pair per key. Returns the mismatches found here plus those from every
     * subtree.
     */
    int getLemma(Node rt, int charlevel, int cnt)
    throws Exception
    {
        charlevel = charlevel + 1;
        if (rt==null) return cnt;
    
        if (rt.isFinal()){
            word = new String(found, 0, charlevel);
            if (word.indexOf(' ')>-1) return cnt;
            StringCharacterIterator scijp = new StringCharacterIterator(word);
            int start = 0;
            int end = word.length();
    
            GlossCollection gc1 = d1.get(word);
            if (gc1==null) return cnt;
            Iterator gcitr = gc1.iterator();
            while(gcitr.hasNext()){
                Gloss g=(Gloss)gcitr.next();
                if (!(g instanceof MidGloss)) continue;
                String lemma=((MidGloss)g).getLemmaGloss().getLemma(scijp, start, end);
                if (lemma.indexOf(' ')>-1) continue;
                if (word.equals(LemmaFilter)) System.out.print("."); 
                String pword=word.substring(0,Math.min(lentocons, word.length())).toUpperCase();
                String plemma=lemma.substring(0,Math.min(lentocons, lemma.length())).toUpperCase();
                if (!plemma.equals(pword)){
                    cnt++;
                    if (tm.get(plemma+"->"+pword)==null){
                        tm.put(plemma+"->"+pword,lemma+"->"+word);
                    }
                }          
                
            }
        }
        
        if (rt.num_trans()==0) return cnt;
        
        for (int i = 0;i<rt.num_trans();i++){                // recurse
            int level = charlevel;
            if (rt.get_char(i)==0) {
                level = charlevel - 1;
            } else {
                found[charlevel]=rt.get_char(i);
            }
            cnt+=getLemma(rt.get_trans(i),level,0);
        }
        return cnt;
    }

}
