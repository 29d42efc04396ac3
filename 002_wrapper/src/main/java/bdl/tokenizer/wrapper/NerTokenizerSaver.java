/*
 * Converts a file of JSON lines, each holding a text line and its entity spans, into a file with
 * one token per line, each tagged with its place in an entity. Tags use either type plus
 * _begin/_continue/_end/_unique or IOB prefixes. main reads the input path from standard input,
 * writes to the same path without "_tmp_", and passes each non-empty line to writeTokens.
 * writeTokens tokenizes the text with the shared HebrewTagHandler and asks an Entities object to
 * tag each token by its character position. The handler, writer and the line, error and per-type
 * counters are static and shared by every call, so main must set them up before the first
 * writeTokens.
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.commons.io.IOUtils;

public class NerTokenizerSaver {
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
     * True gives the full type name followed by a suffix such as Person_begin; the "IOB" argument
     * clears it, giving B- or I- followed by the first three letters of the type in upper case.
     */
    static boolean isBU = true;
    
    /**
     * Indexed in parallel with names; map raises a count while parsing, and countWithoutErrors
     * lowers it again for entities that had a badly aligned token.
     */
    static int[] countEntities = new int[15];
    static String[] names = { "Person", "Location", "Organization", "Date", "Time", "Duration", "Measure", "Money",
      "Ordinal", "Number", "Percent", "JobTitle", "Facility", "GeographicFeature", "Product"};

    public static void main(String[] args) {


        // Arguments are matched exactly and may come in any order; unknown ones are ignored.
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
        // Only the first line of standard input is read, as the input file path.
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
        // Every "_tmp_" is removed, e.g. /data/a_tmp_.json becomes /data/a.json; an unchanged path
        // would make the output overwrite the input, so that case stops here.
        fPath = fPath.replaceAll("_tmp_", "");
        if (fPath.equals(inpf.getAbsolutePath())) {
            System.out.println("Tokenizer failed (input file name doesn't contain _tmp_)");
            return;
        }

        NerTokenizerSaver tk = new NerTokenizerSaver();
        try {
            // writeTokens uses this static handler, so it must be set before the read loop starts.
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
                
               // Skipped lines do not advance countLines, so they add no blank separator to the
               // output.
               if (line.isEmpty()) {
                    continue;
                }
                tk.writeTokens(line);
               
            } 
            sourceReader.close();
            writer.close();
            // The input file is deleted only after both streams are closed.
            inpf.delete();
            if (!createSummary) {
             if (countErrors == 0) {
                System.out.println("Resulting file created without errors.");
             } else {
                System.out.println("Resulting file created with " + countErrors + " errors.");
             }
            } else {
                // Cuts the output path at its last '.'; if there is no '.', lastIndexOf gives -1,
                // substring throws, and the catch below reports the failure.
                String sumPath = fPath.substring(0, fPath.lastIndexOf(".")) + "_summary.txt";
                // Holds 24 non-breaking spaces; substring(name length) pads each label to 24
                // columns, so "Person" (6 letters) gets 18 and "At all:" (7) gets 17.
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
            // Closes whatever was opened and ignores close failures; countLines then holds the
            // number of non-empty lines started so far.
            IOUtils.closeQuietly(writer, sourceReader);
            inpf.delete();
            System.out.println("Tokenizer failed (line " + countLines + " , exc.: " + wr.getMessage() + ")");
            return;
        }
         
    }
    
    /**
     * In queued mode (printErrors false), output is held until every token of the line is
     * decorated, because a later token can flag an entity whose earlier tokens were already
     * tagged. Always returns an empty string.
     */
    public String writeTokens(String text) {
        
        String result = "";
        
        Entities ents = new Entities(text);
        String line = ents.getLine();
        MorphDictionaryHe.TokenInfo nextToken = null;
        int posInLine = 0;
        ArrayList<String> decToks = new ArrayList();
        
        countLines++;
        // A blank line separates the token blocks of consecutive input lines.
        if (countLines > 1) {
            writer.println();
        }
 
        if (debug) {
            writer.println("===== Line " + countLines + " =====");
        }
         
        // getTokenInfoList returns a LinkedHashMap. Its order drives posInLine, so tokens must come in
        // text order.
        LinkedHashMap<Integer, MorphDictionaryHe.TokenInfo> tokensMap = 
                heHandler.getTokenInfoList(line);
        
        for (Map.Entry<Integer, MorphDictionaryHe.TokenInfo> mapEntry : tokensMap.entrySet()) {

            
            MorphDictionaryHe.TokenInfo info = mapEntry.getValue();
            // we have to handle next token before skipping clitic because we need previous prefixes
            if (nextToken != null) {
                // If the previous entry's linked next token has a different tokenText reference
                // than this entry, that token is emitted first and posInLine is moved past it.
                if (info.tokenText != nextToken.tokenText) {
                    if (printErrors) {
                        writer.println(ents.getDecoratedToken(nextToken.tokenText, posInLine));
                    } else {
                        decToks.add(ents.getDecoratedToken(nextToken.tokenText, posInLine));
                    }
                    // Adds one for a following space: in "ab cd", "ab" at 0 with nextIsSpace moves
                    // posInLine to 3, where "cd" starts.
                    posInLine += nextToken.tokenText.length() + (nextToken.nextIsSpace ?  1: 0);
                }
            }
            nextToken = info.nextToken;

            // Clitic entries are not written and do not move posInLine.
            if (info.getAnalysis().partOfSpeech.name().equals("Clitic")) {
                continue;
            }
            
            if (printErrors) {
                writer.println(ents.getDecoratedToken(info.tokenText, posInLine));
            } else {
                decToks.add(ents.getDecoratedToken(info.tokenText, posInLine));
            }
            
            posInLine += info.tokenText.length() + (info.nextIsSpace ? 1 : 0);
            
        }
        
        // Error flags are complete only here, after every token of the line has been decorated.
        if (!printErrors) {
            for(int i = 0; i < decToks.size(); i++) {
                String decor = decToks.get(i);
                // Queued entries end in "|n", where n is the 1-based entity index or 0. It follows
                // the last '|', so token text may contain '|'.
                int bar = decor.lastIndexOf('|');
                int entIndex = Integer.parseInt(decor.substring(bar + 1));
                decor = decor.substring(0, bar);
                if (entIndex > 0) {
                    if (ents.hasError(entIndex-1)) {
                        // Keeps the token text and its space and replaces the tag, e.g. "abc
                        // Person_begin" becomes "abc No_tag".
                        decor = decor.substring(0, decor.indexOf(" ") + 1) + (isBU ? NO_TAG: NO_TAG_IOB); 
                    }
                }
                writer.println(decor);
            }
            // Runs only in queued mode, so with printErrors set the summary counts still include
            // entities that had errors.
            ents.countWithoutErrors();
        }
        
        return result;
    }    

    /**
     * Parses one input object of the form {"line": text, "entities": [{type, offset, length}]};
     * list order gives the 1-based indexes used in the "|n" suffix.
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
            // end is exclusive: offset 4 and length 9 cover positions 4 to 12, so end is 13.
            e.end = e.begin + inObj.getInt("length");
            list.add(e);
            }
        }   
        
        public String getLine() {
            return text;
        }
        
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
                // 13, a token covering 0 to 4, or one starting at 13, is skipped.
                if ((pos < e.begin && endPos <= e.begin) || pos >= e.end) {
                    continue;
                }
                isFound = true;
                if (!printErrors) { 
                    eInd = "|" + (i+1);
                }
                type = e.type;
                // With begin 4 and end 13, a token at 4 of length 3 (endPos 7) gets _begin, and
                // one of length 9 gets _unique; IOB gives B- in both cases.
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
                    // Reached when the token crosses an entity boundary, e.g. pos 2 to endPos 6
                    // against begin 4. Each such token adds one error, so one entity can add
                    // several.
                    countErrors++;
                    e.hasError = true;
                    if (printErrors) {
                        tag = ERROR + (debug? (" Line: " +  countLines + ", pos: " + pos) : "");
                    } else {
                        tag = (isBU ? NO_TAG : NO_TAG_IOB);
                    }
                }
                // Only the first overlapping entity in list order decides the tag.
                break;
            }
            
            if (!isFound) {
                type = "";
                tag = (isBU ? NO_TAG: NO_TAG_IOB);  
                eInd = (!printErrors ? "|0" : "");
            }
        
            // The BU form gives e.g. "abc Person_begin|1" and the IOB form "abc B-PER|1". An
            // untagged token has an empty type, e.g. "abc No_tag|0".
            return isBU ? (txt + " " + type + tag + eInd) : (txt + " " + tag + (type.isEmpty() ? "" : type.substring(0, 3).toUpperCase()) + eInd);
        }
        
        public boolean hasError(int ind) {
            Entity e = list.get(ind);
            return e.hasError;
        }
        /**
         * Returns the listed spelling of a case-insensitive match and counts it; an unmatched type
         * becomes "Unknown" and is not counted.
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
         * Undoes map's count for each entity flagged with an error; "Unknown" matches no name and
         * is left unchanged.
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
     * One entity span in character offsets of the line, begin inclusive and end exclusive;
     * getDecoratedToken sets hasError when a token crosses its boundary.
     */
    public class Entity {
        
        public String type;
        public int begin;
        public int end;
        boolean hasError = false;
        
        
    }
}
