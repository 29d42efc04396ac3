/*
 * Reads lines from standard input until end of input or a "+END+" line, and prints one JSON object
 * per line. The object lists the person, location and organization entities the extractor finds,
 * each with its zero-based line index, type, text, offset and length.
 */
package bdl.nerengine.wrapper;

import com.ibm.EntityExtractor;
import com.ibm.NamedEntity;

import java.util.List;
import java.util.Scanner;

public class NerEngineWrapper {
	public static String PERSON = "person";
	public static String LOCATION = "location";
	public static String ORGANIZATION = "organization";
	
	public EntityExtractor entityExtractor;
	
	public static void main(String[] args) {
        new NerEngineWrapper();
	}
	
	NerEngineWrapper() {
		EntityExtractor.init();
        entityExtractor = EntityExtractor.getInstance();
        
        // Unlike the saver, this Scanner uses the platform default charset.
        Scanner scan = new Scanner(System.in);
        String line = "";
        String input = "";
        int ind = 0;
        
	    while ( true ) {
	    	line = scan.hasNextLine() ? scan.nextLine() : null;
	    	
	    	if (line == null) {
	    		break;
	    	} else if ( line.equalsIgnoreCase("+END+") ) {
	    		break;
	    	}
	    	    	
    	    List<NamedEntity> entityList = entityExtractor.ExtractEntities(line);
    	    
	    	String resp = "{\"entities\": [";
    	    for (int i = 0; i < entityList.size(); i++) {
    	    	NamedEntity ent = entityList.get(i);
    	    	String eType = ent.Type.name().toLowerCase();
    	    	if ( eType.equals(PERSON) || eType.equals(LOCATION) || eType.equals(ORGANIZATION) ) {
    		    	// A comma is added only when the array already holds an element, so the first
    		    	// entry has none.
    		    	if ( !resp.endsWith("[") ) {
    		    		resp += ",";
    		    	}
    		    	resp += "{\"line\": " + ind + ", \"type\": \"" + ent.Type.name().toLowerCase() + "\", " + 
    		    			"\"text\": \"" + ent.Text.replace("\\", "\\\\").replace("\"", "\\\"") + "\", \"offset\": " + ent.Onset + ", \"length\": " + ent.Length + "}";
    		    }
    	    }
    	    
    	    resp += "]}";
    	    System.out.println(resp);
	        
	        ind++;
	    }
	}

}
