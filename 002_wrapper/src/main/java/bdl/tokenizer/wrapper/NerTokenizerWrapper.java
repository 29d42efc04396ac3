/*
 * Converts a file of JSON lines, each with a text line and entity spans, into a file with one
 * token per line, tagged by its position in an entity. Tags use either type plus
 * _begin/_continue/_end/_unique or IOB prefixes. main reads the input path from standard input,
 * writes to that path without "_tmp_", and passes each non-empty line to writeTokens. writeTokens
 * tokenizes the text with the shared HebrewTagHandler, going over the remaining text again when a
 * pass ends early, and lets Entities tag each token by its offset in the whole line. The handler,
 * writer and the line, error and per-type counters are static and shared, so main must set them
 * first. The input file is deleted once processing stops, whether it succeeded or failed.
 */
package bdl.tokenizer.wrapper;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.commons.io.IOUtils;

public class NerTokenizerWrapper {
    static HebrewTagHandler heHandler;

    static BufferedReader sourceReader;
    static PrintWriter writer;
    
    public static final String NO_TAG = "No_tag";
    public static final String BEGIN = "_begin";
    public static final String END = "_end";
    public static final String CONTINUE = "_continue";
    public static final String UNIQUE = "_unique";
    public static final String ERROR = "_error";
    public static final String NO_TAG_IOB = "O";
    public static final String BEGIN_IOB = "B-";
    public static final String CONT_IOB = "I-";

    static int countLines = 0;
    static int countErrors = 0;
    static boolean debug = false; // debug mode. Additionaly points line and position where error detected
    static boolean printErrors = false; // print result right out without queuing
    static boolean createSummary = false; // create additional file with cumulative information 
    /**
     * True gives the full type name plus a suffix such as Person_end; the "IOB" argument clears
     * it, giving B- or I- plus the first three letters of the type in upper case.
     */
    static boolean isBU = true;
    
    /**
     * Parallel to names; raised in map during parsing and lowered in countWithoutErrors for
     * entities that had a badly aligned token.
     */
    static int[] countEntities = new int[15];
    static String[] names = { "Person", "Location", "Organization", "Date", "Time", "Duration", "Measure", "Money",
      "Ordinal", "Number", "Percent", "JobTitle", "Facility", "GeographicFeature", "Product"};

    public static void main(String[] args) {


        for(int i = 0; i < args.length; i++) {
            if (args[i].equals("debug")) {
                debug = true;
            } else if (args[i].equals("errors")) {
                 printErrors = true;
            } else if (args[i].equals("summary")) {
                createSummary = true;
            } else if (args[i].equals("IOB")) {
                isBU = false;
            }
            
        }

        String line = "";
        Scanner in = new Scanner(System.in,"UTF-8");
        // Only the first line of standard input is used, as the input path.
        String srcFile = in.nextLine();
        if (srcFile.length() == 0) {
            System.out.println("Tokenizer failed (input isn't specified)");
            return;
        }
        File inpf = new File(srcFile);
        if (!inpf.exists()) {
            System.out.println("Tokenizer failed (input file doesn't exist)");
            return;            
        }
        String fPath = inpf.getAbsolutePath();
        // Removes every "_tmp_", e.g. /data/a_tmp_.json becomes /data/a.json; if nothing was
        // removed the output would replace the input, so the run stops.
        fPath = fPath.replaceAll("_tmp_", "");
        if (fPath.equals(inpf.getAbsolutePath())) {
            System.out.println("Tokenizer failed (input file name doesn't contain _tmp_)");
            return;
        }

        NerTokenizerWrapper tk = new NerTokenizerWrapper();
        try {
            heHandler = HebrewTagHandler.getInstance();
        
        } catch(Exception dicEx) {
            System.out.println("Tokenizer failed (can't get instance of HebrewTagHandler)");
            return;
        }
       
        
        try {
            
            sourceReader = new BufferedReader(new InputStreamReader(
                           new FileInputStream(srcFile), "UTF-8"));
          
            writer = new PrintWriter(fPath, "UTF-8");
            
            while ((line = sourceReader.readLine()) != null) {
                
               // Empty lines do not advance countLines and add no separator.
               if (line.isEmpty()) {
                    continue;
                }
                tk.writeTokens(line);
               
            } 
            sourceReader.close();
            writer.close();
            inpf.delete();
            if (!createSummary) {
             if (countErrors == 0) {
                System.out.println("Resulting file created without errors.");
             } else {
                System.out.println("Resulting file created with " + countErrors + " errors.");
             }
            } else {
                // Without a '.' in the path, lastIndexOf gives -1 and substring throws into the
                // catch below.
                String sumPath = fPath.substring(0, fPath.lastIndexOf(".")) + "_summary.txt";
                // 24 non-breaking spaces; substring(label length) pads names and the 7-letter "At
                // all:" and "Errors:" labels to 24 columns.
                String spaces = "                        ".replaceAll(" ", "\u00A0");
                int sumCount = 0;
                writer = new PrintWriter(sumPath, "UTF-8");
                writer.println("File " + fPath + " contains the following entities:");
                System.out.println("Resulting file contains the following entities:");
                for (int i = 0; i < countEntities.length; i++) {
                    writer.println("\t" + names[i] + spaces.substring(names[i].length()) + String.format("%10d", countEntities[i]));
                    System.out.println(names[i] + " " + countEntities[i]);
                    sumCount += countEntities[i];
                }
                writer.println("========================================");
                writer.println("\tAt all:"+spaces.substring(7) + String.format("%10d", sumCount));
                if (printErrors) {
                    writer.println("\tErrors:"+spaces.substring(7) + String.format("%10d", countErrors));
                }
                writer.close();
                System.out.println("================");
                System.out.println("\tAt all: " + sumCount);
                if (printErrors) {
                    System.out.println("\tErrors: " + countErrors);
                }
            }
        } catch(Exception wr) {
            // Entities is built before the try inside writeTokens, so a malformed JSON line ends
            // the whole run here rather than counting as a line error.
            IOUtils.closeQuietly(writer, sourceReader);
            inpf.delete();
            System.out.println("Tokenizer failed (line " + countLines + " , exc.: " + wr.getMessage() + ")");
            return;
        }
         
        
        

        
    }
    
    /**
     * Tags one JSON line, tokenizing it in several passes when a pass stops early. Returns an
     * empty string, or null if anything throws. In that case the line counts as one error, its
     * queued tokens are not written and entity counts are not corrected.
     */
    public String writeTokens(String text) {
        
        String result = "";
        // Counts the tokens emitted in the current pass; it is compared with qToks to tell whether
        // the pass ended early.
        int curToken = 0;
        
        Entities ents = new Entities(text);
        String line = ents.getLine();
        String partOfLine = null;
        // posInLine is the offset in the full line and is matched against entity spans;
        // actPosInLine is the offset within the current pass's text and marks where the next pass
        // starts.
        int posInLine = 0;
        int actPosInLine = 0;
        
        ArrayList<String> decToks = new ArrayList();
        
        countLines++;
        if (countLines > 1) {
            writer.println();
        }
 
        if (debug) {
            writer.println("===== Line " + countLines + " =====");
        }
        if (countLines == 279) {
         System.out.println("");
            
        }
        try {
            
        // the tagger may stop before the end of the line; the rest is tokenized again
        while(partOfLine != null || line != null) {
            curToken = 0;
            // line is non-null only on the first pass, so each later pass restarts the relative
            // offset at zero because actLine is then a remainder.
            if (line == null) {
                actPosInLine = 0;
            }
            String actLine = partOfLine != null ? partOfLine : line;
            if (actLine.isEmpty()) {
                    partOfLine = null;
                    line = null;
                    continue;
            }
            
            // The map's values are used only to find a start token and to count the entries of
            // this pass.
            HashMap<Integer, MorphDictionaryHe.TokenInfo> hList = 
                    (HashMap<Integer, MorphDictionaryHe.TokenInfo>) heHandler.getTokenInfoList(actLine);
           
            partOfLine = null;
        
        
            Collection<MorphDictionaryHe.TokenInfo> values = hList.values();
            Iterator it = values.iterator();
            MorphDictionaryHe.TokenInfo nextToken = null;
            int qToks = values.size();
            // Starts at the first value in iteration order whose previous token has part of speech
            // TextualShift; if none has, nothing is emitted and the loop ends after this pass.
            while (it.hasNext()) {
               MorphDictionaryHe.TokenInfo tf = (MorphDictionaryHe.TokenInfo)it.next();
               if (tf.prevToken.getAnalysis().partOfSpeech.name().equals("TextualShift")) {
                   nextToken = tf;
                   break;
               }
            }
                    
            // From the start token, tokens are followed through their nextToken links, not through
            // the map.
            while (nextToken != null) {
                MorphDictionaryHe.TokenInfo info = nextToken;
                nextToken = info.nextToken;
                // Clitics are skipped without counting, writing or moving either offset.
                if (info.getAnalysis().partOfSpeech.name().equals("Clitic")) {
                    if (curToken == qToks) {
                        line = null;
                    }
                    continue;
                }
            
                curToken++;
                if (printErrors) {
                    writer.println(ents.getDecoratedToken(info.tokenText, posInLine));
                } else {
                    decToks.add(ents.getDecoratedToken(info.tokenText, posInLine));
                }
            
                posInLine += info.tokenText.length() + (info.nextIsSpace ? 1 : 0);
                // Both offsets grow by the token length plus one for a following space. If the
                // first pass ends after "ab cd " (6 chars), the next pass starts with actPosInLine
                // 0 while posInLine stays at 6.
                actPosInLine += info.tokenText.length() + (info.nextIsSpace ? 1 : 0);
                if (nextToken == null) {
                    // qToks also counts clitic entries, so a map holding any clitic always passes
                    // this check; the text after actPosInLine then becomes the next pass's input,
                    // and an empty remainder stops at the isEmpty check.
                    if (curToken < qToks) {
                        partOfLine = actLine.substring(actPosInLine);
                    }
                }
            
            }
            // With line cleared, later passes read only partOfLine, and the loop stops once that
            // is null too.
            line = null;
        }
        // Tokens of a faulty entity are reset to No_tag or O, keeping text through the first
        // space. Entries end in "|n" (1-based entity index, 0 for none) after the last '|', so
        // token text may contain '|' but no space.
        if (!printErrors) {
            for(int i = 0; i < decToks.size(); i++) {
                String decor = decToks.get(i);
                int bar = decor.lastIndexOf('|');
                // The index after the last '|' is 1-based, and 0 means the token matched no
                // entity.
                int entIndex = Integer.parseInt(decor.substring(bar + 1));
                decor = decor.substring(0, bar);
                if (entIndex > 0) {
                    if (ents.hasError(entIndex-1)) {
                        // For example, "abc Person_end" becomes "abc No_tag".
                        decor = decor.substring(0, decor.indexOf(" ") + 1) + (isBU ? NO_TAG: NO_TAG_IOB); 
                    }
                }
                writer.println(decor);
            }
            // Called only in queued mode, after the queue is written; with printErrors set, the
            // summary counts include entities that had errors.
            ents.countWithoutErrors();
        }
        
        return result;
        } catch(Exception e) {
            countErrors++;
            return null;
        }
    }    

    /**
     * Parses {"line": text, "entities": [{type, offset, length}]}; list order gives the 1-based
     * indexes written after '|'.
     */
    public class Entities {
        String text = "";
        ArrayList<Entity> list = new ArrayList();
        
        public Entities(String line) {
            
            JsonReader reader = Json.createReader(new StringReader(line));
            JsonObject jObj = reader.readObject();
            text = jObj.getString("line");
            JsonArray jArr = jObj.getJsonArray("entities");
            int len = jArr.size();
            for(int i = 0; i < len; i++) {
            JsonObject inObj = jArr.getJsonObject(i);
            Entity e = new Entity();
            e.type = map(inObj.getString("type"));
            e.begin = inObj.getInt("offset");
            // end is exclusive: offset 4 and length 9 give end 13.
            e.end = e.begin + inObj.getInt("length");
            list.add(e);
            }
        }   
        
        public String getLine() {
            return text;
        }
        
        /**
         * Tags the token at pos by the first listed entity that overlaps it, adding "|index" in
         * queued mode so errors found later can still reset it.
         */
        public String getDecoratedToken(String txt, int pos) {
            int endPos = pos + txt.length();
            boolean isFound = false;
            String type = "";
            String tag = "";
            String eInd = "";
            for (int i = 0; i < list.size(); i++) {
                Entity e = list.get(i);
                isFound = false;
                // Skips entities that lie wholly after or before the token; with begin 4 and end
                // 13, a token covering 0 to 4 or starting at 13 is skipped.
                if ((pos < e.begin && endPos <= e.begin) || pos >= e.end) {
                    continue;
                }
                isFound = true;
                if (!printErrors) { 
                    eInd = "|" + (i+1);
                }
                type = e.type;
                // With begin 4 and end 13: a token at 4 of length 3 gets _begin, length 9 gets
                // _unique, and a token from 8 to 13 falls to the next branch as _end.
                if ((pos == e.begin && endPos <= e.end)) { 
                    if (endPos == e.end) {
                        tag = (isBU ? UNIQUE : BEGIN_IOB);
                    } else {
                        tag = (isBU ? BEGIN : BEGIN_IOB);
                    }
                } else if (endPos == e.end && pos > e.begin) 
                {
                    tag = (isBU ? END : CONT_IOB);
                } else if (pos > e.begin && endPos < e.end) 
                {
                    tag = (isBU ? CONTINUE : CONT_IOB);
                } else {
                    // A token crossing a boundary, e.g. 2 to 6 against begin 4, adds one error
                    // each time, and its entity is flagged.
                    countErrors++;
                    e.hasError = true;
                    if (printErrors) {
                        tag = ERROR + (debug? (" Line: " +  countLines + ", pos: " + pos) : "");
                    } else {
                        tag = (isBU ? NO_TAG : NO_TAG_IOB);
                    }
                }
                // Later entities are not examined, so overlapping spans resolve in list order.
                break;
            }
            
            if (!isFound) {
                type = "";
                tag = (isBU ? NO_TAG: NO_TAG_IOB);  
                eInd = (!printErrors ? "|0" : "");
            }
        
            // Yields e.g. "abc Person_begin|1" in BU form and "abc B-PER|1" in IOB form; an
            // untagged token gives "abc No_tag|0" or "abc O|0".
            return isBU ? (txt + " " + type + tag + eInd) : (txt + " " + tag + (type.isEmpty() ? "" : type.substring(0, 3).toUpperCase()) + eInd);
        }
        
        public boolean hasError(int ind) {
            Entity e = list.get(ind);
            return e.hasError;
        }
        /**
         * Case-insensitive lookup that counts a match and returns the listed spelling; unmatched
         * types become "Unknown" and are not counted.
         */
        private String map(String type) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(type)) {
                    countEntities[i]++;
                    return names[i];
                }
            }
            return "Unknown";
            
        }
        
        /**
         * Removes the counts added by map for flagged entities; "Unknown" matches no name and is
         * left unchanged.
         */
        public void countWithoutErrors() {
            for (int i = 0; i < list.size(); i++) {
                Entity ent = list.get(i);
                if (ent.hasError) {
                    for(int j = 0; j < names.length; j++) {
                        if (names[j].equalsIgnoreCase(ent.type)) {
                            countEntities[j]--;
                            break;
                        }
                    }
                }    
            }
        }
    }

    /**
     * Span in line offsets, begin inclusive and end exclusive; hasError is set when a token
     * crosses its boundary.
     */
    public class Entity {
        
        public String type;
        public int begin;
        public int end;
        boolean hasError = false;
        
        
    }
}
