/*
 * Scores an entity extractor against a hand-tagged file and writes a report. The constructor reads
 * one token per line with a TYPE_tag label, and rebuilds each sentence together with its gold
 * entity spans. At each blank line, and at end of input, it calls checkSentence, which sends the
 * sentence to the extractor, matches the predictions against the gold spans and adds to the
 * running counters. At end of input printResults turns the counters into exact and partial
 * precision, recall and F1, written both to a ".log" file beside the input and to standard output.
 * The fields sentence and actualList hold the current sentence, shared by the reading loop and
 * checkSentence, which resets them.
 */
package bdl.nerengine.wrapper;

import com.ibm.EntityExtractor;
import com.ibm.NamedEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class NerEngineChecker {
	public static String PERSON = "person";
	public static String LOCATION = "location";
	public static String ORGANIZATION = "organization";
	
	public EntityExtractor entityExtractor;
	public PrintWriter wr;
	
	/**
	 * Gold entities of the current sentence, in input order; checkSentence matches against this
	 * list and then replaces it with a new empty one.
	 */
	ArrayList<Entry> actualList;
	String sentence = "";
	
	/**
	 * Values stored in Entry.found; at the end of a sentence, only entries still at NOT_FOUND are
	 * counted as missed.
	 */
	int CORRECTLY_FOUND = 1;
	int PARTIALLY_FOUND = 2;
	int UNCORRECTLY_FOUND = 3;
	int NOT_FOUND = 0;
	
	class Entry  {
		public String name;
		public String text = "";
		public int offset;
		public int length;
		public int found = NOT_FOUND;
	}
	
	/**
	 * Totals accumulated over all sentences: qs numbers the sentences in the log, tagged and
	 * predicted sum list sizes, and the rest are outcome counts used by printResults.
	 */
	int qs = 0;
	int predicted = 0;
	int tagged = 0;
	int correct = 0;
	int uncorrect = 0;
	int partial = 0;
	int notFound = 0;
	
	public static void main(String[] args) {
		if ( args.length == 0 )  {
			System.out.println("Error: path to input file isn't known.");
			return;
		}
		
		File file = new File(args[0]);
		if( !file.exists() ) {
			System.out.println("Error: input file doesn't exist.");
			return;
		}
		
		new NerEngineChecker(file);
	}
	
	/**
	 *  constructor.
	 *  @param file - tagged input file; the report is written next to it with a ".log" suffix
	 */
	NerEngineChecker(File file) {
        String path = file.getAbsolutePath();
        path = path + ".log";
		File outFile = new File(path);
		
		// init runs before getInstance, and the same sequence is used in every class here.
		EntityExtractor.init();
        entityExtractor = EntityExtractor.getInstance();
	
		BufferedReader sourceReader = null;
		try {
			sourceReader = new BufferedReader( new InputStreamReader(new FileInputStream(file), "UTF-8") );
			// The log is opened after the reader, so if the log cannot be created the catch below
			// closes the already opened reader.
			wr = new PrintWriter(outFile);
		} catch (UnsupportedEncodingException e) {
			System.out.println("Error: unsupported encoding.");
			return;
		} catch (FileNotFoundException e) {
			IOUtils.closeQuietly(sourceReader);
			System.out.println("Error: cannot open input or log file.");
			return;
		}
		
		String line = null;
		int countLines = 0;
		String token;
		// needSpace says whether a space goes before the next token: a token of one non-digit
		// character is glued to the one after it, so "(" then "abc" gives "(abc". prevSpace keeps
		// that choice for the current token, so a continued entity can count the space in its
		// length.
		boolean needSpace = false;
		boolean prevSpace = false;
		int entLength = 0;

		Entry curEntry = null;
		actualList = new ArrayList<Entry>();
		
		for (;;) {
			line = null;
			try {
				line = sourceReader.readLine();
			} catch (IOException e) {
				wr.println("Error: IOException.");
				wr.close();
				IOUtils.closeQuietly(sourceReader);
				return;
			}
			
			// A blank line or end of input closes the sentence: any entity still open is kept with
			// a warning before the sentence is checked.
			if ( line == null || line.isEmpty() ) {
				if ( curEntry != null ) {
					wr.println("Warning (line " + countLines + "): entity ends without 'end' tag.");
					actualList.add(curEntry);
					curEntry = null;
				}
				
	            checkSentence();
	            
				if ( line == null ) {
					printResults();
					wr.close();
					IOUtils.closeQuietly(sourceReader);
					break;
				}
				countLines++;
				continue;
			}

			countLines++;
			// Each non-empty line must hold the token, a space, and a TYPE_tag label such as
			// "token LOCATION_begin"; the tag is one of unique, begin, or any other word for a
			// continuation, with end closing the entity.
			String[] s_arr = line.split(" ");
			
			token = s_arr[0];
			sentence += (needSpace ? " " : "") + token;
			prevSpace = needSpace;
			if ( token.length() == 1 && !Character.isDigit(token.charAt(0)) ) {
				needSpace = false;
			}
			else {
				needSpace = true;
			}
			
			String[] entity = s_arr[1].split("_");
			String eType = entity[0].toLowerCase();
			String eTag = entity[1];
			
			// A token of any other type ends an open entity early, and is not part of any gold
			// span.
			if ( !eType.equals(PERSON) && !eType.equals(LOCATION) && !eType.equals(ORGANIZATION) ) {
				if ( curEntry != null ) {
					wr.println("Warning (line " + countLines + "): entity ends without 'end' tag.");
					actualList.add(curEntry);
					curEntry = null;
				}
				continue;
			}
			
			// unique marks a one-token entity, which is stored at once; begin leaves the entry
			// open for the tokens that follow.
			if ( eTag.equals("unique") || eTag.equals("begin") ) {
				if ( curEntry != null ) {
					wr.println("Warning (line " + countLines + "): new entity begins before previous ended.");
					actualList.add(curEntry);
					curEntry = null;
				}
				
				curEntry = new Entry();
				curEntry.name = eType;
				curEntry.text = token;
				// The token was just appended, so its start is the sentence length minus its
				// length; for sentence "a bc" and token "bc", 4 - 2 = 2.
				curEntry.offset = sentence.length() - token.length();
				curEntry.length = token.length();
				
				if ( eTag.equals("unique") ) {
					actualList.add(curEntry);
					curEntry = null;
				}
			}
			else {
				// A continuation tag with no open entity stops the whole run; printResults is not
				// reached.
				if ( curEntry == null )  {
					wr.println("Error (line " + countLines + "): entity does't have 'begin' tag.");
					wr.close();
					IOUtils.closeQuietly(sourceReader);
					return;
				}
				// For "New" followed by "York" with a space between them, the length becomes 3 + 1
				// + 4 = 8 and the text becomes "New York", matching the sentence text.
				if ( prevSpace ) {
					curEntry.length++;
					curEntry.text += " ";
				}
				curEntry.length += token.length();
				curEntry.text   += token;
			
				if ( eTag.equals("end") ) {
					actualList.add(curEntry);
					curEntry = null;
				}
			}
		}
	}
	
	/**
	 * Sends query to engine, check entities, count results
	 */
	void checkSentence() {
		// Called once per blank line and at end of input, even when the sentence is empty.
		qs++;
		
		List<NamedEntity> entityList = entityExtractor.ExtractEntities(sentence);
		
		wr.println("===== Line " + qs + " =====" + "  \u202b" + sentence + "\u202c");
		wr.println("Tagged: " + actualList.size() + ", predicted: " + entityList.size());
		
		Entry gold;
		for (int j = 0; j < actualList.size(); j++) {
			gold = actualList.get(j);
			wr.println("Gold " + j + ":::" + "\u200e" + gold.text  + "\u200e" + ":::" 
					+ " name: " +  gold.name + ", offset: " + gold.offset + ", length: " + gold.length);
		}
		wr.println();
		
		NamedEntity ent;
		for (int i = 0; i < entityList.size(); i++) {
			ent = entityList.get(i);
			// The engine's Onset and Length are taken as character offsets into the same sentence
			// string that was passed in.
			wr.println("Found " + i + ":::" + "\u200e" + sentence.substring(ent.Onset, ent.Onset + ent.Length) + "\u200e" + ":::" 
					+ " name: " + ent.Type.name() + ", offset: " + ent.Onset + ", length: " + ent.Length);
		}
		wr.println();
		
		boolean isFound = false;
		// Each prediction is matched only against the first gold span that overlaps it. A type
		// mismatch counts as uncorrect and leaves the gold unmarked. The same type counts as
		// CORRECT when offset and length are equal, otherwise as PARTIAL. A gold span can be
		// counted again by a later prediction.
		for (int i = 0; i < entityList.size(); i++) {
			ent = entityList.get(i);
			
			isFound = false;
			for (int j = 0; j < actualList.size(); j++) {
				gold = actualList.get(j);
				// Skips a gold span that ends at or before the prediction starts, or that starts
				// at or after the prediction ends. Gold 2..6 against a prediction at 5 with length
				// 3 overlaps, so it is not skipped.
				if ( gold.offset < ent.Onset && ((gold.offset + gold.length) <= ent.Onset) || 
						gold.offset >= (ent.Onset + ent.Length) ) {
					continue;
				}
				else {
					if ( !gold.name.equalsIgnoreCase(ent.Type.name()) ) {
						wr.println("Gold " + j + " defined as UNCORRECT for found " + i);
						uncorrect++;
						isFound = true;
					} else {
						if ( gold.offset == ent.Onset && gold.length == ent.Length ) {
							gold.found = CORRECTLY_FOUND;
							wr.println("Gold " + j + " defined as CORRECT for found " + i);
							correct++;
							isFound = true;
						} else  {
							gold.found = PARTIALLY_FOUND;
							wr.println("Gold " + j + " defined as PARTIAL for found " + i);
							partial++;
							isFound = true;
						}
					}
					
					break;
				}
			}
			
			// A prediction that overlaps no gold span counts as a false positive.
			if ( !isFound ) {
				wr.println("Found " + i + " is found falsely");
				uncorrect++;
			}
		}

		// Gold spans that were never marked count as misses, including those overlapped only by
		// predictions of the wrong type.
		for (int j = 0; j < actualList.size(); j++) {
			gold = actualList.get(j);
			if ( gold.found == NOT_FOUND ) {
				wr.println("Gold " + j + " isn't found");
				notFound++;
			}
		}
		
		tagged += actualList.size();
		predicted += entityList.size();
		
		// Clears the shared sentence state so the reading loop starts the next sentence empty.
		sentence = "";
		actualList = new ArrayList<Entry>();
	}
	
	/**
	 * Print calculated metrics
	 */
	void printResults() {
		// Strong scores count only exact matches, while weak scores also count partial ones. With
		// correct 6, partial 2, predicted 10 and tagged 12: strong P 0.6, R 0.5, F1 about 0.545;
		// weak P 0.8, R about 0.667, F1 about 0.727. If predicted or tagged is 0, the double
		// division gives NaN rather than throwing.
		double precisionStrong = 1.0 * correct / predicted;
	    double recallStrong = 1.0 * correct / tagged;	    
	    double f1Strong = 2.0 * (precisionStrong * recallStrong) / (precisionStrong + recallStrong);
	    
	    double precisionWeak = 1.0 * (correct + partial) / predicted;
	    double recallWeak = 1.0 * (correct + partial) / tagged;	    
	    double f1Weak = 2.0 * (precisionWeak * recallWeak) / (precisionWeak + recallWeak);
	    
	    wr.println("\n\n==============================================");
	    wr.println("Tagged at all: " + tagged);
	    wr.println("Found by engine: " + predicted);
	    wr.println("\tTP - exactly :" + correct);
	    wr.println("\tTP - partially: " + partial);
	    wr.println("\tFP - falsely: " + uncorrect);
	    wr.println("FN - not found by engine: " + notFound);
	    wr.println();
	    
	    wr.println("Exact:");
	    wr.println("\tPrecision: " + String.format("%.2f", precisionStrong * 100));
	    wr.println("\tRecall: " + String.format("%.2f", recallStrong * 100));
	    wr.println("\tF1: " + String.format("%.2f", f1Strong * 100));

	    wr.println("Partially:");
	    wr.println("\tPrecision: " + String.format("%.2f", precisionWeak * 100));
	    wr.println("\tRecall: " + String.format("%.2f", recallWeak * 100));
	    wr.println("\tF1: " + String.format("%.2f", f1Weak * 100));
	    
	    // The same summary is repeated on the console.
	    System.out.println("Tagged at all: " + tagged);
	    System.out.println("Found by engine: " + predicted);
	    System.out.println("\tTP - exactly :" + correct);
	    System.out.println("\tTP - partially: " + partial);
	    System.out.println("\tFP - falsely: " + uncorrect);
	    System.out.println("FN - not found by engine: " + notFound);
	    System.out.println();
	    
	    System.out.println("Exact:");
	    System.out.println("\tPrecision: " + String.format("%.2f", precisionStrong * 100));
	    System.out.println("\tRecall: " + String.format("%.2f", recallStrong * 100));
	    System.out.println("\tF1: " + String.format("%.2f", f1Strong * 100));

	    System.out.println("Partially:");
	    System.out.println("\tPrecision: " + String.format("%.2f", precisionWeak * 100));
	    System.out.println("\tRecall: " + String.format("%.2f", recallWeak * 100));
	    System.out.println("\tF1: " + String.format("%.2f", f1Weak * 100));
	}

}
