package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This utility dumps the multiword entries of a dictionary into a file.
 * 
 *
 */
public class MWUDump {

	final Dictionary dict;
	final BufferedWriter writer;
	
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2012.\n\n";
	}
	
	public MWUDump(Dictionary dict, BufferedWriter writer) {
		this.writer = writer;
		this.dict = dict;
	}
	
	/**
	 * Write the usage string to System.err
	 */
	static void usage() {
		System.err.println("Dump MWU dictionary into a file.");
		System.err.println("Parameters: MWUDictionary dump_file");
	}
	
	public static void main(String[] args) {
		
		// Exactly two arguments are required. Otherwise usage is printed and the process exits
		// with status 1.
		if (args.length != 2) {
			usage();
			System.exit(1);
		}
		
		// Do the dump and report the number of multiword entries dumped.
		try {
			// The dump is written as UTF-16LE with no byte order mark, and each entry ends in
			// CRLF.
			int c = new MWUDump(new Dictionary(new File(args[0])), 
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(args[1])), "UTF-16LE"))).dump();
			System.out.println(c + " multiword entries dumped into " + args[1]);
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (DLTException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the actual dumping of the dictionary to the file.
	 * Checks all dictionary entries for multiwords. Reports
	 * the number of multiwords found.
	 * 
	 * @return Number of multiwords found.
	 * @throws DLTException
	 * @throws IOException
	 */
	private int dump() throws DLTException, IOException {
		
		Iterator<?> iter = dict.iterator();
		
		// We will  use this map to map between the gloss and corresponding word (form).
		Map<Gloss, String> glossToWordMap = new HashMap<Gloss, String>(393241);
		Set<Gloss> glosses = new HashSet<Gloss>(393241);
		
		// Iterate through the dictionary and find all glosses. 
		while (iter.hasNext()) {
			// Each dictionary entry must map a String word to a GlossCollection; any other types
			// throw ClassCastException here.
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) iter.next();
			String word = (String) e.getKey();
			for (Gloss g : (GlossCollection) e.getValue()) {
				if (g instanceof MWElementGloss) {
					MWElementGloss mweg = (MWElementGloss)g;
					// Every element gloss is mapped to its word so that the elements of each
					// multiword can be spelled out below.
					glossToWordMap.put(mweg, word);
					// The set keeps each multiword gloss only once,
					// even when it is shared by several elements.
					for (int i=0; i<mweg.element.length; i++) {
						glosses.add(mweg.element[i]);
					}
				}
			}
		}

		// Dump glosses, which we care about, in the file
		BufferedWriter bw = writer;
		StringCharacterIterator sci = new StringCharacterIterator("");
		int count = 0;
		
		for (Gloss g : glosses) {
			// The set holds only the multiword glosses reached from element glosses, and each is
			// cast here to MWUGloss.
			MWUGloss mweg = (MWUGloss)g;
			for (int i=0; i<mweg.element.length; i++) {
				String elementWord = glossToWordMap.get(mweg.element[i]);
				bw.write(elementWord);
				// A set high bit in an element's flags is marked with (!) after its word.
				if (0 != (0x80000000 & (((MWElementGloss)mweg.element[i]).getFlags()))) {
					bw.write("(!)");
				}
				bw.write(" ");
			}
			// Each line holds the element words separated by spaces, then = and the lemma. The
			// lemma is written only when a lemma gloss is found directly or through a MidGloss.
			bw.write("= ");
			// See if we can find a lemma gloss associated with this multiword.
			// If so, write it in the file.
			if (mweg.getDefinitionGloss() instanceof LemmaGenerator) {
				String lemma = ((LemmaGenerator)mweg.getDefinitionGloss()).getLemma(sci, 0, 0);
				bw.write(lemma);
			}
			else if (mweg.getDefinitionGloss() instanceof MidGloss) {
				LemmaGenerator lg = ((MidGloss)mweg.getDefinitionGloss()).getLemmaGloss();
				if (null != lg) {
					String lemma = lg.getLemma(sci, 0, 0);
					bw.write(lemma);
				}
			}
			// Enter newline before embarking on the next entry.
			bw.write("\r\n");
			++count;
		}

		// Closing here flushes the output and ends the writer, so a MWUDump can dump only once.
		bw.close();
		
		return count;
	}

}
