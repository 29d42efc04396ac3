/*
 * Turns plain sentences from standard input into a token-per-line tagged file named by the single
 * argument. It stops at end of input or at a "+END+" line. Each line is cleaned, then given both
 * to the entity extractor and to a Hebrew tokenizer. Each token that is not a clitic is written as
 * "token label", where the label is O or B-/I- followed by PER, LOC or ORG, and sentences are
 * separated by a blank line. A token's position is found by searching the line from the end of the
 * previous token, so it can be compared with the extractor's character offsets.
 */
package bdl.nerengine.wrapper;

import com.ibm.EntityExtractor;
import com.ibm.NamedEntity;
import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class NerEngineSaver {
	public static String PERSON = "person";
	public static String LOCATION = "location";
	public static String ORGANIZATION = "organization";
	
	public EntityExtractor entityExtractor;
	
	/**
	 * Static so that main can close it after the constructor has written everything.
	 */
	public static PrintWriter wr;
	
	public static void main(String[] args) {
		if ( args.length != 1 ) {
			System.out.println("Wrong parameters");
			return;
		}
		
		try {
			wr = new PrintWriter(args[0], "UTF-8");
		} catch (Exception e) {
			System.out.println("Can't write into file '" + args[0] + "'.");
			// If the PrintWriter constructor threw, wr is still null here.
			if ( wr != null ) {
				wr.close();
			}
			return;
		}
		
        new NerEngineSaver();
        
        wr.close();
	}
	
	/**
	 * Reads sentences from standard input and writes each token with its entity tag
	 */
	NerEngineSaver() {
		EntityExtractor.init();
        entityExtractor = EntityExtractor.getInstance();
    	
        // iToken counts the tokens written in the current sentence, so the first token of a
        // sentence gets no leading line break.
        int iToken = 0,
        	iSentence = 1;

        HebrewTagHandler heHandler = HebrewTagHandler.getInstance(); 
        if (heHandler == null) {
            System.out.println("Error in HebrewTagHandler initiation.");
            return;
        }
        
        Scanner scan = new Scanner(System.in, "UTF-8");
        String line = "";
        
        // parts of speech that are not written out as tokens
        String[] nnt = {"Clitic"};
        
        int ind = 0;
        int startPos = 0;
        
        boolean isFirstLine = true;
        
	    while ( true ) {
	    	line = scan.hasNextLine() ? scan.nextLine() : null;
	    	if (line == null) {
	    		break;
	    	} else if ( line.equalsIgnoreCase("+END+") ) {
	    		break;
	    	}
	    	
	    	if ( isFirstLine ) {
	    		isFirstLine = false;
	    	} else {
	        	// "\n" plus println's line separator ends the last token line and leaves one blank
	        	// line before the next sentence.
	        	wr.println("\n");
	        	iToken = 0;
	        	iSentence++;
	    	}
	    	
	    	startPos = 0;
	    	// Every replacement swaps one character for one character, so cleaning before both the
	    	// extractor and the tokenizer keeps their offsets aligned.
	    	line = cleanSpecial(line);
    	    List<NamedEntity> entityList = entityExtractor.ExtractEntities(line);
            LinkedHashMap<Integer, MorphDictionaryHe.TokenInfo> tokensMap = heHandler.getTokenInfoList(line);	                
    
	        for (Map.Entry<Integer, MorphDictionaryHe.TokenInfo> mapEntry : tokensMap.entrySet()) {
	            MorphDictionaryHe.TokenInfo token = mapEntry.getValue();
	            String pos = token.getAnalysis().partOfSpeech.name();
	            boolean isFound = false;
	            
	            for (int i = 0; i < nnt.length; i++) {
	            	if ( pos.equalsIgnoreCase(nnt[i]) ) {
	            		isFound = true;
	            		break;
	            	}
	            }
	            
	            if ( !isFound ) {
		            iToken++;
		            NamedEntity ent;
		            // Searching from the end of the previous token makes a repeated word map to
		            // its next occurrence, not its first one.
		            startPos = line.indexOf(token.tokenText, startPos);
		            String type = "O";
		    	    // The first person, location or organization entity whose span contains the
		    	    // token decides the label. For Onset 4 and Length 9, a token at 4 is B-, at 10
		    	    // is I-, and at 13 is O.
		    	    for (int i = 0; i < entityList.size(); i++) {
		    	    	ent = entityList.get(i);
		    	    	String eType = ent.Type.name().toLowerCase();
		    	    	if ( eType.equals(PERSON) || eType.equals(LOCATION) || eType.equals(ORGANIZATION) ) {
		    	    		isFound = false;
		    	    		
		    	    		if ( startPos == ent.Onset ) {
		    	    			type = "B-";
		    	    			isFound = true;
		    	    		} else if ( startPos > ent.Onset && 
		    	    				 startPos < ent.Onset + ent.Length ) {
		    	    			type = "I-";
		    	    			isFound = true;
		    	    		}
		    	    		
		    	    		if ( isFound ) {
		    	    			if ( eType.equals(PERSON) ) {
		    	    				type += "PER";
		    	    			} else if ( eType.equals(LOCATION) ) {
		    	    				type += "LOC";
		    	    			} else {
		    	    				type += "ORG";
		    	    			}
		    	    			
		    	        		break;
		    	    		}
		    	    	}
		    	    }
		    	    
		    	    // Moves startPos past this token before the next search.
		    	    startPos += token.tokenText.length();
		        	wr.print((iToken == 1 ? "" : "\n") + token.tokenText + " " + type);
		        }
            }
	        
	        ind++;
	    }
	}
	
	/**
	 * Changes all special characters
	 * @param txt - string with all symbols
	 * @return clear string
	 */
	public String cleanSpecial(String txt)
	{
	    // Changes the Hebrew maqaf and the en and em dashes to "-", and curly double and single
	    // quotes to straight ones. These characters have no regex meaning, so replaceAll matches
	    // them literally.
	    return txt .replaceAll("\u05be", "-")
	                .replaceAll("\u2013", "-")
	                .replaceAll("\u2014", "-")
	                .replaceAll("\u201c", "\"")
	                .replaceAll("\u201d", "\"")
	                .replaceAll("\u2018", "'")
	                .replaceAll("\u2019", "'");
	}
}
